/*
 * Stand-in for Nokia's com.nokia.mid.s40.codec.DataEncoder (Series 40 platform API),
 * written for this project: builds a message in the "Conv-BEB" byte format that
 * unnamed.BebReader reads. Each element is an int32 big-endian length, a type byte,
 * the ASCII name with a NUL, then the value. A container's length covers only its
 * header (and, for a non-empty list, the type of its items); its children follow and
 * an int32 0 ends it. An empty list has neither the item type nor the end.
 */
package com.nokia.mid.s40.codec;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class DataEncoder {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ArrayList<Container> open = new ArrayList<Container>();

    /** A container that has been started and not yet ended. */
    private static class Container {
        final int type;
        final String name;
        boolean headerWritten;

        Container(int type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    /** The format is "Conv-BEB", the only one here. */
    public DataEncoder(String format) {
    }

    public void putStart(int type, String name) {
        addChild(type);
        Container c = new Container(type, name);
        if (type != 16) {
            // a list's header waits for its first item, which gives the item type
            writeHeader(type, name, -1, 0);
            c.headerWritten = true;
        }
        open.add(c);
    }

    public void putEnd(int type, String name) {
        Container c = open.remove(open.size() - 1);
        if (!c.headerWritten) {
            writeHeader(16, name, -1, 0); // empty list: no item type, no end
        } else {
            writeInt(0);
        }
    }

    public void put(int type, String name, String value) {
        byte[] bytes;
        try {
            if (type == 11) {
                bytes = (value + "\0").getBytes("UTF-16BE");
            } else {
                bytes = (value + "\0").getBytes("US-ASCII");
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
        putValue(type, name, bytes);
    }

    public void put(int type, String name, boolean value) {
        putValue(type, name, new byte[] { (byte) (value ? 1 : 0) });
    }

    public void put(int type, String name, long value) {
        int width;
        if (type == 1 || type == 2) {
            width = 1;
        } else if (type >= 3 && type <= 5) {
            width = 2;
        } else if (type == 9) {
            width = 8;
        } else {
            width = 4;
        }
        byte[] bytes = new byte[width];
        for (int i = width - 1; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>= 8;
        }
        putValue(type, name, bytes);
    }

    public byte[] getData() {
        return out.toByteArray();
    }

    private void putValue(int type, String name, byte[] value) {
        addChild(type);
        writeHeader(type, name, -1, value.length);
        out.write(value, 0, value.length);
    }

    // Counts a new element in its container; the first item of a list writes the list's header.
    private void addChild(int type) {
        if (open.isEmpty()) {
            return;
        }
        Container parent = open.get(open.size() - 1);
        if (parent.type != 16) {
            return;
        }
        if (!parent.headerWritten) {
            writeHeader(16, parent.name, type, 0);
            parent.headerWritten = true;
        }
    }

    private void writeHeader(int type, String name, int itemType, int valueLength) {
        byte[] nameBytes;
        try {
            nameBytes = name.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
        int length = 1 + nameBytes.length + 1 + (itemType >= 0 ? 1 : 0) + valueLength;
        writeInt(length);
        out.write(type);
        out.write(nameBytes, 0, nameBytes.length);
        out.write(0);
        if (itemType >= 0) {
            out.write(itemType);
        }
    }

    private void writeInt(int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
