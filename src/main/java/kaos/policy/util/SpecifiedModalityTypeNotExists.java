package kaos.policy.util;

/**
 * This exception occurs when the modality given for a policy is not one of the policy modality
 * classes.
 */
public class SpecifiedModalityTypeNotExists extends Exception {
    /**
     * Checked exception carrying only an optional message. The no-argument form leaves
     * getMessage() null.
     */
    public SpecifiedModalityTypeNotExists() {
        super();
    }
    /**
     * The message is kept as given, e.g. the unknown modality.
     */
    public SpecifiedModalityTypeNotExists(String message) {
        super(message);
    }
}
