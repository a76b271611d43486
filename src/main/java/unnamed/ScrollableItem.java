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
	// With a parent of 200 and an item of 120, the offset is 40 and the height is 160. A taller
	// item gets offset 0 and starts at the top.
	int scrollY = (parentHeight - item.getHeight()) / 2;
	if (scrollY < 0) scrollY = 0;
	super.height = item.getHeight() + scrollY;
	item.setY(scrollY);
	item.setX(0);
    }

    public final void paint(int layerIndex,Graphics g, int offsetX, int offsetY, int w, int h) {
	// The offsets pass through unchanged; the item's own Y carries the centring.
	item.paint(layerIndex, g, offsetX, offsetY, w, h);
    }

}
