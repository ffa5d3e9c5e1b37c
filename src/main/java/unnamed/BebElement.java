package unnamed;

/**
 * Instances contain a type description (text, int, float etc.), a name (like
 * group names) and a value (number or text).
 * <p>
 * The value of an element is got by the getter matching its type. If
 * necessary, a call can be made to {@link #getType} first.
 * </p>
 */
public class BebElement {
	/**
	 * -1 means nothing read yet; the reader uses -2 for a group end marker.
	 */
	private byte type = -1;

	// item type announced by a list
	private byte pendingType = -1;

	private String name = null;

	private long number = 0;

	private String text = null;

	private BebReader reader = null;

	/**
	 * Only type 6 passes; any other type, including other 32-bit types, throws ParseException.
	 */
	public int getInt() throws ParseException {
		checkType((byte) 6);
		// number is a long; the cast keeps only the low 32 bits.
		return (int) number;
	}

	public String getAsciiValue() throws ParseException {
		checkType((byte) 10);
		return text;
	}

	public String getTextValue() throws ParseException {
		checkType((byte) 13);
		return text;
	}

	BebElement() {
	}

	BebElement(BebReader editor) {
		this.reader = editor;
	}

	public byte getType() {
		return type;
	}

	void setPendingType(byte pendingType) {
		this.pendingType = pendingType;
	}

	public boolean isContainer() {
		return isContainerType(type);
	}

	/**
	 * Types 14, 15 and 16 are groups; the reader pushes their names so a later end marker can be
	 * named.
	 */
	public static boolean isContainerType(byte type) {
		return type == 16 || type == 15
				|| type == 14;
	}

	/**
	 * Helper to retrieve the text in the element for string elements,
	 * or null for the others. To determine whether an element of a certain type
	 * has also a value is up to the caller.
	 * 
	 * @return The text value, and null if the element is not a string type.
	 */
	public String getStringValue() {

		// Types 10 to 13 all carry text; any other type yields null.
		if (type != 10 && type != 11
				&& type != 12
				&& type != 13) {
			return null;
		}
		return text;
	}

	public String getName() {
		return this.name;
	}

	// package members
	void setType(byte type) {
		// A new type clears any item type announced by a previous list.
		this.type = type;
		pendingType = -1;
	}

	void setName(String name) {
		this.name = name;
	}

	void setNumber(long i) {
		number = i;
	}

	void setText(String text) {
		this.text = text;
	}

	/**
	 * Checks the type. Users, when call a getXXXValue(), should always first
	 * "get" and check the element's type.
	 * 
	 * @param type
	 * @throws ParseException
	 */
	private final void checkType(byte type) throws ParseException {
		// The message shows the expected type first, then the actual one.
		if (this.type != type) {
			throw new ParseException("[Element.checkType] '" + this.getName()
					+ "'[type=" + type + "] expected, got " + "[type="
					+ this.type + "]");
		}
	}

	/**
	 * Compares name, type, text and number; pendingType and reader take no part.
	 */
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || !(obj instanceof BebElement)) {
			return false;
		}
		BebElement ele = (BebElement) obj;

		if (this.name == null ? ele.name != null : !this.name.equals(ele.name)) {
			return false;
		}
		if (this.type != ele.type) {
			return false;
		}
		if (this.text == null ? ele.text != null : !this.text.equals(ele.text)) {
			return false;
		}
		return this.number == ele.number;
	}
}
