/*
 * Stand-in for Nokia's com.nokia.mid.s40.io.LocalMessageProtocolConnection (Series 40
 * platform API), written for this project: a connection to one of the phone's
 * services (localmsg://...). Opened through org.microemu.cldc.localmsg.Connection.
 */
package com.nokia.mid.s40.io;

import java.io.IOException;

public interface LocalMessageProtocolConnection extends javax.microedition.io.Connection {
    /** Makes a message to pass to receive(); data may be null. */
    LocalMessageProtocolMessage newMessage(byte[] data);

    /** Sends a request to the service; fails (undeclared IOException) once the connection is closed. */
    void send(byte[] data, int offset, int length);

    /** Blocks until a message arrives and puts it into the given one; IOException once the connection is closed. */
    void receive(LocalMessageProtocolMessage message) throws IOException;
}
