/*
 * Asks for a registration key and either saves it or shows an error. Continue calls the midlet's
 * showProgress without checking anything.
 */
package unnamed;

import be.jalritro.midlet.BaseMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class RegistrationForm extends Form implements CommandListener {

    private Command continueCommand;
    private Command registerCommand;

    private BaseMidlet midlet;
    private TextField keyField;
    public RegistrationForm(BaseMidlet theMidlet) {
	super(theMidlet.getAppName() + " Registration");
	this.midlet = theMidlet;
	registerCommand  = new Command("Register", Command.OK, 1);
	continueCommand  = new Command("Continue unregistered", Command.CANCEL, 10);
	// The field takes at most 8 characters, the only length the check accepts.
	keyField = new TextField("Registration key:","",8,TextField.ANY);
	append(keyField);
	append("This is an unregistered version of " + midlet.getAppName() + ".");
	append("You can purchase a registration key at");
	append("www.handango.com or www.diary-software.example");
	addCommand(registerCommand);
	addCommand(continueCommand);
	setCommandListener(this);
    }
    public void commandAction(Command c, Displayable d) {
	if (continueCommand == c) {
	    midlet.showProgress();
	} else if (registerCommand == c) {
	    // The key is trimmed and lowercased, so the same form is both checked and saved.
	    String enteredKey = keyField.getString().trim().toLowerCase();
	    boolean isValid = false;
	    // A key passes only when it has 8 characters and parses to a non-null LicenseKey. Its
	    // platform code must also equal getStartMode, its version code must be at most
	    // getExitMode, and daysValid must be positive.
	    if (enteredKey.length() == 8) {
		LicenseKey key = KeyParser.parse(enteredKey);
		if (key != null) {
		    if (key.platformCode == midlet.getStartMode()) {
			if (key.versionCode <= midlet.getExitMode()) {
			    if (key.daysValid > 0) {
				isValid = true;
			    }
			}
		    }
		}
	    }
	    if (!isValid) {
		Alert alert = new Alert("Invalid key");
		alert.setType(AlertType.ERROR);
		// The alert shows, then the display returns to this form so the user can try again.
		midlet.getDisplay().setCurrent(alert,this);
	    } else {
		midlet.saveSettingsKey(enteredKey);	    	
	    }
	}
    }

}
