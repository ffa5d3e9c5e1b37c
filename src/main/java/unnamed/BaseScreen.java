/*
 * A base canvas that passes pointer and key events to an InputHandler and paints an ordered list
 * of BaseItem components. Each component is drawn at its own origin and clipped to its own bounds.
 * When another screen is set as the overlay, paint first draws that screen and dims it with a
 * translucent black fill. It then draws this screen's components on top. Components paint in
 * vector order, so the last one added or brought to the front appears above the rest.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen extends Canvas {
    
    /**
     * Created for this canvas in the constructor, this handler receives every pointer and key
     * callback and the listener set through setInputListener.
     */
    private InputHandler h;
    private Vector components;
    private BaseScreen overlay;

    protected boolean paused = false;
    
    public BaseScreen() {
        h = InputHandler.create(this);
        components = new Vector();
    }
    
    public void setOverlay(BaseScreen overlay) {
        this.overlay = overlay;
    }
    
    public BaseScreen getOverlay() {
        return overlay;
    }
    
    public InputHandler getInputDispatcher() {
        return h;
    }
    
    /**
     * Removing the component first keeps it in the vector at most once, and appending it makes it
     * paint last, on top of the others. A component that was not yet listed is simply added.
     * attach runs on every call.
     */
    public void bringToFront(BaseItem component) {
        components.removeElement(component);
        components.addElement(component);
        component.attach(this);
    }
    
    public void setInputListener(BaseItem listener) {
        h.setListener(listener);
    }
    
    protected void pointerDragged(int x, int y) {
        h.pointerDragged(x, y);
    }
    
    protected void pointerPressed(int x, int y) {
        h.pointerPressed(x, y);
    }
    
    protected void pointerReleased(int x, int y) {
        h.pointerReleased(x, y);
    }

    protected void keyPressed(int code) {
        h.keyPressed(code);
    }
    
    protected void keyRepeated(int code) {
        h.keyReleased(code);
    }
    
    protected void paint(Graphics g) {
        paintOverlay(g);
        paintComponents(g);
    }
    
    protected void paintComponents(Graphics g) {
        int startX = g.getTranslateX();
        int startY = g.getTranslateY();
        
        Enumeration e = components.elements();
        while (e.hasMoreElements()) {
            BaseItem component = (BaseItem) e.nextElement();
            // Translation adds up, so the current offset is cancelled before the component's
            // position is added. For example, with a start of (5,0), a previous component at left
            // 10 and this one at left 30, the shift is 5-15+30 = 20, which lands at 35.
            g.translate(startX - g.getTranslateX() + component.getLeft(),
                    startY - g.getTranslateY() + component.getTop());
            g.setClip(0, 0, component.getWidth(), component.getHeight());
            
            component.refresh();
            
            component.paint(g);
        }
        // Restores the starting origin and a full-screen clip so that later drawing is not
        // confined to the last component.
        g.translate(startX - g.getTranslateX(), startY - g.getTranslateY());
        g.setClip(0, 0, getWidth(), getHeight());
    }
    
    // Paints the underlying screen and dims it with a translucent layer.
    protected void paintOverlay(Graphics g) {
        if (overlay != null) {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            overlay.paint(g);
            // Resets to the absolute origin, because the underlying screen's paint leaves the
            // translation and clip set for one of its components.
            g.translate(-g.getTranslateX(), -g.getTranslateY());   
            g.setClip(0, 0, getWidth(), getHeight());
            // An alpha of 0x60 is 96 of 255, which gives about 38 percent opaque black.
            dg.setARGBColor(0x60000000);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }
}
