/*
 * Connects to a local message service at a fixed address, asks it for the list-view background
 * path, and turns incoming theme and wallpaper events into calls on registered ThemeListener
 * objects. Every request is built by sendRequest, which opens an "event" structure and writes the
 * operation name and a fresh transaction id. The caller then closes the structure and passes the
 * bytes, together with that id, to request. onEvent decodes each incoming message and fans it out
 * to the listener list, which close empties.
 */
package unnamed;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;
import java.util.Vector;

/**
 * Message client for the Appearance service, exchanges messages over a local connection.
 */
public class AppearanceClient extends LocalMessageClient {

    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------

    /**
     * The result codes of a method call
     */
    public static final String[] resultCodes = { "OK", "TempError", "FileNotFound", "FileCorrupted", "Fail" };

    // ------------------------------------------------------------------------
    // Class variables
    // ------------------------------------------------------------------------

    // The Appearance service must support these events
    private static final String[] eventNames = {
            "ThemeChanged",
            "WallpaperChanged" };

    // ------------------------------------------------------------------------
    // Instance variables
    // ------------------------------------------------------------------------

    // The list of components to be notified
    private Vector listeners = new Vector();

    // ------------------------------------------------------------------------
    // Factory methods
    // ------------------------------------------------------------------------

    public static AppearanceClient getInstance() throws IOException {
        AppearanceClient instance = new AppearanceClient();
        // The client is opened before it is returned, so callers get a ready instance; if open
        // throws IOException, no instance escapes.
        instance.open();
        return instance;
    }

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    private AppearanceClient() {
        // Hands the base class the service address, the version string and the two event names
        // that onEvent dispatches on.
        super("localmsg://nokia.appearance", "1.0", eventNames);
    }

    // ------------------------------------------------------------------------
    // Inherited methods
    // ------------------------------------------------------------------------

    public void close() {
        super.close();
        // Dropping the registrations means a closed client keeps no references to its listeners.
        listeners.removeAllElements();
    }

    public String getListViewBackground() throws ConfigException, IOException {
        DataEncoder enc = new DataEncoder("Conv-BEB");
        short transId = sendRequest("GetListViewBackground", enc);
        // The end marker must follow the fields that sendRequest wrote, and it must come before
        // getData, or the encoded message would be incomplete.
        enc.putEnd(14, "event");
        DataDecoder dec = request(enc.getData(), transId);

        // The reply carries the background path as its single string field, followed by the
        // closing marker.
        String path = dec.getString(12);
        dec.getEnd(14);
        return path;
    }

    protected void onEvent(byte[] data) {
        DataDecoder dec = new DataDecoder("Conv-BEB", data, 0, data.length);
        dec.getStart(14);
        String eventName = dec.getString(13);
        String value = dec.getString(10);

        // Names are matched ignoring case, so "themechanged" also reaches the theme branch.
        if ("ThemeChanged".equalsIgnoreCase(eventName)) {
            // Notify theme component
            notifyThemeChanged(value);
        } else if ("WallpaperChanged".equalsIgnoreCase(eventName)) {
            // Notify wallpaper component
            notifyWallpaperChanged(value);
        } else {
            // Unrecognised events are dropped here, before the end marker is read.
            return;
        }
        dec.getEnd(14);

    }

    /**
     * Registers a component to be notified of theme and wallpaper changes.
     */
    public void addListener(ThemeListener listener) {
        // Nothing prevents duplicates; a listener added twice is notified twice for each event.
        listeners.addElement(listener);
    }

    // ------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------

    private void notifyThemeChanged(String path) {
        // Listeners are called in the order they were registered.
        for (int i = 0; i < listeners.size(); i++) {
            ((ThemeListener) listeners.elementAt(i)).onThemeChanged(path);
        }
    }

    private void notifyWallpaperChanged(String path) {
        for (int i = 0; i < listeners.size(); i++) {
            ((ThemeListener) listeners.elementAt(i)).onWallpaperChanged(path);
        }
    }

    private short sendRequest(String operationName, DataEncoder enc) {
        checkConnected();

        enc.putStart(14, "event");
        enc.put(13, "name", operationName);
        // The narrowing cast keeps only the low 16 bits, so an id of 65537 becomes 1. The same
        // value is returned so that request can match the reply.
        short transId = (short) nextTransactionId();
        enc.put(5, "trans_id", transId);

        return transId;
    }

}
