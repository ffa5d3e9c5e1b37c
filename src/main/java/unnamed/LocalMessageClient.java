package unnamed;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Client for a local message protocol service. Responses are decoded with DataDecoder
 * and handed to the waiting request; events are dispatched on a separate thread.
 */
public class LocalMessageClient implements Runnable {
    private String url;
    private String protocolVersion;
    private String negotiatedVersion;
    private double version;
    private LocalMessageProtocolConnection connection;
    private String[] eventNames;
    private EventDispatcher eventThread;
    private OrderedHashtable pendingRequests = new OrderedHashtable();
    /**
     * Transaction IDs start at 0 and go up by one per call, under the object lock.
     */
    private long transactionCounter = 0;

    protected LocalMessageClient(String url, String protocolVersion, String[] eventNames) {
        setUrl(url);
        this.protocolVersion = protocolVersion;
        this.eventNames = eventNames;
    }

    /**
     * Matching ignores case. eventNames must not be null, so the caller checks it first.
     */
    private final boolean isEventName(String name) {
        for (int i = 0; i < eventNames.length; ++i) {
            if (eventNames[i].equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the URL used when the connection is opened.
     *
     * @param url the service URL
     * @see #open()
     */
    protected void setUrl(String url) {
        this.url = url;
    }

    /**
     * Get the negotiated service API version.
     * Only valid if version negotiation was active in open().
     */
    public final double getVersion() {
        return version;
    }

    /// Checks if the connection to the service is open.
    public boolean isConnected() {
        return connection != null;
    }

    protected void checkConnected() {
        if (!isConnected()) {
            throw sneakyThrow(new IOException("ServiceConnectionS40Codec closed"));
        }
    }

    /**
     * Opening the connection also involves service protocol and API version negotiation.
     *
     * @throws IOException if no supported protocol version is found
     */
    protected synchronized void open() throws IOException {
        // Opening again while connected does nothing.
        if (connection != null) {
            return;
        }
        connection = MessageConnections.openConnection(url);
        if (protocolVersion != null) {
            // Run version negotiation...
            try {
                negotiatedVersion = CodecVersionNegotiator.negotiateVersion(connection, protocolVersion);
            } catch (Throwable t) {
                // Any failure during negotiation closes the connection so that isConnected reports
                // false and a later open can retry.
                close();
                throw sneakyThrow(t);
            }
            if (negotiatedVersion == null) {
                close();
                throw new IOException("no supported protocol version found");
            }
            // Example: 1.0.1 -> 1.0
            int indexOf = negotiatedVersion.indexOf('.');
            int lastIndexOf = negotiatedVersion.indexOf('.', indexOf + 1);
            if (lastIndexOf != -1) {
                negotiatedVersion = negotiatedVersion.substring(0, lastIndexOf);
            }
            version = Double.parseDouble(negotiatedVersion);
        }
        // The receiving thread starts only after negotiation has finished using the connection.
        new Thread(this).start();
    }

    /// Closes the established connection.
    protected synchronized void close() {
        if (connection != null) {
            MessageConnections.closeConnection(connection);
            connection = null;
            // Waiters lose their pending entry here. When they wake they find no DataDecoder, so
            // checkConnected throws in their thread.
            releasePending();
        }
        if (eventThread != null) {
            eventThread.stop();
            eventThread = null;
        }
    }

    /// Wakes up all threads waiting for a response.
    private final void releasePending() {
        Enumeration keys = pendingRequests.keys();
        Object pending = null;
        while (keys.hasMoreElements()) {
            pending = pendingRequests.remove(keys.nextElement());
            if (pending != null) {
                synchronized (pending) {
                    pending.notifyAll();
                }
            }
        }
    }

    /**
     * Write a service request to this connection. The request is an infinitive BEB stream.
     *
     * @param preparedRequest the request
     */
    protected void send(byte[] preparedRequest) {
        sendBytes(preparedRequest, 0, preparedRequest.length);
    }

    protected synchronized void sendBytes(byte[] data, int offset, int length) {
        checkConnected();
        connection.send(data, offset, length);
    }

    /**
     * Returns the next transaction ID for the next request to the service
     * @return  transaction ID for the next request
     */
    protected synchronized long nextTransactionId() {
        return transactionCounter++;
    }

    /**
     * Called when a notification event is received from the service.
     * The built-in default implementation does nothing.
     *
     * @param e the event data stream
     */
    protected void onEvent(byte[] e) {
    }

    /** Sends a request and waits for its response with the default timeout. */
    protected DataDecoder request(byte[] reqMessage, long transactionId) {
        // The default timeout is 5000 ms.
        return requestWithTimeout(reqMessage, transactionId, 5000L);
    }

    /** Sends a request and waits for its response at most the given time. */
    protected DataDecoder requestWithTimeout(byte[] reqMessage, long transactionId, long timeout) {
        checkConnected();
        Object pending = new Object();
        Long transId = new Long(transactionId);
        // The entry is registered before sending, and the lock is held across send and wait.
        // deliverResponse must take the same lock to notify, so a fast response cannot be
        // signalled before the wait begins.
        pendingRequests.putTracked(transId, pending, true);
        synchronized (pending) {
            send(reqMessage);
            try {
                pending.wait(timeout);
            } catch (InterruptedException e) {
            }
        }
        // The entry is removed in every case. It holds the DataDecoder if a response arrived, the
        // lock object on timeout, or nothing if close released it.
        Object res = pendingRequests.remove(transId);
        if (res != null && (res instanceof DataDecoder)) {
            return (DataDecoder) res;
        }
        // This separates a closed connection, which throws "closed", from a plain timeout.
        checkConnected();

        throw sneakyThrow(new IOException("Request timed out"));
    }

    private final void deliverResponse(DataDecoder result, Long transId, String respMethodName) {
        // A response without a transaction ID is given to the oldest pending request, which
        // assumes replies come back in request order.
        if (transId == null) {
            transId = (Long) pendingRequests.removeOldest();
        }
        Object pending = pendingRequests.get(transId);
        if (pending != null) {
            synchronized (pending) {
                // The result replaces the lock object under the same lock, so the waiter finds it
                // when it removes the entry.
                pendingRequests.putTracked(transId, result, false);
                pending.notifyAll();
            }
        }
        // If no pending request is found, it must have timed out so discard response completely
    }

    /**
     * Returns an ID only when the current element is named trans_id or discovery_id and has one of
     * the listed integer types. Otherwise it returns null, and a decode error also gives null.
     */
    private static final Long extractTransactionId(DataDecoder result) {
        try {
            long l = -1;
            int type = result.getType();
            String name = result.getName();
            if ("trans_id".equalsIgnoreCase(name) || "discovery_id".equalsIgnoreCase(name)) {
                switch (type) {
                case 4:
                    l = result.getInteger(4);
                    break;
                case 7:
                    l = result.getInteger(7);
                    break;
                case 5:
                    l = result.getInteger(5);
                    break;
                case 2:
                    l = result.getInteger(2);
                    break;
                default:
                    return null;
                }
                return new Long(l);
            }
            return null;
        } catch (IOException e) {
            return null;
        }
        
    }

    public void run() {
        LocalMessageProtocolMessage message = null;
        // The receive loop uses a local copy but checks the field to notice close. It closes only
        // if the field still holds this connection, so an old thread never closes a reopened one.
        LocalMessageProtocolConnection connection = this.connection;
        if (connection != null) {
            // One message object is reused for every receive, so its data is copied out before
            // use.
            message = connection.newMessage(null);
        }
        while (this.connection != null) {
            try {
                connection.receive(message);
            } catch (IOException ex) {
                synchronized (this) {
                    if (this.connection == connection) { // not yet closed, nor opened again
                        close();
                    }
                }
                break;
            }
            try {
                byte[] data = new byte[message.getLength()];
                System.arraycopy(message.getData(), 0, data, 0, data.length);
                DataDecoder decoder = new DataDecoder("Conv-BEB", data, 0, data.length);
                String evt = readEventName(decoder);
                // Closed while decoding: stop without delivering.
                if (this.connection == null) break;
                if (eventNames != null && isEventName(evt)) {
                    // This is an asynchronous event
                    if (eventThread == null) {
                        // The event thread is started on the first event only.
                        eventThread = new EventDispatcher(this);
                        new Thread(eventThread).start();
                    }
                    eventThread.enqueue(data);
                    continue;
                }
                Long transId = extractTransactionId(decoder);
                if (transId == null) {
                    // extractTransactionId may have advanced the decoder, so it is rebuilt and the
                    // header skipped again. The handler then sees the payload right after the
                    // event name.
                    decoder = new DataDecoder("Conv-BEB", data, 0, data.length);
                    readEventName(decoder);
                }
                deliverResponse(decoder, transId, evt);
            } catch (Exception e) {
                // Data that does not form a valid response is ignored
            }
        }
    }

    /**
     * Enters the outer element and returns its name field, leaving the decoder at the payload.
     */
    private String readEventName(DataDecoder event) throws IOException {
        event.getStart(14);
        return event.getString(13);
    }

    /**
     * Returns the underlying connection object for this class.
     */
    public LocalMessageProtocolConnection getConnection() {
        return connection;
    }

    /** Throws the given exception without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
