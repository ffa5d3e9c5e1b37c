/*
 * Stand-in for Nokia's com.nokia.mid.s40.codec.DataDecoder (Series 40 platform API),
 * written for this project: a cursor over a message in the "Conv-BEB" byte format
 * (see DataEncoder and unnamed.BebReader). Each get* consumes the next element and
 * checks its type; getType and getName look at the next element without consuming it.
 * Wrong types and truncated data are IOExceptions; only getName declares it, the
 * others throw it undeclared.
 */
package com.nokia.mid.s40.codec;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class DataDecoder {
    /** What getType answers when the next thing is the end of a container or of the data. */
    private static final int END = -1;

    private final byte[] data;
    private final int limit;
    private int pos;
    private final ArrayList<Container> open = new ArrayList<Container>();

    /** A container that has been started and not yet ended. */
    private static class Container {
        final int type;
        final int itemType; // lists only; -1 for an empty list
        int children;

        Container(int type, int itemType) {
            this.type = type;
            this.itemType = itemType;
        }
    }

    /** The header of the next element, or its end marker (type END). */
    private static class Element {
        int type = END;
        String name;
        int valueStart;
        int valueLength;
        int next;
    }

    /** The format is "Conv-BEB", the only one here. */
    public DataDecoder(String format, byte[] data, int offset, int length) {
        this.data = data;
        this.pos = offset;
        this.limit = offset + length;
    }

    public void getStart(int type) {
        Element e = take(type);
        int itemType = -1;
        if (type == 16 && e.valueLength == 1) {
            itemType = data[e.valueStart];
        } else if (e.valueLength != 0) {
            throw sneakyThrow(new IOException("bad container header: " + e.name));
        }
        open.add(new Container(type, itemType));
    }

    public void getEnd(int type) {
        Element e = peek();
        if (open.isEmpty() || e.type != END) {
            throw sneakyThrow(new IOException("end of container[" + type + "] expected, got " + describe(e)));
        }
        Container c = open.get(open.size() - 1);
        if (c.type != type) {
            throw sneakyThrow(new IOException("end of container[" + type + "] expected, got end of [" + c.type + "]"));
        }
        if (type == 14 && c.children == 0) {
            throw sneakyThrow(new IOException("empty struct not allowed"));
        }
        open.remove(open.size() - 1);
        pos = e.next;
    }

    public String getString(int type) {
        Element e = take(type);
        try {
            if (type == 10 || type == 12 || type == 13) {
                checkTerminator(e, 1);
                return new String(data, e.valueStart, e.valueLength - 1, "US-ASCII");
            } else if (type == 11) {
                checkTerminator(e, 2);
                return new String(data, e.valueStart, e.valueLength - 2, "UTF-16BE");
            }
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex.toString());
        }
        throw sneakyThrow(new IOException("not a string type: " + type));
    }

    public long getInteger(int type) {
        if (type < 1 || type > 9) {
            throw sneakyThrow(new IOException("not an integer type: " + type));
        }
        Element e = take(type);
        long value = 0;
        for (int i = 0; i < e.valueLength; i++) {
            value = (value << 8) | (data[e.valueStart + i] & 0xFF);
        }
        if (type == 1) {
            return (byte) value;
        } else if (type == 4) {
            return (short) value;
        } else if (type >= 6 && type <= 8) {
            return (int) value;
        }
        return value;
    }

    public boolean getBoolean() {
        Element e = take(0);
        return data[e.valueStart] != 0;
    }

    /** Returns the type of the next element, or -1 at the end of a container or of the data. */
    public int getType() {
        return peek().type;
    }

    /** Returns the name of the next element, or null at the end of a container or of the data. */
    public String getName() throws IOException {
        return peek().name;
    }

    // Consumes the next element, which must have the given type.
    private Element take(int type) {
        Element e = peek();
        if (e.type != type) {
            throw sneakyThrow(new IOException("type " + type + " expected, got " + describe(e)));
        }
        if (!open.isEmpty()) {
            Container parent = open.get(open.size() - 1);
            if (parent.type == 16 && parent.itemType != type) {
                throw sneakyThrow(new IOException("list item of type " + parent.itemType + " expected, got " + type));
            }
            parent.children++;
        }
        pos = e.next;
        return e;
    }

    // Reads the header of the next element without consuming it.
    private Element peek() {
        Element e = new Element();
        if (!open.isEmpty()) {
            Container c = open.get(open.size() - 1);
            if (c.type == 16 && c.itemType == -1) {
                e.next = pos; // an empty list ends without a marker
                return e;
            }
        } else if (pos >= limit) {
            e.next = pos;
            return e;
        }
        int length = readInt(pos);
        if (length == 0) {
            if (open.isEmpty()) {
                throw sneakyThrow(new IOException("end marker outside a container"));
            }
            e.next = pos + 4;
            return e;
        }
        int start = pos + 4;
        int stop = start + length;
        if (length < 0 || stop > limit) {
            throw sneakyThrow(new IOException("truncated element"));
        }
        e.type = data[start];
        int nul = start + 1;
        while (nul < stop && data[nul] != 0) {
            nul++;
        }
        if (nul == stop) {
            throw sneakyThrow(new IOException("element name not terminated"));
        }
        try {
            e.name = new String(data, start + 1, nul - start - 1, "US-ASCII");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex.toString());
        }
        e.valueStart = nul + 1;
        e.valueLength = stop - e.valueStart;
        e.next = stop;
        int width = width(e.type);
        if (width >= 0 && e.valueLength != width) {
            throw sneakyThrow(new IOException("bad value length for " + describe(e)));
        }
        return e;
    }

    // The value size of a fixed-size type, -2 for variable ones (strings, containers).
    private static int width(int type) {
        if (type >= 0 && type <= 2) {
            return 1;
        } else if (type >= 3 && type <= 5) {
            return 2;
        } else if (type >= 6 && type <= 8) {
            return 4;
        } else if (type == 9) {
            return 8;
        } else if (type >= 10 && type <= 16) {
            return -2;
        }
        throw sneakyThrow(new IOException("unknown element type " + type));
    }

    private void checkTerminator(Element e, int size) {
        boolean ok = e.valueLength >= size;
        for (int i = 1; ok && i <= size; i++) {
            ok = data[e.valueStart + e.valueLength - i] == 0;
        }
        if (!ok) {
            throw sneakyThrow(new IOException("string not terminated: " + e.name));
        }
    }

    private int readInt(int at) {
        if (at + 4 > limit) {
            throw sneakyThrow(new IOException("unexpected end of data"));
        }
        return (data[at] & 0xFF) << 24 | (data[at + 1] & 0xFF) << 16 | (data[at + 2] & 0xFF) << 8 | (data[at + 3] & 0xFF);
    }

    private static String describe(Element e) {
        return e.type == END ? "end" : "'" + e.name + "'[type=" + e.type + "]";
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
