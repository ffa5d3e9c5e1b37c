package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ScrollBar {
    private int position = 0;

    private int total = 1;

    private int visible = 1;

    private boolean alwaysShow;

    Image barImage;

    int[] regions; // 12 element table defining the scroll bar segments

    public ScrollBar(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;

        try {
            // Load image
            barImage = Image.createImage("/images/ui_scrollbar.png");
        } catch (IOException e) {
            // image stays unset if load fails
        }

        // Retrieve table definition for scroll bar drawing from the string
        // resources
        String ss = StringResources.getInstance().getString("scrollbar").trim();

        regions = new int[12];

        // read the 12 integers
        int idx = 0;
        int i = 0;
        while (i < regions.length) {
            int comma = ss.indexOf(',', idx);
            regions[i] = Integer.parseInt(ss.substring(idx, comma).trim());

            idx = comma + 1; // +1 to skip past comma
            i++;
        }
    }

    /**
     * Sets the position of a single line within a multiline text area. The scroll bar will display the thumb in correct position, and the thumb size will
     * correspond to one line.
     */
    public void scrollTo(int lineNumber, int totalLines) {
        setScroll(lineNumber, 1, totalLines);
    }

    /**
     * Sets the 'scrolling' position within the menu.
     * 
     * @param index Value in range [0..total-1]
     */
    public void setScroll(int index, int visible, int total) {
        position = index;
        this.total = total;
        this.visible = visible;

        // Robustness
        if (visible > total) {
            position = 0;
        } else if (position <= 0) {
            position = 0;
        } else if (position >= total - visible) {
            position = total - visible;
        }
    }

    /**
     * True if scrollbar is required to show the complete list
     */
    public boolean isScrollable() {
        return alwaysShow || (visible < total);
    }

    public int getBarWidth() {
        return barImage.getWidth();
    }

    public static int getMinThumbHeight() {
        return 9;
    }

    /**
     * Draws the scrollbar
     * 
     * @param data Data table that defines the scrollbar parts
     * @param startIdx Starting point in the data table for this part of the bar
     * @param x position of the bar
     * @param y position of the bar
     * @param length of the bar
     */
    private void drawSegments(Graphics g, Image barImage, int[] data, int startIdx, int x, int y, int fullLength) {
        int topIdx = startIdx + 0;
        int topLengthIdx = topIdx + 1;
        int bottomIdx = startIdx + 4;
        int bottomLengthIdx = bottomIdx + 1;

        int bottomLength = data[bottomLengthIdx];
        int topLength = data[topLengthIdx];

        int middleLength = fullLength - topLength - bottomLength; // between
                                                                    // top and
                                                                    // bottom

        // Draw from top to bottom
        int bary = y;

        // Top
        drawRepeated(g, barImage, data, startIdx + 0, x, bary, topLength);

        // Middle
        bary += topLength;
        drawRepeated(g, barImage, data, startIdx + 2, x, bary, middleLength);

        // Bottom
        bary += middleLength;
        drawRepeated(g, barImage, data, startIdx + 4, x, bary, bottomLength);
    }

    /**
     * Draw part of the bar repeatedly untill the gap is filled up
     * 
     * @param data Data table that defines the scrollbar parts
     * @param startIdx Starting point in the data table for this part of the bar
     * @param x position of the bar
     * @param bary position of the bar, this will be updated
     * @param length of this section
     */
    private void drawRepeated(Graphics g, Image barImage, int[] data, int startIdx, int x, int bary, int length) {
        // [0]
        // Coordinate in image where this part is located
        int srcy = data[startIdx + 0];

        // [1]
        // Height of a single block
        int blockLength = data[startIdx + 1];

        int imgw = barImage.getWidth();
        int blockOffset = 0;
        int drawlen = blockLength;

        while (length > 0) {
            drawlen = blockLength > length ? length : blockLength;

            g.drawRegion(barImage, 0, /* srcx */ srcy + /* srcy */blockOffset,
                    imgw, drawlen, /* width, height */
                    Sprite.TRANS_NONE, x, bary, Graphics.TOP | Graphics.LEFT
            );

            bary += drawlen;
            length -= blockLength;
        }
    }

    /**
     * Draws the bar
     * 
     * @param g Graphics context
     * @param x position of the bar
     * @param y position of the bar
     * @param length of the bar
     */
    public void paint(Graphics g, int x, int y, int length) {
        // Scroll bar relative position on the item so we don't have to compensate for gaps...
        if (isScrollable()) {
            drawSegments(g, barImage, regions, 0, x, y, length);

            // Draw thumb
            int thumbStart;
            int thumbLength;
            if (visible >= total) {
                thumbStart = 0;
                thumbLength = length;
            } else {

                thumbLength = length * visible / total;

                if (thumbLength < getMinThumbHeight()) {
                    thumbLength = getMinThumbHeight();
                }

                if (position + visible >= total) {
                    thumbStart = length - thumbLength;
                } else {
                    thumbStart = (position * length) / total;
                }
            }

            drawSegments(g, barImage, regions, 6, x, y + thumbStart, thumbLength);
        } // if
    }
}
