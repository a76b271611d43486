/*
 * Singleton that returns button images. Each getter passes a fixed resource path to
 * ImageCache.getImage on every call, so loading and reuse of the images are left to that cache.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Icons {
  public static final Icons instance = new Icons();

  public static final Icons getInstance() {
    return instance;
  }

  public final Image getEditIcon() {
    return ImageCache.getImage("/BtnEdit.png");
  }

  public final Image getBackIcon() {
    return ImageCache.getImage("/BtnBack.png");
  }

  public final Image getNewIcon() {
    return ImageCache.getImage("/BtnNew.png");
  }

  public final Image getDeleteIcon() {
    return ImageCache.getImage("/BtnDelete.png");
  }

  public final Image getHelpIcon() {
    return ImageCache.getImage("/HelpIcon.png");
  }
}
