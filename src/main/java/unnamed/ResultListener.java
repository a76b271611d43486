package unnamed;

/**
 * Receives the type of the command that closed a screen, e.g. Command.OK.
 */
public interface ResultListener {
    public void onResult(int result);
}
