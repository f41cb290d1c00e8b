package kaos.core.csi.policy;

import java.util.Vector;

import javax.agent.service.ServiceFailure;

import kaos.core.csi.ActionInstanceDescription;

/**
 * 
 * Interface PolicyChecking
 *
 */
public interface PolicyChecking 
{

    /**
     * Asks the policy service's Guard if the given action, specified by
     *  ActionInstanceDescription is permitted. 
     * 
     * @param actionInstanceDescription description of the action and 
     *   if associated obligations for which to check the permission
     * 
     * @param pObserver Observer that should be notified of changes
     *  in permission permitted status.
     *  
     * @throws NullPointerException thrown if actionInstanceDescription 
     *  is null
     * 
     * @throws ServiceFailure thrown if one of checked entities is not available
     * 
     * @throws KAoSSecurityException thrown by Guard if permission check fails
     * 
     */
    public void checkPermission (ActionInstanceDescription actionInstanceDescription,
            PolicyDecisionObserver pObserver)
        throws KAoSSecurityException, NullPointerException, ServiceFailure;

   /**
     * Asks the policy service's Guard if the given action, specified by 
     *  ActionInstanceDescription and all of its sub-actions are permitted.
     * 
     * @param actionInstanceDescription ActionDesc instance for which to 
     * check the permission
     * 
     * @param pObserver Observer that should be notified of policy changes
     * 
     * @throws KAoSSecurityException thrown by Guard if permission check fails
     * 
     * @throws NullPointerException thrown if actionInstanceDescription is null
     * 
     * @throws ServiceFailure thrown if one of checked entities is not available
  */
    public void checkDeepPermission( ActionInstanceDescription actionInstanceDescription,
        PolicyDecisionObserver pObserver)
        throws KAoSSecurityException, NullPointerException, ServiceFailure;

    /**
     * Asks Guard if the permission for the given ActionInstanceDescription 
     * will be allowed and makes the decision available to the
    * observer.
    *  
    * @param actionInstanceDescription ActionDesc instance for which to check
    * the permission permitted decision
    * @param pObserver PolicyDecisionObeserver
    * 
    * @throws ObligationViolationException thrown if an obligation could not succeed
    * 
    * @throws KAoSSecurityException thrown if access has been denied
    * 
    * @throws ServiceFailure thrown if one of checked entities is not available
     */
    public void findPolicyDecision (ActionInstanceDescription actionInstanceDescription,
            PolicyDecisionObserver pObserver)
        throws ObligationViolationException, KAoSSecurityException, ServiceFailure;

    /**
     * Returns a Vector of ActionInstanceDescriptions representing the obligations triggered by the performance of a given action. This method is synchronous: it retrieves the obligations before returning. Thus the caller is a client of the policy service and not an observer.
     * @param triggerAID ActionInstanceDescription (representing class <Action>Position) for which to return the obligations
     * @param pObserver 
     * @return Vector of ActionInstanceDescriptions, possibly empty.  ActionInstanceDescriptions are from the ActionConcept of the obligations.
     * @throws ObligationViolationException 
     * @throws ServiceFailure
     */
    Vector getObligationsForTriggerCondition(ActionInstanceDescription triggerAID,
            PolicyDecisionObserver pObserver) throws ObligationViolationException, ServiceFailure;
}
