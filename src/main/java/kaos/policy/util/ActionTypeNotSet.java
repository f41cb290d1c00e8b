package kaos.policy.util;

/**
 * This exception occurs when trying to set the target role of a policy when the action type
 * has not been set.
 *
 */
public class ActionTypeNotSet extends Exception {
    /**
     * Checked exception, so callers of the target-setting methods in KAoSPolicyBuilder that
     * declare it must catch it or declare it themselves. The no-argument form leaves the message
     * null.
     */
    public ActionTypeNotSet() {
        super();
    }
    public ActionTypeNotSet(String message) {
        super(message);
    }
}
