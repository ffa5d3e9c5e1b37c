/*
 * Shows the promotions as rows of a scrollable list and opens one when it is chosen. Entries and
 * rows are kept in step under the screen's lock: each promotion is appended to both at once, and
 * refreshItems rebuilds the rows from the entries, so a row's index is always its entry's index.
 * Work that may block runs on threads that are handed this screen. An opened promotion is pushed
 * as a MessageForm that also gets this screen, and commands from any other displayable pop the top
 * screen in commandAction. Theme and wallpaper changes reload the background image.
 */
package unnamed;

import control.MyNokiaMIDlet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main screen: the list of the promotion service's promotions.
 */
public class ItemListScreen extends BaseScreen
        implements ItemListListener, ItemSelectionListener, CommandListener, ThemeListener {

    // The font of a one-line row (row type 1)
    private static final Font rowFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /**
     * Covers the whole screen; sizeChanged keeps it that way.
     */
    private final ScrollableItemList list = new ScrollableItemList(true);

    // The promotions (ListEntry), one per row
    private final Vector entries = new Vector();

    /**
     * Null when the appearance client could not be had, in which case no theme events are
     * registered for.
     */
    private AppearanceClient appearance = null;

    /**
     * May stay null; paint then shows only the background colour.
     */
    private Image background = null;

    public ItemListScreen() {
        list.setBounds(0, 0, getWidth(), getHeight());
        list.setListener(this);
        // The list is the child that is drawn and that gets the key and pointer input.
        bringToFront(list);
        setInputListener(list);

        try {
            appearance = AppearanceClient.getInstance();
            appearance.addListener(this);
            // The IOException can only come from the appearance client's calls, since
            // reloadBackground calls the image loader with no try; background then stays null and
            // paint copes with that.
            background = new BrandImageLoader().getImage();
        } catch (IOException e) {
            appearance = null;
        }

        // Started last, once the list and its listener are in place.
        new StartupThread(this).start();
    }

    // ------------------------------------------------------------------------
    // Called by StartupThread
    // ------------------------------------------------------------------------

    /**
     * Rebuilds the rows from the promotions the screen holds and repaints.
     */
    static void refreshItems(ItemListScreen s) {
        // The lock keeps onItemsLoaded and openEntry from seeing entries and rows half rebuilt;
        // the repaint is asked for after it is released.
        synchronized (s) {
            s.list.removeAllItems();
            for (int i = 0; i < s.entries.size(); i++) {
                s.addRow((ListEntry) s.entries.elementAt(i));
            }
        }
        s.repaint();
    }

    /**
     * Back quits the MIDlet and OK opens the focused promotion, both through commandAction.
     */
    static void updateCommandsFor(ItemListScreen s) {
        s.addCommand(Commands.okCommand);
        s.addCommand(Commands.backCommand);
        s.setCommandListener(s);
    }

    // ------------------------------------------------------------------------
    // ItemListListener
    // ------------------------------------------------------------------------

    public void onItemsLoaded(ListEntry[] items) {
        // Entries and rows are appended in the same order under the lock, which keeps row i
        // showing entry i for openEntry.
        synchronized (this) {
            for (int i = 0; i < items.length; i++) {
                entries.addElement(items[i]);
                addRow(items[i]);
            }
        }
        repaint();
    }

    public void onCategoriesLoaded(Category[] categories) {
        // FeedFetchThread gets the categories and this screen, so fetching does not block the
        // caller.
        new FeedFetchThread(this, categories).start();
    }

    public void onSetting(int id, String title, String value) {
        // Only the exact text "true" turns a setting on; "TRUE", any other text or null turns it
        // off.
        boolean enabled = "true".equals(value);
        // Ids other than 1, 3 and 5 are ignored.
        switch (id) {
        case 1:
            SettingsManager.getInstance().setPopupsEnabled(enabled);
            break;
        case 3:
            SettingsManager.getInstance().setDebugEnabled(enabled);
            break;
        case 5:
            SettingsManager.getInstance().setNacLoggingEnabled(enabled);
            break;
        default:
            break;
        }
    }

    public void onItemSelected(ListEntry item) {
        // The service's answer could not be read
        if (item == null) {
            return;
        }
        // The form gets this screen, so its commands reach commandAction, which pops it again.
        DisplayManager.getInstance().push(new MessageForm(item.getTitle(), item.getDescription(), this));
    }

    // ------------------------------------------------------------------------
    // ItemSelectionListener
    // ------------------------------------------------------------------------

    public void onViewChanged(ScrollableItemList list, ListRow item, boolean selected) {
        if (selected) {
            // The list focuses a row before selecting it, so the focused index is the chosen row's
            // index.
            openEntry(list.getFocusedIndex());
        }
    }

    /**
     * A focus move alone needs no action; a promotion opens only on selection.
     */
    public void onViewSwitched(ScrollableItemList list, int index) {
    }

    // ------------------------------------------------------------------------
    // CommandListener
    // ------------------------------------------------------------------------

    public void commandAction(Command c, Displayable d) {
        // Only this screen's own commands open a promotion or quit.
        if (d != this) {
            // Back from the promotion
            DisplayManager.getInstance().pop();
        } else if (c == Commands.okCommand) {
            openEntry(list.getFocusedIndex());
        } else if (c == Commands.backCommand) {
            MyNokiaMIDlet.getInstance().quit();
        }
    }

    // ------------------------------------------------------------------------
    // ThemeListener
    // ------------------------------------------------------------------------

    public void onThemeChanged(String path) {
        reloadBackground();
    }

    public void onWallpaperChanged(String path) {
        reloadBackground();
    }

    // ------------------------------------------------------------------------
    // Inherited methods
    // ------------------------------------------------------------------------

    protected void paint(Graphics g) {
        // The colour fill clears what the image does not cover; the list is painted last so it
        // lies on top.
        g.setColor(DisplayHolder.getColor(Display.COLOR_BACKGROUND));
        g.fillRect(0, 0, getWidth(), getHeight());
        if (background != null) {
            g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        super.paint(g);
    }

    protected void sizeChanged(int w, int h) {
        list.setBounds(0, 0, w, h);
    }

    // ------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------

    /**
     * Adds the row of a promotion: its title, on one line (row type 1) if it fits, else
     * wrapped (row type 2, which the row makes 3 if it needs more than two lines).
     */
    private void addRow(ListEntry entry) {
        int width = list.getViewportWidth();
        // A row without icon leaves its height and two margins of 6 px for the icon
        int textWidth = width - ListRowPainter.getRowHeight(1) - 12;
        // With a 240 px viewport and a 40 px type 1 row height, the title gets 240 - 40 - 12 = 188
        // px; wrapping is capped at two lines, since it only has to tell whether the title needs
        // more than one.
        int type = (TextUtils.wrap(entry.getTitle(), rowFont, textWidth, 0, 2).length > 1) ? 2 : 1;
        list.addItem(new ListItem(entry.getTitle(), null, type, width));
    }

    /**
     * Opens the promotion at index: tells the service it is shown and asks for it; the
     * answer comes back through onItemSelected.
     */
    private void openEntry(int index) {
        ListEntry entry;
        synchronized (this) {
            // An empty list still reports focus 0, so this guard is what keeps elementAt in range.
            if (index >= entries.size()) {
                return;
            }
            entry = (ListEntry) entries.elementAt(index);
        }
        // Both threads are started outside the lock so that a thread calling back into the screen
        // does not wait on it.
        new EntryOpenThread(this, entry).start();
        new EntryTrackerThread(this, entry).start();
    }

    private void reloadBackground() {
        background = new BrandImageLoader().getImage();
        repaint();
    }
}
