package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A {@link BaseItem} that presents scrolling handling for subclases.
 * <p>
 * Subclasses do no need to track location or invalidate themselves, scrolling
 * and flinging are handled in this class.
 * </p>
 * <p>
 * Override
 * {@link #paintContent(javax.microedition.lcdui.Graphics, int, int)} to provide
 * the content. It will be correctly clipped and translated to make sure the
 * appropriate contents are shown during scrolling or flinging animations.
 * </p>
 * <p>
 * Implement {@link #getContentHeight()} and optionally enable a scroll bar in
 * the constructor.
 * </p>
 * 
 */
public abstract class ScrollableItem extends BaseItem
{
    private Scroller scroller;

    protected boolean animating = false;

    protected int scrollOffset = 0;

    // Optional scrollbar for this view, null if disabled.
    private ScrollBar scrollbar;

    /**
     * 
     * @param hasScrollBar
     *            whether to paint one or not. This is not to be changed after
     *            construction.
     */
    protected ScrollableItem( final boolean hasScrollBar )
    {
        super( true );

        this.scroller = Scroller.create( this );

        if ( hasScrollBar )
        {
            scrollbar = new ScrollBar( false );
        }
    }

    /**
     * Paints the actual content. Implementors do not need to track location nor
     * pass clip and translation to {@code g} and can paint outside the scrolled
     * content. In other words, they can always "paint from (0,0)".
     * 
     * @param g
     *            the {@code Graphics} object
     * @param width
     *            the view's available width (in px)
     * @param height
     *            the view's available height (in px)
     */
    protected void paintContent( Graphics g, int width, int height )
    {
        // Nothing by default
    }

    /**
     * The height needed by this Item contents.
     * 
     * @return height in pixels.
     */
    public abstract int getContentHeight();

    /**
     * The viewport width. A scrollbar, if enabled, takes a fixed space in the
     * side of the tile.
     * 
     * @return this tile's width minus the scrollbar width, if enabled.
     */
    public final int getViewportWidth()
    {
        return ( scrollbar == null ? getWidth() : ( getWidth() - scrollbar.getBarWidth() ) );
    }

    public void paint( Graphics g )
    {
        final int h = getHeight();

        // Keep the offset within the content bounds
        if ( scrollOffset > 0 || getContentHeight() < h )
        {
            // Reset to origin if smaller than the space.
            scrollOffset = 0;
            stopScroll();
        }
        else if ( scrollOffset + getContentHeight() < h )
        {
            // Clamp to the bottom.
            scrollOffset = -getContentHeight() + h;
            stopScroll();
        }

        // Draw a scrollbar if needed
        final int offsetX;
        if ( scrollbar != null )
        {
            final boolean rtl = TextUtils.isRightToLeft();

            offsetX = rtl ? scrollbar.getBarWidth() : 0;
            scrollbar.setScroll( -scrollOffset, h, getContentHeight() );

            if ( rtl )
            {
                scrollbar.paint( g, 0, 0, h );
            }
            else
            {
                scrollbar.paint( g, getViewportWidth(), 0, h );
            }
            // The content area is resized if a ScrollBar is enabled
            g.setClip( offsetX, 0, getViewportWidth(), h );
            g.translate( offsetX, scrollOffset );
        }
        else
        {
            offsetX = 0;
            g.translate( 0, scrollOffset );
        }

        paintContent( g, getViewportWidth(), getHeight() );
    }

    public void stopScroll()
    {
        if ( animating )
        {
            animating = false;
            scroller.stop();
        }
    }

    public boolean isScrollable()
    {
        return getContentHeight() > getHeight();
    }

    public void onPointerPressed( int x, int y, boolean touch )
    {
        if ( animating )
        {
            stopScroll();
        }
    }

    public void onDrag( int moveX, int moveY, int dx, int dy )
    {
        if ( animating )
        {
            stopScroll();
        }
        else
        {
            // If needed, scroll manually
            if ( isScrollable() )
            {
                scrollOffset += dy;
                owner.repaint();
            }
        }
    }

    public void onSwipe( int dx, int dy )
    {
        int absX = dx;
        int absY = dy;

        if ( absX < 0 )
        {
            absX = -absX;
        }

        if ( absY < 0 )
        {
            absY = -absY;
        }

        // Fling only on mostly vertical swipes.
        if ( absY > absX && isScrollable() )
        {
            int minY = 0;
            int maxY = 0;

            animating = true;
            try
            {
                scroller.fling( dy, minY, maxY );
            }
            catch ( Exception e )
            {
                // Ignore a failed fling.
            }
        }
    }

    public void onScroll( final short x, final short y, final short dx, final short dy, final short value,
                          final boolean isMomentum )
    {
        scrollOffset += value;
        animating = !isMomentum;
        owner.repaint();
    }
}
