package unnamed;

/**
 * Scroller whose operations do nothing.
 */
class DefaultScroller extends Scroller
{
    /** Null operation */
    public void fling( final int vy, final int minY, final int maxY )
    {
    }

    /** Null operation */
    public void stop()
    {
    }
}
