/*
 * Word-wrapping text element: drawText walks the text word by word, breaks lines to fit
 * parentWidth, and measures and draws in the same pass. layout calls it without drawing to set
 * width and height, and paint calls it again with the Graphics, so both calls recompute the size.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextBlock extends LayoutElement {
	
	public String text;
	public Font font;
	public int color;
	private boolean underlined;
	
	public final void paint(int parentWidth, Graphics g, int parentX, int parentY, int clipY, int clipHeight) {
		g.setColor(color);
		drawText(true, g, parentWidth, x + parentX, y + parentY);
	}

	public final void layout(int parentWidth, int parentHeight) {
		drawText(false, null, parentWidth, 0, 0);
	}
	
	/**
	 * Words split on single spaces, and a word wider than parentWidth stays alone on its line and
	 * overflows. With width 50, space 4 and words of 20 and 30, the total 20+4+30=54 makes the
	 * second word wrap; width becomes 30 and height two font heights.
	 */
	private void drawText(boolean draw, Graphics g, int parentWidth, int xOrig, int yOrig) {
		try {
			Font f = font;
			if (draw)
				g.setFont(f);
			int fontHeight = f.getHeight();
			int lineOffs = f.getBaselinePosition() * 2 / 3;
			int spaceWidth = f.charWidth(' ');
			int x = xOrig, y = yOrig;
			width = 0;
			height = fontHeight;
			int curLineWidth = 0;
			int lineStart = 0;
			for (;;) {
				int nextSpace = text.indexOf(' ', lineStart), substrStart, substrLen;
				int wordWidth;
				// Empty text takes this branch with a word width of 0, giving width 0 and a height
				// of one line.
				if (nextSpace == -1) {
					wordWidth = f.substringWidth(text, lineStart, text.length() - lineStart);
					substrStart = lineStart;
					substrLen = text.length() - lineStart;
					lineStart = -1;
				} else {
					wordWidth = f.substringWidth(text, lineStart, nextSpace - lineStart);
					substrStart = lineStart;
					substrLen = nextSpace - lineStart;
					lineStart = nextSpace + 1;
					// A trailing space ends the loop here instead of producing an empty last word.
					if (lineStart == text.length()) {
						lineStart = -1;
					}
				}
				int proposedLineWidth = curLineWidth + wordWidth + (curLineWidth > 0 ? spaceWidth : 0);
				if (proposedLineWidth > parentWidth && curLineWidth > 0) {
					// wrap to a new line
					width = width > curLineWidth ? width : curLineWidth;
					curLineWidth = 0;
					y += fontHeight;
					x = xOrig;
					height += fontHeight;
				}
				if (curLineWidth > 0) {
					curLineWidth += spaceWidth;
				}
				curLineWidth += wordWidth;
				if (draw) {
					if (substrLen > 0)
						g.drawSubstring(text, substrStart, substrLen, x, y, Graphics.LEFT | Graphics.TOP);
					if (underlined) {
						int uWidth = wordWidth;
						int uX = x;
						// The underline sits two thirds of the way down to the baseline and, after
						// the first word on a line, reaches back over the preceding space.
						int uY = y + lineOffs;
						if (curLineWidth > wordWidth) {
							uX -= spaceWidth;
							uWidth += spaceWidth;
						}
						g.drawLine(uX, uY, uX + uWidth, uY);
					}
					if (curLineWidth > wordWidth) {
						g.drawChar(' ', x - spaceWidth, y, Graphics.LEFT | Graphics.TOP);
					}
					x += wordWidth + spaceWidth;
				}
				if (lineStart < 0) {
					break;
				}
			}
			width = width > curLineWidth ? width : curLineWidth;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
