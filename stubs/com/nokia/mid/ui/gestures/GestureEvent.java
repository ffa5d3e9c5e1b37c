/* Stand-in for Nokia's com.nokia.mid.ui.gestures.GestureEvent (Series 40 platform API), for running My Nokia on MicroEmulator. */
package com.nokia.mid.ui.gestures;

/**
 * One gesture: its type (a GestureInteractiveZone.GESTURE_ constant), where it
 * started, how far it dragged and how fast it flicked (pixels per second).
 */
public class GestureEvent {
    private final int type;
    private final int startX;
    private final int startY;
    private final int dragDistanceX;
    private final int dragDistanceY;
    private final int flickSpeedX;
    private final int flickSpeedY;

    public GestureEvent(int type, int startX, int startY, int dragDistanceX, int dragDistanceY,
            int flickSpeedX, int flickSpeedY) {
        this.type = type;
        this.startX = startX;
        this.startY = startY;
        this.dragDistanceX = dragDistanceX;
        this.dragDistanceY = dragDistanceY;
        this.flickSpeedX = flickSpeedX;
        this.flickSpeedY = flickSpeedY;
    }

    public int getType() {
        return type;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getDragDistanceX() {
        return dragDistanceX;
    }

    public int getDragDistanceY() {
        return dragDistanceY;
    }

    public int getFlickSpeedX() {
        return flickSpeedX;
    }

    public int getFlickSpeedY() {
        return flickSpeedY;
    }
}
