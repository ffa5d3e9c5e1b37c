/*
 * Reads a UTF-8 XML configuration file through FileConnection and keeps selected values in a
 * string table. The constructor opens the named file and moves the kXML parser up to the data
 * element, skipping feature subtrees. It then collects recognised elements under fixed keys. The
 * stream and the connection are closed whether reading succeeds or fails. A read error, or a
 * result missing Logging or Tip-Alert-Enabled, raises XmlPullParserException. Any other throwable
 * is rethrown unchanged through sneakyThrow.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigParser {

    /**
     * Maps the output keys Logging, Tip-Alert-Enabled and NAC-Logging-Enabled to trimmed element
     * text. Only readSettings fills it.
     */
    private Hashtable settings;

    public ConfigParser(final String configName) throws XmlPullParserException {
        try {
            FileConnection fileConnection = null;

            // Holds one path, which must open as a FileConnection. A null entry is skipped, and
            // the empty table then fails isValid.
            final String[] configFileName = {
                    configName
            };

            KXmlParser parser = new KXmlParser();
            settings = new Hashtable();
            InputStream in = null;
            for (int i = 0; i < configFileName.length; i++) {
                try {
                    if (configFileName[i] != null) {

                        fileConnection = (FileConnection) Connector.open(configFileName[i], Connector.READ);

                        in = fileConnection.openInputStream();

                        parser.setInput(new InputStreamReader(new BufferedStream(in, 1024), "UTF-8"));

                        readFeatures(parser);

                        // Only index 0 has its settings read. readFeatures runs first so that the
                        // parser already stands at data.
                        switch (i) {
                            case 0:
                                readSettings(parser);
                                break;
                            default:
                                break;
                        }
                    }
                } catch (IOException e) {
                    // An I/O error gets the same message as a failed validity check.
                    throw new XmlPullParserException(Strings.get(0));
                } finally {
                    try {
                        if (in != null)
                            in.close();
                    } catch (Exception e) {
                    }
                    try {
                        if (fileConnection != null)
                            fileConnection.close();
                    } catch (Exception e) {
                    }
                }

            }
            if (!isValid())
                throw new XmlPullParserException(Strings.get(0));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns null for any key that was not recorded. Keys are output names such as Logging, not
     * XML tag names.
     */
    public String get(final String featureName) {
        return (String)settings.get(featureName);
    }

    /**
     * Advances while the event is a start tag other than data, skipping the whole subtree of a
     * feature element. Errors are only printed, and the parser stays wherever it stopped.
     */
    private void readFeatures(final KXmlParser parser) {
        try {
            parser.next();
            while (parser.getEventType() == XmlPullParser.START_TAG && !"data".equals(parser.getName())) {
                if ("feature".equals(parser.getName())) {
                    parser.skipSubTree();
                }
                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the events after data until its end tag or the end of the document, and stores the
     * text of three known tags. Other tags are read and dropped. An element with child tags makes
     * nextText throw, which is printed and ends the walk with whatever was stored so far.
     */
    private void readSettings(final KXmlParser parser) {
        try {
            parser.next();
            while (!(parser.getEventType() == XmlPullParser.END_TAG && "data".equals(parser.getName())) && parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                // Skips non-start events and the midlet_settings wrapper itself, so its children
                // are visited as if they sat directly under data.
                if (!(parser.getEventType() == XmlPullParser.START_TAG && !parser.getName().equals("midlet_settings"))) {
                    parser.next();
                    continue;
                }
                final String key = parser.getName();
                final String value = parser.nextText().trim();
                if ("logging".equals(key)) {
                    settings.put("Logging", value);
                } else {
                    if ("tip_alert_enabled".equals(key)) {
                        settings.put("Tip-Alert-Enabled", value);
                    } else {
                        if ("nac_logging_enabled".equals(key)) {
                            settings.put("NAC-Logging-Enabled", value);
                        }
                    }
                }
                parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * NAC-Logging-Enabled is optional. The other two only need to be present, and empty strings
     * pass.
     */
    private boolean isValid() {
        return get("Logging") != null
                && get("Tip-Alert-Enabled") != null;
    }

    // Rethrows any throwable without requiring a throws clause.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable leaves unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
