/* Stand-in for Nokia's com.nokia.mid.ui.gestures.GestureListener (Series 40 platform API), for running My Nokia on MicroEmulator. */
package com.nokia.mid.ui.gestures;

/**
 * Receives the gestures made in the zones registered for a container.
 */
public interface GestureListener {

    void gestureAction(Object container, GestureInteractiveZone zone, GestureEvent event);
}
