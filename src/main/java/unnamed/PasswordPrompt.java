/*
 * Singleton that gates screens behind the midlet's password. authenticate succeeds at once when no
 * password is set or the user is still authenticated; otherwise it shows a PasswordForm whose Ok
 * and Cancel lead to checkEntry and cancelAuthentication. onPause marks a pending check, so on the
 * next authenticate an earlier unlock survives only if less than the idle timeout has passed.
 * requirePassword and showSetPassword let the user set a new password, which confirmNewPassword
 * verifies. The midlet field must be assigned before use, because getInstance does not set it.
 */
package unnamed;

import be.jalritro.midlet.BaseMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Singleton class governing authentication with a password
 */

public final class PasswordPrompt {

	private static PasswordPrompt instance;
	
	/**
	 * Set on unlock and on pause; authenticate measures the elapsed milliseconds from this time.
	 */
	private long lastUnlockTime = 0;
	private boolean authenticated = false;
	public BaseMidlet midlet;
	private boolean pendingCheck = false;

	/**
	 * Both forms share these commands, and their listeners compare commands by identity.
	 */
	public Command okCommand = new Command("Ok", Command.OK, 1);
	public Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
	
	public static PasswordPrompt getInstance() {
		if(instance == null) {
			instance = new PasswordPrompt();
		}
		return instance;
	}
	
	public void requirePassword() {
		final Displayable returnTo = midlet.getDisplay().getCurrent();
		
		if (midlet.getPassword() == null || midlet.getPassword().length() == 0) {
			showSetPassword(returnTo);
			return;
		}
		
		// Clearing the flag forces the current password to be entered before a new one can be set.
		authenticated = false;
		authenticate(new AuthCallback() {
			public void onCancel() {
				midlet.getDisplay().setCurrent(returnTo);
			}
			
			public void onSuccess() {
				showSetPassword(returnTo);
			}
		});
	}
	
	public void authenticate(final AuthCallback callback) {
		//only ask for a password if necessary
		String password = midlet.getPassword();
		long diff = System.currentTimeMillis() - lastUnlockTime;
		
		if (password == null || password.length() == 0) {
			callback.onSuccess();
			return;
		}
		
		// After a pause, a resume 5000 ms later with a larger idle timeout keeps the earlier
		// unlock; otherwise the unlock is revoked.
		if (pendingCheck) {
			if (diff < midlet.getIdleTimeout() && authenticated) {
				callback.onSuccess();
				return;
			}
			
			authenticated = false;
		}
		
		if (authenticated) {
			callback.onSuccess();
			return;
		}
		
		pendingCheck = false;
		
		//prompt for password and wait for reply
		final PasswordForm form = new PasswordForm(midlet);
		form.addCommand(okCommand);
		form.addCommand(cancelCommand);
		form.setCommandListener(new CommandListener() {

			public void commandAction(Command command, Displayable d) {
				if (command == okCommand) {
					checkEntry(form, callback);
				} else if (command == cancelCommand) {
					cancelAuthentication(callback);
				}
			}
			
		});

		midlet.getDisplay().setCurrent(form);
	}
	
	public void cancelAuthentication(AuthCallback callback) {
		authenticated = false;
		callback.onCancel();
	}
	
	public void checkEntry(final PasswordForm form, AuthCallback callback) {
		// On a mismatch the alert returns to the same form and the callback is not called, so the
		// user can retry or cancel.
		if (!form.getPassword().equals(midlet.getPassword())) {
			Logger.log("input does not match the password");
			showWrongPasswordAlert(form);
			return;
		}
		authenticated = true;
		pendingCheck = false;
		lastUnlockTime = System.currentTimeMillis();
		
		callback.onSuccess();
	}
	
	/**
	 * Records the pause time so the next authenticate can compare the elapsed time with the idle
	 * timeout.
	 */
	public void onPause() {
		pendingCheck = true;
		lastUnlockTime = System.currentTimeMillis();
	}
	
	private void showWrongPasswordAlert(Displayable returnTo) {
		Alert a = new Alert("Wrong password", "Please give the correct password first", null, AlertType.ERROR);
		midlet.getDisplay().setCurrent(a, returnTo);
	}
	
	public void showSetPassword(final Displayable returnScreen) {
		final NewPasswordForm newPassword = new NewPasswordForm();
		newPassword.addCommand(okCommand);
		newPassword.addCommand(cancelCommand);
		newPassword.setCommandListener(new CommandListener() {

			public void commandAction(Command command, Displayable d) {
				if (command == okCommand) {
					confirmNewPassword(newPassword, returnScreen);
				} else if (command == cancelCommand) {
					restoreScreen(returnScreen);
				}
			}
			
		});
		
		//show the form
		midlet.getDisplay().setCurrent(newPassword);
	}
	
	public void confirmNewPassword(NewPasswordForm newPassword, Displayable returnTo) {
		String newPw = newPassword.getNewPassword();
		// Two empty entries match, which stores an empty password and makes later authenticate
		// calls succeed without a prompt.
		if (!newPw.equals(newPassword.getVerifyPassword())) {
			
			Logger.log("VERIFY PW FALSE");
			
			Alert a = new Alert("Wrong password", "The 2 passwords are not the same", null, AlertType.ERROR);
			midlet.getDisplay().setCurrent(a, newPassword);
			return;
		}
		
		authenticated = true;
		lastUnlockTime = System.currentTimeMillis();
		midlet.setPassword(newPw);
		restoreScreen(returnTo);
	}
	
	public void restoreScreen(Displayable returnTo) {
		midlet.getDisplay().setCurrent(returnTo);
	}

}
