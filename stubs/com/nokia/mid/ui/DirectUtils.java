/* Stand-in for Nokia's com.nokia.mid.ui.DirectUtils (Series 40 platform API), for running My Nokia on MicroEmulator. */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Wraps a MIDP Graphics in a DirectGraphics.
 */
public class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        final Graphics graphics = g;
        return new DirectGraphics() {
            public void setARGBColor(int argb) {
                // MIDP Graphics has no alpha: keep the RGB part
                graphics.setColor(argb & 0x00FFFFFF);
            }
        };
    }
}
