package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ListItem2 {
	public int getPreferredSize(int side);
	public void draw(Graphics g, boolean focused, int x, int y);
	public void layout(boolean force, int x, int y, int width);
	public void invalidate();
	public boolean isVisible();
}
