/*
 * Extends Command with an icon drawn as a rounded button whose bounds CommandBar writes before
 * each paint. A press inside the button highlights it and shows its label in a box below. A
 * release inside a highlighted button reports activation. Each highlight change repaints the strip
 * holding the button and the label.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCommand extends Command {

    private Image icon;

    /**
     * CommandBar reads these to leave an empty slot before or after the button.
     */
    public boolean leadingGap;
    public boolean trailingGap;

    /**
     * These stay 0 until CommandBar first paints the button, so before that no point is inside it.
     */
    public int width;
    public int height;
    public int x;
    public int y;

    private static Font labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private boolean highlighted = false;

    public ImageCommand(final String label, final int type, final int priority, final Image icon) {
        super(label, type, priority);
        this.icon = icon;
    }

    public boolean hasIcon() {
        return icon != null;
    }

    public final void paint(final Canvas canvas, final Graphics g) {
        if (icon == null) {
            return;
        }

        g.setColor(highlighted ? 0xE0E0E0 : 0xFFFFFF);
        g.fillRoundRect(x, y, width - 1, height - 1, 2, 2);

        g.setColor(0x000000);
        g.drawRoundRect(x, y, width - 1, height - 1, 2, 2);

        // Centres the icon within the button.
        final int ix = (width - icon.getWidth()) / 2;
        final int iy = (height - icon.getHeight()) / 2;

        g.drawImage(icon, ix + x, iy + y, Graphics.LEFT | Graphics.TOP);

        if (highlighted) {
            final int labelWidth = labelFont.stringWidth(getLabel());
            int labelX = x;
            // Shifts the label box left so it ends at the canvas edge: with x 200, label width 60
            // and canvas 240, labelX becomes 180.
            if (x + labelWidth > canvas.getWidth()) {
                labelX -= x + labelWidth - canvas.getWidth();
            }
            g.setFont(labelFont);
            
            g.setColor(0xFFFF80);
            g.fillRect(labelX, y + height, labelWidth + 3, labelFont.getHeight() + 2);
            g.setColor(0x000000);
            g.drawRect(labelX, y + height, labelWidth + 3, labelFont.getHeight() + 2);

            g.drawString(getLabel(), labelX + 1, y + height + 1, Graphics.LEFT | Graphics.TOP);
        }
    }

    private void repaintLabel(final Canvas canvas) {
        // Repaints from the top of the canvas down to one button height below the button, which
        // covers the label box drawn under it.
        canvas.repaint(0, 0, canvas.getWidth(), y + height * 2);
    }

    /**
     * The hit test is strict and leaves out the one-pixel border. The method always returns false;
     * its only effects are the highlight state and a repaint when that state changes.
     */
    public final boolean highlight(final int x, final int y, final Canvas canvas) {
        if (this.x < x &&
                x < this.x + width - 1 &&
                this.y < y &&
                y < this.y + height - 1) {
            if (highlighted == false) {
                highlighted = true;
                repaintLabel(canvas);
            }
            highlighted = true;
            return false;
        } else {
            if (highlighted) {
                highlighted = false;
                repaintLabel(canvas);
            }
            highlighted = false;
            return false;
        }

    }

    /**
     * Returns true only when the release is inside a button that was already highlighted by a
     * press, so a drag that ends on the button does not fire it.
     */
    public final boolean release(final int x, final int y, final Canvas canvas) {
        if (this.x < x &&
                x < this.x + width - 1 &&
                this.y < y &&
                y < this.y + height - 1) {
            if (highlighted) {
                highlighted = false;
                repaintLabel(canvas);
                return true;
            } else {
                return false;
            }
        } else {
            if (highlighted) {
                highlighted = false;
                repaintLabel(canvas);
            }
            highlighted = false;
            return false;
        }
    }

}
