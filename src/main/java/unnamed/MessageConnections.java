/*
 * Opens and closes local message protocol connections through Connector, synchronized on the
 * class.
 */
package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

import java.io.IOException;

import javax.microedition.io.Connector;

public class MessageConnections {
  private static final char[] escapeChars = {
      '&',
      '"',
      '\'',
      '>',
      '<'
  };
  private static final String[] escapeEntities = {
      "&amp;",
      "&quot;",
      "&apos;",
      "&gt;",
      "&lt;"
  };

  public static synchronized LocalMessageProtocolConnection openConnection(String address) throws IOException {
    // The true flag asks Connector for timeout exceptions; an address that yields another
    // connection type fails the cast with ClassCastException.
    return (LocalMessageProtocolConnection) Connector.open(address, Connector.READ_WRITE, true);
  }


  public static synchronized void closeConnection(LocalMessageProtocolConnection connection) {
    // Null is ignored and close errors are swallowed, so this can be called during cleanup without
    // a check.
    if (connection != null)
      try {
        connection.close();
      } catch (Exception ignored) {
      }
  }
}
