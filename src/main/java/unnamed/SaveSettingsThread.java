package unnamed;

import control.MyNokiaMIDlet;

import java.io.IOException;

/**
 * Writes the current settings held by the settings manager to the settings store.
 */
public final class SaveSettingsThread extends Thread {
  private final MyNokiaMIDlet midlet;

  public SaveSettingsThread(MyNokiaMIDlet midlet) {
    this.midlet = midlet;
  }

  public void run() {
    SettingsStore2 settings = SettingsStore2.getInstance();
    SettingsManager control = SettingsManager.getInstance();
    try {
      if (settings.isAvailable()) {
        settings.setProperty(4, "true");
        settings.setProperty(3, control.isDebugEnabled() ? "true" : "false");
        settings.setProperty(1, control.isPopupsEnabled() ? "true" : "false");
        settings.setProperty(5, control.isNacLoggingEnabled() ? "true" : "false");
      }
    }
    catch (IOException e) {
    }
  }

}
