package unnamed;

public class ConfigException extends Exception {

    // ------------------------------------------------------------------------
    // Instance variables
    // ------------------------------------------------------------------------
    private final int code;
    
    /**
     * An informal message according the reason for the exception.
     */
    public final String message;
    
    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------
    
    /**
     * Constructor. The error code is always <code>-1</code>.
     * 
     * @param message The reason for the exception.
     */
    ConfigException(String message) {
        super(message);
        
        this.message = message;
        
        code = -1;
    }

}
