/*
 * Shows bundled help pages as HelpScreen canvases and goes back to a chosen screen when Back is
 * pressed. One shared instance holds the midlet and the Back command. setMidlet must run before
 * any show call, because showHelpScreen reads both. showHelp passes the title "Help" and no return
 * screen, so Back goes to whatever screen was showing.
 */
package unnamed;

import be.jalritro.midlet.BaseMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class HelpManager {

    private static HelpManager instance;
    public BaseMidlet midlet;
    public ImageCommand backCommand;

    public final static HelpManager getInstance() {
	if (instance == null) {
	    instance = new HelpManager();
	}
	return instance;
    }

    /**
     * Builds the Back command once here, so every help screen shares the same object and the
     * listener can match it by reference.
     */
    public final void setMidlet(BaseMidlet theMIDlet) {
	this.midlet = theMIDlet;
	this.backCommand = new ImageCommand("Back", Command.BACK, 1, midlet
		.getIcons().getBackIcon());
    }

    private void showHelpPage(String theTitle, 
	    String helpScreen) {
	showHelpScreen(theTitle,helpScreen,null);
    }

    /**
     * Shows the given help page; Back returns to returnScreen, or to the
     * current screen when returnScreen is null.
     */
    public final void showHelpScreen(String theTitle,String helpScreen, Displayable returnScreen) {
	Logger.log("showHelpScreen " + helpScreen);
	ScrollCanvas target = null;
	// A page that fails to load or parse ends here with only a log entry, and the display is left
	// unchanged.
	try {
	    target = new HelpScreen(theTitle, helpScreen, midlet);
	} catch (Exception e) {
	    Logger.log("Invalid helpScreen " + helpScreen);
	    e.printStackTrace();
	    return;
	}
	// Read before setCurrent below, so it still names the screen that was showing.
	final Displayable previousScreen = (returnScreen != null) ? returnScreen : midlet
		.getDisplay().getCurrent();
	target.addCommand(backCommand);
	target.fireCommand = backCommand;
	target.setCommandListener(new CommandListener() {

	    public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
		    midlet.getDisplay().setCurrent(previousScreen);
		}
	    }
	});
	midlet.getDisplay().setCurrent(target);
    }

    public final void showHelp(String helpScreen) {
	this.showHelpPage("Help", helpScreen);
    }
}
