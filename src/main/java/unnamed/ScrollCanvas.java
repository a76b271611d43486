/*
 * Provides a canvas whose area below a command bar shows content shifted vertically by scrollY.
 * Subclasses supply padding and spacing for the bar layout, paint their items at an offset, handle
 * taps in content coordinates and define scroll limits. Each paint lays out the bar once, clears
 * the content region, calls paintContent then paintItems, and paints the bar last, through an
 * offscreen image when the platform doesn't double buffer. Commands added here also go to the bar,
 * and arrow and fire keys become commands sent to the bar's listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas with a command bar, key navigation and vertical
 * scrolling.
 */
public abstract class ScrollCanvas extends Canvas
{
    /**
     * Content offset in pixels: scrollY is the content y shown at the top of the area under the
     * command bar.
     */
    public int scrollX;
    public int scrollY;
    
    private String title;
    /**
     * Set on the first paint, after initLayout lays out the command bar, so that layout runs only
     * once.
     */
    private boolean initialized = false;
    public CommandBar commandBar;
    /**
     * Offscreen image used only when the platform doesn't double buffer; recreated whenever the
     * canvas size changes.
     */
    private Image buffer;

    public Command leftCommand;
    public Command rightCommand;
    public Command upCommand;
    public Command downCommand;
    public Command fireCommand;
    
    public abstract int getPaddingX();
    public abstract int getPaddingY();
    public abstract int getRowSpacing();
    
    public abstract void handlePointer(int x, int y);
    public abstract void paintItems(Graphics g, int x, int y);
    
    public abstract int getMaxScroll();
    public abstract int getScrollStep();
    
    public ScrollCanvas(String title)
    {
        this.scrollX = 0;
        this.scrollY = 0;
        this.title = title;
        commandBar = new CommandBar();
    }
    
    public void initLayout(Graphics g)
    {
        // Sync command bar properties
        commandBar.layout(this, hasPointerEvents(), getRowSpacing(), getPaddingX(), getPaddingY());
        commandBar.setTitle(title);
    }
    
    public void onFirstPaint()
    {
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Dimension and scrolling management
    ////////////////////////////////////////////////////////////////////////////
    
    public final void refresh()
    {
        // A clean command bar keeps its pixels, so only the content area below it, from
        // totalHeight down, is repainted.
        if (commandBar.dirty)
        {
            // Repaint if the command bar is in "dirty" state
            repaint();
        }
        else
        {
            // Don't repaint the command bar if there is no need
            repaint(0, commandBar.totalHeight, this.getWidth(), getContentHeight());
        }
    }

    /**
     * Determines the height of the content area: the screen height
     * minus the size of the command bar.
     */
    public final int getContentHeight()
    {
        int commandBarHeight = commandBar.totalHeight;
        return getHeight() - commandBarHeight;
    }
    
    public final int getContentWidth()
    {
        return this.getWidth();
    }

    public final int getVisibleBottom()
    {
        // Inclusive: content height 200 at scrollY 0 makes 199 the last visible content pixel.
        return scrollY + getContentHeight() - 1;
    }

    /**
     * Scroll the entire canvas up or down such that the specified
     * element is fully visible.
     */
    public final void ensureVisible(int top, int bottom)
    {
        int minY = scrollY;
        int maxY = getVisibleBottom();
        
        // Example: scrollY 0, content height 200 and ensureVisible(180, 240) give scrollY 41,
        // showing 41 to 240. The top check runs second, so a row taller than the view keeps its
        // top in sight.
        if (bottom > maxY)
        {
            scrollY += bottom - maxY;
        }

        if (top < minY)
        {
            scrollY -= minY - top;
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Scrolling management
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Scroll down the canvas.
     */
    public final void scrollDown()
    {
        scrollY += getScrollStep();

        // Undoes the step instead of clamping, so scrollY never ends above getMaxScroll.
        if (scrollY > getMaxScroll())
        {
            scrollY -= getScrollStep();
        }

        repaint();
    }

    /**
     * Scroll up the canvas.
     */
    public final void scrollUp()
    {
        scrollY -= getScrollStep();

        if (scrollY < 0)
        {
            scrollY = 0;
        }

        repaint();
    }
        
    ////////////////////////////////////////////////////////////////////////////
    // Painting logic
    ////////////////////////////////////////////////////////////////////////////
    
    public final void paint(Graphics pg)
    {
        boolean isFirstPaint = false;
        Graphics g = pg;

        if (!isDoubleBuffered())
        {
            if (buffer == null || buffer.getHeight() != getHeight() || buffer.getWidth() != getWidth())
            {
                buffer = Image.createImage(getWidth(), getHeight());
            }

            g = buffer.getGraphics();
        }

        if (!initialized)
        {
            // Layout elements
            initLayout(g);
            isFirstPaint = true;
            initialized = true;
        }

        int viewY = commandBar.totalHeight;
        
        // Clear region between command bar and content
        g.setColor(0xFFFFFF);
        g.fillRect(0, viewY, this.getWidth(), getHeight() - viewY);
        g.setColor(0x000000);

        // paintContent runs before paintItems so subclasses can prepare their data first; the
        // command bar is painted after the items, on top of anything that scrolls into its area.
        paintContent(g);
        paintItems(g, -scrollX, -scrollY + viewY);        
        commandBar.paint(g);
        
        // Raise an event on the first paint
        if (isFirstPaint) onFirstPaint();
        if (!isDoubleBuffered()) pg.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void paintContent(Graphics g)
    {
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // Command and input handling
    ////////////////////////////////////////////////////////////////////////////    
    
    public final void addCommand(Command c)
    {
        super.addCommand(c);
        commandBar.addCommand(c);
    }
    
    public final void removeCommand(Command c)
    {
        super.removeCommand(c);
        commandBar.removeCommand(c);
    }
    
    public final void pointerReleased(int x, int y)
    {
        commandBar.release(x, y);
    }
    
    
    public final void pointerPressed(int x, int y)
    {
        commandBar.press(x, y);
        
        // Taps on the bar go only to the bar. Example: bar height 30, scrollY 50 and a tap at y
        // 100 reach handlePointer as content y 120.
        if (y < commandBar.totalHeight)
        {
            // Do not forward taps on the command bar
            return;
        }
        
        // Offset pointer if required
        int xOffset = x + scrollX;
        int yOffset = y + scrollY;
        if (commandBar.totalHeight > 0) yOffset -= commandBar.totalHeight;
        handlePointer(xOffset, yOffset);
    }
        
    public final void setCommandListener(CommandListener l)
    {
        super.setCommandListener(l);
        commandBar.listener = l;
    }
    
    public final void keyPressed(int keyCode)
    {
        handleKey(keyCode);
    }

    /**
     * Holding a key repeats the same action as a press.
     */
    public final void keyRepeated(int keyCode)
    {
        handleKey(keyCode);
    }

    private void handleKey(int keyCode)
    {
        int action = getGameAction(keyCode);
        // The listener comes from setCommandListener through the command bar, so keys send no
        // command until one is set.
        CommandListener listener = commandBar.listener;
        Command command = null;
        
        switch (action)
        {
            // Up and down scroll by getScrollStep when no command or listener is set; left, right
            // and fire then do nothing.
            case Canvas.UP:
                if (upCommand != null && listener != null)
                {
                    command = upCommand;
                }
                else
                {
                    scrollUp();
                }
                break;
                
            case Canvas.DOWN:
                if (downCommand != null && listener != null)
                {
                    command = downCommand;
                }
                else
                {
                    scrollDown();
                }
                break;
                
            case Canvas.LEFT:
                if (leftCommand != null && listener != null)
                {
                    command = leftCommand;
                }
                break;
                
            case Canvas.RIGHT:
                if (rightCommand != null && listener != null)
                {
                    command = rightCommand;
                }
                break;
                
            case Canvas.FIRE:
                if (fireCommand != null && listener != null)
                {
                    command = fireCommand;
                }
                break;
        }
        
        if (command != null)
        {
            listener.commandAction(command, this);
        }
    }
}
