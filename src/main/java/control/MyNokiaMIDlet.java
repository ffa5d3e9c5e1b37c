/*
 * Starts the application, loads its resources on a background thread and shuts it down again.
 * startApp hands the Display to DisplayManager, pushes a one-item placeholder menu and starts a
 * thread that runs run(). That thread sets up logging from application properties, loads string
 * resources, row heights, configuration and settings, applies any stored debug flag, starts a
 * worker and swaps the placeholder for the item list. If loading throws, an error alert is shown
 * over the placeholder instead. destroyApp closes the settings store and the promotion connection,
 * then saves and flushes settings.
 */
package control;

import com.nokia.mid.ui.VirtualKeyboard;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppConfig;
import unnamed.DebugLog;
import unnamed.DisplayManager;
import unnamed.ItemListScreen;
import unnamed.ListRowPainter;
import unnamed.PromotionManager;
import unnamed.SaveSettingsThread;
import unnamed.SavePopupsThread;
import unnamed.ScreenMenu;
import unnamed.SettingsManager;
import unnamed.SettingsStore;
import unnamed.StringResources;
import unnamed.Strings;

public final class MyNokiaMIDlet extends MIDlet implements Runnable {

    // ------------------------------------------------------------------------
    // Class variables
    // ------------------------------------------------------------------------
    private static MyNokiaMIDlet instance = null;

    // ------------------------------------------------------------------------
    // Instance variables
    // ------------------------------------------------------------------------
    private ScreenMenu mainMenu = null;

    /**
     * The static instance is set here so that AppConfig.isTouchDevice and getShowAllTips can call
     * getAppProperty through getInstance.
     */
    public MyNokiaMIDlet() {
        super();
        instance = this;
    }

    // ------------------------------------------------------------------------
    // Inherited methods
    // ------------------------------------------------------------------------

    protected void startApp() {
        // Must come first, because push and pushAlert return without doing anything until
        // DisplayManager has a Display.
        DisplayManager.getInstance().init(Display.getDisplay(this));
        // The placeholder goes on the stack before loading starts, so pushAlert has a screen to
        // show an error over.
        initMainScreen();
        (new Thread(this)).start();
    }

    public void run() {
        initLogging();

        // Reads the Touch-Device application property, so it works before AppConfig.load has run.
        if (AppConfig.getInstance().isTouchDevice()) {
            VirtualKeyboard.hideOpenKeypadCommand(true);
        }

        try {
            // AppConfig.load throws IllegalStateException when the config file is missing or a
            // flag is empty or not true/false; the catch below then shows the alert.
            initServices();

            SettingsStore settings = SettingsStore.getInstance();
            // The debug setting is changed only when a value was stored; otherwise SettingsManager
            // keeps whatever state it already has.
            if (settings.isDebugStored()) {
                if (settings.isDebugOn()) {
                    SettingsManager.getInstance().setDebugEnabled(true);
                } else {
                    SettingsManager.getInstance().setDebugEnabled(false);
                }
            }

            startStartupWorker();

            // Removes the placeholder so the item list replaces it on the stack rather than
            // sitting above it.
            if (mainMenu != null) {
                DisplayManager.getInstance().pop();
            }
            showStartScreen();
        } catch (Exception e) {
            Alert alert = new Alert(Strings.get(11),
                    Strings.get(0), null, AlertType.ERROR);
            DisplayManager.getInstance().pushAlert(alert);
        }
    }

    protected void pauseApp() {
    }

    /**
     * The steps run in order, and an exception in any of them skips the rest; a failing
     * closeStore, for example, means save and flush never run.
     */
    protected void destroyApp(boolean unconditional) {
        try {
            // Release settings store
            SettingsManager.getInstance().closeStore();
            PromotionManager.getInstance().disconnect();
            SettingsStore.getInstance().save();
            SettingsStore.getInstance().flush();
        } catch (Exception e) {
            Alert alert = new Alert(Strings.get(11),
                    Strings.get(0), null, AlertType.ERROR);
            DisplayManager.getInstance().pushAlert(alert);
        }
    }

    public static MyNokiaMIDlet getInstance() {
        return instance;
    }

    // ------------------------------------------------------------------------
    // Operations
    // ------------------------------------------------------------------------

    public void quit() {
        // Close backend resources
        destroyApp(true);
        // stopLogging swallows exceptions from DebugLog.close, so notifyDestroyed is still
        // reached.
        stopLogging();

        // Close UI
        notifyDestroyed();
    }

    // ------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------

    private void initServices() {
        StringResources.init("/images/ui_skin.data");
        ListRowPainter.loadBlockHeights();
        AppConfig.getInstance().load();
        SettingsManager.getInstance().loadSettings();
    }

    private void initMainScreen() {
        mainMenu = new ScreenMenu();
        mainMenu.setOptions(127);
        mainMenu.addItem(Strings.get(16), (String) null, null,
                null, 1);
        DisplayManager.getInstance().push(mainMenu);
    }

    private void showStartScreen() {
        DisplayManager.getInstance().push(new ItemListScreen());
    }

    private void initLogging() {
        try {
            // Exceptions from enabling the file or comm log are ignored, so a logging failure does
            // not stop startup.
            if (getBooleanProperty("logfile", false)) {
                DebugLog.enableFileLog(true, "MyNokia");
            } else {
                DebugLog.enableFileLog(false, "MyNokia");
            }
        } catch (Exception e) {
        }
        try {
            if (getBooleanProperty("logcomm", false)) {
                DebugLog.enableCommLog(true, "USB1");
            }
        } catch (Exception e) {
        }
        if (getBooleanProperty("logsysout", false)) {
            DebugLog.enableSysoutLog(true);
        } else {
            DebugLog.enableSysoutLog(false);
        }

    }

    /**
     * A present value is compared case-insensitively with "enabled": "Enabled" gives true, "yes"
     * gives false, and an absent property gives defaultValue.
     */
    public boolean getBooleanProperty(String key, boolean defaultValue) {
        boolean value = defaultValue;
        String p = getAppProperty(key);
        if (p != null) {
            if (p.equalsIgnoreCase("enabled")) {
                value = true;
            } else {
                value = false;
            }
        }

        return value;
    }

    public void stopLogging() {
        try {
            DebugLog.close();
        } catch (Exception e) {
        }
    }

    /**
     * Each call creates and starts a new thread; startUpdateWorker starts the same thread type.
     */
    private void startStartupWorker() {
        SaveSettingsThread thread = new SaveSettingsThread(MyNokiaMIDlet.this);
        thread.start();
    }

    public void startSyncWorker() {
        SavePopupsThread thread = new SavePopupsThread(MyNokiaMIDlet.this);
        thread.start();
    }

    public void startUpdateWorker() {
        SaveSettingsThread thread = new SaveSettingsThread(MyNokiaMIDlet.this);
        thread.start();
    }
}
