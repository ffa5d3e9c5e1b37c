package unnamed;

public final class Logger {
    
    private static final Logger instance = new Logger();
    /**
     * The level stays -1 until init sets it. If it is still -1, every entry passes the level
     * check.
     */
    private int level = -1;
    private boolean disabled = false;
    private boolean logAll = false;
    private boolean initialized = false;
    private boolean warnedUninitialized = false;

    /**
    * This is a singleton class that can be used to make trace logging easier.
    * Use getInstance() to get the instance.
    */
    private Logger() {
    }

    /**
    * @return The singleton instance of class.
    */
    public static Logger getInstance(){
        return instance;
    }

    /**
    * Initializes the logging library. If the initialization is not done
    * then no trace logs will be printed.
    * @param logLevel Requested log level. Non-existing will disable the logging.
    */
    public synchronized void init(String logLevel) {
        // Matching is case-sensitive. Null, empty, "OFF" and unknown names all disable logging.
        // The flags are only ever set, never cleared, so a second init cannot re-enable logging or
        // undo ALL.
        if (logLevel == null || logLevel.length() == 0 || logLevel.equals("OFF")) {
            disabled = true;
        } else if (logLevel.equals("ALL")) {
            logAll = true;
        } else if (logLevel.equals("DEBUG")) {
            level = 0;
        } else if (logLevel.equals("INFO")) {
            level = 1;
        } else if (logLevel.equals("WARN")) {
            level = 2;
        } else if (logLevel.equals("ERROR")) {
            level = 3;
        } else if (logLevel.equals("FATAL")) {
            level = 4;
        } else {
            disabled = true;
        }
	initialized = true;
        // This is logged at DEBUG, so it appears only with DEBUG or ALL.
        debug(this.getClass().getName(), "init(String)", "'Logger' initialized");
    }
    /**
    * Prints a debug log trace entry.
    * @param className Name of the class where a log event has occurred.
    * @param methodName Name of the method where a log event has occurred.
    * @param text The log text.
    */
    public synchronized void debug(String className, String methodName, String text) {
        // The public methods are synchronized, so the flags are read consistently and lines from
        // different threads are printed whole.
        log(className, methodName, text, 0);
    }

    /**
    * Prints a info log trace entry.
    * @param className Name of the class where a log event has occurred.
    * @param methodName Name of the method where a log event has occurred.
    * @param text The log text.
    */
    public synchronized void info(String className, String methodName, String text) {
        log(className, methodName, text, 1);
    }

    /**
    * Prints a warn log trace entry.
    * @param className Name of the class where a log event has occurred.
    * @param methodName Name of the method where a log event has occurred.
    * @param text The log text.
    */
    public synchronized void warn(String className, String methodName, String text) {
        log(className, methodName, text, 2);
    }

    /**
    * Prints an error log trace entry.
    * @param className Name of the class where a log event has occurred.
    * @param methodName Name of the method where a log event has occurred.
    * @param text The log text.
    */
    public synchronized void error(String className, String methodName, String text) {
        log(className, methodName, text, 3);
    }

    /**
    * Prints a fatal log trace entry.
    * @param className Name of the class where a log event has occurred.
    * @param methodName Name of the method where a log event has occurred.
    * @param text The log text.
    */
    public synchronized void fatal(String className, String methodName, String text) {
        log(className, methodName, text, 4);
    }
    
    private void log(String className, String methodName, String text, int logLevel) {
	// Before init, a single notice is printed directly, bypassing the level check, and every entry
	// is dropped.
	if (!initialized) {
	    if (! warnedUninitialized) {
		print(this.getClass().getName(),
			"log(String, String, String, LogLevels)",
			"No logs will be printed because the 'Logger' has not been initialized", 1);
		warnedUninitialized = true;
	    }
	    return;
	}
        if (disabled) {
            return;
        }
        // Levels run 0 to 4, from DEBUG to FATAL. An entry is printed when its level is at or
        // above the configured one. For example, WARN (2) prints WARN, ERROR and FATAL.
        if (logAll || logLevel >= this.level) {
            print(className, methodName, text, logLevel);
        }
    }

    private void print(String className, String methodName, String text, int logLevel){
        String threadName = Thread.currentThread().getName();
        String cutClassName = className + "." + methodName;
        // Format example: "[INFO] - [main] - Foo.bar: text".
        String convertedText = "[" + levelName(logLevel) + "]"
                               + " - " + "[" + threadName + "]"
                               + " - " + cutClassName
                               + ": " + text;
        System.out.println(convertedText);
    }

    /**
    * Convert a numeric level to the corresponding string.
    * @param logLevel Numeric log level.
    * @return The log level string such as "ERROR".
    */
    private String levelName(int logLevel) {
        //convert to string
        String logLevelName = "";
        // A level outside 0 to 4 gives an empty name.
        switch (logLevel){
            case 0:
                logLevelName = "DEBUG";
                break;
            case 1:
                logLevelName = "INFO";
                break;
            case 2:
                logLevelName = "WARN";
                break;
            case 3:
                logLevelName = "ERROR";
                break;
            case 4:
                logLevelName = "FATAL";
                break;
        }
        return logLevelName;
    }
}
