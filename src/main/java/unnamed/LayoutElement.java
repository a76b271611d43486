/*
 * Base for layout items that keep their own position and size: layout fills width and height for a
 * given parent size, and paint draws at x and y offset by the parent origin.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class LayoutElement implements LayoutItem {

	public int x;
	public int y;
	
	// width and height are set in every layout() call
	public int width, height;
	
	public final int getHeight() {
		return height;
	}
	public final int getWidth() {
		return width;
	}
	public final void setX(int x) {
		this.x = x;
	}
	public final void setY(int y) {
		this.y = y;
	}
	public final int getY() {
		return y;
	}
	
	public abstract void paint(int parentWidth, Graphics g, int parentX, int parentY, int clipY, int clipHeight);
	public abstract void layout(int parentWidth, int parentHeight);
	
}
