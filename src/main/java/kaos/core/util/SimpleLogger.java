package kaos.core.util;

/**
 * Logger that writes to standard output. The display level is global. It starts at the value of
 * the system property <code>kaos.logger.display</code>, so that programs which do not boot the
 * platform honour it too, or at 3 (fatal, error and warning are written); the boot code sets it
 * again with setLevel.
 */
public class SimpleLogger extends Logger {

    /**
     * Integer.getInteger falls back to 3 when the property is missing or not an integer.
     */
    private static int __level = Integer.getInteger("kaos.logger.display", 3).intValue();

    /**
     * Sets the highest level written by all loggers.
     */
    public static void setLevel(int level) {
        __level = level;
    }

    public SimpleLogger(String name) {
        _name = name;
    }

    /**
     * Lower numbers are more severe: at display level 3, levels 1 to 3 are written and 4 is not.
     */
    public boolean isEnabledFor(int level) {
        return level <= __level;
    }

    public void logMessage(String msg, int level) {
        if (isEnabledFor(level))
            System.out.println("[" + level + "] " + _name + ": " + msg);
    }

    public void logMessage(String msg, Throwable t, int level) {
        if (isEnabledFor(level)) {
            // Holding the stream's lock keeps a message and its stack trace together when threads
            // log at once.
            synchronized (System.out) {
                System.out.println("[" + level + "] " + _name + ": " + msg);
                if (t != null)
                    t.printStackTrace(System.out);
            }
        }
    }

    private String _name;
}
