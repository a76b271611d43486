/*
 * Shows a registration reminder and a logo for a fixed delay, then returns to a given screen. The
 * constructor starts a thread on itself, so the timer begins as soon as the screen is built,
 * whether or not it is shown yet.
 */
package unnamed;

import be.jalritro.midlet.BaseMidlet;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

public final class WaitScreen extends ViewCanvas implements Runnable {

    private static final Font font = Font.getDefaultFont();
    private Displayable returnScreen;
    private int delayMillis;
    private BaseMidlet midlet;

    public WaitScreen(BaseMidlet theMidlet, int delayTime, Displayable returnScreen) {
	// Integer division: 2500 ms shows as 2 sec.
	super("Waiting " + (delayTime/1000) + " sec.");
	this.returnScreen = returnScreen;
	this.delayMillis = delayTime;
	this.midlet = theMidlet;
	ItemStack content = new ItemStack();
	TextBlock textPane = newTextElement();
	textPane.font = font;
	textPane.color = 0x000000;
	textPane.text = "Please register Go-For-It! at www.handango.com to disable this screen!";
	content.addItem(textPane);
	content.addItem(new ImageLayer(midlet.getLogo()));
	super.content = new ScrollableItem(content);
	Thread thread = new Thread(this);
	thread.start();
    }

    /* waits delayMillis, then returns to the previous screen */
    public final void run() {
	long start = System.currentTimeMillis();
	long diff = 0;
	// Polls every 100 ms. An interrupt only prints a trace, so the loop keeps waiting until the
	// full delay has passed.
	while ((diff = System.currentTimeMillis()-start) < delayMillis) {
	    try {
		Thread.sleep(100);
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    }
	}
	midlet.showScreen(returnScreen);
    }

}
