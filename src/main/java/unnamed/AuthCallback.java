/*
 * PasswordPrompt.authenticate calls onSuccess when access is granted and onCancel when its prompt
 * is cancelled.
 */
package unnamed;

public interface AuthCallback {
	public void onSuccess();
	public void onCancel();
}
