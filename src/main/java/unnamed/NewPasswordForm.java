/*
 * Form with two masked fields of up to 20 characters each; PasswordPrompt.confirmNewPassword reads
 * both through the getters, alerts when they differ and otherwise stores the first.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Creates a password form with an option to create a new password
 */

public final class NewPasswordForm extends Form {
	
	private TextField newPasswordField;
	private TextField verifyPasswordField;
	
	public NewPasswordForm() {
		super("Set a new password");
		newPasswordField = new TextField("New Password:", "", 20, TextField.PASSWORD);
		verifyPasswordField = new TextField("Verify Password:", "", 20, TextField.PASSWORD);
		
		this.append(newPasswordField);
		this.append(verifyPasswordField);
	}
	
	public String getNewPassword() {
		return newPasswordField.getString();
	}
	
	public String getVerifyPassword() {
		return verifyPasswordField.getString();
	}
}
