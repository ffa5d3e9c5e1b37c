/*
 * Turns pointer events into taps, long presses and drags sent to every registered item. A press
 * records the time and start point; a release within 3 pixels of it sends an item-relative tap,
 * marked long after 1000 ms. Drags send the absolute position plus the delta from the previous
 * drag point.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

class TouchInputHandler extends InputHandler {
  private Hashtable items = new Hashtable();

  private long pressTime = -1;
  private int lastX = 0;
  private int lastY = 0;
  private int startX = 0;
  private int startY = 0;
  private boolean hasLastPointer = false;

  /**
   * The bounds are ignored, and the item is its own key, so adding it twice keeps one entry.
   */
  public void addItem(int x, int y, int width, int height, BaseItem item) {
    this.items.put(item, item);
  }

  void pointerPressed(int x, int y) {
    this.pressTime = System.currentTimeMillis();
    this.startX = x;
    this.startY = y;
  }

  void pointerReleased(int x, int y) {
    if (pressTime != -1 && Math.abs(startX - x) < 3 && Math.abs(startY - y) < 3) {
      boolean longPress = System.currentTimeMillis() - pressTime > 1000;

      this.pressTime = -1;
      Enumeration elements = items.elements();
      while (elements.hasMoreElements()) {
        BaseItem instance = (BaseItem) elements.nextElement();
        instance.onPointerPressed(x - instance.getLeft(), y - instance.getTop(), longPress);
      }
    }
    // Cleared here so that the next gesture's first drag event only records a point and reports no
    // delta.
    this.hasLastPointer = false;
  }

  void pointerDragged(int x, int y) {
    if (hasLastPointer) {
      int dragX = x - lastX;
      int dragY = y - lastY;
      for (Enumeration elements = items.elements(); elements.hasMoreElements(); ) {
        BaseItem instance = (BaseItem) elements.nextElement();
        instance.onDrag(x, y, dragX, dragY);
      }
    }
    this.hasLastPointer = true;
    this.lastX = x;
    this.lastY = y;
  }
}
