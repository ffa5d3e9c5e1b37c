package unnamed;

import control.MyNokiaMIDlet;

import java.io.IOException;

/**
 * Writes the current popups setting held by the settings manager to the settings store.
 */
public final class SavePopupsThread extends Thread {
  private final MyNokiaMIDlet midlet;

  public SavePopupsThread(MyNokiaMIDlet midlet) {
    this.midlet = midlet;
  }

  /**
   * Writes only when the promotion store is available. A failed write is dropped and not retried.
   */
  public void run() {
    PromotionManager promotions = PromotionManager.getInstance();
    try {
      if (promotions.isAvailable()) {
        boolean newValue = SettingsManager.getInstance().isPopupsEnabled();
        promotions.commitSetting(1, newValue ? "true" : "false");
      }
    }
    catch (IOException e) {
    }
  }

}
