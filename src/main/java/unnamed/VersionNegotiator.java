/*
 * Builds a Common ProtocolVersion request and sends it over a LocalMessageProtocolConnection. It
 * then decodes the single reply with BebReader, using the same event and message nesting.
 * negotiateVersion returns the version text, and any failure, including an Error reply, propagates
 * as an exception.
 */
package unnamed;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

import java.io.IOException;

public class VersionNegotiator {
	/**
	 * Returns two strings: Error with its status, or ProtocolVersion with its version. Any other
	 * name, a malformed stream or an unexpected element type ends in IllegalArgumentException,
	 * never null.
	 */
	public static String[] parseCommonMessage(byte[] buffer, int offset, int length) {
		BebReader reader = null;
		String[] result = null;
		try {
			reader = new BebReader(buffer, offset, length);
			reader.expectElement("event", 14);
			String tmp = reader.expectName("name").getTextValue();
			if (tmp.equalsIgnoreCase("Common")) {
				reader.expectElement("message", 14);
				String msgname = reader.expectName("name").getTextValue();
				if (msgname.equalsIgnoreCase("Error")) {
					String errorstatus = reader.expectName("status").getAsciiValue();
					result = new String[] { "Error", errorstatus };
				}
				else if (msgname.equalsIgnoreCase("ProtocolVersion")) {
					BebElement elem = reader.next();
					// Accepts both field names that buildVersionMessage can write.
					if ((elem != null) && (elem.getType() == 10) && ((elem.getName().equals("version")) || (elem.getName().equals("versions")))) {
						String version = elem.getAsciiValue();
						result = new String[] { "ProtocolVersion", version };
					}
				}
			}
			// The closing markers are checked even after a match, so bad trailing structure
			// rejects the whole message.
			reader.expectElement("message", -2);
			reader.expectElement("event", -2);
		}
		catch (ParseException e) {
			result = null;
		}
		catch (IOException e) {
			result = null;
		}
		if (result == null) {
			throw new IllegalArgumentException("Invalid common message");
		}
		return result;
	}
	
	public static String negotiateVersion(LocalMessageProtocolConnection connection, String commonVersion) {
		byte[] buff = null;
		try {
			buff = encodeVersionRequest(commonVersion);
			connection.send(buff, 0, buff.length);
			LocalMessageProtocolMessage msg = connection.newMessage(null);
			connection.receive(msg);
			String[] data = parseCommonMessage(msg.getData(), 0, msg.getLength());
			// An Error reply, or anything else that is not ProtocolVersion, ends in IOException.
			// An empty version maps to null.
			if ((data != null) && (data.length >= 2) && (data[0].equalsIgnoreCase("ProtocolVersion"))) {
				if (data[1].length() == 0) {
					return null;
				}
				return data[1];
			}
			throw new IOException("Invalid response");
		}
		catch (Throwable thrown) {
			// Lets IOException escape although the method declares no checked exceptions.
			throw sneakyThrow(thrown);
		}
	}
	
	public static byte[] encodeVersionRequest(String version) throws IOException {
		return buildVersionMessage(version, true);
	}
	
	/**
	 * isUpdate selects the versions field and rejects null. The other path writes version and
	 * turns null into an empty string. The two endStruct calls close message first, then event.
	 */
	private static byte[] buildVersionMessage(String version, boolean isUpdate) throws IOException {
		if (version == null) {
			if (isUpdate) {
				throw new NullPointerException();
			}
			version = "";
		}
		RequestBuilder builder = new RequestBuilder();
		builder.beginStruct("event");
		builder.addText("name", "Common");
		builder.beginStruct("message");
		builder.addText("name", "ProtocolVersion");
		if (isUpdate) {
			builder.addString("versions", version);
		}
		else {
			builder.addString("version", version);
		}
		builder.endStruct();
		builder.endStruct();
		return builder.toByteArray();
	}

	// Rethrows any throwable without requiring a throws clause.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
