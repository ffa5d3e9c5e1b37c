/*
 * Keeps the rows in a Vector under the object's lock, with one focused index and an inherited
 * scroll offset that places content positions on screen. Row tops are not stored: they are summed
 * from each row's preferred height whenever painting, hit testing or focusing needs them. Keys and
 * taps both go through setFocus, which stays within the rows and scrolls the focused row into
 * view, and select, which tells the listener only of enabled rows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A scrollable list of {@link ListRow} rows, stacked from the top, one of
 * them focused.
 * <p>
 * UP and DOWN move the focus, FIRE or a tap selects a row; the
 * {@link ItemSelectionListener} is told of both.
 * </p>
 */
public class ScrollableItemList extends ScrollableItem
{
    private final Vector items = new Vector();

    /**
     * Stays 0 on an empty list, so callers check it against their own size.
     */
    private int focused = 0;

    private ItemSelectionListener listener;

    public ScrollableItemList( final boolean hasScrollBar )
    {
        super( hasScrollBar );
    }

    public void setListener( final ItemSelectionListener listener )
    {
        this.listener = listener;
    }

    public synchronized void addItem( final ListRow item )
    {
        items.addElement( item );
    }

    public synchronized void removeAllItems()
    {
        items.removeAllElements();
        focused = 0;
        // The offset is reset too, so a rebuilt list starts at its top.
        scrollOffset = 0;
    }

    public int getFocusedIndex()
    {
        return focused;
    }

    public synchronized int getContentHeight()
    {
        // The sum of all row heights.
        return getRowTop( items.size() );
    }

    protected synchronized void paintContent( final Graphics g, final int width, final int height )
    {
        final int tx = g.getTranslateX();
        final int ty = g.getTranslateY();
        int y = 0;
        for ( int i = 0; i < items.size(); i++ )
        {
            final ListRow item = (ListRow) items.elementAt( i );
            final int rowHeight = item.getPreferredHeight( width );
            // Only rows overlapping the view are painted; with offset -50 and height 100, a row at
            // y 40 with height 30 passes, as 70 > 50 and 40 < 150.
            if ( y + rowHeight > -scrollOffset && y < height - scrollOffset )
            {
                // Set the translation absolutely: a row may leave it moved
                g.translate( tx - g.getTranslateX(), ty + y - g.getTranslateY() );
                item.paint( g, i == focused, width, rowHeight );
            }
            y += rowHeight;
        }
    }

    /**
     * Key presses (and repeats, through onClick) come here from the
     * InputHandler.
     */
    protected void onTap( final int keyCode, final int gameAction )
    {
        if ( gameAction == Canvas.UP )
        {
            setFocus( focused - 1 );
        }
        else if ( gameAction == Canvas.DOWN )
        {
            setFocus( focused + 1 );
        }
        else if ( gameAction == Canvas.FIRE )
        {
            select( focused );
        }
    }

    public void onPointerPressed( final int x, final int y, final boolean touch )
    {
        // The base class gets the press first.
        super.onPointerPressed( x, y, touch );

        if ( x >= 0 && x < getWidth() && y >= 0 && y < getHeight() )
        {
            // Subtracting the offset turns the widget y into a content y.
            final int index = getRowAt( y - scrollOffset );
            if ( index >= 0 )
            {
                setFocus( index );
                select( index );
            }
        }
    }

    private int getRowHeight( final int index )
    {
        return ( (ListRow) items.elementAt( index ) ).getPreferredHeight( getViewportWidth() );
    }

    /** The top of the row at index, or the content height for the size. */
    private int getRowTop( final int index )
    {
        int top = 0;
        for ( int i = 0; i < index; i++ )
        {
            top += getRowHeight( i );
        }
        return top;
    }

    private synchronized int getRowAt( final int contentY )
    {
        int bottom = 0;
        for ( int i = 0; i < items.size(); i++ )
        {
            bottom += getRowHeight( i );
            // With row heights 40 and 60, contentY 70 gives row 1 and contentY 100 falls past the
            // end, giving -1.
            if ( contentY < bottom )
            {
                return i;
            }
        }
        return -1;
    }

    private void setFocus( final int index )
    {
        synchronized ( this )
        {
            // UP on the first row or DOWN on the last is dropped here, and no listener is told.
            if ( index < 0 || index >= items.size() || index == focused )
            {
                return;
            }
            focused = index;

            // Scroll the focused row into view, its top first
            final int top = getRowTop( index );
            final int bottom = top + getRowHeight( index );
            // With height 100 and rows of 40, focusing row 3 gives top 120 and bottom 160, so the
            // offset becomes -60 and the row ends at the view's bottom.
            if ( bottom + scrollOffset > getHeight() )
            {
                scrollOffset = getHeight() - bottom;
            }
            if ( top + scrollOffset < 0 )
            {
                scrollOffset = -top;
            }
        }

        // The listener and the repaint run outside the lock.
        if ( listener != null )
        {
            listener.onViewSwitched( this, index );
        }
        owner.repaint();
    }

    private void select( final int index )
    {
        final ListRow item;
        synchronized ( this )
        {
            if ( index >= items.size() )
            {
                return;
            }
            item = (ListRow) items.elementAt( index );
        }

        // Disabled rows can take focus but are never reported as selected.
        if ( listener != null && item.isEnabled() )
        {
            listener.onViewChanged( this, item, true );
        }
    }
}
