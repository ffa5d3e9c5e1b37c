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
        int itemType = -1;
        int children;

        Container(int type, String name) {
            this.type = type;
            this.name = name;
        }
    }

    public DataEncoder(String format) {
        if (!"Conv-BEB".equals(format)) {
            throw new IllegalArgumentException("unsupported format: " + format);
        }
    }

    public void putStart(int type, String name) {
        if (type != 14 && type != 15 && type != 16) {
            throw new IllegalArgumentException("not a container type: " + type);
        }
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
        if (open.isEmpty()) {
            throw new IllegalStateException("no open container to end: " + name);
        }
        Container c = open.get(open.size() - 1);
        if (c.type != type || !c.name.equals(name)) {
            throw new IllegalStateException("open container is " + c.name + "[" + c.type + "], not " + name + "[" + type + "]");
        }
        if (type == 14 && c.children == 0) {
            throw new IllegalStateException("empty struct not allowed: " + name);
        }
        open.remove(open.size() - 1);
        if (!c.headerWritten) {
            writeHeader(16, name, -1, 0); // empty list: no item type, no end
        } else {
            writeInt(0);
        }
    }

    public void put(int type, String name, String value) {
        byte[] bytes;
        try {
            if (type == 10 || type == 12 || type == 13) {
                bytes = (value + "\0").getBytes("US-ASCII");
            } else if (type == 11) {
                bytes = (value + "\0").getBytes("UTF-16BE");
            } else {
                throw new IllegalArgumentException("not a string type: " + type);
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
        putValue(type, name, bytes);
    }

    public void put(int type, String name, boolean value) {
        if (type != 0) {
            throw new IllegalArgumentException("not a boolean type: " + type);
        }
        putValue(type, name, new byte[] { (byte) (value ? 1 : 0) });
    }

    public void put(int type, String name, long value) {
        int width;
        if (type == 1 || type == 2) {
            width = 1;
        } else if (type >= 3 && type <= 5) {
            width = 2;
        } else if (type >= 6 && type <= 8) {
            width = 4;
        } else if (type == 9) {
            width = 8;
        } else {
            throw new IllegalArgumentException("not an integer type: " + type);
        }
        byte[] bytes = new byte[width];
        for (int i = width - 1; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>= 8;
        }
        putValue(type, name, bytes);
    }

    public byte[] getData() {
        if (!open.isEmpty()) {
            throw new IllegalStateException("container not ended: " + open.get(open.size() - 1).name);
        }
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
        parent.children++;
        if (parent.type != 16) {
            return;
        }
        if (!parent.headerWritten) {
            parent.itemType = type;
            writeHeader(16, parent.name, type, 0);
            parent.headerWritten = true;
        } else if (parent.itemType != type) {
            throw new IllegalArgumentException("list " + parent.name + " holds type " + parent.itemType + ", not " + type);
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
