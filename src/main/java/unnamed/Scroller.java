package unnamed;

/**
 * Kinetic scrolling of a {@link ScrollableItem}, which gets the scrolled
 * distances through its onScroll.
 */
abstract class Scroller
{
    protected ScrollableItem listener;

    /**
     * Returns a FrameAnimator based scroller where the API is present, else
     * one that does nothing.
     */
    static Scroller create( final ScrollableItem item )
    {
        Scroller scroller;
        try
        {
            Class.forName( "com.nokia.mid.ui.frameanimator.FrameAnimator" );
            scroller = new FrameAnimationScroller();
        }
        catch ( ClassNotFoundException e )
        {
            scroller = new DefaultScroller();
        }
        scroller.listener = item;
        return scroller;
    }

    /** Starts a kinetic scroll with the vertical speed vy. */
    public abstract void fling( int vy, int minY, int maxY );

    /** Stops a running kinetic scroll. */
    public abstract void stop();
}
