/*
 * Draws a fixed image as a layout item at a stored offset from the origin given to paint. Its size
 * is the image size, and layout changes nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLayer implements LayoutItem {

    private Image image;

    private int offsetX;
    private int offsetY;

    public ImageLayer(final Image image) {
        this.image = image;
    }

    public int getHeight() {
        return image.getHeight();
    }

    public int getWidth() {
        return image.getWidth();
    }

    public void layout(final int width, final int totalHeight) {
    }

    public void setX(final int x) {
        this.offsetX = x;
    }

    public int getY() {
        return offsetY;
    }

    public void setY(final int y) {
        this.offsetY = y;
    }

    /**
     * The clip tests use offsetY alone, without adding y, so an image lying wholly below
     * clipHeight or above clipY is skipped.
     */
    public void paint(final int screenWidth, final Graphics g, final int x, final int y,
                      int clipY, final int clipHeight) {
        final int cx = x + offsetX;
        int cy = y + offsetY;

        if (offsetY > clipHeight) {
            return;
        }
        if (offsetY + image.getHeight() < clipY) {
            return;
        }

        g.drawImage(image, cx, cy, Graphics.LEFT | Graphics.TOP);

    }

}
