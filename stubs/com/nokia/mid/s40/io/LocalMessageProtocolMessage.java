/*
 * Stand-in for Nokia's com.nokia.mid.s40.io.LocalMessageProtocolMessage (Series 40
 * platform API), written for this project: the bytes of one message, filled in by
 * LocalMessageProtocolConnection.receive().
 */
package com.nokia.mid.s40.io;

public class LocalMessageProtocolMessage {
    private byte[] data;

    public LocalMessageProtocolMessage(byte[] data) {
        setData(data);
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return data.length;
    }

    /** Replaces the content; used by receive(). */
    public void setData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }
}
