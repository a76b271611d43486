/*
 * Wraps one LayoutItem and offsets it horizontally by padX: the child lays out and paints in a
 * width padX smaller, is placed padX further right, and reports padX more width. padY is never
 * assigned, so the vertical position and height pass through unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PaddedElement implements LayoutItem {

	private LayoutItem child;
	
	private int padY;
	private int padX;
	
	private PaddedElement(int padX) {
		this.padX = padX;
	}
	
	public PaddedElement(int padX, LayoutItem child) {
		this(padX);
		this.child = child;
	}
	
	public int getHeight() {
		return child.getHeight() + padY;
	}
	public int getWidth() {
		return child.getWidth() + padX;
	}
	/**
	 * With padX 8, setX(10) puts the child at 18.
	 */
	public void setX(int x) {
		child.setX(x + padX);
	}
	public int getY() {
		return child.getY() - padY;
	}
	public void setY(int y) {
		child.setY(y + padY);
	}

	public void layout(int parentWidth, int parentHeight) {
		child.layout(parentWidth - padX, parentHeight);
	}

	public void paint(int parentWidth, Graphics g, int parentX, int parentY, int clipY, int clipHeight) {
		child.paint(parentWidth - padX, g, parentX, parentY, clipY, clipHeight);

	}
}
