/* Stand-in for Nokia's com.nokia.mid.ui.DirectGraphics (Series 40 platform API), for running My Nokia on MicroEmulator. */
package com.nokia.mid.ui;

/**
 * Extra drawing operations on top of a MIDP Graphics.
 */
public interface DirectGraphics {

    /**
     * Sets the drawing colour from an 0xAARRGGBB value.
     */
    void setARGBColor(int argb);
}
