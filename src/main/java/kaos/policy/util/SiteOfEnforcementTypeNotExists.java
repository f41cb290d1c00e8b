package kaos.policy.util;

/**
 * This exception occurs when the site of enforcement given for a policy is not a known type.
 */
public class SiteOfEnforcementTypeNotExists extends Exception {
    /**
     * Checked exception carrying only an optional message. The no-argument form leaves
     * getMessage() null.
     */
    public SiteOfEnforcementTypeNotExists() {
        super();
    }
    /**
     * The message is kept as given, e.g. the unknown type.
     */
    public SiteOfEnforcementTypeNotExists(String message) {
        super(message);
    }
}
