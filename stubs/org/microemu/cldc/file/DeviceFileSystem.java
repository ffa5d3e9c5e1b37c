/* Plugs the device folder into MicroEmulator: its JSR-75 file system (file:/// URLs) serves the folder named by the system property device.root. Enable with --impl org.microemu.cldc.file.DeviceFileSystem. */
package org.microemu.cldc.file;

import java.util.HashMap;
import java.util.Map;

/**
 * MicroEmulator's file system, rooted at the device folder, so that
 * file:///C:/x opens device.root/C:/x, the same file the JMS stand-in reads.
 */
public class DeviceFileSystem extends FileSystem {

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void registerImplementation(Map parameters) {
        Map withRoot = new HashMap();
        if (parameters != null) {
            withRoot.putAll(parameters);
        }
        String root = System.getProperty("device.root");
        if (root != null) {
            withRoot.put(fsRootConfigProperty, root);
        }
        super.registerImplementation(withRoot);
    }
}
