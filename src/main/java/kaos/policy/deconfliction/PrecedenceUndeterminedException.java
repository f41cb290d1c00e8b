package kaos.policy.deconfliction;

import java.util.Vector;

/**
 * This exception tells that two conflicting policies have the same priority, so which of them
 * takes precedence cannot be determined.
 */
public class PrecedenceUndeterminedException extends Exception {

    /**
     * The id of the policy being introduced, which is not committed.
     */
    public String _policy1;

    /**
     * The id of the policy already committed that it conflicts with.
     */
    public String _policy2;

    /**
     * The policies of the batch that were not committed because of this conflict; set by the
     * directory when it adds policies in a batch, null otherwise.
     */
    public Vector _uncommittedPolicies;

    /**
     * The message names both ids. _uncommittedPolicies stays null unless the directory sets it
     * after construction.
     */
    public PrecedenceUndeterminedException(String policy1, String policy2) {
        super("No precedence between conflicting policies " + policy1 + " and " + policy2
              + ": both have the same priority");
        _policy1 = policy1;
        _policy2 = policy2;
    }
}
