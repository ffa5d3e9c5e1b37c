/*
 * A background thread that waits one second, then polls every 400 ms until the screen is shown,
 * and then fetches the promotion by id with the screen as listener. An interrupt at any point ends
 * the thread quietly.
 */
package unnamed;

import java.io.IOException;

final class EntryTrackerThread extends Thread {
  private final ListEntry promotion;
  private final ItemListScreen screen;

  EntryTrackerThread(ItemListScreen screen, ListEntry promotion) {
    this.screen = screen;
    this.promotion = promotion;
  }

  public void run() {
    PromotionManager promotions = PromotionManager.getInstance();
    try {
      Thread.sleep(1000L);
      // If the screen is never shown, the loop runs until the thread is interrupted.
      while (!screen.isShown()) {
        try {
          Thread.sleep(400L);
        } catch (InterruptedException cancelled) {
          return;
        }
      }
      if (promotions.isAvailable())
        promotions.fetchPromotion(promotion.getId(), screen);
    } catch (InterruptedException ignored) {
    } catch (IOException ignored) {
    }
  }
}
