/* Stand-in for Nokia's com.nokia.mid.impl.jms.file.FileSystem (Series 40 internal JMS API), for running My Nokia on MicroEmulator. */
package com.nokia.mid.impl.jms.file;

/**
 * The phone's file system: gives the native paths of its system folders.
 */
public class FileSystem {
    private static final int GALLERY = 8;
    private static final int PREDEFINED_RECORDINGS = 12;
    private static final String GALLERY_PATH = "C:\\predefgallery\\";

    private static final FileSystem instance = new FileSystem();

    private FileSystem() {
    }

    public static FileSystem getFileSystem() {
        return instance;
    }

    /**
     * Returns the native path of a system folder, or null for an unknown id.
     */
    public String getSystemFilePath(int id) {
        switch (id) {
            case GALLERY:
                return GALLERY_PATH;
            case PREDEFINED_RECORDINGS:
                return GALLERY_PATH + "predefrecordings";
            default:
                return null;
        }
    }
}
