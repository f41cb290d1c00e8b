package kaos.core.csi.policy;

import java.util.List;
import java.util.Vector;

/**
 * 
 * KAoSSecurityException
 * 
 */

public class KAoSSecurityException extends SecurityException
{

    private static final long serialVersionUID = 3821454219399307582L;

    /**
     * Constant indicating that the action was not permitted, so the obligations
     *  were not attempted
     */
    public static final String OBLIGATIONS_NOT_ATTEMPTED = 
            "Original action not permitted.  Obligations not attempted.";

    /**
     * Constant indicating that the action was permitted, but the obligation status
     *  was inconsistent with the action.
     */
    public static final String OBLIGATIONS_FAILED_INCONSISTENT_STATUS = 
            "Original action permitted. Obligation status inconsistent with action.";

    /**
     * Constant indicating that the action was permitted, but a service required
     *   by the obligations failed.
     */
    public static final String OBLIGATIONS_FAILED_SERVICE_FAILURE = 
            "Original action permitted. Service required by obligations failed.";
 
    /**
     * Constant indicating that the action was permitted, but the actor performing the obligations is not locatable
     */
    public static final String OBLIGATIONS_FAILED_ACTOR_NOT_LOCATABLE = 
            "Original action permitted. Obligation actor not locatable.";

    /**
     * These public fields are not set by any constructor. They stay null, false and false unless
     * the thrower assigns them.
     */
    public String forbiddingPolicyId;
    public boolean defaultAuthorization;
    public boolean authorizationCheckInterupted;

    /**
     * Unset collections stay null, not empty. getAllForbiddingPolicies and
     * getUnfulfilledObligations then return null, so callers must check.
     */
    private Vector _forbiddingPolicies = null;
    private List _unfulfilledObligations = null;
    private String _reasonForUnfulfilledObligations;

    public KAoSSecurityException()
    {
        super();
    }

    public KAoSSecurityException (String s)
    {
        super(s);
    }

    /**
     * Setter method for forbidding policy Vector
     * @param v Vector containing forbidding policy IRIs strings
     */
    public void setForbiddingPolicyIDs(Vector v)
    {
        // The caller's Vector is stored by reference. Later changes made through either reference
        // are visible to both.
        _forbiddingPolicies = v;
    }

    /**
     * Getter method for first forbidding policy
     * @return String representing IRI of first forbidding policy, or null if there is none
     */
    public String getFirstForbiddingPolicy()
    {
        // Returns null both when no Vector was set and when it is empty.
        if (_forbiddingPolicies == null || _forbiddingPolicies.isEmpty())
        {
            return null;
        }
        // Elements are cast to String, so a non-String first element throws ClassCastException.
        return (String) (_forbiddingPolicies.elementAt(0));
    }

    /**
     * Getter method for all forbidding policies
     * @return Vector of Strings, each representing IRI of a forbidding policy
     */
    public Vector getAllForbiddingPolicies()
    {
        return _forbiddingPolicies;
    }

    /**
     * Getter method for obligations not performed
     * @return List of Strings, each a short summary of a not performed obligation
     */
    public List getUnfulfilledObligations()
    {
        return _unfulfilledObligations;
    }


    /**
     * Setter method for obligations not performed, if any
     * @param s List of Strings, each a short summary of a not performed obligation
     */
    public void setUnfulfilledObligations(List s)
    {
        _unfulfilledObligations = s;
    }

    /**
     * Getter method for reason obligation failed, if any
     * @return String containing reason for unfulfilled obligations
     */
    public String getReasonForUnfulfilledObligations()
    {
        return _reasonForUnfulfilledObligations;
    }


    /**
     * Setter method for reason obligation failed, if any
     * @param s String containing reason for unfulfilled obligations
     */
    public void setReasonForUnfulfilledObligations(String s)
    {
        _reasonForUnfulfilledObligations = s;
    }

}
