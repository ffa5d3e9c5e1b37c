/*
 * Drives the list screens in the emulator the way a handset would. Each test starts the MIDlet
 * with start() and waits until an ItemListScreen is current and no loading thread is alive. It
 * then sends key, pointer, gesture and command events straight to the screen and reads the list's
 * scroll offset and focus by reflection. The scroll bar is measured by painting the screen into a
 * 176×400 image and scanning one pixel column for the thumb colour. The promotion service is
 * loaded and registered once for the class, and tearDown quits the MIDlet after each test, so
 * every start() waits for a fresh list. Three tests call ScrollBar, ListRowPainter and TextUtils
 * directly, without starting the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureRegistrationManager;

import control.MyNokiaMIDlet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import phone.PromotionService;

/** The loading menu, the promotion list and the promotion details, driven as the phone drives them. */
public class ScreensTest {
    /**
     * Matched exactly, alpha included, by thumb(Image, int): the first pixel of any other colour
     * ends the measured thumb.
     */
    private static final int THUMB = 0xff606060; // thumb colour of ui_scrollbar.png (the track is c8c8c8)

    /**
     * Shared by every test. focusStaysInList unregisters it and registers it again in a finally
     * block, so later tests still see the ten promotions.
     */
    private static PromotionService service;

    /**
     * Registers the service before the first start, then starts and quits once. After that each
     * test begins with no MIDlet running.
     */
    @BeforeClass
    public static void phone() throws Exception {
        service = PromotionService.load("stubs/device/smartpromo.txt");
        service.register();
        start(); // brings up the emulator's device (fonts, images, skin data) for every test
        quit();
    }

    /**
     * quit() does nothing when this MIDlet is no longer current, so tests that already quit or
     * were quit by Back pass through here unharmed.
     */
    @After
    public void tearDown() throws Exception {
        quit();
    }

    /**
     * The lock on the settings store is held while the loading menu is checked. Releasing it at
     * the end of the block lets start-up go on to the list.
     */
    @Test
    public void startShowsLoadingMenuThenPromotionsGroupedByCategory() throws Exception {
        final Displayable before = Phone.current();
        final Displayable menu;
        synchronized (SettingsStore.getInstance()) { // run() waits here before it leaves the loading menu
            Phone.start();
            // Any screen other than the one current before Phone.start() counts, so this returns
            // the first screen the new MIDlet shows.
            menu = Phone.await(() -> Phone.current() != before ? Phone.current() : null);
            assertTrue(menu instanceof ScreenMenu);
            assertEquals(Arrays.asList("Loading..."), rows(menu));
        }
        // Checking loaded() as well keeps the rows from being read while a fetch thread may still
        // be adding them.
        ItemListScreen s = Phone.await(() -> Phone.current() != menu && Phone.current() != before
                && Phone.current() instanceof ItemListScreen && loaded() ? (ItemListScreen) Phone.current() : null);
        assertEquals(Arrays.asList("Nokia Maps", "Weather", "Nokia Music", "Nokia Store", "Snake", "Bounce", "Sudoku",
                "Save battery", "Backup contacts", "Shortcuts"), rows(s));
    }

    /**
     * The list has ten rows of 36 px, so its content is 360 px tall in a 176 px high screen. The
     * thumb is read in column 172, near the right edge.
     */
    @Test
    public void keysMoveFocusAndScrollPointerDragsAndTaps() throws Exception {
        ItemListScreen s = start();
        ScrollableItemList list = list(s);
        assertTrue(s.getInputDispatcher() instanceof TouchInputHandler);
        // The thumb length is 176 × 176 / 360 = 86.04, which truncates to 86, starting at the top
        // of the track.
        assertArrayEquals(new int[] {0, 86}, thumb(paint(s), 172)); // 176 of 360 px shown
        for (int i = 0; i < 4; i++) {
            s.keyPressed(s.getKeyCode(Canvas.DOWN));
        }
        assertEquals(4, list.getFocusedIndex());
        // Row 4 ends at 5 × 36 = 180, so an offset of 176 − 180 = −4 puts its bottom edge on the
        // screen's bottom edge.
        assertEquals(176 - 5 * 36, list.scrollOffset); // row 4 just in view at the bottom
        // A repeated DOWN moves the focus one more row, to 5. The four UPs that follow then end on
        // row 1.
        s.keyRepeated(s.getKeyCode(Canvas.DOWN));
        for (int i = 0; i < 4; i++) {
            s.keyPressed(s.getKeyCode(Canvas.UP));
        }
        assertEquals(1, list.getFocusedIndex());
        assertEquals(-36, list.scrollOffset); // row 1 at the top
        // The thumb start follows the offset: 36 × 176 / 360 = 17.6, which truncates to 17.
        assertArrayEquals(new int[] {36 * 176 / 360, 86}, thumb(paint(s), 172));

        // The drag moves the content up by 100 − 60 = 40 px, from −36 to −76, and leaves the focus
        // where it was.
        s.pointerPressed(80, 100);
        s.pointerDragged(80, 100);
        s.pointerDragged(80, 60);
        s.pointerReleased(80, 60);
        assertEquals(-76, list.scrollOffset);
        assertEquals(1, list.getFocusedIndex());

        int shown = service.getShown().size();
        // The tap moves 1 px and still counts as a tap. Its y of 20 at offset −76 lands at content
        // y 96 (97 at release), and 97 / 36 = 2, which is row 2.
        s.pointerPressed(80, 20);
        s.pointerReleased(81, 21); // content y 97: row 2, Nokia Music
        assertEquals(2, list.getFocusedIndex());
        // Opening a promotion reaches the service asynchronously, so the test polls until the
        // shown list grows. Then it checks that only this row's id was added.
        Phone.await(() -> service.getShown().size() > shown);
        assertEquals(Arrays.asList("3"), service.getShown().subList(shown, service.getShown().size()));
        closeDetails(s);
    }

    @Test
    public void gesturesReachTheListOnTouchDevices() throws Exception {
        // The Touch-Device property makes the screen dispatch input through a GestureZoneManager
        // instead of the TouchInputHandler used by default.
        final ItemListScreen s = start("Touch-Device: true");
        final ScrollableItemList list = list(s);
        assertTrue("Touch-Device " + MyNokiaMIDlet.getInstance().getAppProperty("Touch-Device"),
                s.getInputDispatcher() instanceof GestureZoneManager);
        paint(s);
        // The event with type 4 and a y distance of −50 moves the offset by exactly −50.
        GestureRegistrationManager.dispatch(s, new GestureEvent(4, 80, 100, 0, -50, 0, 0));
        assertEquals(-50, list.scrollOffset);
        // The event with type 16 and a y speed of −3000 starts an animation, so the offset is
        // polled: first until it has moved past −50, then until it rests at 176 − 360 = −184.
        GestureRegistrationManager.dispatch(s, new GestureEvent(16, 80, 100, 0, 0, 0, -3000));
        Phone.await(() -> list.scrollOffset < -50);
        // Each poll paints the screen before it reads the offset and the animating flag.
        Phone.await(() -> paint(s) != null && list.scrollOffset == 176 - 360 && !list.animating);

        int shown = service.getShown().size();
        // With the offset at −184, a y of 20 is content y 204, and 204 / 36 = 5.67, which is row 5
        // (Bounce, id "5").
        GestureRegistrationManager.dispatch(s, new GestureEvent(1, 80, 20, 0, 0, 0, 0)); // content y 204: row 5
        assertEquals(5, list.getFocusedIndex());
        Phone.await(() -> service.getShown().size() > shown);
        assertEquals(Arrays.asList("5"), service.getShown().subList(shown, service.getShown().size()));
        closeDetails(s);
    }

    @Test
    public void okShowsPromotionThenDetailsAndBackReturns() throws Exception {
        ItemListScreen s = start();
        int shown = service.getShown().size();
        // One DOWN from row 0 focuses row 1. Its id "2" is what the service records, and its title
        // and description fill the form.
        s.keyPressed(s.getKeyCode(Canvas.DOWN));
        s.commandAction(Commands.okCommand, s);
        MessageForm form = Phone.await(() -> Phone.current() instanceof MessageForm ? (MessageForm) Phone.current() : null);
        assertEquals(Arrays.asList("2"), service.getShown().subList(shown, service.getShown().size()));
        assertEquals("Weather", form.getTitle());
        assertEquals(1, form.size());
        assertEquals("Check the forecast for your city at a glance.", ((StringItem) form.get(0)).getText());
        // The screen itself handles Back for the form and makes itself current again. isShown is
        // polled because the display may report the change later.
        s.commandAction(Commands.backCommand, form);
        assertSame(s, Phone.current());
        Phone.await(s::isShown);
    }

    @Test
    public void scrollOffsetStaysWithinContent() throws Exception {
        ItemListScreen s = start();
        ScrollableItemList list = list(s);
        // Each drag is followed by a paint before the assertion, because the offset is checked in
        // its clamped state after painting.
        drag(s, 1);
        paint(s);
        assertEquals(0, list.scrollOffset); // never above the top
        drag(s, -1000);
        paint(s);
        assertEquals(176 - 360, list.scrollOffset); // never past the bottom
        drag(s, -1);
        paint(s);
        assertEquals(176 - 360, list.scrollOffset);
        drag(s, 100);
        paint(s);
        // −184 + 100 = −84 lies inside the range 0 to −184, so it is kept unchanged.
        assertEquals(176 - 360 + 100, list.scrollOffset); // inside: kept
        s.sizeChanged(176, 300);
        paint(s);
        // At a height of 300 the lowest allowed offset is 300 − 360 = −60, so −84 is clamped to
        // −60.
        assertEquals(300 - 360, list.scrollOffset); // a taller screen: bottom at its bottom
        s.sizeChanged(176, 400);
        paint(s);
        assertEquals(0, list.scrollOffset); // content shorter than the screen: at the top
    }

    @Test
    public void rowImagesAreTintedFromTheFirstColourToTheSecond() {
        int[] rgb = new int[2];
        Image blackAndWhite = Image.createRGBImage(new int[] {0xff000000, 0xffffffff}, 2, 1, true);
        // Black maps to the first colour and white to the second, each returned fully opaque.
        ListRowPainter.tintImage(blackAndWhite, 0x102030, 0xc0d0e0).getRGB(rgb, 0, 2, 0, 0, 2, 1);
        assertArrayEquals(new int[] {0xff102030, 0xffc0d0e0}, rgb);
    }

    @Test
    public void scrollBarThumb() {
        // The helper paints a 100 px track, so every start below is a pixel position in 0..100 and
        // the lengths are in the same pixels.
        ScrollBar bar = new ScrollBar(false);
        assertArrayEquals(new int[] {0, 50}, thumb(bar, 0, 50, 100));
        // With 50 of 100 visible, the thumb takes half the track. An index of 20 starts it 20 px
        // down.
        assertArrayEquals(new int[] {20, 50}, thumb(bar, 20, 50, 100));
        assertArrayEquals(new int[] {0, 50}, thumb(bar, -20, 50, 100)); // before the top
        // The start is clamped to 100 − 50 = 50, so the thumb never runs past the end of the
        // track.
        assertArrayEquals(new int[] {50, 50}, thumb(bar, 80, 50, 100)); // past the end
        // One visible out of 1000 would give a thumb under a pixel long, so the minimum height is
        // used instead.
        assertArrayEquals(new int[] {0, ScrollBar.getMinThumbHeight()}, thumb(bar, 0, 1, 1000));
        // Index 500 of 1000 puts the start at 50, half way down the 100 px track.
        assertArrayEquals(new int[] {50, ScrollBar.getMinThumbHeight()}, thumb(bar, 500, 1, 1000));
        assertArrayEquals(new int[] {91, ScrollBar.getMinThumbHeight()}, thumb(bar, 999, 1, 1000)); // at the end
        // With more visible than the total, no pixel of the thumb colour is painted and the helper
        // returns null.
        assertNull(thumb(bar, 0, 100, 50)); // everything visible: no bar
    }

    /**
     * The timeout makes a wrap loop that never ends fail the test instead of hanging the run.
     */
    @Test(timeout = 5000)
    public void wrapAndTruncateAtTheEdges() {
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // The last argument caps the number of lines, as the two-line result for "one two three"
        // shows. Empty text gives no lines and truncates to itself.
        assertEquals(0, TextUtils.wrap("", f, 100, 0, 3).length);
        assertEquals("", TextUtils.truncate("", f, 0));

        int four = f.stringWidth("abcd");
        assertArrayEquals(new String[] {"abcd", "efgh", "ij"}, TextUtils.wrap("abcdefghij", f, four, 0, 5));
        // At 1 px wide, each letter is put on a line of its own, so the loop still advances.
        assertArrayEquals(new String[] {"a", "b"}, TextUtils.wrap("ab", f, 1, 0, 5)); // narrower than a letter
        assertEquals("abcd...", TextUtils.truncate("abcdefghij", f, four + f.stringWidth("...")));
        // One pixel less than "abcd..." needs drops a letter, not just the ellipsis.
        assertEquals("abc...", TextUtils.truncate("abcdefghij", f, four + f.stringWidth("...") - 1));

        // A width of "three" fits one word per line, and the cap of 2 drops the third word.
        assertArrayEquals(new String[] {"one", "two"}, TextUtils.wrap("one two three", f, f.stringWidth("three"), 0, 2));
        assertArrayEquals(new String[] {"one", "two"}, TextUtils.wrap("one\ntwo", f, 100, 0, 3));

        int fits = f.stringWidth("one two");
        assertEquals("one two", TextUtils.truncate("one two", f, fits));
        assertArrayEquals(new String[] {"one two"}, TextUtils.wrap("one two", f, fits, 0, 3));
        // Text that fits exactly stays on one line. One pixel less breaks it at the space.
        assertArrayEquals(new String[] {"one", "two"}, TextUtils.wrap("one two", f, fits - 1, 0, 3));
        assertArrayEquals(new String[] {"one two", "three"}, TextUtils.wrap("one two three", f, fits, 0, 3));
    }

    @Test
    public void focusStaysInList() throws Exception {
        ItemListScreen s = start();
        ScrollableItemList list = list(s);
        // UP on row 0 moves neither the focus nor the offset.
        s.keyPressed(s.getKeyCode(Canvas.UP));
        assertEquals(0, list.getFocusedIndex());
        assertEquals(0, list.scrollOffset);
        // Ten DOWN presses from row 0 reach row 9 and stop there, with the list scrolled to its
        // bottom at 176 − 360.
        for (int i = 0; i < 10; i++) { // the tenth on the last row
            s.keyPressed(s.getKeyCode(Canvas.DOWN));
        }
        assertEquals(9, list.getFocusedIndex());
        assertEquals(176 - 360, list.scrollOffset);
        // The MIDlet is quit before the service is unregistered, so the next start loads with no
        // promotions.
        quit();

        service.unregister(); // no promotions: an empty list
        try {
            s = start();
            list = list(s);
            assertEquals(0, rows(s).size());
            s.keyPressed(s.getKeyCode(Canvas.UP));
            s.keyPressed(s.getKeyCode(Canvas.DOWN));
            s.keyRepeated(s.getKeyCode(Canvas.DOWN));
            // FIRE and OK on an empty list open nothing, so the list screen stays current.
            s.keyPressed(s.getKeyCode(Canvas.FIRE));
            s.commandAction(Commands.okCommand, s);
            assertEquals(0, list.getFocusedIndex());
            assertEquals(0, list.scrollOffset);
            assertSame(s, Phone.current());
        } finally {
            service.register();
        }
    }

    // ------------------------------------------------------------------------

    /** Starts the MIDlet and waits for its list, loaded from the service. */
    private static ItemListScreen start(String... properties) throws Exception {
        // The screen current before the start is taken first, so a list left over from an earlier
        // run is not mistaken for the new one.
        final Displayable before = Phone.current();
        Phone.start(properties);
        return Phone.await(() -> Phone.current() != before && Phone.current() instanceof ItemListScreen && loaded()
                ? (ItemListScreen) Phone.current() : null);
    }

    /** True when no thread loading the list runs. */
    private static boolean loaded() {
        // Scans every live thread in the JVM. A StartupThread or FeedFetchThread still alive means
        // rows may still be arriving.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && (t instanceof StartupThread || t instanceof FeedFetchThread)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing unless this MIDlet is the emulator's current one. Otherwise it waits until the
     * bridge has dropped it, so the next start sees no half-closed MIDlet.
     */
    private static void quit() throws Exception {
        final MyNokiaMIDlet midlet = MyNokiaMIDlet.getInstance();
        if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet) {
            midlet.quit();
            Phone.await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        }
    }

    /** Waits for the details of the promotion being opened and goes back from them. */
    private static void closeDetails(ItemListScreen s) throws Exception {
        // Details open asynchronously after a tap or OK, so the form is polled for before Back is
        // sent to the list screen.
        MessageForm form = Phone.await(() -> Phone.current() instanceof MessageForm ? (MessageForm) Phone.current() : null);
        s.commandAction(Commands.backCommand, form);
        assertSame(s, Phone.current());
    }

    private static void drag(ItemListScreen s, int dy) {
        // The first drag event repeats the press point, and the second moves 10 px sideways as
        // well as dy. Only the y change scrolls the list.
        s.pointerPressed(80, 88);
        s.pointerDragged(80, 88);
        s.pointerDragged(90, 88 + dy);
        s.pointerReleased(90, 88 + dy); // 10 px aside: not a tap
    }

    private static Image paint(BaseScreen s) {
        // 400 px is taller than every screen height used, so both the painting and the thumb scan
        // fit in the image.
        Image image = Image.createImage(176, 400);
        s.paint(image.getGraphics());
        return image;
    }

    /** The thumb of the bar painted 100 px long with the scroll, or null if none is painted. */
    private static int[] thumb(ScrollBar bar, int index, int visible, int total) {
        bar.setScroll(index, visible, total);
        // The image is 120 px tall but the bar is painted only 100 px long, so the scan reads a
        // thumb clamped to that length. Column 2 lies inside the bar.
        Image image = Image.createImage(bar.getBarWidth(), 120);
        bar.paint(image.getGraphics(), 0, 0, 100);
        return thumb(image, 2);
    }

    /** The first row and the length of the thumb painted in column x, or null if there is none. */
    private static int[] thumb(Image image, int x) {
        // Only the first run of thumb-coloured pixels is measured: its start is the first matching
        // row, and its length runs up to the next pixel of another colour.
        int[] column = new int[image.getHeight()];
        image.getRGB(column, 0, 1, x, 0, 1, image.getHeight());
        int start = 0;
        while (start < column.length && column[start] != THUMB) {
            start++;
        }
        int end = start;
        while (end < column.length && column[end] == THUMB) {
            end++;
        }
        return start == column.length ? null : new int[] {start, end - start};
    }

    private static ScrollableItemList list(Object screen) throws Exception {
        // Reads the private field named list by reflection, for both ScreenMenu and
        // ItemListScreen.
        return (ScrollableItemList) Phone.field(screen, "list");
    }

    /** The texts of the rows of the screen's list (ScreenMenu or ItemListScreen). */
    private static List<String> rows(Object screen) throws Exception {
        List<String> texts = new ArrayList<String>();
        // Copies the list's items Vector with toArray before reading each row's text field, so the
        // loop does not iterate the live Vector.
        for (Object row : ((Vector<?>) Phone.field(list(screen), "items")).toArray()) {
            texts.add((String) Phone.field(row, "text"));
        }
        return texts;
    }
}
