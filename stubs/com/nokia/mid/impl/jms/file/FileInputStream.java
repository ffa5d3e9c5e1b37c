/* Stand-in for Nokia's com.nokia.mid.impl.jms.file.FileInputStream (Series 40 internal JMS API), for running My Nokia on MicroEmulator. */
package com.nokia.mid.impl.jms.file;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the bytes of a phone file.
 */
public class FileInputStream extends InputStream {
    private final InputStream in;

    public FileInputStream(File file) throws IOException {
        in = new java.io.FileInputStream(file.hostFile());
    }

    public int read() throws IOException {
        return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public int available() throws IOException {
        return in.available();
    }

    public void close() throws IOException {
        in.close();
    }
}
