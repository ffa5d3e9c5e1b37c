/*
 * Loads a list-view background image once, during construction: it opens an AppearanceClient, asks
 * it for the background URI, builds an image from that URI and then closes the client. An
 * IOException or ConfigException leaves the image null, and so does a null or empty URI, so
 * getImage can return null.
 */
package unnamed;

import com.nokia.mid.s40.lcdui.SharedLocalProtocolImage;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class BrandImageLoader {

    private AppearanceClient client;
    private SharedLocalProtocolImage sharedImage;
    private Image image = null;
    private String imageUri = null;

    public BrandImageLoader() {
        openClient();
        if (client != null) {
            imageUri = readImageUri();
            if (imageUri != null && imageUri.length() > 0) {
                image = createImage(imageUri);
            }
            closeClient();
        }
    }

    private void openClient() {
        try {
            client = AppearanceClient.getInstance();
        } catch (IOException e) {
            client = null;
        }
    }

    private void closeClient() {
        if (client != null) {
            client.close();
            client = null;
        }
    }

    private String readImageUri() {
        try {
            if (client != null) {
                return client.getListViewBackground();
            }
        } catch (ConfigException e) {
        } catch (IOException e) {
        }
        return null;
    }

    private Image createImage(String imageUri) {
        // This needs the client's open connection, so the constructor calls it before closeClient
        // clears the client.
        sharedImage = SharedLocalProtocolImage.createFromURI(client.getConnection(), imageUri);
        return sharedImage.getAsImage();
    }

    public Image getImage() {
        return image;
    }
}
