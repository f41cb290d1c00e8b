package kaos.policy.util;

/**
 * This exception occurs when trying to set the actor range of a policy when the base actor class
 * has not been set.
 *
 */
public class ActorNotSet extends Exception {
    /**
     * Checked exception carrying only an optional message. The no-argument form leaves
     * getMessage() null.
     */
    public ActorNotSet() {
        super();
    }
    public ActorNotSet(String message) {
        super(message);
    }
}
