package unnamed;

final class EntryOpenThread extends Thread {
  private final ListEntry account;
  private final ItemListScreen screen;

  EntryOpenThread(ItemListScreen screen, ListEntry account) {
    this.screen = screen;
    this.account = account;
  }

  public void run() {
    PromotionManager promotions = PromotionManager.getInstance();
    try {
      if (promotions.isAvailable())
        promotions.showPromotion(account);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
