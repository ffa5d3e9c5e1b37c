/*
 * Draws a list row of fixed height: a bottom divider, a rounded highlight background when
 * selected, and one line of text truncated to fit between 6 px margins, vertically centred and
 * aligned to the right edge for right-to-left text or the left edge otherwise. Static helpers draw
 * thin and thick dividers; the thick one also shifts the graphics origin down. Focus and pointer
 * events are ignored, and the row always reports itself enabled.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * List item that draws a single line of text.
 */
public class TextItem implements ListRow
{
    private static final Font font = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE );

    private static final int margins = 6; // px

    private String text = null;

    public TextItem( final String text )
    {
        this.text = text;
    }

    public int getPreferredHeight( final int width )
    {
        // Fixed at 53 px whatever width is passed in.
        return 53;
    }

    public void paint( final Graphics g, final boolean highlight, final int w, final int h )
    {
        drawDivider( g, w, h );

        if ( highlight )
        {
            g.setColor( DisplayHolder.getColor( Display.COLOR_HIGHLIGHTED_BACKGROUND ) );
            // Inset one pixel on each side, with 10 px corner arcs.
            g.fillRoundRect( 1, 1, w - 2, h - 2, 10, 10 );
        }

        if ( text != null )
        {
            final boolean rtl = TextUtils.isRightToLeft();

            g.setFont( font );

            if ( highlight )
            {
                g.setColor( DisplayHolder.getColor( Display.COLOR_HIGHLIGHTED_FOREGROUND ) );
            }
            else
            {
                g.setColor( 0x00000000 );
            }

            // Centres the text vertically with integer division, e.g. h=53 and a font height of 27
            // give y=13.
            int y = ( h - font.getHeight() ) / 2;
	        // Leaves a margin on both sides, e.g. w=240 leaves 228 px for the text.
	        final String s = TextUtils.truncate( text, font, w - margins - margins );
            final int x;

            final int anchor;
            if ( rtl )
            {
                // For right-to-left text, x marks the right end of the string, not its start.
                x = w - margins;
                anchor = Graphics.TOP | Graphics.RIGHT;
            }
            else
            {
                x = margins;
                anchor = Graphics.TOP | Graphics.LEFT;
            }
            g.drawString( s, x, y, anchor );
        }
    }

    public static void drawDivider( final Graphics g, final int width, final int height )
    {
        // Draw a thin divider at the bottom of the item, 25% opaque black
        DirectUtils.getDirectGraphics(g).setARGBColor(0x40000000);
        g.drawLine( 0, height, width, height );
    }

    public static void drawThickDivider( final Graphics g, final int width, final int height )
    {
        // Draw a three-pixel divider below the item, 25% opaque black
        DirectUtils.getDirectGraphics(g).setARGBColor(0x40000000);
        g.drawLine( 0, height + 1, width, height + 1 );
        g.drawLine( 0, height + 2, width, height + 2 );
        g.drawLine( 0, height + 3, width, height + 3 );
        // The translation is not undone, so anything the caller paints afterwards lands three
        // pixels lower.
        g.translate( 0, 3 );
    }

  

    public void onFocus()
    {

    }

    public boolean isEnabled()
    {
    return true;
   }

    public void onPointerEvent( boolean pressed, int x, int y, int id )
    {
    }
}
