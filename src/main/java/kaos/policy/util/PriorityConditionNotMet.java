package kaos.policy.util;

/**
 * This exception occurs when two policies compared in a policy analysis do not meet the priority
 * condition the analysis requires.
 */
public class PriorityConditionNotMet extends Exception {
    /**
     * Checked exception carrying only an optional message. The no-argument form leaves
     * getMessage() null.
     */
    public PriorityConditionNotMet() {
        super();
    }
    /**
     * The message is kept as given; a null message is allowed.
     */
    public PriorityConditionNotMet(String message) {
        super(message);
    }
}
