package unnamed;

/**
 * Utility class for dumping MIDP logs into the output stream.
 */
public final class Logger
{
    /**
     * Writes each message as one line to standard output.
     */
    public static final void log(String text)
    {
        System.out.println(text);
    }
}
