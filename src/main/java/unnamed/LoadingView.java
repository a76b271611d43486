/*
 * Shows the midlet's logo, its description and a red Loading... line, stacked top to bottom as the
 * scrollable content of a ViewCanvas. Once the first paint has finished, it tells the midlet
 * through markReady.
 */
package unnamed;

import be.jalritro.midlet.BaseMidlet;

import javax.microedition.lcdui.Font;

/**
 * Shows a little message (e.g. "loading") while the screen is
 * being loaded.
 */
public final class LoadingView extends ViewCanvas
{
    private static final Font font = Font.getDefaultFont();
    private BaseMidlet midlet;
    
    public LoadingView(BaseMidlet midlet)
    {
        super("");
        this.midlet = midlet;

        ItemStack stack = new ItemStack();
        stack.addItem(new ImageLayer(midlet.getLogo()));

        TextBlock textElement = newTextElement();
        textElement.font = font;
        textElement.color = 0x0;
        textElement.text = midlet.getDescription();
        stack.addItem(textElement);
        
        textElement = newTextElement();
        textElement.font = font;
        textElement.color = 0x800000;
        textElement.text = "Loading...";
        stack.addItem(textElement);

        content = new ScrollableItem(stack);
    }

    public final void onFirstPaint()
    {
        super.onFirstPaint();
        // ScrollCanvas.paint calls this once, after the content and command bar of the first paint
        // are drawn.
        midlet.markReady();
    }
}
