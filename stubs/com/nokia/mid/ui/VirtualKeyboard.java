/* Stand-in for Nokia's com.nokia.mid.ui.VirtualKeyboard (Series 40 platform API), for running My Nokia on MicroEmulator. */
package com.nokia.mid.ui;

/**
 * The emulated phone has no on-screen keypad, so this only keeps the flag.
 */
public class VirtualKeyboard {
    private static boolean openKeypadCommandHidden = false;

    private VirtualKeyboard() {
    }

    public static void hideOpenKeypadCommand(boolean hide) {
        openKeypadCommandHidden = hide;
    }
}
