/*
 * Loads images from resource paths once and hands back the same Image for later requests. They are
 * kept in a lazily created table keyed by path.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {

    private static ImageCache instance;
	public Hashtable cache;

    private static ImageCache getInstance() {
	if (instance == null) {
	    instance = new ImageCache();
	}
	return instance;
    }

    public static Image getImage(String path) {
	return getInstance().loadImage(path);
    }

    private Image loadImage(String path) {
        if (cache == null) {cache = new Hashtable();}
        Image img = (Image)cache.get(path);
        // Only successful loads are stored, so a failed path returns null and is tried again on
        // the next call.
        if (img == null) {
	    try {
		img = Image.createImage(path);
		cache.put(path,img);
	    } catch (IOException e) {
		e.printStackTrace();
	    }
        }
        return img;
    }

}
