/*
 * Shows a LayoutItem tree under the command bar of a ScrollCanvas. The tree is laid out for the
 * content size when the bar is first laid out, and again on paints while needsLayout is set, then
 * painted with the visible range scrollY to getVisibleBottom. Key scrolling moves one default-font
 * line per step, up to the content height.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable canvas that displays a tree of layout items.
 */
public class ViewCanvas extends ScrollCanvas
{
    public LayoutItem content;
    private boolean needsLayout = true;
    private int lineHeight;
    
    public ViewCanvas(String title)
    {
        super(title);
        lineHeight = Font.getDefaultFont().getHeight();
    }
    
    public final int getPaddingX()
    {
        return 12;
    }
    
    public final int getPaddingY()
    {
        return 14;
    }
    
    public final int getRowSpacing()
    {
        return 4;
    }
    
    public final void handlePointer(int x, int y)
    {
    }
    
    public final int getScrollStep()
    {
        return lineHeight;
    }    
    
    public final void initLayout(Graphics g)
    {
        super.initLayout(g);
        
        // Lay out the content for the current size
        content.layout(getContentWidth(), getContentHeight());
    }

    public final void paintItems(Graphics g, int x, int y)
    {
        g.setColor(0xFFFFFF);
        // Clears the whole canvas, bar area included; ScrollCanvas paints the command bar
        // afterwards.
        g.fillRect(0, 0, getWidth(), getHeight());

        if (content != null)
        {
            // Initialize the component
            if (needsLayout)
            {
                content.layout(getContentWidth(), getContentHeight());
            }

            // Paint the actual contents
            content.paint(getWidth(), g, x, y, scrollY, getVisibleBottom());
        }
    }
    
    public static TextBlock newTextElement()
    {
        return new TextBlock();
    }

    public static ItemStack newItemStack()
    {
        return new ItemStack();
    }

    public static PaddedElement newPaddedItem(int padding, LayoutItem innerItem)
    {
        return new PaddedElement(padding, innerItem);
    }
    
    public final int getMaxScroll()
    {
        // The limit applies to scrollY, the top of the view, not its bottom.
        return content == null ? 0 : content.getHeight();
    }
}
