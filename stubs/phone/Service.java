/*
 * Stand-in for the phone's local message services (localmsg://nokia.*): the part they
 * share. Keeps the registry of services that are there, the open connections and
 * their queues of replies and events, reads requests and answers the version
 * negotiation (event{name "Common", message{name "ProtocolVersion", versions}}).
 * Written for this project; runs on the desktop JVM inside MicroEmulator.
 */
package phone;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class Service {
    private static final Map<String, Service> registry = new HashMap<String, Service>();

    private final String name;
    private final String version;
    private final List<Channel> channels = new ArrayList<Channel>();
    private final List<String> requests = new ArrayList<String>();

    /**
     * @param name the service name in the URL, e.g. "nokia.smartpromo"
     * @param version the protocol version it speaks, "major.minor"
     */
    protected Service(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    /** Makes this service the one that localmsg://name connects to. */
    public void register() {
        synchronized (registry) {
            registry.put(name, this);
        }
    }

    /** Takes the service away; its open connections are closed. */
    public void unregister() {
        synchronized (registry) {
            if (registry.get(name) == this) {
                registry.remove(name);
            }
        }
        List<Channel> open;
        synchronized (this) {
            open = new ArrayList<Channel>(channels);
        }
        for (Channel c : open) {
            c.close();
        }
    }

    /** The registered service of that name, or null. */
    public static Service lookup(String name) {
        synchronized (registry) {
            return registry.get(name);
        }
    }

    /** Opens a new connection to this service. */
    public synchronized LocalMessageProtocolConnection connect() {
        Channel c = new Channel(this);
        channels.add(c);
        return c;
    }

    /** The number of connections open now. */
    public synchronized int getConnectionCount() {
        return channels.size();
    }

    /** The names of the requests received so far (besides the version negotiation), in order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    /**
     * Answers one request (the fields of its event, in order: "name" first; numbers are
     * Long, strings String, booleans Boolean, structs Map, lists List).
     * Returns false when the service does not know the request.
     */
    protected abstract boolean onRequest(Channel from, String request, Map<String, Object> fields);

    /** Starts a reply or an event: event{name:13 name, ...}; finish it with send or broadcast. */
    protected static DataEncoder message(String name) {
        DataEncoder e = new DataEncoder("Conv-BEB");
        e.putStart(14, "event");
        e.put(13, "name", name);
        return e;
    }

    /** Starts the answer to a request; it repeats the request's trans_id where it has one. */
    protected static DataEncoder answer(String request, Map<String, Object> fields) {
        DataEncoder e = message(request);
        Object transId = fields.get("trans_id");
        if (transId instanceof Long) {
            e.put(5, "trans_id", ((Long) transId).longValue());
        }
        return e;
    }

    /** Ends the message and queues it on the connection. */
    protected static void send(Channel to, DataEncoder message) {
        message.putEnd(14, "event");
        to.post(message.getData());
    }

    /** Ends the message and queues it on every connection that has negotiated its version. */
    protected void broadcast(DataEncoder message) {
        message.putEnd(14, "event");
        byte[] data = message.getData();
        List<Channel> open;
        synchronized (this) {
            open = new ArrayList<Channel>(channels);
        }
        for (Channel c : open) {
            if (c.negotiated) {
                c.post(data);
            }
        }
    }

    // A request sent on a connection.
    synchronized void handle(Channel from, byte[] data) {
        Map<String, Object> fields;
        try {
            DataDecoder d = new DataDecoder("Conv-BEB", data, 0, data.length);
            if (d.getType() != 14 || !"event".equals(d.getName())) {
                throw new IOException("not an event");
            }
            d.getStart(14);
            fields = readFields(d);
            d.getEnd(14);
        } catch (Exception e) { // DataDecoder throws IOException undeclared
            sendError(from, "InvalidMessage");
            return;
        }
        Object request = fields.get("name");
        if (!(request instanceof String)) {
            sendError(from, "InvalidMessage");
        } else if ("Common".equals(request)) {
            negotiate(from, fields.get("message"));
        } else if (!from.negotiated) {
            sendError(from, "NoProtocolVersion");
        } else {
            requests.add((String) request);
            if (!onRequest(from, (String) request, fields)) {
                sendError(from, "UnknownRequest");
            }
        }
    }

    synchronized void disconnect(Channel c) {
        channels.remove(c);
    }

    // Answers event{name "Common", message{name "ProtocolVersion", versions "<patterns>"}}.
    private void negotiate(Channel from, Object message) {
        if (!(message instanceof Map)) {
            sendError(from, "InvalidMessage");
            return;
        }
        Map<?, ?> m = (Map<?, ?>) message;
        Object patterns = m.get("versions");
        if (!"ProtocolVersion".equals(m.get("name")) || !(patterns instanceof String)) {
            sendError(from, "InvalidMessage");
            return;
        }
        boolean ok = matches((String) patterns, version);
        from.negotiated = ok;
        DataEncoder e = message("Common");
        e.putStart(14, "message");
        e.put(13, "name", "ProtocolVersion");
        e.put(10, "version", ok ? version : "");
        e.putEnd(14, "message");
        send(from, e);
    }

    private void sendError(Channel to, String status) {
        DataEncoder e = message("Common");
        e.putStart(14, "message");
        e.put(13, "name", "Error");
        e.put(10, "status", status);
        e.putEnd(14, "message");
        send(to, e);
    }

    /**
     * Whether "major.minor" matches one of the comma separated patterns:
     * "M.[a-b]" is major M with minor a to b, "M.n" is that version.
     */
    static boolean matches(String patterns, String version) {
        int[] v = parseVersion(version);
        String[] list = patterns.split(",");
        for (int i = 0; i < list.length; i++) {
            String p = list[i].trim();
            int dot = p.indexOf('.');
            if (dot < 0) {
                continue;
            }
            String minor = p.substring(dot + 1).trim();
            try {
                int major = Integer.parseInt(p.substring(0, dot).trim());
                int low;
                int high;
                if (minor.startsWith("[") && minor.endsWith("]")) {
                    String range = minor.substring(1, minor.length() - 1);
                    int dash = range.indexOf('-');
                    low = Integer.parseInt((dash < 0 ? range : range.substring(0, dash)).trim());
                    high = dash < 0 ? low : Integer.parseInt(range.substring(dash + 1).trim());
                } else {
                    low = high = parseVersion(p)[1];
                }
                if (major == v[0] && v[1] >= low && v[1] <= high) {
                    return true;
                }
            } catch (NumberFormatException e) {
                // not a pattern: try the next
            }
        }
        return false;
    }

    // "2.1" or "2.1.0" -> {2, 1}
    private static int[] parseVersion(String version) {
        String[] parts = version.split("\\.");
        return new int[] { Integer.parseInt(parts[0].trim()), parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0 };
    }

    // Reads the elements up to the end of the current container.
    private static Map<String, Object> readFields(DataDecoder d) throws IOException {
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        while (d.getType() != -1) {
            String field = d.getName();
            fields.put(field, readValue(d));
        }
        return fields;
    }

    private static Object readValue(DataDecoder d) throws IOException {
        int type = d.getType();
        if (type == 0) {
            return Boolean.valueOf(d.getBoolean());
        } else if (type >= 1 && type <= 9) {
            return Long.valueOf(d.getInteger(type));
        } else if (type >= 10 && type <= 13) {
            return d.getString(type);
        } else if (type == 14 || type == 15) {
            d.getStart(type);
            Map<String, Object> fields = readFields(d);
            d.getEnd(type);
            return fields;
        } else if (type == 16) {
            List<Object> items = new ArrayList<Object>();
            d.getStart(16);
            while (d.getType() != -1) {
                items.add(readValue(d));
            }
            d.getEnd(16);
            return items;
        }
        throw new IOException("unknown element type " + type);
    }

    /** One open connection: requests go to the service, replies and events queue for receive(). */
    protected static final class Channel implements LocalMessageProtocolConnection {
        private final Service service;
        private final LinkedList<byte[]> queue = new LinkedList<byte[]>();
        private boolean closed;
        volatile boolean negotiated;

        Channel(Service service) {
            this.service = service;
        }

        public LocalMessageProtocolMessage newMessage(byte[] data) {
            return new LocalMessageProtocolMessage(data);
        }

        public void send(byte[] data, int offset, int length) {
            synchronized (this) {
                if (closed) {
                    throw sneakyThrow(new IOException("connection closed"));
                }
            }
            service.handle(this, Arrays.copyOfRange(data, offset, offset + length));
        }

        public void receive(LocalMessageProtocolMessage message) throws IOException {
            byte[] data;
            synchronized (this) {
                while (queue.isEmpty() && !closed) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException("receive interrupted");
                    }
                }
                if (closed) {
                    throw new IOException("connection closed");
                }
                data = queue.removeFirst();
            }
            message.setData(data);
        }

        public void close() {
            synchronized (this) {
                if (closed) {
                    return;
                }
                closed = true;
                queue.clear();
                notifyAll();
            }
            service.disconnect(this);
        }

        synchronized void post(byte[] data) {
            if (!closed) {
                queue.addLast(data);
                notifyAll();
            }
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
