package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Handles MIDPs display. All display operations are delegated to this class, which keeps a stack
 * of the shown screens.
 */
public final class DisplayManager {

    // ------------------------------------------------------------------------
    // Class variables
    // ------------------------------------------------------------------------
    private static final DisplayManager INSTANCE = new DisplayManager();

    // ------------------------------------------------------------------------
    // Instance variables
    // ------------------------------------------------------------------------
    /**
     * The MIDP display.
     */
    private Display display = null;

    /**
     * Stack of the screens
     */
    private Stack screenStack = new Stack();

    private Stack backStack = new Stack();

    private boolean initialized = false;

    /**
     * Ensures the "not initialized" error is logged only once, however many calls arrive before
     * init.
     */
    private boolean warnedUninitialized = false;

    // ------------------------------------------------------------------------
    // Factory methods
    // ------------------------------------------------------------------------

    /**
     * Returns the singelton instance of this class.
     */
    public static DisplayManager getInstance() {
        return INSTANCE;
    }

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    /**
     * Private as this class is a singelton. Access via <code>getInstance()</code>
     */
    private DisplayManager() {
    }

    // ------------------------------------------------------------------------
    // Operations
    // ------------------------------------------------------------------------

    /**
     * Initializes the instance.
     * 
     * @param display The MIDP display to be assosiated with.
     */
    public synchronized void init(Display display) {
        // Calling init again replaces the display but keeps the screen stack.
        this.display = display;

        DisplayHolder.setDisplay(display);

        initialized = true;

        Logger.getInstance().debug(getClass().getName(), "init(Display)", "'DisplayManager' initialized");
    }

    /**
     * Pushes a new <code>Displayable</code> onto the stack.
     */
    public synchronized void push(Displayable screen) {
        // Every operation is a no-op until init has been called.
        if (!isInitialized()) {
            return;
        }

        screenStack.push(screen);
        display.setCurrent(screen);

        Logger.getInstance().debug(getClass().getName(), "push(Displayable)",
                "'" + screen.getClass().getName() + "' pushed onto stack");

        // Garbage is collected after every screen change.
        DataUtils.collectGarbage();
    }

    /**
     * Displays a new screen without changing the stack.
     */
    public synchronized void replace(Displayable screen) {
        if (!isInitialized()) {
            return;
        }
        // The stack is not changed, so a later pop or showTop leaves this screen and shows the
        // stack's screens again.
        display.setCurrent(screen);
        DataUtils.collectGarbage();
    }

    /**
     * Displays the top of the stack without changing the stack.
     */
    public synchronized void showTop() {
        if (!isInitialized()) {
            return;
        }

        if (!screenStack.empty()) {
            Displayable screen = (Displayable) screenStack.peek();
            display.setCurrent(screen);

            DataUtils.collectGarbage();
        }
    }

    public synchronized void pushAlert(Alert alert) {
        if (!isInitialized()) {
            return;
        }

        // Displays the alert over the top screen of the stack
        if (!screenStack.empty()) {
            Displayable screen = (Displayable) screenStack.peek();
            display.setCurrent(alert, screen);

            Logger.getInstance().debug(getClass().getName(), "push(Alert)",
                    "'" + alert.getClass().getName() + "' pushed onto stack");
            DataUtils.collectGarbage();
        }
    }

    /**
     * Pops the top element of the stack. If the stack becomes empty the last element displayed is
     * kept.
     */
    public synchronized void pop() {
        if (!isInitialized()) {
            return;
        }

        // Just in case we have an empty stack
        if (!screenStack.empty()) {
            // Popping the last screen leaves it displayed, because there is nothing to switch to.
            Displayable screen = (Displayable) screenStack.peek();
            screenStack.pop();

            Logger.getInstance().debug(getClass().getName(), "pop()",
                    "'" + screen.getClass().getName() + "' popped from stack");

            if (!screenStack.empty()) {
                screen = (Displayable) screenStack.peek();
                display.setCurrent(screen);

                Logger.getInstance().debug(getClass().getName(), "pop()",
                        "'" + screen.getClass().getName() + "' now top element");
            } else {
                Logger.getInstance().debug(getClass().getName(), "pop()", "Stack now empty");
            }

            DataUtils.collectGarbage();
        }
    }

    /**
     * Returns the screen on top of the stack.
     * 
     * @return The current screen.
     */
    public synchronized Displayable getCurrent() {
        if (!isInitialized()) {
            return null;
        }

        // Returns the stack top, which can differ from what is visible after replace or while an
        // alert is up.
        return screenStack.empty() ? null : (Displayable) screenStack.peek();
    }

    /**
     * Checks whether this instance has been initialized.
     * 
     * @return <code>true</code> if <code>init()</code> has been called before.
     */
    private boolean isInitialized() {
        if (!initialized && !warnedUninitialized) {
            Logger.getInstance().error(getClass().getName(), "initialized()", "'DisplayManager' has not been initialized");
            warnedUninitialized = true;
        }
        return initialized;
    }

}
