package unnamed;

/**
 * The UI texts by index. They are built in, so they can be used before
 * anything is loaded.
 */
public final class Strings {

    private static final String[] texts = new String[20];

    static {
        texts[0] = "Something went wrong. Please try again later.";
        texts[11] = "Error";
        texts[16] = "Loading...";
        texts[18] = "Back";
        texts[19] = "OK";
    }

    private Strings() {
    }

    /**
     * Returns the text with the given index.
     */
    public static String get(int id) {
        return texts[id];
    }
}
