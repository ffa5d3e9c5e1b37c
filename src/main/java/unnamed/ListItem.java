package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One list row. Its height depends only on its type, as given by ListRowPainter, and its text is
 * drawn on one, two or three lines.
 */
public class ListItem implements ListRow {

	// ------------------------------------------------------------------------
	// Constants
	// ------------------------------------------------------------------------

	private static int defaultGap = 4;

	private static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_LARGE);

	private static final Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	private static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	// ------------------------------------------------------------------------
	// Instance variables
	// ------------------------------------------------------------------------
	/**
	 * The text being displayed in the item.
	 */
	private String text;

	/**
	 * The icon being displayed in the item.
	 */
	private Image icon;

	/**
	 * The row type of the item.
	 */
	private int type;

	private boolean selectable = true;

	/**
	 * The row height for the row type in <code>type</code>.
	 */
	private int height;

	private String[] wrappedLines = null;

	/**
	 * Whether or not to have a thick lined frame around the element
	 */
	private boolean hasFrame;

	private Font font = mediumFont;

	// ------------------------------------------------------------------------
	// Class variables
	// ------------------------------------------------------------------------

	private static boolean compactMode = false;

	/**
	 * The constructor.
	 * 
	 * @param text
	 *            The text of the item.
	 * @param icon
	 *            The icon of the item.
	 * @param type
	 *            The row type of the item.
	 */
	public ListItem(String text, Image icon, int type, int availWidth) {
		// Rows from this constructor are selectable and have no frame. Measuring uses the font and
		// height chosen for type 2.
		this(text, icon, type, true, false);

		// Switch to the three-line row type if the text wraps to more than two lines
		if (2 == type && availWidth > 0) {
			// Calculate if the text wraps to more than two lines
			if (measureLines(availWidth) > 2) {
				// Only the height changes here. Types 2 and 3 get the same font, because only type
				// 1 differs.
				this.type = 3;
				height = ListRowPainter.getRowHeight(this.type);
			}
		}
	}

	public ListItem(String text, Image icon, int type, boolean pSelectable,
			boolean pHasFrame) {
		configure(text, icon, type, pSelectable, pHasFrame);
	}

	private void configure(String text, Image icon, int type, boolean pSelectable,
			boolean pHasFrame) {

		this.text = text;
		this.icon = icon;
		this.type = type;
		selectable = pSelectable;
		hasFrame = pHasFrame;

		height = ListRowPainter.getRowHeight(type);
		// Clears the cached wrap so the next paint wraps again.
		wrappedLines = null;

		// If small font then use smaller font
		if (compactMode) {
			if (type == 1) {
				font = smallFont;
			}
			else {
				font = mediumFont;
			}
		}
		// Normal font mode
		else {
			if (type == 1) {
				font = mediumFont;
			} else {
				font = largeFont;
			}
		}
	}

	/**
	 * Returns the number of lines the text wraps to.
	 */
	private int measureLines(int availWidth) {
		int textWidth = 0;
		if (icon != null) {
			// Example: availWidth 240 with a 40 px icon gives textWidth 194 and boxWidth 182.
			// Without an icon and with height 60, it gives 180 and 168.
			textWidth = availWidth - icon.getWidth() - 6;
		} // if

		// Icon is null (or icon too large/not set) so we calc the textwidth in
		// another way
		if (textWidth == 0) {
			// Use the same width as we would if using an icon (we use the icon
			// size so it's the same width for every item).
			textWidth = availWidth - height;
		}

		// Works out to textWidth - 12. It must match availWidth in paintItem so that the type
		// chosen here fits the lines actually drawn.
		int boxWidth = availWidth - (availWidth - textWidth) - 6 - 6;

		String[] lines = TextUtils.wrap(text, font, boxWidth, 0, 3);
		
		return lines.length;
	}

	/**
	 * Sets the icon of this item
	 * 
	 * @param icon
	 *            Icon to use
	 */
	public void setIcon(Image icon) {
		// Does not clear wrappedLines or change type.
		this.icon = icon;
	}

	// Inherited.

	public void onFocus() {
	}

	// Inherited.
	public void onPointerEvent(boolean pressed, int x, int y, int id) {
	}

	// Inherited.
	public int getPreferredHeight(int pWidth) {
		return height;
	}

	// Inherited.
	public void paint(Graphics g, boolean focused, int rowWidth, int pHeight) {
		// Draws with the stored height and type and ignores pHeight.
		paintItem(g, text, focused, rowWidth, height, icon, type);
	}

	public void paintItem(Graphics g, String text, boolean focused,
			int rowWidth, int height, Image icon, int pType) {

		TextItem.drawDivider(g, rowWidth, height);

		// Check for right to left
		boolean isRTL = TextUtils.isRightToLeft();

		int x = 0;

		if (focused) {
			ListRowPainter.drawRow(g, x, 0, pType, rowWidth);
		}

		int iconX = 0;
		if (icon != null) {
			// The icon sits 6 px from the right edge and is centered vertically only when shorter
			// than the row.
			iconX = rowWidth - icon.getWidth() - 6;

			// Center icon vertically as long as larger than height
			int iconY = 0;
			if (icon.getHeight() < height) {
				iconY = (height - icon.getHeight()) / 2;
			}

			g.drawImage(icon, iconX, iconY, Graphics.TOP | Graphics.LEFT);
		}

		// If the iconX has not moved then there is no icon. Set iconX to
		// rowWidth - rowHeight so that icon has perfect square space
		if (iconX == 0) {
			// With no icon, a square slot of row height is reserved on the right, so text width
			// stays the same as with an icon.
			iconX = (rowWidth - height);
		}

		int textPadding = 6;
		// Equals iconX - 12. Example: rowWidth 240 and a 40 px icon give iconX 194 and availWidth
		// 182.
		int availWidth = rowWidth - (rowWidth - iconX) - textPadding
				- textPadding;

		int fgColor = (focused) ? Display.COLOR_HIGHLIGHTED_FOREGROUND : Display.COLOR_FOREGROUND;
		g.setColor(DisplayHolder.getColor(fgColor));
		g.setFont(font);
		int textX = 0;

		// Center singel-line items vertically
		int textY = (height - font.getHeight()) / 2;

		if (text != null) {

			// Wrap once and keep the lines
			if (wrappedLines == null || wrappedLines.length <= 0) {
				wrappedLines = TextUtils.wrap(text, font, availWidth, 0, 3);
			}

			// Text is drawn only for one, two or three wrapped lines; any other count draws no
			// text.
			if (wrappedLines.length > 0) {
				if (wrappedLines.length == 1) {
					if (isRTL) {
						// Right-to-left text is right-aligned, ending textPadding before the icon
						// slot.
						textX = iconX - textPadding;
						g.drawString(text, textX, textY,
								Graphics.TOP | Graphics.RIGHT);
					} else {
						textX = textPadding;
						g.drawString(text, textX, textY,
								Graphics.TOP | Graphics.LEFT);
					}
				} else if (wrappedLines.length == 2) {
					int lineHeight = height / 2;
					// Each line is centered in its own half of the row. Example: height 60 and
					// font height 20 give y 5 and 35.
					textY = (lineHeight - font.getHeight()) / 2;

					if (isRTL) {
						textX = iconX - textPadding;
						g.drawString(wrappedLines[0], textX, textY,
								Graphics.TOP | Graphics.RIGHT);
					} else {
						textX = textPadding;
						g.drawString(wrappedLines[0], textX, textY,
								Graphics.TOP | Graphics.LEFT);
					}

					textY += lineHeight;

					if (isRTL) {
						textX = iconX - textPadding;
						g.drawString(wrappedLines[1], textX, textY,
								Graphics.TOP | Graphics.RIGHT);
					} else {
						textX = textPadding;
						g.drawString(wrappedLines[1], textX, textY,
								Graphics.TOP | Graphics.LEFT);
					}
				}

				else if (wrappedLines.length == 3) {
					// Same as the two-line case but in thirds. Example: height 60 and font height
					// 14 give y 3, 23 and 43.
					int lineHeight = height / 3;

					textY = (lineHeight - font.getHeight()) / 2;

					if (isRTL) {
						textX = iconX - textPadding;
						g.drawString(wrappedLines[0], textX, textY,
								Graphics.TOP | Graphics.RIGHT);
					} else {
						textX = textPadding;
						g.drawString(wrappedLines[0], textX, textY,
								Graphics.TOP | Graphics.LEFT);
					}

					textY += lineHeight;

					if (isRTL) {
						textX = iconX - textPadding;
						g.drawString(wrappedLines[1], textX, textY,
								Graphics.TOP | Graphics.RIGHT);
					} else {
						textX = textPadding;
						g.drawString(wrappedLines[1], textX, textY,
								Graphics.TOP | Graphics.LEFT);
					}

					textY += lineHeight;

					if (isRTL) {
						textX = iconX - textPadding;
						g.drawString(wrappedLines[2], textX, textY,
								Graphics.TOP | Graphics.RIGHT);
					} else {
						textX = textPadding;
						g.drawString(wrappedLines[2], textX, textY,
								Graphics.TOP | Graphics.LEFT);
					}
				}
			}
		}

		if (hasFrame) {
			// The frame is drawn last so it stays on top of the highlight and text.
			TextItem.drawThickDivider(g, rowWidth, height);
		}
	}

	// ------------------------------------------------------------------------
	// Operations
	// ------------------------------------------------------------------------
	public boolean isEnabled() {
		return selectable;
	}

	public static void setCompactMode(boolean isCompact) {
		compactMode = isCompact;
	}

}
