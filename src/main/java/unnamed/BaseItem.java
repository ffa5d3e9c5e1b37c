package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A drawable item.
 * <p>
 * Use a {@link BaseScreen} to draw and handle touch for this Item.
 * </p>
 */
public abstract class BaseItem
{
    /**
     * Null until attach is called; refresh does nothing while it is null.
     */
    protected BaseScreen owner;

    private int left = 0;

    private int top = 0;

    private int width = 0;

    private int height = 0;

    /**
     * Starts true so the first refresh after attaching registers this item's bounds.
     */
    private boolean dirty = true;

    /**
     * Fixed at construction; a disabled item never registers with the input dispatcher.
     */
    private final boolean enabled;

    protected BaseItem( final boolean enabled )
    {
        this.enabled = enabled;
    }

    /** Storage for whatever private data implementors want. */
    Object userData;

    /**
     * Rejects null, then marks the item dirty so the next refresh registers it with the new owner.
     * onAttached runs last, after owner is set.
     */
    void attach( BaseScreen canvas )
    {
        if ( canvas == null )
        {
            throw new IllegalArgumentException();
        }

        owner = canvas;
        dirty = true;

        onAttached( canvas );
    }

    /**
     * Called after this item has been attached to a {@link BaseScreen}.
     * 
     * @param canvas
     */
    protected void onAttached( BaseScreen canvas )
    {
        // Nothing to do
    }

    /**
     * The new bounds reach the input dispatcher only on the next refresh, not here.
     */
    public void setBounds( final int newLeft, final int newTop, final int newWidth, final int newHeight )
    {
        this.left = newLeft;
        this.top = newTop;
        this.width = newWidth;
        this.height = newHeight;
        dirty = true;
    }

    /**
     * Marks this item for repaint.
     */
    void refresh()
    {
        // Registers at most once per change: dirty is cleared after adding, and only setBounds or
        // attach set it again.
        if ( enabled && dirty && owner != null )
        {
            owner.getInputDispatcher().addItem( left, top, width, height, this );
            dirty = false;
        }
    }

    /**
     * The left coordinate of this Item
     * 
     * @return the left
     */
    public int getLeft()
    {
        return left;
    }

    /**
     * The top coordinate of this Item
     * 
     * @return the top
     */
    public int getTop()
    {
        return top;
    }

    /**
     * The items width.
     * 
     * @return the width
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * The items height.
     * 
     * @return the height
     */
    public int getHeight()
    {
        return height;
    }

    /**
     * Subclasses implement this method to provide the appropriate paint.
     * 
     * @param g
     *            graphics object to paint with
     */
    public abstract void paint( Graphics g );

    public void onPointerPressed( int x, int y, boolean touch )
    {
    }

    /**
     * 
     * @param moveX
     * @param moveY
     * @param dx
     *            deltaX
     * @param dy
     *            deltaY
     */
    public void onDrag( int moveX, int moveY, int dx, int dy )
    {
    }

    public void onSwipe( int dx, int dy )
    {
    }

    /**
     * @param x
     *            x coordinate of the click inside this item
     * @param y
     *            y coordinate of the click inside this item
     */
    protected void onTap( int x, int y )
    {
        // Do nothing
    }

    /**
     * @param x
     *            x coordinate of the click inside this item
     * @param y
     *            y coordinate of the click inside this item
     */
    protected void onClick( final int x, final int y )
    {
        // Default click handling forwards to onTap, so overriding onTap alone is enough to react
        // to clicks.
        onTap( x, y );
    }

    public void onScroll( final short x, final short y, final short dx, final short dy, final short value,
                          final boolean isMomentum )
    {
    }
}
