/*
 * Builds a ProtocolVersion request wrapped in a Common event, sends it over a local message
 * connection and parses the single reply. negotiateVersion runs the exchange in a fixed order:
 * encode with buildVersionRequest, send, receive into a fresh message, then decode with
 * parseCommonMessage. The encoder nests a message block inside an event block, and the decoder
 * reads them back in the same order. Checked exceptions leave negotiateVersion unwrapped through
 * sneakyThrow.
 */
package unnamed;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

import java.io.IOException;

public class CodecVersionNegotiator {
  /**
   * Returns a two-element array whose first entry names the reply kind and whose second holds its
   * value, either {"Error", name} or {"ProtocolVersion", version}; it never returns null, because
   * any other shape or decoder IOException ends in IllegalArgumentException.
   */
  public static String[] parseCommonMessage(byte[] message, int offset, int length) {
    String[] result = null;

    try {
      DataDecoder decoder = new DataDecoder("Conv-BEB", message, offset, length);
      decoder.getStart(14);
      String eventName = decoder.getString(13);
      if (eventName.equalsIgnoreCase("Common")) {
        decoder.getStart(14);
        String msgName = decoder.getString(13);
        if (msgName.equalsIgnoreCase("Error")) {
          String errorName = decoder.getString(10);
          result = new String[]{
              "Error", errorName};
        } else if ((msgName.equalsIgnoreCase("ProtocolVersion")) && (decoder.getType() == 10) && ((decoder.getName().equals("version")) || (decoder.getName().equals("versions")))) {
          String version = decoder.getString(10);
          result = new String[]{
              "ProtocolVersion", version};
        }
      }
      decoder.getEnd(14);
      decoder.getEnd(14);
    } catch (IOException e) {
      // Clearing the result here sends decoder failures into the same IllegalArgumentException as
      // unrecognised messages.
      result = null;
    }

    if (result == null) {
      throw new IllegalArgumentException("Invalid common message");
    }
    return result;
  }

  /**
   * Returns the agreed version string, or null when the service answers with an empty one; a null
   * versions argument throws NullPointerException from buildRequest before anything is sent.
   */
  public static String negotiateVersion(LocalMessageProtocolConnection connection, String versions) {
    try {
      String result = null;

      byte[] requestData = buildVersionRequest(versions);
      connection.send(requestData, 0, requestData.length);

      LocalMessageProtocolMessage message = connection.newMessage(null);
      connection.receive(message);

      String[] data = parseCommonMessage(message.getData(), 0, message.getLength());
      // An "Error" reply parses successfully but fails the ProtocolVersion check, so it surfaces
      // as IOException "Invalid response".
      if ((data == null) || (data.length < 2) || (!data[0].equalsIgnoreCase("ProtocolVersion"))) {
        throw new IOException("Invalid response");
      }

      // An empty version is reported as null, so callers need only a null check for "no version
      // agreed".
      if (data[1].length() == 0) {
        result = null;
      } else {
        result = data[1];
      }

      return result;
    } catch (Throwable thrown) {
      // Rethrows IOException and the other failures unchanged even though the method declares no
      // checked exceptions.
      throw sneakyThrow(thrown);
    }
  }

  public static byte[] buildVersionRequest(String versions) {
    return buildRequest(versions, true);
  }

  /**
   * The flag picks the field name, "versions" when true and "version" when false; null is turned
   * into an empty value only when the flag is false and is rejected otherwise.
   */
  private static byte[] buildRequest(String value, boolean versions) {
    if (value == null) {
      if (versions) {
        throw new NullPointerException();
      }
      value = "";
    }

    DataEncoder encoder = new DataEncoder("Conv-BEB");
    encoder.putStart(14, "event");
    encoder.put(13, "name", "Common");
    encoder.putStart(14, "message");
    encoder.put(13, "name", "ProtocolVersion");
    if (versions) {
      encoder.put(10, "versions", value);
    } else {
      encoder.put(10, "version", value);
    }

    // Blocks close in reverse order of opening, message before event, matching the two getEnd
    // calls in parseCommonMessage.
    encoder.putEnd(14, "message");
    encoder.putEnd(14, "event");

    return encoder.getData();
  }

  // Rethrows any throwable, checked or not, without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so no ClassCastException occurs; the RuntimeException return type
    // lets callers write "throw sneakyThrow(x)" so the compiler treats the call as ending the
    // method.
    throw (T) thrown;
  }
}
