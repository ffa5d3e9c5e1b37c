package unnamed;

import control.MyNokiaMIDlet;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Runs My Nokia the way the phone does, in this JVM: MicroEmulator's headless host, the
 * sample JAD and a fresh copy of the sample device folder (stubs/device).
 */
final class Phone {
    /**
     * Relative to the device folder, which the file system implementation resolves against.
     */
    static final String CONFIG = "C:/predefgallery/predefrecordings/cherry_conf/midlet-data.confml";

    private static Path device;

    private Phone() {
    }

    /** The device folder of this JVM: a copy of stubs/device, made on the first call. */
    static synchronized Path device() throws IOException {
        if (device == null) {
            // Made under target/ once per JVM. Every test shares this copy, so what one writes
            // (config, record stores) is seen by the next.
            device = Files.createTempDirectory(Paths.get("target"), "device");
            try (Stream<Path> files = Files.walk(Paths.get("stubs/device"))) {
                for (Path from : (Iterable<Path>) files::iterator) {
                    // Files.walk gives a directory before its contents, so directories exist
                    // before their files are copied.
                    Path to = device.resolve(Paths.get("stubs/device").relativize(from).toString());
                    if (Files.isDirectory(from)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            // Both point at the copy, and they are set only once it is complete.
            System.setProperty("device.root", device.toAbsolutePath().toString());
            System.setProperty("user.home", device.toAbsolutePath().toString());
        }
        return device;
    }

    /** Writes the device config with the given logging level and flags. */
    static void config(String logging, String tipAlerts, String nacLogging) throws IOException {
        // Values go in unescaped, so tests can write invalid ones such as "" or "yes".
        Files.write(device().resolve(CONFIG), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data><midlet_settings>"
                + "<logging>" + logging + "</logging><tip_alert_enabled>" + tipAlerts + "</tip_alert_enabled>"
                + "<nac_logging_enabled>" + nacLogging + "</nac_logging_enabled></midlet_settings></data>\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts the MIDlet with the sample JAD, its properties overridden by the given
     * "Key: value" lines, and waits until it runs. Record stores live in the device
     * folder, so they last from one start to the next.
     */
    static MyNokiaMIDlet start(String... properties) throws Exception {
        Path jad = device().resolve("MyNokia.jad");
        String text = new String(Files.readAllBytes(Paths.get("MyNokia.jad")), StandardCharsets.UTF_8);
        for (String property : properties) {
            // Replaces the whole line that starts with the key and its colon. For example,
            // "Touch-Device: true" replaces the "Touch-Device:" line. A key absent from the JAD is
            // not added.
            text = text.replaceAll("(?m)^" + property.substring(0, property.indexOf(':') + 1) + ".*$", property);
        }
        Files.write(jad, text.getBytes(StandardCharsets.UTF_8));
        // A MIDlet instance other than this one means the new start is running.
        final MyNokiaMIDlet before = MyNokiaMIDlet.getInstance();
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--impl",
                "org.microemu.cldc.file.DeviceFileSystem", "--propertiesjad", jad.toString(), "control.MyNokiaMIDlet"});
        return await(() -> MyNokiaMIDlet.getInstance() != before ? MyNokiaMIDlet.getInstance() : null);
    }

    /** The screen on top of the MIDlet's stack. */
    static Displayable current() {
        return DisplayManager.getInstance().getCurrent();
    }

    /** The value of a private field, for results the screens and stores keep to themselves. */
    static Object field(Object owner, String name) throws Exception {
        // Walks up the superclasses, since getDeclaredField sees only a class's own fields.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Waits up to ten seconds for the condition to give a value other than null or false. */
    static <T> T await(Callable<T> condition) throws Exception {
        // Polls every 50 ms. The condition is checked before the deadline, so a value found on the
        // last poll still counts.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            T value = condition.call();
            // Any non-null value counts except Boolean.FALSE.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(50);
        }
    }
}
