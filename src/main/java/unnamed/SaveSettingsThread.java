/*
 * Commits the debug, popups and NAC logging flags from the settings manager as "true"/"false"
 * strings under keys 3, 1 and 5, plus a fixed "true" under key 4, but only when the promotion
 * manager is available. An IOException silently stops the sequence, so later keys may stay
 * unwritten.
 */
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
    PromotionManager promotions = PromotionManager.getInstance();
    SettingsManager settings = SettingsManager.getInstance();
    try {
      if (promotions.isAvailable()) {
        promotions.commitSetting(4, "true");
        promotions.commitSetting(3, settings.isDebugEnabled() ? "true" : "false");
        promotions.commitSetting(1, settings.isPopupsEnabled() ? "true" : "false");
        promotions.commitSetting(5, settings.isNacLoggingEnabled() ? "true" : "false");
      }
    }
    catch (IOException e) {
    }
  }

}
