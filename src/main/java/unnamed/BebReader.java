package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Reads elements from a BEB encoded binary buffer.
 */
public class BebReader
{
    private final byte[] data;

    private int pos = 0;

    /**
     * Inclusive index of the last readable byte, e.g. pos 4 and length 10 give end 13.
     */
    private int end = -1;

    /**
     * Single shared instance: every read returns this object, so values must be copied before the
     * next call.
     */
    private final BebElement element = new BebElement( this );

    /**
     * Remaining length in the current element.
     */
    private int elementLength = -1;
    private int remaining = -1;

    /**
     * Names of the currently open groups; the top is the group the next end marker closes.
     */
    private final Vector nameStack = new Vector();

    /**
     * Set by peek so the next read returns the cached element without consuming input.
     */
    private boolean peeked = false;
    /**
     * Set when a list with no bytes after its header was read; the next read produces its end
     * marker.
     */
    private boolean skipEnd = false;

    public BebReader( final byte[] data )
    {
        this.data = data;
        this.pos = 0;
        this.end = data.length - 1;
    }

    public BebReader( final byte[] data, final int pos, final int length )
    {
        this.data = data;
        this.pos = pos;
        this.end = pos + length - 1;
    }

    /**
     * Gets the reader to the next element.
     * 
     * @return the element instance it self, now reflecting the next value.
     * @throws IOException
     * @throws ParseException
     */
    public BebElement next() throws IOException, ParseException {
        return readElement(element);
    }
    
    /**
     * Return the next element but don't step to it yet.
     * 
     * @return the next element.
     * @throws IOException
     * @throws ParseException
     */
    public BebElement peek() throws IOException, ParseException
    {
        // Fills the shared element, so the object returned here is the same one the next call
        // returns.
        readElement(element);
        peeked = true; // the next call returns this element again
        return element;
    }

    /**
     * Make sure the next element has this name and return it.
     * 
     * @param name
     * @return
     */
    public BebElement expectName( String name ) throws IOException, ParseException
    {
        readElement(element);
        checkNameAndType(element, name, -1);
        return element;
    }

    /**
     * Make sure the next element has this name and type and return it.
     * 
     * @param name
     * @param type
     * @return
     */
    public BebElement expectElement( String name, int type ) throws IOException, ParseException
    {
        readElement(element);
        checkNameAndType(element, name, type);
        return element;
    }

    /**
     * Reads the next element into {@code obj}.
     * 
     * @param obj
     * @throws IOException
     * @throws ParseException
     */
    BebElement readElement( final BebElement obj ) throws IOException, ParseException
    {
        // Returns the shared element rather than obj.
        if (peeked) // the element was already read during "peek"
        {
            peeked = false; // so show it now without reading
            return this.element;
        }
        // No bytes are read here. The name is not changed, so a shared element keeps the list's
        // own name.
        if (skipEnd) // an empty list is pending: create its end tag.
        {
            obj.setType( (byte) -2 );
            skipEnd = false;
            popName(); // do tag ended.
            return obj;
        }

        // Now the Element itself.
        elementLength = readInt();
        if (elementLength == 0) // end of group.
        {
            // type of previous (group's opening) element
            byte pt = this.element.getType();

            obj.setType( (byte) -2 );
            // set name to end of parent
            String name = currentName();
            // An end marker with no open group is malformed.
            if (name == null)
            {
                throw new ParseException( "[ConvBEBReader.readElement] bad group end" );
            }
            obj.setName( name );
            popName();

            // The element just before this end was the struct's own header, so the struct had no
            // members.
            if (pt == (byte) 14)
            {
                throw new ParseException( "[ConvBEBReader.readElement] empty structs not allowed" );
            }
            return obj;
        }

        // We can be here for groups and for normal data elements
        byte type = readByte(); // read type
        obj.setType( type );
        obj.setName( readName() );

        // exclude the type byte, the name and its terminator
        remaining = elementLength - 1 - obj.getName().length() - 1;
        if (obj.isContainer()) // group should be pushed onto the stack
        {
            // Pushed before the value is read so a later end marker can report this group's name.
            nameStack.addElement( obj.getName() );
        }
        switch (obj.getType())
        {
            case 0:
            case 1:
                obj.setNumber( readByte() );
                break;
            case 2: // unsigned byte
                // The mask gives 0 to 255 instead of a negative value.
                obj.setNumber( readByte() & 0xFF );
                break;
            case 3: // unsigned 16 bit
            case 5:
                // The char cast gives 0 to 65535, e.g. 0xFFFF becomes 65535, where type 4 would
                // give -1.
                obj.setNumber( (char) readShort() );
                break;
            case 4:
                obj.setNumber( readShort() );
                break;
            case 6: // 32 bit
            case 7:
            case 8:
                obj.setNumber( readInt() );
                break;
            case 9: // 64 bit
                obj.setNumber( readLong() );
                break;
            case 10: // ascii string
            case 12:
            case 13:
                obj.setText( readAscii() );
                break;
            case 11: // unicode string
                obj.setText( readUtf16() );
                break;

            case 16: // list: may start with the type of its items
            {
                byte pendingType = -1;
                // A list with bytes left carries one byte naming its item type; without them it is
                // empty.
                if (remaining > 0)
                {
                    pendingType = readByte();
                    remaining--; // don't forget to take it from our bytelength.
                }
                else
                {
                    skipEnd =  true;
                }
                obj.setPendingType( pendingType );
                break;
            }
        }
        return obj;
    }

    // Read 16 bit integer
    short readShort() throws IOException
    {
        // Big-endian; the low byte is masked to stop sign extension, e.g. 0x12, 0x34 give 0x1234.
        return (short) (( readByte() << 8 ) | ( readByte() & 0xFF ));
    }

    // Read 32 bit integer
    int readInt() throws IOException
    {
        return readShort() << 16 | ( readShort() & 0xFFFF );
    }

    // Read 64 bit integer
    long readLong() throws IOException
    {
        // The low half is masked, otherwise a negative low int would set all 32 high bits.
        return (long) readInt() << 32 | ( readInt() & 0xFFFFFFFFL );
    }

    final String readName() throws IOException
    {
        int start = this.pos;
        // Consumes the zero terminator too, leaving pos just past it.
        while (readByte() != 0)
        {
            // Just loop
        }

        // Length excludes the zero terminator
        return new String( data, start, pos - start - 1, "US-ASCII" );
    }

    final String readAscii() throws UnsupportedEncodingException
    {
        // Length excludes the zero terminator
        String s = new String( data, pos, remaining - 1, "US-ASCII" );
        pos += remaining;
        return s;
    }

    final String readUtf16() throws UnsupportedEncodingException
    {
        // The value ends in a two-byte terminator, excluded from the decoded text.
        String s = new String( data, pos, remaining - 2, "UTF-16" );
        pos += remaining;
        return s;
    }

    /**
     * Compares names and types of the two elements.
     * 
     * @param got
     *            the element currently pointed to.
     * @param name
     *            the name to compare - required.
     * @param type
     *            the type to compare. If -1 then the types are not compared.
     * @throws ParseException
     * 
     */
    static final void checkNameAndType( final BebElement got, final String name, final int type )
        throws ParseException
    {
        if (name == null)
        {
            throw new NullPointerException();
        }

        // Names match ignoring case; type -1 skips the type check. && binds tighter than ||.
        if (got.getName() == null || !got.getName().equalsIgnoreCase( name ) || type != -1 && got.getType() != type)
        {
            throw new ParseException( "[ConvBEBReader.checkNameAndType] '" + name + "'[type=" + type + "] expected, got '"
                                      + got.getName() + "'[type=" + got.getType() + "]" );
        }
    }

    public String currentName()
    {
        if (nameStack.size() == 0)
        {
            return null;
        }
        return (String) nameStack.elementAt( nameStack.size() - 1 );
    }

    void popName()
    {

        // Throws ArrayIndexOutOfBoundsException when no group is open.
        nameStack.removeElementAt(nameStack.size()-1);
    }

    final byte readByte() throws IOException
    {
        // end is inclusive; reading past it gives IOException, not an array index error.
        if (pos <= end)
        {
            return data[pos++];
        }
        throw new IOException( "[ConvBEBReader.read] unexpected end of file" );
    }

}
