package oblanix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * The record store that holds the saved systems, one record per system
 */
public class BookStore {
    /**
     * This is null when opening failed. Every method then throws RecordStoreNotOpenException or
     * does nothing.
     */
    private RecordStore store;
    private static final String STORE_NAME = "BookStore";

    public BookStore() {
        // open a record store
        try {
            // createIfNecessary is true, so the first run creates an empty store.
            this.store = RecordStore.openRecordStore(STORE_NAME, true);
        } catch (RecordStoreException ex) {
            System.err.println(ex);
        }
    }

    public void close() throws RecordStoreException
    {
        if (this.store != null)
        {
            this.store.closeRecordStore();
        }
    }

    /**
     * Get the system from the record specified via the recordId
     * @param recordId
     * @return the system, its id set to recordId
     * @throws javax.microedition.rms.RecordStoreException
     * @throws java.io.IOException
     */
    public BookInfo getBookInfo(int recordId) throws RecordStoreException, IOException {
        if (this.store == null) throw new RecordStoreNotOpenException(STORE_NAME);
        // Fields are read in the order saveBookInfo writes them: name, server, port, key. Changing
        // one order without the other shifts every field.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(this.store.getRecord(recordId)));
        BookInfo bookInfo = new BookInfo(in.readUTF());
        bookInfo.serverName = in.readUTF();
        bookInfo.portSer = in.readUTF();
        bookInfo.kluczSer = in.readUTF();
        bookInfo.id = recordId;
        return bookInfo;
    }

    /**
     * Add a record for a new system (id 0) and set its id, or rewrite its record
     * @param bookInfo
     * @throws javax.microedition.rms.RecordStoreException
     * @throws java.io.IOException
     */
    public void saveBookInfo(BookInfo bookInfo) throws RecordStoreException, IOException {
        if (this.store == null) throw new RecordStoreNotOpenException(STORE_NAME);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // writeUTF needs all four fields to be non-null, each at most 65535 encoded bytes.
        out.writeUTF(bookInfo.nazwaSys);
        out.writeUTF(bookInfo.serverName);
        out.writeUTF(bookInfo.portSer);
        out.writeUTF(bookInfo.kluczSer);
        byte[] data = bytes.toByteArray();
        // RMS record ids start at 1, so 0 can mark an unsaved system. After addRecord sets the id,
        // later saves rewrite the same record.
        if (bookInfo.id == 0)
        {
            bookInfo.id = this.store.addRecord(data, 0, data.length);
        }
        else
        {
            this.store.setRecord(bookInfo.id, data, 0, data.length);
        }
    }

    /**
     * Delete the record of the system from the record store
     * @param bookInfo
     * @throws javax.microedition.rms.RecordStoreException
     */
    public void deleteBook(BookInfo bookInfo) throws RecordStoreException {
        if (this.store == null) throw new RecordStoreNotOpenException(STORE_NAME);
        this.store.deleteRecord(bookInfo.id);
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

    public RecordEnumeration getBooks() throws RecordStoreException {
        if (this.store != null)
        {
            // There is no filter or comparator and the enumeration is not kept updated. The order
            // is up to the implementation, and the caller must destroy the enumeration.
            return this.store.enumerateRecords(null, null, false);
        }
        // Callers get null here when the store never opened.
        return null; // or throw exception
    }
}
