/*
 * Starts MyNokiaMIDlet in the headless emulator and checks what start-up leaves behind. It covers
 * the list with or without the promotion service, the error alert for a bad config, where each
 * setting comes from and how it is committed, the debug flag kept across runs, what quit closes,
 * and which log sinks the JAD enables. freshDevice writes a default config and registers a new
 * PromotionService before each test. The service counts CommitSetting requests, which awaitCommits
 * polls for, and the @After method quits whatever MIDlet a test left running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import control.MyNokiaMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import phone.PromotionService;

/**
 * Start-up, settings, logging and quitting, run through MyNokiaMIDlet in the headless emulator.
 */
public class StartupTest {
    // No settings: the service holds only what the MIDlet commits
    private static final String DATA = "category|apps|Apps|Applications.\n"
            + "promotion|1|apps|Maps|Find your way.|1\npromotion|2|apps|Music|Listen.|2\n";

    private MyNokiaMIDlet midlet;

    private PromotionService service;

    @Before
    public void freshDevice() throws Exception {
        // Log level INFO, then popups on and NAC logging off. Test 762 shows which setting each
        // argument controls.
        Phone.config("INFO", "true", "false");
        service = new PromotionService(DATA);
        service.register();
        SettingsManager.getInstance().setDebugEnabled(false); // as in a new process
    }

    @After
    public void quit() {
        if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet) {
            midlet.quit();
        }
    }

    @Test
    public void withoutThePromotionServiceTheListIsEmptyAndBackQuits() throws Exception {
        service.unregister();
        midlet = Phone.start();
        ItemListScreen list = awaitList();
        // Polls through reflection, because the start-up thread sets the listener only at its end.
        Phone.await(() -> Phone.field(list, "listener") == list);  // start-up is over: the commands are set
        assertEquals(0, ((Vector) Phone.field(list, "entries")).size());
        list.commandAction(Commands.backCommand, list);
        // Back on the list quits the MIDlet, so the emulator's current MIDlet is no longer this
        // one.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void aCorruptConfigShowsTheErrorAlert() throws Exception {
        // "yes" is not a boolean, so reading the config fails and the alert shows the message at
        // Strings index 0.
        Phone.config("INFO", "yes", "false");
        midlet = Phone.start();
        Alert alert = Phone.await(() -> Display.getDisplay(midlet).getCurrent() instanceof Alert
                ? (Alert) Display.getDisplay(midlet).getCurrent() : null);
        assertEquals(Strings.get(0), alert.getString());
    }

    @Test
    public void noScreenIsCurrentOnceEveryScreenIsPopped() throws Exception {
        midlet = Phone.start();
        awaitList();
        DisplayManager screens = DisplayManager.getInstance();
        // The loop ends only if pop eventually leaves no current screen.
        while (screens.getCurrent() != null) { // earlier starts' screens are on the stack too
            screens.pop();
        }
    }

    @Test
    public void settingsComeFromTheConfigFirstThenFromTheRecordStoreAndAreCommitted() throws Exception {
        // With no stored settings, this first start must take its values from the config.
        deleteRecordStores();
        Phone.config("INFO", "false", "true");
        midlet = Phone.start();
        awaitList();
        // Start-up commits four settings to the service: ids 1, 3, 4 and 5.
        awaitCommits(4);
        assertFalse(SettingsManager.getInstance().isPopupsEnabled());
        assertTrue(SettingsManager.getInstance().isNacLoggingEnabled());
        assertEquals("true", service.getSetting(4));
        assertEquals("false", service.getSetting(3));
        assertEquals("false", service.getSetting(1));
        assertEquals("true", service.getSetting(5));
        midlet.quit();

        // The config now says the opposite. The flags stay false and true because the record store
        // saved by the first start wins over the config.
        Phone.config("INFO", "true", "false");
        midlet = Phone.start();
        awaitList();
        // The service counts across both starts, so 4 + 4 = 8.
        awaitCommits(8);
        assertFalse(SettingsManager.getInstance().isPopupsEnabled());
        assertTrue(SettingsManager.getInstance().isNacLoggingEnabled());
    }

    @Test
    public void theSyncWorkerCommitsPopupsAndTheUpdateWorkerAllFour() throws Exception {
        midlet = Phone.start();
        awaitList();
        awaitCommits(4);
        SettingsManager settings = SettingsManager.getInstance();
        // Both flags are flipped locally first. Then each worker's commits show up as a change in
        // the service.
        settings.setPopupsEnabled(!settings.isPopupsEnabled());
        settings.setDebugEnabled(!settings.isDebugEnabled());
        String popups = String.valueOf(settings.isPopupsEnabled());
        String debug = String.valueOf(settings.isDebugEnabled());

        midlet.startSyncWorker();
        Phone.await(() -> popups.equals(service.getSetting(1)));
        // The sync worker sends only popups (setting 1), so debug (setting 3) still holds its old
        // value.
        assertFalse(debug.equals(service.getSetting(3)));

        midlet.startUpdateWorker();
        Phone.await(() -> debug.equals(service.getSetting(3)));
        assertEquals(popups, service.getSetting(1));
        // 4 at start-up, 1 from the sync worker and 4 from the update worker make 9.
        awaitCommits(9);
    }

    @Test
    public void theDebugFlagSavedOnExitIsRestoredOnTheNextStart() throws Exception {
        service.unregister(); // its stored settings would be applied too
        midlet = Phone.start();
        awaitList();
        SettingsManager.getInstance().setDebugEnabled(true);
        midlet.quit();
        // Resetting the flag stands for a new process. The assertion below can then pass only if
        // the value saved on quit is read back.
        SettingsManager.getInstance().setDebugEnabled(false); // as in a new process

        midlet = Phone.start();
        awaitList();
        assertTrue(SettingsManager.getInstance().isDebugEnabled());
    }

    @Test
    public void quitClosesTheStoresAndTheLogDisconnectsAndEnds() throws Exception {
        midlet = Phone.start("logfile: enabled");
        awaitList();
        awaitCommits(4);
        midlet.quit();
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        // Quit has closed every connection to the promotion service.
        assertEquals(0, service.getConnectionCount());
        try {
            ((RecordStore) Phone.field(SettingsManager.getInstance(), "recordStore")).getNumRecords();
            fail("the settings store is open");
        } catch (RecordStoreNotOpenException e) {
            // closed
        }
        // Logging after quit must not reach the file, which shows the log was closed.
        DebugLog.log("after quit");
        assertFalse(new String(Files.readAllBytes(logFile()), "UTF-8").contains("after quit"));
    }

    @Test
    public void theJadTurnsTheLogSinksOnAndTheConfigSetsTheLogLevel() throws Exception {
        Phone.config("ERROR", "true", "false");
        // System.out is swapped for a buffer and restored in finally, so a failed start cannot
        // leave the output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            midlet = Phone.start("logfile: enabled", "logsysout: enabled", "logcomm: enabled");
            awaitList();
            // DebugLog output goes to every enabled sink regardless of the config level. The
            // Logger calls are filtered at ERROR, so only the error line is printed.
            DebugLog.log("to every sink");
            Logger.getInstance().info("Test", "m()", "an info");
            Logger.getInstance().error("Test", "m()", "an error");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("to every sink"));
        assertTrue(new String(Files.readAllBytes(logFile()), "UTF-8").contains("to every sink"));
        assertFalse(printed.toString().contains("an info"));
        assertTrue(printed.toString().contains("an error"));
    }

    // ------------------------------------------------------------------------

    private static ItemListScreen awaitList() throws Exception {
        return Phone.await(() -> Phone.current() instanceof ItemListScreen ? (ItemListScreen) Phone.current() : null);
    }

    private void awaitCommits(int count) throws Exception {
        // Requires the exact count, so the wait fails if more commits than expected arrive before
        // it matches.
        Phone.await(() -> service.getRequests().stream().filter("CommitSetting"::equals).count() == count);
    }

    private static Path logFile() throws Exception {
        // The log file sits in the emulated C: drive under the device directory.
        return Phone.device().resolve("C:/predefgallery/predefrecordings/MyNokia.log");
    }

    private static void deleteRecordStores() throws Exception {
        Path stores = Phone.device().resolve(".microemulator");
        if (Files.exists(stores)) {
            // Paths are sorted in reverse so that files are deleted before the directories holding
            // them.
            Files.walk(stores).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
    }
}
