/*
 * Closes an input stream without letting failures escape, for use in cleanup code.
 */
package unnamed;

import java.io.InputStream;

/**
 * 
 * Stream helpers.
 *
 */
public final class StreamUtil
{
    private StreamUtil()
    {
    }
    
    public static void closeQuietly(final InputStream aStream)
    {
        // A null stream is skipped, and any exception thrown by close is swallowed.
        try
        {
            if(aStream != null)
            {
                aStream.close();
            }
        }
        catch(Exception e)
        {
            // ignore
        }
    }
}
