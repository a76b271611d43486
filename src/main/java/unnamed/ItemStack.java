package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Represents a list of interface elements.
 */
public final class ItemStack extends LayoutElement
{
    private Vector items;
    
    public ItemStack()
    { 
        items = new Vector();
    }

    public final void addItem(LayoutItem child)
    {
        items.addElement(child);
    }
    
    /**
     * Stacks children top to bottom at x 0. The width is the widest child and the height is the
     * sum of heights. Example: heights 30, 16 and 16 give y values 0, 30 and 46, and a height of
     * 62.
     */
    public final void layout(int screenWidth, int screenHeight)
    {
        int totalHeight = 0;
        width = 0;
        height = 0;

        for (int i = 0, n = items.size(); i < n; i++)
        {
            LayoutItem child = (LayoutItem)items.elementAt(i);
            child.layout(screenWidth, screenHeight);
            child.setX(0);
            child.setY(totalHeight);
            totalHeight += child.getHeight();

            if (child.getWidth() > width)
            {
                width = child.getWidth();
            }
        }

        height = totalHeight;
    }
    
    public final void paint(int screenWidth, Graphics g, int x, int y, int clipY, int clipHeight)
    {
        int thisX = this.x;
        int thisY = this.y;
        // The clip arrives in the parent's coordinates; children's y are relative to this stack.
        clipY -= thisY;
        clipHeight -= thisY;
        
        for (int i = 0, n = items.size(); i < n; i++)
        {
            LayoutItem child = (LayoutItem)items.elementAt(i);
            
            // Relies on children being in increasing y. clipHeight is the bottom visible y, not a
            // height.
            if (child.getY() > clipHeight)
            {
                // Do not render if we are beyond drawing limit
                break;
            }
            
            // The child's last pixel row must reach clipY for it to be drawn.
            if (child.getY() + child.getHeight() - 1 >= clipY)
            {
                // Only blit if it is visible
                child.paint(screenWidth, g, thisX + x, thisY + y, clipY, clipHeight);
            }
        }
    }    
}
