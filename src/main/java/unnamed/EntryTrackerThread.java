package unnamed;

import java.io.IOException;

final class EntryTrackerThread extends Thread {
  private final ListEntry account;
  private final ItemListScreen printer;

  EntryTrackerThread(ItemListScreen printer, ListEntry account) {
    this.printer = printer;
    this.account = account;
  }

  public void run() {
    PromotionManager promotions = PromotionManager.getInstance();
    try {
      Thread.sleep(1000L);
      while (!printer.isShown()) {
        try {
          Thread.sleep(400L);
        } catch (InterruptedException cancelled) {
          return;
        }
      }
      if (promotions.isAvailable())
        promotions.fetchPromotion(account.getUsername().toString(), printer);
    } catch (InterruptedException ignored) {
    } catch (IOException ignored) {
    }
  }
}
