package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * An abstract class which adds some often used methods to access {@link RecordStore}.
 */
public abstract class RecordStoreSupport extends RecordBase {

    // ------------------------------------------------------------------------
    // Operations
    // ------------------------------------------------------------------------

    /**
     * The id has to point to a record storing an <code>boolean</code> value or <code>false</code>
     * will be returned.
     * 
     * @param store The record store to be used.
     * @param id The id of the record to be loaded.
     * @return The <code>boolean</code> value stored in the record.
     */
    protected boolean loadFlag(RecordStore store, int id) {
        // A missing store, a missing record or a read error all come back as false, which cannot
        // be told apart from a stored false.
        byte[] data = readRecord(store, id);
        if (data == null) {
            return false;
        }
        return DataUtils.decodeBoolean(data);
    }

    /**
     * Stores the given value as <code>boolean</code> in a record.
     * 
     * @param store The <code>RecordStore</code> to be used.
     * @param id The id of the record to be written.
     * @param isNew Indicates whether the record will be added.
     */
    protected boolean saveFlag(RecordStore store, int id, boolean isNew, boolean value) {
        // Returns false when the value could not be written.
        return writeRecord(store, id, isNew, DataUtils.encodeBoolean(value));
    }

    /**
     * Reads a record from the store.
     * 
     * @param store The record store to be used.
     * @param id the Id of the record to be read.
     * @return A byte array which contains the data of the record.
     */
    protected byte[] readRecord(RecordStore store, int id) {
        if (store == null) {
            return null;
        }

        try {
            // getRecord returns null for a record with no data, which loadFlag also reads as
            // false.
            return store.getRecord(id);
        } catch (RecordStoreNotOpenException e) {
            return null;
        } catch (InvalidRecordIDException e) {
            return null;
        } catch (RecordStoreException e) {
            return null;
        }

    }

    /**
     * Adds or writes given data to a record.
     * 
     * @param store The record store to be used.
     * @param id The id of the record to be written; ignored if the record will be added.
     * @param isNew Indicates if the record should be updated (<code>false</code>) or added (
     *            <code>true</code>).
     * @param data The byte array which containing the data to be stored.
     * @return <code>true</code> if the write opperation seceeded, <code>false</code> otherwise.
     */
    protected boolean writeRecord(RecordStore store, int id, boolean isNew, byte[] data) {
        // A null store or null data fails before the store is touched.
        if (store == null) {
            return false;
        }

        if (data == null) {
            return false;
        }

        try {
            if (isNew) {
                // addRecord picks the new record ID itself. id is ignored here and the assigned ID
                // is discarded.
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(id, data, 0, data.length);
            }
        } catch (RecordStoreNotOpenException e) {
            return false;
        } catch (InvalidRecordIDException e) {
            return false;
        } catch (RecordStoreFullException e) {
            return false;
        } catch (RecordStoreException e) {
            return false;
        }

        return true;
    }

}
