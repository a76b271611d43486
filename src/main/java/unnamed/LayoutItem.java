package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Represents an item in the layout tree.
 */
public interface LayoutItem
{
    public int getHeight();
    public int getWidth();
    public void setX(int x);
    public int getY();
    public void setY(int y);
    
    public void layout(int availableWidth, int availableHeight);
    /**
     * As ViewCanvas calls it, clipY to clipHeight is the visible y range, both bounds inclusive.
     * It is given in the coordinates of the item's own y, so a stack shifts it for its children.
     */
    public void paint(int screenWidth, Graphics g, int x, int y, int clipY, int clipHeight);
}
