/*
 * A background thread that asks PromotionManager to show one promotion when the service is
 * available, printing any exception.
 */
package unnamed;

final class EntryOpenThread extends Thread {
  private final ListEntry promotion;
  private final ItemListScreen screen;

  EntryOpenThread(ItemListScreen screen, ListEntry promotion) {
    this.screen = screen;
    this.promotion = promotion;
  }

  public void run() {
    PromotionManager promotions = PromotionManager.getInstance();
    try {
      // isAvailable may create the connection on first use, so this check can connect.
      if (promotions.isAvailable())
        promotions.showPromotion(promotion);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
