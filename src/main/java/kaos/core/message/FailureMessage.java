package kaos.core.message;

import java.io.Serializable;

import kaos.core.csi.ActionInstanceDescription;

/**
 * Tells an appeal service (for example the agent a PermissionClassifier consults) that a policy
 * of the given modality forbade an action.
 */
public class FailureMessage implements Serializable {

    /**
     * @param modality modality of the policy, for example a negative authorization
     * @param action the action that was forbidden
     * @param policyID id of the policy that forbade it
     */
    public FailureMessage(String modality, ActionInstanceDescription action, String policyID) {
        // Null arguments are kept and print as "null" in toString.
        _modality = modality;
        _action = action;
        _policyID = policyID;
    }

    public String toString() {
        return "FailureMessage: " + _modality + " policy " + _policyID + " forbids " + _action;
    }

    /**
     * All fields are serialized with the message, so ActionInstanceDescription must be
     * serializable or sending the message fails.
     */
    private String _modality;
    private ActionInstanceDescription _action;
    private String _policyID;
}
