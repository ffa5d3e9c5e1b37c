/*
 * Keeps the Display set by DisplayManager.init in a static field, so painting code such as
 * ListItem can look up theme colors without a DisplayManager reference.
 */
package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Static helper which provices access to the {@link Display} instance.
 */
public class DisplayHolder {

  // ------------------------------------------------------------------------
  // Class variables
  // ------------------------------------------------------------------------

  private static Display display;

  // ------------------------------------------------------------------------
  // Operations
  // ------------------------------------------------------------------------

  public static void setDisplay(Display display) {
    DisplayHolder.display = display;
  }

  public static int getColor(int type) {
    // Before setDisplay has run, every color lookup returns 0 instead of failing.
    if (display == null) {
      return 0;
    } // if

    return display.getColor(type);
  }

}
