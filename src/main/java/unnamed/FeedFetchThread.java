package unnamed;

import java.io.IOException;

final class FeedFetchThread extends Thread {
  private final Category[] messages;
  private final ItemListScreen listener;

  FeedFetchThread(ItemListScreen listener, Category[] messages) {
    this.listener = listener;
    this.messages = messages;
  }

  public void run() {
    PromotionManager promotions = PromotionManager.getInstance();
    for (int i = 0; i < messages.length; i++) {
      try {
        if (promotions.isAvailable()) {
          promotions.fetchPromotions(messages[i], listener);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
