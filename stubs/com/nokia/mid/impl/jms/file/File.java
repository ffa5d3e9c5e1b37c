/* Stand-in for Nokia's com.nokia.mid.impl.jms.file.File (Series 40 internal JMS API), for running My Nokia on MicroEmulator. */
package com.nokia.mid.impl.jms.file;

import java.util.Arrays;
import java.util.Vector;

/**
 * A file or folder of the phone, named by its native path (C:\folder\name).
 * The drives are folders of this machine: drive C: is the folder named "C:"
 * in the folder given by the system property device.root.
 */
public class File {
    private final String nativePath;
    private final java.io.File file;

    private File(String nativePath, java.io.File file) {
        this.nativePath = nativePath;
        this.file = file;
    }

    /**
     * Returns the file at the native path, or null for a null path.
     * Throws SecurityException if there is no device folder.
     */
    public static File getFile(String nativePath) {
        if (nativePath == null) {
            return null;
        }
        String root = System.getProperty("device.root");
        if (root == null) {
            throw new SecurityException("no device folder: system property device.root is not set");
        }
        return new File(nativePath, new java.io.File(root, nativePath.replace('\\', '/')));
    }

    public boolean exists() {
        return file.exists();
    }

    /**
     * Returns the contents of this folder whose names match the pattern
     * ('*' matches any run of characters, case ignored; null matches all),
     * sorted by name; null if this is not a folder.
     */
    public File[] listContents(boolean includeHidden, String pattern) {
        java.io.File[] children = file.listFiles();
        if (children == null) {
            return null;
        }
        Arrays.sort(children);
        String folder = nativePath.endsWith("\\") ? nativePath : nativePath + "\\";
        Vector<File> found = new Vector<File>();
        for (int i = 0; i < children.length; i++) {
            String name = children[i].getName();
            if ((includeHidden || !children[i].isHidden())
                    && (pattern == null || matches(pattern.toLowerCase(), name.toLowerCase()))) {
                found.addElement(new File(folder + name, children[i]));
            }
        }
        File[] result = new File[found.size()];
        found.copyInto(result);
        return result;
    }

    public String getName() {
        return file.getName();
    }

    // The file on this machine, for FileInputStream
    java.io.File hostFile() {
        return file;
    }

    // Wildcard match: '*' stands for any run of characters
    private static boolean matches(String pattern, String name) {
        int star = pattern.indexOf('*');
        if (star < 0) {
            return pattern.equals(name);
        }
        if (!name.startsWith(pattern.substring(0, star))) {
            return false;
        }
        String rest = pattern.substring(star + 1);
        for (int i = star; i <= name.length(); i++) {
            if (matches(rest, name.substring(i))) {
                return true;
            }
        }
        return false;
    }
}
