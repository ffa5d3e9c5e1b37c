package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

import java.io.IOException;

import salib.nokia.mid.s40.io.Connector;

/**
 * Base client for a local message protocol service.
 * <p>
 * A receiving thread hands method responses to the waiting request and
 * passes event messages to a separate thread for dispatching.
 */
public abstract class RpcClient implements Runnable {
    private String url;
    private String protocolVersion;
    private String negotiatedVersion;
    private double version;
    private LocalMessageProtocolConnection connection;
    private String[] eventNames;

    /**
     * Guards response, expectedMethod and both error fields. The receiving thread and the waiting
     * request hand data over through it.
     */
    protected Object responseLock;
    private Object connectionLock;
    private String expectedMethod;
    protected BebReader response;
    private IOException receiveError;
    private ParseException serviceError;

    private MessageQueue eventThread;

    /**
     *
     * @param url the URL used for connecting to a service.
     * @param protocolVersion the protocol version supported by the concrete client,
     *        in the format "a.b.c".
     * @param eventNames the names of event methods supported by the sub-class. The argument
     *      events is null or an empty array indicates that the client has no event to receive.
     *
     */
    protected RpcClient(String url, String protocolVersion, String[] eventNames) {
        setUrl(url);
        this.protocolVersion = protocolVersion;
        this.eventNames = eventNames;
        resetState();
    }
    /**
     * New lock objects are created on each open, so the previous connection's locks are no longer
     * shared with the new one.
     */
    private final void resetState() {
        connectionLock = new Object();
        responseLock = new Object();
        response = null;
        expectedMethod = null;
        receiveError = null;
        serviceError = null;
    }
    private final boolean isEventName(String name) {
        for (int i = 0; i < eventNames.length; i++) {
            if (eventNames[i].equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the URL used when the connection is opened.
     */
    protected void setUrl(String url) {
        this.url = url;
    }

    /** Opens a connection to the service and starts listening for responses and events. */
    protected synchronized void open() {
        try {
            if (connection != null) {
                return;
            }
            resetState();
            try {
                // The alternative Connector is used when it is present. Otherwise the connection
                // comes from MessageConnections.
                Class.forName("salib.nokia.mid.s40.io.Connector");
                connection = (LocalMessageProtocolConnection) Connector.open(url, javax.microedition.io.Connector.READ_WRITE, true);
            } catch (ClassNotFoundException e) {
                connection = MessageConnections.openConnection(url);
            }
            if (protocolVersion != null) {
                // Run version negotiation...
                this.negotiatedVersion = VersionNegotiator.negotiateVersion(connection, protocolVersion);
                if (negotiatedVersion == null) {
                    // The outer catch closes again, which is harmless because close checks for
                    // null.
                    close();
                    throw new IOException("no supported protocol version found");
                }
                // Example: 1.0.1 -> 1.0
                int indexOf = this.negotiatedVersion.indexOf('.');
                int lastIndexOf = this.negotiatedVersion.indexOf('.', indexOf + 1);
                if (lastIndexOf != -1) {
                    this.negotiatedVersion = this.negotiatedVersion.substring(0, lastIndexOf);
                }
                this.version = Double.parseDouble(this.negotiatedVersion);
            }

            new Thread(this).start();
        } catch (Throwable t) {
            close();
            throw sneakyThrow(t);
        }
    }

    
    /**
     * Close the underlying connection, stop the receiving and dispatching event messages.
     */
    protected void close() {
        synchronized (connectionLock) {
            if (connection != null) {
                MessageConnections.closeConnection(connection);
                connection = null;
                synchronized (responseLock) {
                    expectedMethod = null;
                    // Clearing expectedMethod and notifying wakes a blocked requester so it can
                    // see the close.
                    responseLock.notifyAll();
                }
            }
            if (eventThread != null) {
                eventThread.stop();
                eventThread = null;
            }
        }
    }
    
    /**
     * @return true if the connection's opened; false otherwise.
     */
    protected boolean isConnected() {
        return connection != null;
    }

    /**
     * Throws an IOException if the connection is closed.
     */
    protected void checkConnected() {
        if (!isConnected()) {
            throw sneakyThrow(new IOException("Connection closed"));
        }
    }

    /**
     * Send the prepared request to the service provider on this connection.
     * The request is an infinitive BEB stream.
     *
     * @param preparedRequest
     */
    protected void send(byte[] preparedRequest) {
        sendBytes(preparedRequest, 0, preparedRequest.length);
    }

    protected void sendBytes(byte[] data, int offset, int length) {
        checkConnected();
        connection.send(data, offset, length);
    }

    /**
     * Clears expectedMethod and wakes the receiving thread, which may be pausing after a handover.
     */
    protected void releaseResponse() {
        synchronized (responseLock) {
            expectedMethod = null;
            responseLock.notifyAll();
        }
    }
    
    /**
     * The thread for receiving protocol messages.
     * Event messages are passed to a separate thread for dispatching;
     * method responses are handed to the waiting request.
     */
    public void run() {
        String methodName;
        BebReader result;
        LocalMessageProtocolMessage message = null;
        // The loop ends once close sets the field to null. The message object is created once and
        // reused.
        while (connection != null) {
            if (message == null) {
                message = connection.newMessage(null);
            }
            try {
                connection.receive(message);
                result = new BebReader(message.getData(), 0, message.getLength());
                result.expectElement("event", 14);
                methodName = result.expectName("name").getTextValue();
                // Routing happens under connectionLock, so close cannot clear eventThread between
                // the check and the enqueue.
                synchronized (connectionLock) { // Lock out close()
                    if (connection == null) {
                        break;
                    }
                    if (eventNames != null && isEventName(methodName)) {
                        if (eventThread == null) {
                            eventThread = new MessageQueue(this);
                            new Thread(eventThread).start();
                        }
                        eventThread.enqueue(message);
                        continue;
                    }
                }
                synchronized (responseLock) {
                    // A non-event message with no waiting request is dropped.
                    if (expectedMethod != null) {
                        // The service client is waiting for the method response
                        if (expectedMethod.equalsIgnoreCase(methodName)) {
                            response = result;
                            responseLock.notifyAll();
                            if (connection != null) {
                                try {
                                    // After the handover, the receiver pauses up to 5000 ms so the
                                    // requester can read the response before the next receive.
                                    // releaseResponse ends the pause early.
                                    responseLock.wait(5000);
                                } catch (InterruptedException e) {
                                }
                            }
                            continue;
                        } else {
                            // A reply for another method becomes a serviceError for the waiting
                            // request.
                            throw new ParseException("[ServiceConnection.run] Invalid method name '" + methodName
                                    + "', should have been '" + expectedMethod + "'");
                        }
                    }
                }
            } catch (ParseException e) {
                synchronized (responseLock) {
                    // The error is published to the waiter, then the thread pauses up to 5000 ms.
                    // If still connected, the loop then goes back to receiving.
                    serviceError = e;
                    responseLock.notifyAll();
                    try {
                        responseLock.wait(5000);
                    } catch (InterruptedException ex) {
                    }
                }
            } catch (IOException e) {
                synchronized (responseLock) {
                    receiveError = e;
                    responseLock.notifyAll();
                    try {
                        responseLock.wait(5000);
                    } catch (InterruptedException ex) {
                    }
                }
            } catch (Exception e) {
                synchronized (responseLock) {
                    // Any other failure is reported as an IOException carrying its text.
                    receiveError = new IOException(e.toString());
                    responseLock.notifyAll();
                    try {
                        responseLock.wait(5000);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }
    }
    
    /**
     * Called when a notification event is received from the service.
     * The built-in default implementation does nothing.
     *
     * @param e the event data stream
     */
    protected void onEvent(byte[] e) {
    }

    /** Throws the given exception without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
