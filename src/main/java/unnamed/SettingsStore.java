package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Singleton keeping the debug flag of the settings manager in a record store
 * from one run to the next.
 */
public final class SettingsStore extends RecordStoreSupport {
  private static final SettingsStore instance = new SettingsStore();
  private RecordStore recordStore = null;

  private SettingsStore() {
  }

  public static SettingsStore getInstance() {
    return instance;
  }

  public synchronized boolean isDebugStored() {
    return readRecord(open(), 1) != null;
  }

  public synchronized boolean isDebugOn() {
    return loadFlag(open(), 1);
  }

  /**
   * Stores the debug flag of the settings manager.
   */
  public synchronized void save() {
    RecordStore store = open();
    saveFlag(store, 1, readRecord(store, 1) == null, SettingsManager.getInstance().isDebugEnabled());
  }

  /**
   * Closes the record store.
   */
  public synchronized void flush() {
    if (recordStore == null) {
      return;
    }
    try {
      recordStore.closeRecordStore();
    } catch (RecordStoreException e) {
      Logger.getInstance().error(this.getClass().getName(), "flush()", e.getMessage());
    }
    recordStore = null;
  }

  private RecordStore open() {
    if (recordStore == null) {
      try {
        recordStore = RecordStore.openRecordStore("debug", true);
      } catch (RecordStoreException e) {
        Logger.getInstance().error(this.getClass().getName(), "open()", e.getMessage());
      }
    }
    return recordStore;
  }
}
