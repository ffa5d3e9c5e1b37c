/*
 * Stand-in for Nokia's salib.nokia.mid.s40.io.Connector (Series 40 platform API),
 * written for this project: opens a connection through javax.microedition.io.Connector.
 */
package salib.nokia.mid.s40.io;

import java.io.IOException;

public class Connector {
    public static javax.microedition.io.Connection open(String url, int mode, boolean timeouts) throws IOException {
        return javax.microedition.io.Connector.open(url, mode, timeouts);
    }
}
