/*
 * Wraps one layout item and centres it vertically in the height its parent gives.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollableItem extends LayoutElement {

    private LayoutItem item;
    public ScrollableItem(LayoutItem theItem) {
	super();
	this.item = theItem;
    }

    /* centers the item vertically within the parent height */
    public final void layout(int parentWidth, int parentHeight) {
	item.layout(parentWidth, parentHeight);
	// Example: parentHeight 200 and item height 120 give top 40 and height 160. A taller item gets
	// top 0.
	int top = (parentHeight - item.getHeight()) / 2;
	if (top < 0) top = 0;
	super.height = item.getHeight() + top;
	item.setY(top);
	item.setX(0);
    }

    public final void paint(int screenWidth,Graphics g, int offsetX, int offsetY, int clipY, int clipHeight) {
	item.paint(screenWidth, g, offsetX, offsetY, clipY, clipHeight);
    }

}
