package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * A screen showing a list of {@link ListItem} rows; the MIDlet shows one
 * while it loads.
 */
public class ScreenMenu extends BaseScreen {

    /**
     * false: no scroll bar.
     */
    private final ScrollableItemList list = new ScrollableItemList(false);

    private int options;

    public ScreenMenu() {
        // The rows take their heights from the row images, which may not be loaded yet
        ListRowPainter.loadBlockHeights();

        list.setBounds(0, 0, getWidth(), getHeight());
        bringToFront(list);
        setInputListener(list);
    }

    public void setOptions(int options) {
        this.options = options;
    }

    /**
     * Adds a row with the text and the icon loaded from iconName (none if null).
     */
    public void addItem(String text, String iconName, Object unused1, Object unused2, int rowType) {
        // The row's width is fixed at the viewport width when it is added. Each add repaints, so
        // rows show while the screen is loading.
        list.addItem(new ListItem(text, DataUtils.loadImage(iconName), rowType, list.getViewportWidth()));
        repaint();
    }

    protected void paint(Graphics g) {
        // The background colour fills the screen first, and the list paints over it.
        g.setColor(DisplayHolder.getColor(Display.COLOR_BACKGROUND));
        g.fillRect(0, 0, getWidth(), getHeight());
        super.paint(g);
    }
}
