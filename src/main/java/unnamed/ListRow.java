/*
 * Contract for a list row: its height for a given width, painting with focus, pointer events,
 * focus and enabled state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ListRow {
	public int getPreferredHeight(int width);
	public void paint(Graphics g, boolean focused, int width, int height);
	public void onPointerEvent(boolean pressed, int x, int y, int id);
	public void onFocus();
	public boolean isEnabled();
}
