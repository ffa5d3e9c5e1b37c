/*
 * A background thread that fetches promotions for each category in array order, with the screen as
 * listener. Availability is checked again for every category, and an IOException for one category
 * is printed before the loop moves on.
 */
package unnamed;

import java.io.IOException;

final class FeedFetchThread extends Thread {
  private final Category[] categories;
  private final ItemListScreen listener;

  FeedFetchThread(ItemListScreen listener, Category[] categories) {
    this.listener = listener;
    this.categories = categories;
  }

  public void run() {
    PromotionManager promotions = PromotionManager.getInstance();
    for (int i = 0; i < categories.length; i++) {
      try {
        if (promotions.isAvailable()) {
          promotions.fetchPromotions(categories[i], listener);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
