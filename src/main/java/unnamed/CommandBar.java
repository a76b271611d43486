/*
 * Draws the header strip of a canvas: an optional centred title above an optional row of icon
 * buttons, over a blue vertical gradient. layout must run before setTitle, because setTitle reads
 * the canvas width. Pointer presses and releases are passed to each ImageCommand for hit testing,
 * and a release that completes a press is sent to the listener. paint places the buttons, so their
 * bounds exist only after the first paint. dirty is set on every change and cleared by paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CommandBar {

    private static Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    /**
     * Always commandRowHeight plus titleHeight; layout and setTitle both recompute it.
     */
    public int totalHeight;

    private int titleX;
    private int titleHeight;
    private int commandRowHeight;

    private String title = "";
    private boolean commandsVisible;
    private int commandWidth = -1;

    public CommandListener listener;

    public boolean dirty = true;

    private Vector commands = new Vector();
    private Canvas canvas;

    /**
     * Traced with canvas width 240, itemWidth 32, itemHeight 32 and minHeight 40: the row is 48
     * high, 240/48 gives commandWidth 5, and the clamp raises it to 42.
     */
    public final void layout(final Canvas canvas, final boolean commandsVisible, int itemWidth, int itemHeight, int minHeight) {
        this.canvas = canvas;
        this.commandsVisible = commandsVisible;
        if (this.commandsVisible) {
            commandRowHeight = 3 * itemHeight / 2;
            commandWidth = this.canvas.getWidth() / (3 * itemWidth / 2);
            if (commandWidth < minHeight + 2) {
                commandWidth = minHeight + 2;
            }
        } else {
            commandRowHeight = 0;
            commandWidth = 0;
        }
        totalHeight = commandRowHeight + titleHeight;
    }

    
    /**
     * A title wider than the canvas gives a negative centring offset, which is pinned to 0. A null
     * or empty title takes no height.
     */
    public final void setTitle(final String title) {
        this.title = title;
        if (this.title == null || this.title.length() == 0) {
            titleHeight = 0;
        } else {
            titleHeight = titleFont.getHeight();
            titleX = (canvas.getWidth() - titleFont.stringWidth(this.title)) / 2;
            if (titleX < 0) {
                titleX = 0;
            }
        }
        totalHeight = commandRowHeight + titleHeight;
        dirty = true;
    }

    public final void paint(final Graphics g) {
        final int ax = g.getClipX();
        final int aw = g.getClipWidth();

        if (totalHeight > 0) {
            // The colour is kept ten times too large so integer steps stay smooth. With
            // totalHeight 48 the step is 53, so blue runs from 255 down to 0 by the last line. A
            // height over 2550 gives step 0 and a flat colour.
            final int step = 2550 / totalHeight;
            int clr = 2550;

            for (int y = 0; y < totalHeight; y++) {
                g.setColor(0, 0, clr / 10);
                g.drawLine(ax, y, ax + aw - 1, y);
                clr -= step;
            }
        }

        if (titleHeight > 0) {
            g.setColor(0xFFFFFF);
            g.setFont(titleFont);
            g.drawString(title, titleX, 0, Graphics.LEFT | Graphics.TOP);
        }
        if (!commandsVisible) {
            return;
        }
        // Each icon button takes one commandWidth slot, and its gap flags add empty slots before
        // or after it. Commands without an icon, or that are not ImageCommands, take no space.
        int px = 0;
        for (int i = 0; i < commands.size(); i++) {
            final Command cmd = (Command) commands.elementAt(i);
            if (cmd instanceof ImageCommand) {
                final ImageCommand icmd = (ImageCommand) cmd;
                if (icmd.hasIcon()) {
                    if (icmd.leadingGap) {
                        px += commandWidth;
                    }
                    icmd.x = px;
                    icmd.y = titleHeight + 1;
                    icmd.width = commandWidth;
                    icmd.height = commandRowHeight - 3;
                    icmd.paint(canvas, g);
                    px += commandWidth;
                    if (icmd.trailingGap) {
                        px += commandWidth;
                    }
                }                
            }

        }
        dirty = false;
    }

    public final void addCommand(final Command command) {
        commands.addElement(command);
        dirty = true;
    }

    public final void removeCommand(final Command command) {
        commands.removeElement(command);
        dirty = true;
    }

    /**
     * Every icon button is checked so all highlights get cleared. If several report a hit, the
     * last one is passed to the listener.
     */
    public final void release(final int x, final int y) {
        if (!commandsVisible) {
            return;
        }
        ImageCommand chosen = null;
        for (int i = 0; i < commands.size(); i++) {
            final Command cmd = ((Command) commands.elementAt(i));
            if (cmd instanceof ImageCommand) {
                final ImageCommand icmd = ((ImageCommand) cmd);
                if (icmd.hasIcon()) {
                    if (icmd.release(x, y, canvas)) {
                        chosen = icmd;
                    }
                }
            }
        }
        if (chosen != null) {
            dirty = true;
            if (listener != null) {
                listener.commandAction(chosen, canvas);
            }
        }
    }

    /**
     * ImageCommand.highlight returns false in both branches, so chosen stays null here and press
     * only changes highlights without calling the listener.
     */
    public final void press(final int x, final int y) {
        if (!commandsVisible) {
            return;
        }
        ImageCommand chosen = null;
        for (int i = 0; i < commands.size(); i++) {
            final Command cmd = ((Command) commands.elementAt(i));
            if (cmd instanceof ImageCommand) {
                final ImageCommand icmd = ((ImageCommand) cmd);
                if (icmd.hasIcon()) {
                    if (icmd.highlight(x, y, canvas)) {
                        chosen = icmd;
                    }
                }
            }
        }
        if (chosen != null) {
            dirty = true;
            if (listener != null) {
                listener.commandAction(chosen, canvas);
            }
        }
    }

}
