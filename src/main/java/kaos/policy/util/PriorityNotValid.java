package kaos.policy.util;

/**
 * This exception occurs when a policy is given a negative priority.
 */
public class PriorityNotValid extends Exception {
    /**
     * Checked exception carrying only an optional message. The no-argument form leaves
     * getMessage() null.
     */
    public PriorityNotValid() {
        super();
    }
    /**
     * The message is kept as given, e.g. the rejected priority.
     */
    public PriorityNotValid(String message) {
        super(message);
    }
}
