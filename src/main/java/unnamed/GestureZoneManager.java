/*
 * Links gesture zones to items. addItem creates, resizes or removes a GestureInteractiveZone for
 * an item, keeps the zone in the item's userData and keeps the item in a list. gestureAction finds
 * the item whose userData equals the reported zone and turns taps, long presses, drags and flicks
 * into that item's pointer, drag and swipe calls.
 */
package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;
import com.nokia.mid.ui.gestures.GestureListener;
import com.nokia.mid.ui.gestures.GestureRegistrationManager;

import java.util.Enumeration;
import java.util.Vector;

class GestureZoneManager extends InputHandler

        implements GestureListener {

    private Vector zones = new Vector();

    /**
     * A zero or negative width or height means removal: an item that has a zone is unregistered
     * and dropped from the list, and an item without one is ignored. A positive size either
     * registers a new zone or only moves the existing one.
     */
    public void addItem(int left, int top, int width, int height, BaseItem item) {
        GestureInteractiveZone zone = (GestureInteractiveZone)item.userData;
        if (width > 0 && height > 0) {
            if (zone == null) {
                zone = new GestureInteractiveZone(49279);
                zone.setRectangle(left, top, width, height);
                item.userData = zone;
                zones.addElement(item);
                GestureRegistrationManager.register(canvas, zone);
                GestureRegistrationManager.setListener(canvas, this);
            } else {
                zone.setRectangle(left, top, width, height);
            }
        } else {
            if (zone != null) {
                GestureRegistrationManager.unregister(canvas, zone);
                item.userData = null;
                zones.removeElement(item);
            }
        }
    }

    /**
     * Scans the list in order and returns null when no listed item holds the zone, in which case
     * gestureAction ignores the event.
     */
    private BaseItem findHandle(GestureInteractiveZone zone) {
        Enumeration enumr = zones.elements();
        while (enumr.hasMoreElements()) {
            BaseItem item = (BaseItem)enumr.nextElement();
            if (zone.equals(item.userData )) {
                return item;
            }
        }
        return null;
    }

    public void gestureAction(
            Object container,
            GestureInteractiveZone gestureInteractiveZone,
            GestureEvent gestureEvent) {
        BaseItem item = findHandle(gestureInteractiveZone);
        if (item == null) {
            return;
        }
        switch (gestureEvent.getType()) {
            case GestureInteractiveZone.GESTURE_TAP:
                // Tap and long press pass coordinates relative to the item's top-left corner. For
                // example, a tap at (120, 80) on an item at left 100, top 50 arrives as (20, 30).
                // Drag passes the raw start point instead.
                item.onPointerPressed(gestureEvent.getStartX() - item.getLeft(),
                        gestureEvent.getStartY() - item.getTop(), false);
                break;

            case GestureInteractiveZone.GESTURE_LONG_PRESS:
                item.onPointerPressed(gestureEvent.getStartX() - item.getLeft(),
                        gestureEvent.getStartY() - item.getTop(), true);
                break;

            case GestureInteractiveZone.GESTURE_DRAG:
                item.onDrag(gestureEvent.getStartX(), gestureEvent.getStartY(),
                        gestureEvent.getDragDistanceX(),
                        gestureEvent.getDragDistanceY());
                break;

            case GestureInteractiveZone.GESTURE_FLICK:
                item.onSwipe(gestureEvent.getFlickSpeedX(),
                        gestureEvent.getFlickSpeedY());
                break;

            default:
                break;
        }
    }
}
