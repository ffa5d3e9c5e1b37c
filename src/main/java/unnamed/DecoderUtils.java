/*
 * A request client built on LocalMessageClient that sends InitializeInterface, Cancel and
 * GetMarketingConsentStatus events and maps the reply's result name to an index into errorCodes.
 * Every request starts with beginEvent, which writes the event name and a transaction id; the
 * caller adds fields and closes the event, then passes the id to request or requestWithTimeout to
 * get a decoder for the reply. checkResult must read the result string before anything else in the
 * reply is decoded. Incoming SignOutNotify events are sent to a static listener list that every
 * instance shares.
 */
package unnamed;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;
import java.util.Vector;

public class DecoderUtils extends LocalMessageClient {
  /**
   * Static, so getApiVersion works without an instance; it holds 0.0 until open runs and
   * afterwards the version from the most recent open.
   */
  protected static double apiVersion = 0.0D;
  protected static final String[] signOutEvents = {
      "SignOutNotify"
  };
  /**
   * The position of each name is its result code: 0 is "OK", and "NoAccount", for example, is 7.
   */
  public static final String[] errorCodes = {
      "OK",
      "InvalidParam",
      "InternalError",
      "Cancelled",
      "ResourceShortage",
      "AuthFailure",
      "OAuthFailure",
      "NoAccount",
      "NetworkError",
      "SecurityError",
      "IllegalState",
      "UsernameError",
      "UsernameReserved",
      "ConsentUnknown"
  };
  /**
   * Shared by all instances; open on any instance appends to it and close on any instance clears
   * it entirely.
   */
  protected static Vector listeners;
  Vector pending = new Vector();

  /**
   * Connects before registering the listener, so a failed open adds no listener; a null listener
   * is allowed and simply not registered.
   */
  public static DecoderUtils open(SignOutListener listener) throws IOException {
    DecoderUtils accountManager = new DecoderUtils();
    accountManager.open();
    if (listener != null) {
      if (listeners == null) {
        listeners = new Vector();
      }
      listeners.addElement(listener);
    }
    return accountManager;
  }

  protected DecoderUtils() {
    super("localmsg://nokia.nokia-account", "2.[0-2],1.[0-1]", signOutEvents);
  }

  protected void open() throws IOException {
    super.open();
    apiVersion = getVersion();
  }

  public void close() {
    if (listeners != null) {
      listeners.removeAllElements();
      listeners = null;
    }
    super.close();
  }

  public static double getApiVersion() {
    return apiVersion;
  }

  /**
   * Any result other than OK, or a null config, ends in ConfigException rethrown unchecked; the
   * settings block is written by the config itself between type-15 markers.
   */
  public synchronized void applySettings(ServiceSettings config) {
    try {
      if (config == null) {
        throw new ConfigException("Invalid setting");
      }

      String eventName = "InitializeInterface";
      DataEncoder encoder = new DataEncoder("Conv-BEB");
      short txId = beginEvent(encoder, eventName);
      encoder.putStart(15, "settings");
      config.writeTo(encoder);
      encoder.putEnd(15, "settings");
      encoder.putEnd(14, "event");

      DataDecoder decoder = request(encoder.getData(), txId);
      checkResult(decoder, true);
      decoder.getEnd(14);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Reports the outcome as a code instead of throwing: the errorCodes index, or -1 when the result
   * name is unknown.
   */
  public synchronized int cancel() {
    int result = -1;
    String eventName = "Cancel";
    DataEncoder encoder = new DataEncoder("Conv-BEB");
    short txId = beginEvent(encoder, eventName);
    encoder.putEnd(14, "event");

    DataDecoder decoder = requestWithTimeout(encoder.getData(), txId, 0L);
    result = getResultCode(decoder);
    decoder.getEnd(14);

    return result;
  }

  /**
   * Returns {email, mobile} consent flags; a non-OK result throws, and a readFields result of 0
   * throws ConfigException "ConsentUnknown" only after both blocks have been fully read.
   */
  public synchronized boolean[] getMarketingConsentStatus() {
    try {
      int result = -1;
      String eventName = "GetMarketingConsentStatus";
      DataEncoder body = new DataEncoder("Conv-BEB");
      short txId = beginEvent(body, eventName);
      body.put(10, "service_id", "OneConsent");
      body.putEnd(14, "event");

      DataDecoder response = requestWithTimeout(body.getData(), txId, 0L);
      checkResult(response, true);
      response.getStart(15);

      ContactPreferences prefs = new ContactPreferences();
      result = prefs.readFields(response);

      response.getEnd(15);
      response.getEnd(14);

      if (result == 0) {
        throw new ConfigException(errorCodes[13]);
      }

      return new boolean[]{
          prefs.getEmail(), prefs.getMobile()};
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * With no listeners the event is not decoded at all; listeners are called in list order on the
   * thread that delivers the event.
   */
  protected void onEvent(byte[] data) {
    if ((listeners == null) || (listeners.size() == 0)) {
      return;
    }

    DataDecoder decoder = new DataDecoder("Conv-BEB", data, 0, data.length);
    decoder.getStart(14);
    String eventName = decoder.getString(13);
    String reason = decoder.getString(10);
    decoder.getEnd(14);

    if ("SignOutNotify".equalsIgnoreCase(eventName)) {
      int reasonCode = 0;
      // An unrecognised reason also yields 0, the same code as TokenDeleted.
      if ("TokenDeleted".equalsIgnoreCase(reason)) {
        reasonCode = 0;
      } else if ("TokenExpired".equalsIgnoreCase(reason)) {
        reasonCode = 1;
      } else if ("AccountRemoved".equalsIgnoreCase(reason)) {
        reasonCode = 2;
      }

      for (int i = 0; i < listeners.size(); i++) {
        SignOutListener listener = (SignOutListener) listeners.elementAt(i);
        listener.onSignOut(reasonCode);
      }
    }
  }

  /**
   * Writes the event start, name and transaction id; the id is cut to 16 bits, so 65536 becomes 0,
   * and it is returned so the reply can be matched.
   */
  private short beginEvent(DataEncoder body, String eventName) {
    checkConnected();
    body.putStart(14, "event");
    body.put(13, "name", eventName);

    short txId = (short) nextTransactionId();
    body.put(5, "trans_id", txId);

    return txId;
  }

  /**
   * Matching ignores case and returns -1 for an unknown name; with exc set, any code other than 0
   * throws, using the canonical spelling for known names, for example "authfailure" gives 5 and
   * ConfigException("AuthFailure").
   */
  private static int checkResult(DataDecoder data, boolean exc) throws ConfigException {
    try {
      int result = -1;
      String resultName = data.getString(10);
      for (int i = 0; i < errorCodes.length; i++) {
        if (errorCodes[i].equalsIgnoreCase(resultName)) {
          result = i;
          break;
        }
      }

      if ((result != 0) && (exc)) {
        throw new ConfigException(result < 0 ? resultName : errorCodes[result]);
      }
      return result;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Passing false means checkResult throws no ConfigException for non-OK results; the catch exists
   * only because the exception is declared.
   */
  private static int getResultCode(DataDecoder data) {
    try {
      return checkResult(data, false);
    } catch (ConfigException ex) {
    }
    return -1;
  }

  /**
   * The type code is compared first and then the name, ignoring case; a null name or an
   * IOException gives false.
   */
  public static boolean isNamedField(int type, String name, DataDecoder data) {
    if (type != data.getType()) {
      return false;
    }
    try {
      String tempName = data.getName();
      if ((tempName == null) || (!tempName.equalsIgnoreCase(name))) {
        return false;
      }
      return true;
    } catch (IOException e) {
    }
    return false;
  }

  // Rethrows any throwable, checked or not, without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The erased cast lets checked exceptions pass through methods that do not declare them.
    throw (T) thrown;
  }
}
