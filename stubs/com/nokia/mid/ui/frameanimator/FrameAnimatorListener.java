/* Stand-in for Nokia's com.nokia.mid.ui.frameanimator.FrameAnimatorListener (Series 40 platform API), for running My Nokia on MicroEmulator. */
package com.nokia.mid.ui.frameanimator;

/**
 * Receives the frames of a FrameAnimator animation.
 */
public interface FrameAnimatorListener {

    /**
     * Called once per frame with the new position (x, y), the pixels moved in
     * this frame along the scroll direction (delta, split into deltaX and
     * deltaY), and whether this is the last frame of the animation.
     */
    void animate(FrameAnimator animator, int x, int y, short delta, short deltaX, short deltaY, boolean lastFrame);
}
