package unnamed;

final class EntryOpenThread extends Thread {
  private final ListEntry account;
  private final ItemListScreen screen;

  EntryOpenThread(ItemListScreen screen, ListEntry account) {
    this.screen = screen;
    this.account = account;
  }

  public void run() {
    SettingsStore2 store = SettingsStore2.getInstance();
    try {
      if (store.isAvailable())
        store.login(account);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
