/*
 * Singleton that checks at construction whether the JMS file API class is present. If it is, the
 * constructor scans the gallery folder for files named "User Content Package*" and reads a content
 * package name and a reference model from them. The eager static instance runs this scan once,
 * when the class is first used, and both values stay null if nothing is found. The gallery path
 * comes from the JMS FileSystem, or otherwise from the fileconn.dir.gallery property. The gallery
 * URI is only available through JMS and throws IllegalStateException without it.
 */
package unnamed;

import com.nokia.mid.impl.jms.file.File;
import com.nokia.mid.impl.jms.file.FileInputStream;
import com.nokia.mid.impl.jms.file.FileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PathProvider {
    private static PathProvider instance = new PathProvider();
    private boolean jmsAvailable = false;
    private String contentPackage = null;
    private String referenceModel = null;

    public static PathProvider getInstance() {
        return instance;
    }

    private PathProvider() {
        try {
            // Catching Throwable also covers linkage errors, not only ClassNotFoundException, so
            // any failure to load the class counts as JMS being absent.
            Class.forName("com.nokia.mid.impl.jms.file.FileSystem");
            jmsAvailable = true;
        } catch (Throwable e) {
            Logger.getInstance().warn("DeviceInfo", "DeviceInfo()", "JMS api not found");
            jmsAvailable = false;
        }
        loadDeviceInfo();
    }

    private void loadDeviceInfo() {
        if (isJmsAvailable()) {
            File galleryFolder = null;

            try {
                String path = getGalleryPath();
                // Ensures the path ends in a backslash so File.getFile gets a folder path, e.g.
                // "C:\Gallery" becomes "C:\Gallery\". A null path is passed on unchanged.
                if (path != null && !path.endsWith("\\")) {
                    path = path + "\\";
                }
                galleryFolder = File.getFile(path);
            } catch (SecurityException e) {
                Logger.getInstance().warn("DeviceInfo", "loadDeviceInfo()",
                        "Could not open the gallery folder: " + getGalleryPath() + " (" + e.getMessage() + ")" + "\n" + e.toString());
            }

            if (galleryFolder != null && galleryFolder.exists()) {
                try {
                    // Matching files are tried in list order, and the loop stops at the first one
                    // after which both values are set. Each stream is closed in the finally block,
                    // and a file that throws is logged before the next one is tried.
                    File[] infoFiles = galleryFolder.listContents(true, "User Content Package*");
                    if (infoFiles != null) {
                        InputStream is = null;
                        for (int i = 0; i < infoFiles.length; i++) {
                            Logger.getInstance().info("DeviceInfo", "loadDeviceInfo()", "device info file: " + infoFiles[i].getName());

                            try {
                                is = new FileInputStream(infoFiles[i]);
                                if (readInfoStream(is)) {
                                    break;
                                }
                            } catch (Throwable e) {
                                Logger.getInstance().warn("DeviceInfo", "DeviceInfo()", "JMS api not found");
                            } finally {
                                try {
                                    if (is != null) {
                                        is.close();
                                        is = null;
                                    }
                                } catch (Exception e) { }
                            }
                        }
                    } // no device info file present, will use defaults
                } catch (Throwable e) {
                    // --> will use defaults
                }
            }
        }
        Logger.getInstance().info("DeviceInfo", "loadDeviceInfo()", "contentPackage: " + contentPackage);
        Logger.getInstance().info("DeviceInfo", "loadDeviceInfo()", "referenceModel: " + referenceModel);
    }

    /**
     * Reads one character at a time, splits on '\n' and hands each line to parseLine. It returns
     * true as soon as both fields are set. At end of stream it parses the last unterminated line
     * and reports whether both fields are now set. The fields are not reset between files, so two
     * files can each supply one value.
     */
    private boolean readInfoStream(InputStream is) {
        try {
            int c = 0;
            StringBuffer b = new StringBuffer(128);
            InputStreamReader isr = new InputStreamReader(is);
            while (c != -1) {
                try {
                    c = isr.read();
                } catch (IOException e1) {
                    return false;
                }
                if (c == -1) {
                    parseLine(b.toString());
                    return referenceModel != null && contentPackage != null;
                }
                if (c == '\n') {
                    parseLine(b.toString());
                    b = new StringBuffer(128);
                } else {
                    b.append((char) c);
                }

                if (referenceModel != null && contentPackage != null) {
                    return true;
                }
            }
        } catch (Throwable e) {
            // make sure default values are left in case of failure
            return false;
        }
        return false;
    }

    /**
     * For example, "Content: Foo" sets contentPackage to "Foo", while a line starting with "RM-"
     * is kept whole. A later matching line overwrites an earlier value.
     */
    private void parseLine(String line) {
        if (line.startsWith("Content: ")) {
            contentPackage = line.substring("Content: ".length());
        } else if (line.startsWith("RM-")) {
            referenceModel = line;
        }
    }

    /**
     * Checks whether JMS is available or not.
     *
     * @return Boolean, true if JMS is available, false otherwise. 
     */
    public boolean isJmsAvailable() {
        return jmsAvailable;
    }

    /**
     * Gets the gallery path.
     *
     * @return The gallery path.
     */
    public String getGalleryPath(){
        if (isJmsAvailable()){
            return FileSystem.getFileSystem().getSystemFilePath(8);
        } else {
           return System.getProperty("fileconn.dir.gallery");
        }
    }

    /**
     * Gets the gallery URI.
     *
     * @return The gallery URI.
     */
    public String getGalleryUri(){
        if (isJmsAvailable()){
            String filePath = FileSystem.getFileSystem().getSystemFilePath(12);
            return "file:///"+filePath.replace('\\', '/');
        } else {
           throw new IllegalStateException("Configuration not found");
        }
    }

}
