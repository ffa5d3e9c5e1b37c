/* Stand-in for Nokia's com.nokia.mid.ui.frameanimator.FrameAnimator (Series 40 platform API), for running My Nokia on MicroEmulator. */
package com.nokia.mid.ui.frameanimator;

/**
 * Drives a kinetic scroll: a timer thread calls the registered listener once
 * per frame while the speed decays, until it falls under a small threshold.
 */
public class FrameAnimator {
    private static final int DEFAULT_FPS = 30;
    // Speed (pixels per second) under which the animation ends
    private static final double MIN_SPEED = 10;

    private final Object lock = new Object();
    private FrameAnimatorListener listener = null;
    private int x;
    private int y;
    private int fps = DEFAULT_FPS;
    private int maxPps = 0;
    // Bumped by every kineticScroll() and stop(): older animations see it and end
    private int generation = 0;

    public FrameAnimator() {
    }

    /**
     * Sets the start position, the frame rate (0 for the default), the
     * highest speed in pixels per second (0 for no limit) and the listener.
     */
    public boolean register(int x, int y, short maxFps, short maxPps, FrameAnimatorListener listener) {
        synchronized (lock) {
            this.x = x;
            this.y = y;
            this.fps = maxFps > 0 ? maxFps : DEFAULT_FPS;
            this.maxPps = maxPps > 0 ? maxPps : 0;
            this.listener = listener;
            return true;
        }
    }

    /**
     * Starts a kinetic scroll at speed pixels per second (signed), direction
     * 0 vertical or 1 horizontal, friction 0 low, 1 medium or 2 high. The
     * angle is not used: only straight vertical and horizontal scrolls exist
     * here. Replaces a running animation.
     */
    public void kineticScroll(int speed, int direction, int friction, float angle) {
        double decay = friction == 2 ? 0.8 : friction == 1 ? 0.9 : 0.95;
        synchronized (lock) {
            if (maxPps > 0) {
                speed = Math.max(-maxPps, Math.min(maxPps, speed));
            }
            generation++;
            Thread thread = new Thread(new Scroll(generation, speed, direction, decay, fps), "FrameAnimator");
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Ends a running animation: no more frames are delivered.
     */
    public void stop() {
        synchronized (lock) {
            generation++;
        }
    }

    private class Scroll implements Runnable {
        private final int id;
        private final int direction;
        private final double decay;
        private final int fps;
        private double speed;

        Scroll(int id, int speed, int direction, double decay, int fps) {
            this.id = id;
            this.speed = speed;
            this.direction = direction;
            this.decay = decay;
            this.fps = fps;
        }

        public void run() {
            long frameMillis = 1000 / fps;
            double travelled = 0;
            int moved = 0;
            boolean last = false;
            while (!last) {
                try {
                    Thread.sleep(frameMillis);
                } catch (InterruptedException e) {
                    return;
                }
                travelled += speed / fps;
                speed *= decay;
                last = Math.abs(speed) < MIN_SPEED;
                // whole pixels this frame; the fractions carry over to the next
                int step = (int) Math.round(travelled) - moved;
                moved += step;
                synchronized (lock) {
                    if (generation != id) {
                        return;
                    }
                    short deltaX = 0;
                    short deltaY = 0;
                    if (direction == 0) {
                        y += step;
                        deltaY = (short) step;
                    } else {
                        x += step;
                        deltaX = (short) step;
                    }
                    listener.animate(FrameAnimator.this, x, y, (short) step, deltaX, deltaY, last);
                }
            }
        }
    }
}
