package kaos.core.csi.policy;

import kaos.core.csi.ActionInstanceDescription;

/**
 * An action description that also carries the reason an obligation was violated.
 */
public interface ViolatedObligationDescription extends ActionInstanceDescription {

    /**
     * Sets the reason for violation.
     */
    public  void setReasonForViolation(String reason);

    /**
     * Gets the reason for violation.
     */
    public  String getReasonForViolation();
}
