package oblanix;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The record store that holds the language records
 */
public class JezykStore {
    private RecordStore store;
    private String searchnazwaSys;
    private static final String STORE_NAME = "JezykStore";

    /**
     * Opens the store, creating it if it does not exist yet. A failure is only printed, so the
     * store stays null and every later call must cope with that.
     */
    public JezykStore() {
        // open a record store
        try {
            this.store = RecordStore.openRecordStore(STORE_NAME, true);
        } catch (RecordStoreException ex) {
            System.err.println(ex);
        }
    }
    
    /**
     * Each successful open counts, and the store is only really closed once every open has been
     * matched by a close.
     */
    public void close() throws RecordStoreException
    {
        if (this.store != null)
        {
            this.store.closeRecordStore();
        }
    }

    /**
     * Get a count of the records in the record store
     * @return number of records, 0 when the store is not open
     * @throws javax.microedition.rms.RecordStoreException
     */
    public int getJezykCount() throws RecordStoreException {
        if (this.store != null)
        {
            return this.store.getNumRecords();
        }
        return 0; // or throw exception
    }

    /**
     * Get the record from the store specified via the recordId
     * @param recordId
     * @return bytes
     * @throws javax.microedition.rms.RecordStoreException
     */
    public byte[] getJezyk(int recordId) throws RecordStoreException {
        // Unlike the count and enumeration methods, this does not check for null, so it throws
        // NullPointerException if opening failed. The same holds for add, set and delete.
        return this.store.getRecord(recordId);
    }

    /**
     * Add the given data as a new record to the store
     * @param data
     * @param offset
     * @param numBytes
     * @return id of the new record
     * @throws javax.microedition.rms.RecordStoreException
     */
    public int addJezyk(byte[] data, int offset, int numBytes) throws RecordStoreException {
        // Record ids start at 1 and are not reused after a delete, so callers must keep the
        // returned id.
        return this.store.addRecord(data, offset, numBytes);
    }

    public void setJezyk(int recordId, byte[] data, int offset, int numBytes) throws RecordStoreException {
        this.store.setRecord(recordId, data, offset, numBytes);
    }
    /**
     * Delete a record from the record store
     * @param recordId
     * @throws javax.microedition.rms.RecordStoreException
     */
    public void delJezyk(int recordId) throws RecordStoreException {
        this.store.deleteRecord(recordId);
    }

    public void addRecordListener(RecordListener listener) {
        if (this.store != null)
        {
            this.store.addRecordListener(listener);
        }
    }

    public void removeRecordListener(RecordListener listener) {
        if (this.store != null)
        {
            this.store.removeRecordListener(listener);
        }
    }
    
    public RecordEnumeration getJezyks() throws RecordStoreException {
        if (this.store != null)
        {
            // No filter and no comparator, so all records come back in no defined order. Passing
            // false means the enumeration does not follow later changes.
            return this.store.enumerateRecords(null, null, false);
        }
        // Callers must check for null before iterating.
        return null; // or throw exception
    }
}
