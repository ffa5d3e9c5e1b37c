package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConfigParser {

    private java.util.Hashtable settings;

    public ConfigParser(final String configName) throws XmlPullParserException {
        try {
            FileConnection fileConnection = null;

            final String[] configFileName = {
                    configName
            };

            KXmlParser propertyParser = new KXmlParser();
            settings = new java.util.Hashtable();
            InputStream in = null;
            for (int i = 0; i < configFileName.length; i++) {
                try {
                    if (configFileName[i] != null) {

                        fileConnection = (FileConnection) Connector.open(configFileName[i], Connector.READ);

                        in = fileConnection.openInputStream();

                        propertyParser.setInput(new InputStreamReader(new BufferedStream(in, 1024), "UTF-8"));

                        readFeatures(propertyParser);

                        switch (i) {
                            case 0:
                                readSettings(propertyParser);
                                break;
                            default:
                                break;
                        }
                    }
                } catch (IOException e) {
                    throw new XmlPullParserException(Strings.get(0));
                } catch (XmlPullParserException e) {
                    throw e;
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

    public String get(final String featureName) {
        return (String)settings.get(featureName);
    }

    private void readFeatures(final KXmlParser propertyParser) {
        try {
            propertyParser.next();
            while (propertyParser.getEventType() == 2 && !"data".equals(propertyParser.getName())) {
                if ("feature".equals(propertyParser.getName())) {
                    propertyParser.skipSubTree();
                }
                propertyParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void readSettings(final KXmlParser propertyParser) {
        try {
            propertyParser.next();
            while (!(propertyParser.getEventType() == 3 && "data".equals(propertyParser.getName())) && propertyParser.getEventType() != 1) {
                if (!(propertyParser.getEventType() == 2 && !propertyParser.getName().equals("midlet_settings"))) {
                    propertyParser.next();
                    continue;
                }
                final String key = propertyParser.getName();
                final String value = propertyParser.nextText().trim();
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
                propertyParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean isValid() {
        return get("Logging") != null
                && get("Tip-Alert-Enabled") != null;
    }

    // Rethrows any throwable without requiring a throws clause.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
