/*
 * Holds email and mobile contact flags read from a DataDecoder; readFields sets them and the
 * getters return them, and a flag that is never read stays false.
 */
package unnamed;

import com.nokia.mid.s40.codec.DataDecoder;

/**
 * Reads the <code>email</code> and <code>mobile</code> contact preference flags.
 */
public class ContactPreferences
{
    private boolean email;
    private boolean mobile;

    public boolean getEmail()
    {
        return this.email;
    }

    public boolean getMobile()
    {
        return this.mobile;
    }

    public int readFields( final DataDecoder decoder )
    {
        int fieldCount = 0;

        // Email is checked before mobile, and the returned count, from 0 to 2, tells the caller
        // how many flags were set.
        if ( DecoderUtils.isNamedField( 0, "email", decoder ) )
        {
            this.email = decoder.getBoolean();
            fieldCount++;
        }

        if ( DecoderUtils.isNamedField( 0, "mobile", decoder ) )
        {
            this.mobile = decoder.getBoolean();
            fieldCount++;
        }

        return fieldCount;
    }
}
