/*
 * Serves single bytes from a block filled by one bulk read of the wrapped stream, and refills only
 * after every buffered byte has been returned.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an input stream in blocks of a given size (CLDC has no buffered stream).
 */
public class BufferedStream extends InputStream
{
    private final InputStream in;

    private final byte[] buffer;

    private int count = 0;

    private int pos = 0;

    public BufferedStream( final InputStream in, final int size )
    {
        this.in = in;
        this.buffer = new byte[size];
    }

    public int read() throws IOException
    {
        if ( pos >= count )
        {
            pos = 0;
            count = in.read( buffer, 0, buffer.length );
            // A read of zero or fewer bytes counts as end of stream; resetting count makes the
            // next call try reading again.
            if ( count <= 0 )
            {
                count = 0;
                return -1;
            }
        }
        // Masking turns a byte value of -1 into 255, so -1 is returned only at end of stream.
        return buffer[pos++] & 0xFF;
    }

    public void close() throws IOException
    {
        in.close();
    }
}
