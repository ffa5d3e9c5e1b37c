package unnamed;

import control.MyNokiaMIDlet;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds application specific configuration data.
 */

public final class AppConfig {

	// ------------------------------------------------------------------------
	// Constants
	// ------------------------------------------------------------------------
	private static boolean debugMode = false;

	private static final String CONFIG_PATH = debugMode ? "file:///C:/predefgallery/predefrecordings/cherry_conf/midlet-data.confml"
			: PathProvider.getInstance().getGalleryUri()
					+ "/cherry_conf/midlet-data.confml";

	// ------------------------------------------------------------------------
	// Class variables
	// ------------------------------------------------------------------------
	private static final AppConfig INSTANCE = new AppConfig();

	// ------------------------------------------------------------------------
	// Instance variables
	// ------------------------------------------------------------------------
	/**
	 * The <code>Configuration</code> instance being used.
	 */
	private ConfigParser config;

	private String logName = null;

	private boolean tipAlertEnabled = true;

	private boolean nacLoggingEnabled = true;

	// ------------------------------------------------------------------------
	// Factory methods
	// ------------------------------------------------------------------------

	/**
	 * Returns the singelton instance of this class.
	 * 
	 * @return The instance.
	 */
	public static AppConfig getInstance() {
		return INSTANCE;
	}

	// ------------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------------

	/**
	 * The constructor is declared private as the class is a singlton.
	 */
	private AppConfig() {
	}

	// ------------------------------------------------------------------------
	// Operations
	// ------------------------------------------------------------------------

	/**
	 * Loads the configuration data.
	 * 
	 * @throws IllegalStateException
	 *             If the config file could not be loaded or a required property
	 *             could not be retireved.
	 */
	public void load() {
		// Check whether the config file exists
		if (!DataUtils.fileExists(CONFIG_PATH)) {
			throw new IllegalStateException(Strings.get(0));
		} // if

		try {
			// Load the config file
			config = new ConfigParser(CONFIG_PATH);
		} catch (XmlPullParserException e) {
			throw new IllegalStateException(Strings.get(0));
		} // try

		logName = config.get("Logging");
		Logger.getInstance().init(getInstance().getLogName());

		// Extract tip-alert-enabled
		String enabledValue = config.get("Tip-Alert-Enabled");
		if (enabledValue != null && enabledValue.length() > 0) {
			if (enabledValue.equalsIgnoreCase("true")) {
				tipAlertEnabled = true;
			}
			
			else if (enabledValue.equalsIgnoreCase("false")) {
				tipAlertEnabled = false;
			} else {
				// Corrupt data
				throw new IllegalStateException(Strings.get(0));
			} // if
		} // if
		else {
			// Corrupt data
			throw new IllegalStateException(Strings.get(0));
		}

		// Extract nac-logging-enabled
		enabledValue = config.get("NAC-Logging-Enabled");
		if (enabledValue != null && enabledValue.length() > 0) {
			if (enabledValue.equalsIgnoreCase("true")) {
				nacLoggingEnabled = true;
			}
			
			else if (enabledValue.equalsIgnoreCase("false")) {
				nacLoggingEnabled = false;
			} else {
				// Corrupt data
				throw new IllegalStateException(Strings.get(0));
			} // if
		} // if
		else {
			// Corrupt data
			throw new IllegalStateException(Strings.get(0));
		}

	}

	/**
	 * Returns the configured log name.
	 * 
	 * @return The value of the "Logging" entry.
	 */
	public String getLogName() {
		return logName;
	}

	/**
	 * Returns true if the Touch-Device property is "true".
	 */
	public boolean isTouchDevice() {
		MyNokiaMIDlet parent = MyNokiaMIDlet.getInstance();
		String result = parent.getAppProperty("Touch-Device");
		if (result != null && "true".equalsIgnoreCase(result)) {
			return true;
		} // if

		return false;
	}

	public boolean isTipAlertEnabled() {
		return tipAlertEnabled;
	}

	public boolean isNacLoggingEnabled() {
		return nacLoggingEnabled;
	}

	/**
	 * Return the content of Show-All-Tips property if it exist, else return
	 * null.
	 */
	public String getShowAllTips() {
		MyNokiaMIDlet parent = MyNokiaMIDlet.getInstance();
		String result = parent.getAppProperty("Show-All-Tips");
		return result;
	}

}
