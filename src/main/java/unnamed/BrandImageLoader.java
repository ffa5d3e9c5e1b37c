package unnamed;

import com.nokia.mid.s40.lcdui.SharedLocalProtocolImage;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class BrandImageLoader {

    private AppearanceClient cache;
    private SharedLocalProtocolImage sharedImage;
    private Image image = null;
    private String imageUri = null;

    public BrandImageLoader() {
        openCache();
        if (cache != null) {
            imageUri = readImageUri();
            if (imageUri != null && imageUri.length() > 0) {
                image = createImage(imageUri);
            }
            closeCache();
        }
    }

    private void openCache() {
        try {
            cache = AppearanceClient.getInstance();
        } catch (IOException e) {
            cache = null;
        }
    }

    private void closeCache() {
        if (cache != null) {
            cache.close();
            cache = null;
        }
    }

    private String readImageUri() {
        try {
            if (cache != null) {
                return cache.getListViewBackground();
            }
        } catch (ConfigException e) {
        } catch (IOException e) {
        }
        return null;
    }

    private Image createImage(String imageUri) {
        sharedImage = SharedLocalProtocolImage.createFromURI(cache.getConnection(), imageUri);
        return sharedImage.getAsImage();
    }

    public Image getImage() {
        return image;
    }
}
