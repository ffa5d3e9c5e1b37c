package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Singleton object holding the strings loaded from a resource file.
 * <p>
 * Each line of the file holds a <code>key:value</code> pair. Lines starting
 * with <code>#</code> are comments.
 *
 *  Note that new lines inside the value string are NOT SUPPORTED.
 *
 */
public class StringResources
{
    /**
     * Singleton holder
     */
    private static StringResources instance;

    /**
     * Holds a table of all the strings
     */
    private Hashtable strings;

    /**
     * Any failure leaves instance null and throws IllegalStateException without the original
     * cause.
     */
    public static void init(final String aResFile)
    {
        try
        {
            instance = new StringResources();
            instance.load(aResFile);
        }
        catch (Exception e)
        {
            instance = null;
        }
        
        if (instance == null) {
            throw new IllegalStateException();
        }
    }

    /**
     * Returns the singleton object
     */
    public static synchronized StringResources getInstance()
    {
        // Null until init has succeeded.
        return instance;
    }

    /**Private constructor included for singleton pattern completeness
     */
    private StringResources()
    {
    }

    /**
     * Fetches the given string
     * 
     * @param aString the key of the string
     * 
     * @return a string from the resources
     */
    public String getString(final String aString)
    {
        // Returns null for an unknown key; a null key throws NullPointerException from Hashtable.
        return (String) strings.get(aString);
    }

    /**
     * Loads resources file to memory
     * 
     * @param resourceFile the name of the resource file
     * 
     * @exception IOException if reading the file fails
     */
    private void load(final String resourceFile) throws IOException
    {
        InputStream is = null;

        try
        {
            // create the hash table for the strings
            this.strings = new Hashtable();

            // open the input stream
            is = StringResources.class.getResourceAsStream(resourceFile);

            // parse the values
            parse(is);
        }
        finally
        {
            // ensure the stream gets closed
            StreamUtil.closeQuietly(is);
        }
    }

    /**
     * Parses the value pairs from the input stream
     * 
     * @param is the input stream that is being read
     * 
     * @exception IOException if reading fails
     */
    private void parse(final InputStream is) throws IOException
    {
        final InputStreamReader reader = new InputStreamReader(is, "UTF-8");
        StringBuffer buffer = new StringBuffer();
        int c = 0;
        String key = null;
        String value = null;
        boolean isKey = true;

        // comment handling: comment is set to true as soon we encounter the comment character
        // and false upon encountering a line terminator     
        boolean comment = false;

        // read all the chars
        while ((c = reader.read()) != -1)
        {
            // are we checking the comment?
            if (comment)
            {
                // A comment lasts until the next newline.
                if (c == '\n')
                {
                    comment = false;
                }
            }
            else if (isKey)
            {
                // all comments start from the first column of a line
                if (buffer.length() == 0 && c == '#')
                {
                    comment = true;
                }
                else if (c == ':')
                {
                    // save key and reset buffer
                    key = buffer.toString().trim();

                    buffer.delete(0, buffer.length());

                    isKey = false;
                }
                else if (c == '\n')
                {
                    // A line without ':' is dropped.
                    buffer.delete(0, buffer.length());

                    // a line without a separator is ignored
                }
                else
                {
                    buffer.append((char) c);
                }
            }
            else
            {
                // end of line -> store the value
                if (c == '\n')
                {
                    // trim also removes a trailing '\r', so CRLF files give the same values.
                    value = buffer.toString().trim();

                    buffer.delete(0, buffer.length());

                    isKey = true;

                    // A repeated key keeps the later line's value; an empty value is stored as "".
                    this.strings.put(key, value);
                }
                else
                {
                    buffer.append((char) c);
                }
            }
        }

        // A last line without a newline is stored only if its value is non-empty, so a bare "key:"
        // at the end is lost.
        if (!comment && !isKey && buffer.length() != 0)
        {
            value = buffer.toString().trim();
            strings.put(key, value);
        }
    }
}
