/*
 * Keeps three boolean settings in one shared instance: a debug flag held only in memory, and popup
 * and NAC-logging flags persisted as records 1 and 2 of the "settings" record store. loadSettings
 * opens or creates the store and should run before the persisting setters, since they write
 * through the store field it fills. On an empty store it seeds both records from AppConfig,
 * otherwise it reads them back. Flag reads and writes synchronize on the instance.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Singleton
 */
public final class SettingsManager extends RecordStoreSupport {
  private static final SettingsManager instance = new SettingsManager();
  /**
   * Stays null until loadSettings opens the store; closeStore treats null as never opened.
   */
  private RecordStore recordStore = null;
  /**
   * Not persisted, so it starts as false on each run.
   */
  private boolean debugEnabled = false;
  private boolean popupsEnabled = false;
  private boolean nacLoggingEnabled = false;

  private SettingsManager() {
  }

  public static SettingsManager getInstance() {
    return instance;
  }

  public void loadSettings() {
    try {
      // Passing true creates the store when it is missing, so a first run finds zero records.
      recordStore = RecordStore.openRecordStore("settings", true);
      synchronized (this) {
        // Zero records marks a first run. saveFlag gets true as its third argument only here,
        // where no records exist yet, and false from the setters.
        if (recordStore.getNumRecords() == 0) {
          // use the app defaults from config
          this.popupsEnabled = AppConfig.getInstance().isTipAlertEnabled();
          saveFlag(recordStore, 1, true, this.popupsEnabled);
          // use the app defaults from config
          this.nacLoggingEnabled = AppConfig.getInstance().isNacLoggingEnabled();
          saveFlag(recordStore, 2, true, this.nacLoggingEnabled);
        }
        else {
          // Record ids 1 and 2 must match the ids the setters write.
          popupsEnabled = loadFlag(recordStore, 1);
          nacLoggingEnabled = loadFlag(recordStore, 2);
        }
      }
    }
    catch (RecordStoreFullException e) {
      // Failures are only logged, so the flags keep their earlier values, which are false on a
      // fresh instance.
      Logger.getInstance().error(this.getClass().getName(), "init()", e.getMessage());
    } catch (RecordStoreNotFoundException e) {
      Logger.getInstance().error(this.getClass().getName(), "init()", e.getMessage());
    } catch (RecordStoreException e) {
      Logger.getInstance().error(this.getClass().getName(), "init()", e.getMessage());
    }
  }

  public void closeStore() {
    if (recordStore == null)
      return; // never opened
    try {
      recordStore.closeRecordStore();
      Logger.getInstance().info(this.getClass().getName(), "close()", "'SettingsManager' closed");
    } catch (RecordStoreNotOpenException e) {
      Logger.getInstance().error(this.getClass().getName(), "close()", e.getMessage());
    } catch (RecordStoreException e) {
      Logger.getInstance().error(this.getClass().getName(), "close()", e.getMessage());
    }
  }

  public synchronized void setDebugEnabled(boolean value) {
    this.debugEnabled = value; 
  }
  
  public synchronized boolean isDebugEnabled() {
    return debugEnabled; 
  }
  
  public synchronized void setPopupsEnabled(boolean value) {
    this.popupsEnabled = value;
    // The in-memory value changes even when saving fails; the result only chooses which log line
    // is written.
    boolean success = saveFlag(recordStore, 1, false, this.popupsEnabled);
    if (success) {
      Logger.getInstance().info(this.getClass().getName(), "setPopupsEnabledState(boolean)", "'popupsEnabled' set to '" + this.popupsEnabled
        + "'");        
    }
    else {
      Logger.getInstance().error(this.getClass().getName(), "setPopupsEnabledState(boolean)", "'popupsEnabled' not set");
    }
  }

  public synchronized void setNacLoggingEnabled(boolean value) {
    this.nacLoggingEnabled = value;
    // Writes record 2 and, as with popups, keeps the new value in memory whether or not the save
    // succeeds.
    boolean success = saveFlag(recordStore, 2, false, this.nacLoggingEnabled);
    if (success) {
      Logger.getInstance().info(this.getClass().getName(), "setNACLoggingEnabledState(boolean)",
          "'nacLoggingEnabled' set to '" + this.nacLoggingEnabled + "'");
    }
    else {
      Logger.getInstance().error(this.getClass().getName(), "setNACLoggingEnabledState(boolean)", "'nacLoggingEnabled' not set");
    }
  }

  public synchronized boolean isPopupsEnabled() {
    return popupsEnabled;
  }

  public synchronized boolean isNacLoggingEnabled() {
    return nacLoggingEnabled;
  }
}
