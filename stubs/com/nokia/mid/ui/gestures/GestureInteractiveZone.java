/* Stand-in for Nokia's com.nokia.mid.ui.gestures.GestureInteractiveZone (Series 40 platform API), for running My Nokia on MicroEmulator. */
package com.nokia.mid.ui.gestures;

/**
 * A rectangle of a container and the gesture types (a bit mask) it takes.
 */
public class GestureInteractiveZone {
    public static final int GESTURE_TAP = 1;
    public static final int GESTURE_LONG_PRESS = 2;
    public static final int GESTURE_DRAG = 4;
    public static final int GESTURE_FLICK = 16;

    private final int gestures;
    private int x;
    private int y;
    private int width;
    private int height;

    public GestureInteractiveZone(int gestures) {
        this.gestures = gestures;
    }

    public synchronized void setRectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    // True if the point lies in the rectangle
    synchronized boolean contains(int px, int py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    // True if the mask includes the gesture type
    boolean takes(int type) {
        return (gestures & type) != 0;
    }
}
