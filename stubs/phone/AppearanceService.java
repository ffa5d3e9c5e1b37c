/*
 * Stand-in for the phone's appearance service (localmsg://nokia.appearance, version 1.0),
 * written for this project: answers GetListViewBackground with the image URI it is
 * given, and sends ThemeChanged and WallpaperChanged events when a test asks.
 * For a run, the system property nokia.appearance.background gives the URI.
 */
package phone;

import com.nokia.mid.s40.codec.DataEncoder;

import java.util.Map;

public class AppearanceService extends Service {
    private final String background;

    /** @param background the URI of the list view background image */
    public AppearanceService(String background) {
        super("nokia.appearance", "1.0");
        this.background = background;
    }

    /** Sends event{name "ThemeChanged", value} to every open connection. */
    public void sendThemeChanged(String value) {
        DataEncoder e = message("ThemeChanged");
        e.put(10, "value", value);
        broadcast(e);
    }

    /** Sends event{name "WallpaperChanged", value} to every open connection. */
    public void sendWallpaperChanged(String value) {
        DataEncoder e = message("WallpaperChanged");
        e.put(10, "value", value);
        broadcast(e);
    }

    protected boolean onRequest(Channel from, String request, Map<String, Object> fields) {
        if (!request.equals("GetListViewBackground")) {
            return false;
        }
        DataEncoder e = answer(request, fields);
        e.put(12, "uri", background);
        send(from, e);
        return true;
    }
}
