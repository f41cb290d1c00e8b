package kaos.core.util;

/**
 * Logger used throughout KAoS. Messages carry a level from 1 (fatal) to 5 (trace); a message is
 * written only when its level is enabled, that is, not above the global display level set with
 * <code>SimpleLogger.setLevel</code>.
 */
public abstract class Logger {

    /**
     * Returns a logger named after the given object: a Class gives its name, a String is used as
     * is, and any other object gives the name of its class.
     */
    public static Logger getLogger(Object owner) {
        String name;
        // Class is tested first, or getClass would name java.lang.Class; a null owner fails both
        // instanceof tests and gets the name "kaos".
        if (owner instanceof Class)
            name = ((Class) owner).getName();
        else if (owner instanceof String)
            name = (String) owner;
        else if (owner == null)
            name = "kaos";
        else
            name = owner.getClass().getName();
        // Every call builds a new SimpleLogger; loggers of the same name are not shared.
        return new SimpleLogger(name);
    }

    /**
     * @return true if messages of this level are written
     */
    public abstract boolean isEnabledFor(int level);

    public abstract void logMessage(String msg, int level);

    /**
     * Writes the message followed by the stack trace of t.
     */
    public abstract void logMessage(String msg, Throwable t, int level);
}
