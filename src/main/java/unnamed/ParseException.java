package unnamed;

/**
 * Thrown when a BEB encoded buffer does not hold what was expected.
 */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }
}
