/*
 * Hands back one Image per resource path, loading it on the first request and keeping it in a
 * table for every later request with that path.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads each image once and keeps it.
 */
public final class ImageCache {

    private static final ImageCache instance = new ImageCache();
    private final Hashtable images = new Hashtable();

    public static ImageCache getInstance() {
        return instance;
    }

    public Image getImage(String path) {
        Image image = (Image) images.get(path);
        if (image == null) {
            try {
                image = Image.createImage(path);
            } catch (java.io.IOException e) {
                // The table is filled only after a load succeeds, so a later call with the same
                // path tries the load again.
                throw new RuntimeException(path + ": " + e);
            }
            images.put(path, image);
        }
        return image;
    }
}
