/*
 * Stand-in for Nokia's com.nokia.mid.s40.lcdui.SharedLocalProtocolImage (Series 40
 * platform API), written for this project: loads the image that a service's URI names,
 * a file:/// URL (read through the emulator's JSR-75 file system) or a resource path
 * starting with "/". Failures are IOExceptions thrown undeclared.
 */
package com.nokia.mid.s40.lcdui;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

public class SharedLocalProtocolImage {
    private final Image image;

    private SharedLocalProtocolImage(Image image) {
        this.image = image;
    }

    /** Loads the image; the connection is the one the URI came from (not needed here). */
    public static SharedLocalProtocolImage createFromURI(LocalMessageProtocolConnection connection, String uri) {
        try {
            return new SharedLocalProtocolImage(load(uri));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public Image getAsImage() {
        return image;
    }

    private static Image load(String uri) throws IOException {
        if (uri.startsWith("/")) {
            InputStream in = SharedLocalProtocolImage.class.getResourceAsStream(uri);
            if (in == null) {
                throw new IOException("no such resource: " + uri);
            }
            try {
                return Image.createImage(in);
            } finally {
                in.close();
            }
        }
        if (!uri.startsWith("file:///")) {
            throw new IOException("unsupported image URI: " + uri);
        }
        FileConnection file = (FileConnection) Connector.open(uri, Connector.READ);
        try {
            if (!file.exists()) {
                throw new IOException("no such file: " + uri);
            }
            InputStream in = file.openInputStream();
            try {
                return Image.createImage(in);
            } finally {
                in.close();
            }
        } finally {
            file.close();
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
