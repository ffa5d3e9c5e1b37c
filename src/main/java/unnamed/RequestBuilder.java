package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes a request in the BEB format that {@link BebReader} reads: each element is
 * its length, a type, a name ended by zero and the value; a structure ends with a
 * zero length.
 */
public class RequestBuilder
{
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    private final DataOutputStream out = new DataOutputStream( buffer );

    /**
     * Starts a structure; the elements added up to {@link #endStruct()} belong to it.
     */
    public void beginStruct( final String name ) throws IOException
    {
        writeHeader( 14, name, 0 );
    }

    public void endStruct() throws IOException
    {
        out.writeInt( 0 );
    }

    public void addText( final String name, final String value ) throws IOException
    {
        writeString( 13, name, value );
    }

    public void addString( final String name, final String value ) throws IOException
    {
        writeString( 10, name, value );
    }

    public void addInt( final String name, final int value ) throws IOException
    {
        writeHeader( 6, name, 4 );
        out.writeInt( value );
    }

    public byte[] toByteArray()
    {
        return buffer.toByteArray();
    }

    private void writeString( final int type, final String name, final String value ) throws IOException
    {
        final byte[] bytes = value.getBytes( "US-ASCII" );
        writeHeader( type, name, bytes.length + 1 );
        out.write( bytes );
        out.writeByte( 0 );
    }

    // The length counts the type, the name with its terminator and the value.
    private void writeHeader( final int type, final String name, final int valueLength ) throws IOException
    {
        final byte[] nameBytes = name.getBytes( "US-ASCII" );
        out.writeInt( 1 + nameBytes.length + 1 + valueLength );
        out.writeByte( type );
        out.write( nameBytes );
        out.writeByte( 0 );
    }
}
