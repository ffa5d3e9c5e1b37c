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
    SettingsStore2 store = SettingsStore2.getInstance();
    try {
      Thread.sleep(1000L);
      while (!printer.isShown()) {
        try {
          Thread.sleep(400L);
        } catch (InterruptedException cancelled) {
          return;
        }
      }
      if (store.isAvailable())
        store.sendTo(account.getUsername().toString(), printer);
    } catch (InterruptedException ignored) {
    } catch (IOException ignored) {
    }
  }
}
