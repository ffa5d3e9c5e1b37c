/*
 * Checks, against the device folder Phone copies, that AppConfig reads the logging level and two
 * settings flags from the device config and fails with the general error text on a bad or missing
 * config, that StringResources parses its resource file, and that Logger filters by level. Each
 * config test writes the config before it loads, so neither depends on which runs first, even
 * though the failure test deletes the file at its end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.file.DeviceFileSystem;

/**
 * The rules start-up rests on: the device config, the string resources and the log levels.
 */
public class ConfigTest {

    @BeforeClass
    public static void plugInTheDeviceFolder() throws Exception {
        // Phone.device() runs first, so the folder and its system properties exist before the file
        // system is registered.
        Phone.device();
        new DeviceFileSystem().registerImplementation(new HashMap<String, String>());
    }

    @Test
    public void theConfigGivesTheLogLevelAndTheDefaultsOfTheSettings() throws Exception {
        // The uppercase "TRUE" shows that the flag is read as true whatever its case.
        Phone.config("WARN", "false", "TRUE");
        AppConfig.getInstance().load();
        assertEquals("WARN", AppConfig.getInstance().getLogName());
        assertFalse(AppConfig.getInstance().isTipAlertEnabled());
        assertTrue(AppConfig.getInstance().isNacLoggingEnabled());
    }

    /**
     * The timeout keeps a load that hangs from stalling the run.
     */
    @Test(timeout = 10000)
    public void aMissingOrCorruptConfigEndsInIllegalState() throws Exception {
        String[][] configs = {
            {"INFO", "yes", "true"},                    // not a boolean
            {"INFO", "true", ""},                       // empty
        };
        for (String[] config : configs) {
            Phone.config(config[0], config[1], config[2]);
            assertLoadFails();
        }
        // Valid XML with a flag but no logging level.
        Files.write(Phone.device().resolve(Phone.CONFIG), "<data><midlet_settings><tip_alert_enabled>true</tip_alert_enabled></midlet_settings></data>".getBytes("UTF-8"));
        assertLoadFails();                              // no logging level
        Files.write(Phone.device().resolve(Phone.CONFIG), "logging=INFO".getBytes("UTF-8"));
        assertLoadFails();                              // not XML
        Files.delete(Phone.device().resolve(Phone.CONFIG));
        assertLoadFails();                              // no config
    }

    private static void assertLoadFails() {
        try {
            AppConfig.getInstance().load();
            fail("loaded");
        } catch (IllegalStateException e) {
            // Every kind of failure gives the same message, the text at index 0.
            assertEquals(Strings.get(0), e.getMessage());
        }
    }

    @Test
    public void stringResourcesSkipCommentsAndLinesWithoutSeparator() {
        StringResources.init("/strings.data");
        StringResources strings = StringResources.getInstance();
        assertEquals("My Nokia", strings.getString("title"));
        assertEquals("http://nokia.example/a:b", strings.getString("url"));
        assertEquals("Hyvää päivää", strings.getString("greeting")); // UTF-8
        assertEquals("no new line at the end", strings.getString("last"));
        assertNull(strings.getString("#comment"));
        assertNull(strings.getString("comment"));
        // A line without a separator does not join the next line into one key.
        assertNull(strings.getString("a line without a separator\nurl"));
        try {
            StringResources.init("/missing.data");
            fail("loaded");
        } catch (IllegalStateException e) {
            // A failed init leaves no instance, even after the earlier successful one.
            assertNull(StringResources.getInstance());
        }
    }

    @Test
    public void theLoggerPrintsFromItsLevelUp() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The print stream flushes on each line, so all output is in the buffer when it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            Logger log = Logger.getInstance();
            log.init("WARN");
            log.info("Test", "m()", "an info");
            log.warn("Test", "m()", "a warning");
            log.fatal("Test", "m()", "a fatal");
            // OFF silences even fatal messages.
            log.init("OFF");
            log.fatal("Test", "m()", "when off");
        } finally {
            // Restored in finally, so a failing call cannot leave the output redirected.
            System.setOut(out);
        }
        String text = printed.toString();
        assertFalse(text.contains("an info"));
        // Each printed line holds the level, the thread name, the class and method, then the
        // message.
        assertTrue(text.contains("[WARN] - [main] - Test.m(): a warning"));
        assertTrue(text.contains("[FATAL]"));
        assertFalse(text.contains("when off"));
    }
}
