package kaos.policy.util;

/**
 * This exception occurs when a policy property is set before the policy individual exists, that is
 * before setPolicyIDAndModalityType has named the policy.
 */
public class PolicyNameNotSet extends Exception {
    /**
     * Checked exception carrying only an optional message. The no-argument form leaves
     * getMessage() null.
     */
    public PolicyNameNotSet() {
        super();
    }
    /**
     * The message is kept as given; a null message is allowed.
     */
    public PolicyNameNotSet(String message) {
        super(message);
    }
}
