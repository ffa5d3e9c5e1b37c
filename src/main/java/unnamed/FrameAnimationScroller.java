/*
 * Drives kinetic scrolling through a FrameAnimator that is created on the first fling. Each
 * animation frame is forwarded to the inherited listener as an onScroll call, and stop has no
 * effect until a fling has created the animator.
 */
package unnamed;

import com.nokia.mid.ui.frameanimator.FrameAnimator;
import com.nokia.mid.ui.frameanimator.FrameAnimatorListener;

/**
 * Uses FrameAnimator for kinetic scrolling.
 */
class FrameAnimationScroller extends Scroller implements FrameAnimatorListener {
    private FrameAnimator animator = null;

    public void fling(int position, int velocity, int deceleration) {
        if (animator == null) {
            animator = new FrameAnimator();
            animator.register(0, 0, (short)0, (short)0, this);
        }
        animator.kineticScroll(position, velocity, deceleration, 0);
    }

    public void stop() {
        if (animator != null) {
            animator.stop();
        }
    }

    public void animate(FrameAnimator fa, int position, int velocity, short frame, short iterationCount, short iterations, boolean isAnimating) {
        // Casting position and velocity to short wraps any value outside -32768..32767.
        listener.onScroll((short) position, (short) velocity, frame, iterationCount, iterations, isAnimating);
    }
}
