/*
 * Prompt form that shows the app logo, when the midlet has one, above a masked field of up to 20
 * characters; PasswordPrompt.checkEntry compares getPassword with the stored password.
 */
package unnamed;

import be.jalritro.midlet.BaseMidlet;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

/**
 * Creates a form that asks for a password
 */

public final class PasswordForm extends Form {

	private TextField passwordField;
	
	public PasswordForm(BaseMidlet midlet) {
		super("Please give the password.");
		
		Image logo = midlet.getLogo();
		
		if (logo != null) {
			this.append(new ImageItem(midlet.getAppName(), logo, ImageItem.LAYOUT_LEFT, null));
		}
		
		passwordField = new TextField("Password:", "", 20, TextField.PASSWORD);
		this.append(passwordField);
	}
	
	public String getPassword() {
		return passwordField.getString();
	}
}
