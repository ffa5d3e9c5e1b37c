/*
 * Stand-in for the phone's promotion service (localmsg://nokia.smartpromo, version 1.1),
 * written for this project: answers GetSettings, CommitSetting, GetCategories,
 * GetPromotions, GetPromotion and ShowPromotion from the data it is given, a text of
 * lines (# starts a comment):
 *   category|<id>|<name>|<description>
 *   promotion|<id>|<category id>|<title>|<description>|<image id>
 *   setting|<id>|<title>|<value>
 * For a run, the system property nokia.smartpromo.data names such a file.
 */
package phone;

import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PromotionService extends Service {
    private final List<String[]> categories = new ArrayList<String[]>(); // id, name, description
    private final List<String[]> promotions = new ArrayList<String[]>(); // id, category id, title, description, image id
    private final List<String[]> settings = new ArrayList<String[]>();   // id, title, value
    private final List<String> shown = new ArrayList<String>();

    /** @param data the lines of categories, promotions and settings */
    public PromotionService(String data) {
        super("nokia.smartpromo", "1.1");
        String[] lines = data.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (f[0].equals("category") && f.length == 4) {
                categories.add(new String[] { f[1], f[2], f[3] });
            } else if (f[0].equals("promotion") && f.length == 6) {
                String imageId = String.valueOf(Integer.parseInt(f[5].trim()));
                promotions.add(new String[] { f[1], f[2], f[3], f[4], imageId });
            } else if (f[0].equals("setting") && f.length == 4) {
                settings.add(new String[] { String.valueOf(Integer.parseInt(f[1].trim())), f[2], f[3] });
            } else {
                throw new IllegalArgumentException("promotion data line " + (i + 1) + ": " + line);
            }
        }
    }

    /** Reads the data from a file (UTF-8). */
    public static PromotionService load(String file) throws IOException {
        return new PromotionService(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
    }

    /** The ids of the promotions shown so far, in order. */
    public synchronized List<String> getShown() {
        return new ArrayList<String>(shown);
    }

    /** The value of a setting, or null if there is none with that id. */
    public synchronized String getSetting(int id) {
        String[] s = find(settings, String.valueOf(id));
        return s == null ? null : s[2];
    }

    protected boolean onRequest(Channel from, String request, Map<String, Object> fields) {
        DataEncoder e = message(request);
        if (request.equals("GetSettings")) {
            e.put(10, "status", "OK");
            e.putStart(16, "settings");
            for (String[] s : settings) {
                e.putStart(14, "setting");
                e.put(6, "id", Integer.parseInt(s[0]));
                e.put(10, "title", s[1]);
                e.put(10, "value", s[2]);
                e.putEnd(14, "setting");
            }
            e.putEnd(16, "settings");
        } else if (request.equals("CommitSetting")) {
            Object id = fields.get("id");
            Object value = fields.get("value");
            if (id instanceof Long && value instanceof String) {
                String[] s = find(settings, id.toString());
                if (s == null) {
                    settings.add(new String[] { id.toString(), "", (String) value });
                } else {
                    s[2] = (String) value;
                }
                e.put(10, "status", "OK");
            } else {
                e.put(10, "status", "InvalidParam");
            }
        } else if (request.equals("GetCategories")) {
            e.put(10, "status", "OK");
            e.putStart(16, "categories");
            for (String[] c : categories) {
                e.putStart(14, "category");
                e.put(10, "id", c[0]);
                e.put(10, "name", c[1]);
                e.put(10, "description", c[2]);
                e.putEnd(14, "category");
            }
            e.putEnd(16, "categories");
        } else if (request.equals("GetPromotions") || request.equals("GetPromotion")) {
            Object id = fields.get("id");
            if (!(id instanceof String)) {
                e.put(10, "status", "InvalidParam");
            } else {
                e.put(10, "status", "OK");
                e.putStart(16, "promotions");
                for (String[] p : promotions) {
                    boolean wanted = request.equals("GetPromotion") ? p[0].equals(id) : ((String) id).length() == 0 || p[1].equals(id);
                    if (wanted) {
                        putPromotion(e, p);
                    }
                }
                e.putEnd(16, "promotions");
            }
        } else if (request.equals("ShowPromotion")) {
            Object id = fields.get("promotionID");
            String[] p = id instanceof String ? find(promotions, (String) id) : null;
            if (p == null) {
                System.out.println("smartpromo: ShowPromotion " + id + " (no such promotion)");
                e.put(10, "status", "InvalidParam");
            } else {
                shown.add(p[0]);
                System.out.println("smartpromo: ShowPromotion " + p[0] + " \"" + p[2] + "\"");
                e.put(10, "status", "OK");
            }
        } else {
            return false;
        }
        send(from, e);
        return true;
    }

    private static void putPromotion(DataEncoder e, String[] p) {
        e.putStart(14, "promotion");
        e.put(10, "id", p[0]);
        e.put(10, "title", p[2]);
        e.put(10, "description", p[3]);
        e.put(6, "imageId", Integer.parseInt(p[4]));
        e.putEnd(14, "promotion");
    }

    private static String[] find(List<String[]> rows, String id) {
        for (String[] row : rows) {
            if (row[0].equals(id)) {
                return row;
            }
        }
        return null;
    }
}
