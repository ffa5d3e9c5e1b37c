/* Stand-in for Nokia's com.nokia.mid.ui.gestures.GestureRegistrationManager (Series 40 platform API), for running My Nokia on MicroEmulator. */
package com.nokia.mid.ui.gestures;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the gesture zones and the listener of each container, and hands
 * gestures to them. On the phone the touch screen makes the gestures; here
 * dispatch() does.
 */
public class GestureRegistrationManager {
    private static final Hashtable<Object, Vector<GestureInteractiveZone>> zones =
            new Hashtable<Object, Vector<GestureInteractiveZone>>();
    private static final Hashtable<Object, GestureListener> listeners = new Hashtable<Object, GestureListener>();

    private GestureRegistrationManager() {
    }

    /**
     * Adds the zone to the container. Returns false if it is already there.
     */
    public static synchronized boolean register(Object container, GestureInteractiveZone zone) {
        Vector<GestureInteractiveZone> list = zones.get(container);
        if (list == null) {
            list = new Vector<GestureInteractiveZone>();
            zones.put(container, list);
        }
        if (list.contains(zone)) {
            return false;
        }
        list.addElement(zone);
        return true;
    }

    /**
     * Sets the container's listener; null removes it.
     */
    public static synchronized void setListener(Object container, GestureListener listener) {
        if (listener == null) {
            listeners.remove(container);
        } else {
            listeners.put(container, listener);
        }
    }

    public static synchronized void unregister(Object container, GestureInteractiveZone zone) {
        Vector<GestureInteractiveZone> list = zones.get(container);
        if (list != null) {
            list.removeElement(zone);
            if (list.isEmpty()) {
                zones.remove(container);
            }
        }
    }

    /**
     * Hands the event to the container's listener with the zone its start
     * point falls in and that takes its type (the latest registered if more
     * do). Does nothing if there is no such zone or no listener.
     */
    public static void dispatch(Object container, GestureEvent event) {
        GestureListener listener;
        GestureInteractiveZone target = null;
        synchronized (GestureRegistrationManager.class) {
            listener = listeners.get(container);
            Vector<GestureInteractiveZone> list = zones.get(container);
            if (listener == null || list == null) {
                return;
            }
            for (int i = list.size() - 1; i >= 0 && target == null; i--) {
                GestureInteractiveZone zone = list.elementAt(i);
                if (zone.takes(event.getType()) && zone.contains(event.getStartX(), event.getStartY())) {
                    target = zone;
                }
            }
        }
        if (target != null) {
            listener.gestureAction(container, target, event);
        }
    }
}
