package kaos.core.csi.policy;

import java.net.URISyntaxException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.ServiceFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.util.Logger;
import kaos.core.util.PolicyMsg;
import kaos.policy.guard.ActionPermission;
import kaos.policy.guard.Guard;
import kaos.policy.guard.GuardRetriever;

/**
 *
 * PolicyCheckingImpl
 *
 */

public class PolicyCheckingImpl implements PolicyAdvice, PolicyChecking {

    /**
     * This single instance is created eagerly. The private constructor prevents any other
     * instance.
     */
    private static final PolicyCheckingImpl __INSTANCE = new PolicyCheckingImpl();

    /**
     * Set only after initialize succeeds. If initialize throws, the flag stays false and the next
     * getInstance call tries again.
     */
    private static boolean __INITIALIZED = false;

    private KAoSAgentDirectoryServiceProxy _dirProxy = null;

    private Logger _logger = Logger.getLogger(this);

    /**
     *
     * This method returns a PolicyChecking reference which, if a policy service is available, allows permissions to be checked
     *
     * @param transportName name of the transport used to obtain the directory service
     * @exception Exception is thrown if initialization fails
     */
    public static PolicyChecking getInstance(String transportName) throws Exception {
        // getInstance and getPolAdviceInstance share this flag. The first successful call fixes
        // the transport, and later calls with a different transportName get the same instance
        // unchanged.
        if (__INITIALIZED)
            return __INSTANCE;
        else {
            __INSTANCE.initialize(transportName);
            __INITIALIZED = true;
            return __INSTANCE;
        }
    }

    /**
     *
     * This method returns a PolicyAdvice reference which, if a policy service is available, allows allowability to be computed
     *
     * @param transportName name of the transport used to obtain the directory service
     * @exception Exception is thrown if initialization fails
     */
    public static PolicyAdvice getPolAdviceInstance(String transportName) throws Exception {
        if (__INITIALIZED)
            return __INSTANCE;
        else {
            __INSTANCE.initialize(transportName);
            __INITIALIZED = true;
            return __INSTANCE;
        }
    }

    /**
     * This method returns the singleton instance without initializing it
     *
     */
    public static PolicyChecking getInstance() throws Exception {
        // Returns the instance even if it was never initialized. _dirProxy is then null, so any
        // call that needs the directory fallback throws ServiceFailure when no local Guard exists.
        return __INSTANCE;
    }

    /**
     * Empty constructor
     */
    private PolicyCheckingImpl() {
    }

    /**
     * This method does the work of checking the permission
     *
     * @param perm actor and action to check
     * @throws KAoSSecurityException if the action is not permitted
     * @throws NullPointerException is thrown if the actorID is a null reference
     * @throws ServiceFailure is thrown if neither the Guard nor the directory proxy is available
     */
    public void checkPermission(Permission perm, Object context) throws KAoSSecurityException,
        NullPointerException, ServiceFailure {

        // Check for Guard presence and, if not present, go through the
        // directory proxy
        Guard guard = GuardRetriever.getGuard();

        // A local Guard always takes precedence. The directory proxy is used only when
        // GuardRetriever returns none, and ServiceFailure is thrown when neither exists.
        if (guard != null) {
            guard.checkPermission(perm, context);
        } else {
            // Retrieve the directory proxy and invoke the guard on the
            // directory
            if (_dirProxy != null)
                _dirProxy.checkPermission(perm, context);
            else
                throw new ServiceFailure(
                    "Policy service unavailable! Unable to check permission for: " + perm);
        }

    }

    /**
     * This method does the work of checking the permission
     *
     * @param actorID URI of actor for which to check the permission, as a String
     * @param attemptedActionName String contains action ID
     * @param actionProperties HashMap of properties indexed by property names
     * @throws NullPointerException is thrown if the ActionInstanceDescription could not be created
     * @throws ServiceFailure is thrown if neither the Guard nor the directory proxy is available
     * @see #getActionInstanceDescription(String, String, HashMap)
     */
    public void checkPermission(String actorID, String attemptedActionName, HashMap actionProperties)
        throws KAoSSecurityException, NullPointerException, ServiceFailure {

        // A null result here means the description constructor threw URISyntaxException. That case
        // is reported as NullPointerException.
        ActionInstanceDescription aid = getActionInstanceDescription(actorID, attemptedActionName,
            actionProperties);
        if (aid == null) {
            throw new NullPointerException(
                "One of the arguments is null. Actor: " + actorID + "\n    ActionName:       " +
                    attemptedActionName + "\n    ActionProperties: " + actionProperties);
        }

        // This overload always passes a null context.
        checkPermission(new kaos.policy.guard.ActionPermission(actorID, aid), null);
    }

    /**
     * This method checks to see if the permission is permitted.
     *
     * @param aid ActionDesc instance for which to check the permission
     * @param pObserver PolicyDecisionObeserver
     * @throws KAoSSecurityException thrown by Guard if permission check fails
     * @throws NullPointerException is thrown if aid is null
     * @throws ServiceFailure is thrown if one of checked entities is not available
     */
    public void checkPermission(ActionInstanceDescription aid, PolicyDecisionObserver pObserver)
        throws KAoSSecurityException, NullPointerException, ServiceFailure {
        if (aid == null) {
            throw new NullPointerException("The ActionInstanceDescription is null.");
        }
        // The actor is read from the description and passed both separately and inside the
        // permission.
        String actorID = aid.getActor();

        checkPermission(new kaos.policy.guard.ActionPermission(actorID, aid), null);

    }

    /**
     * This method checks to see if permission is permitted
     *
     * @param aid ActionDesc instance for which to check the permission
     * @param pObserver PolicyDecisionObeserver
     * @throws KAoSSecurityException thrown if access is denied
     * @throws NullPointerException is thrown if aid is null
     * @throws ServiceFailure is thrown if one of checked entities is not available
     */
    public void checkDeepPermission(ActionInstanceDescription aid, PolicyDecisionObserver pObserver)
        throws NullPointerException, ServiceFailure, KAoSSecurityException {
        if (aid == null) {
            throw new NullPointerException("The ActionInstanceDescription is null.");
        }
        String actorID = aid.getActor();
        Guard guard = GuardRetriever.getGuard();
        // Same lookup order as checkPermission(Permission, Object): local Guard, then directory
        // proxy, else ServiceFailure.
        if (guard != null)
            guard.checkPermission(new kaos.policy.guard.ActionPermission(actorID, aid), null);
        else {
            // Retrieve the directory proxy and invoke the guard on the
            // directory
            if (_dirProxy != null)
                _dirProxy.checkPermission(new kaos.policy.guard.ActionPermission(actorID, aid),
                    null);
            else
                throw new ServiceFailure(
                    "Policy service unavailable! Unable to check permission for: " + aid);
        }
    }

    /**
     * This method asks the Guard, or if none is present the directory proxy, to find the policy decision for a permission.
     *
     * @param aid description of the permission to find
     * @param pObserver the observer object to be notified of policy changes
     * @throws ObligationViolationException an obligation could not succeed
     * @throws KAoSSecurityException an authorization failed
     * @throws ServiceFailure the policy service was unavailable
     */
    public void findPolicyDecision(ActionInstanceDescription aid, PolicyDecisionObserver pObserver)
        throws ObligationViolationException, KAoSSecurityException, ServiceFailure {
        // There is no null check here. A null aid throws NullPointerException before any Guard or
        // directory lookup.
        String actorID = aid.getActor();

        Guard guard = GuardRetriever.getGuard();
        if (guard != null) {
            guard.findPolicyDecision(new ActionPermission(actorID, aid), null);
        } else {
            // Retrieve the directory proxy and invoke the guard on the
            // directory
            if (_dirProxy != null)
                _dirProxy.findPolicyDecision(new kaos.policy.guard.ActionPermission(actorID, aid),
                    null);
            else
                throw new ServiceFailure(
                    "Policy service unavailable! Unable to find policy decision for: " + aid);
        }
    }

    /**
     * PolicyAdvice
     *
     * Returns a list of PolicyMsgs that apply to a given action type, obtained from the Guard
     *
     * @param actionType string containing the IRI of the action type to consider
     * @param pObserver the observer to notify of changes in the properties
     * @return List of PolicyMsg objects
     */
    public List getPoliciesForActionType(String actionType, PolicyDecisionObserver pObserver)
        throws ServiceFailure {

        Guard guard = GuardRetriever.getGuard();

        // Only the local Guard is consulted. Without one, this throws ServiceFailure even when
        // _dirProxy is available. The advice and obligation methods below behave the same way.
        if (guard != null)
            return guard.getPoliciesForActionType(actionType);
        else
            throw new ServiceFailure("Unable to obtain Guard!");
    }

    /**
     * Retrieves the policies that apply to the given entity from the directory proxy.
     */
    public Vector getPoliciesForEntity(String id) throws ServiceFailure {
        // The reverse of the Guard-only methods: only the directory proxy is consulted, never the
        // local Guard.
        if (_dirProxy != null)
            return _dirProxy.getPoliciesForEntity(id);
        else
            throw new ServiceFailure(
                "Policy Service unavailable! Unable to obtain policies for: " + id);

    }

    /**
     * Retrieves allowable values for properties of a given action type given a particular actor/action description assuming that all properties are related by "and",
     *
     * @param propertyNames IRIs of properties for which to obtain values
     * @param actionDesc describes the action for which to get allowable values
     * @param tight Will constrain allowable property values by "=" object property constraints in the actionDesc parameter
     * @param pObserver The observer to be notified when anything about the allowable values changes
     * @return allowable "values" for properties, each value holds the description of the action, with only the one property set - the action actor is the
     *         actor-constraint or member that allows property allowance
     *
     *
     */
    public Vector getAllowableValuesForActionProperties(Vector propertyNames,
        ActionInstanceDescription actionDesc, boolean tight, PolicyDecisionObserver pObserver)
        throws ServiceFailure {

        Guard guard = GuardRetriever.getGuard();
        if (guard != null)
            return guard.getAllowableValuesForActionProperties(propertyNames, actionDesc, tight);
        else
            throw new ServiceFailure("Unable to obtain Guard!");
    }

    /**
     * Retrieves allowable values for properties of a given action type given a particular actor/action description, or the "most allowable" properties if a
     * particular action description does not make its action properties explicit, assuming that all properties are related by "and",
     *
     * @param actionDesc describes the action for which to get allowable values
     * @param pObserver The observer to be notified when anything about the allowable values changes
     * @return non-forbidden values for properties, each value ActionInstanceDescription holds the description of the action, with only the one property
     *         set - the action actor is the allowing actor-constraint or member that allows property allowance. Allowable values can never be checked against forbidden
     *         values, but rather are checked against within the scope of a particular action.
     */

    public Vector getAllowableValuesForActionProperties(ActionInstanceDescription actionDesc,
        PolicyDecisionObserver pObserver) throws ServiceFailure {

        Guard guard = GuardRetriever.getGuard();
        if (guard != null)
            return guard.getAllowableValuesForActionProperties(actionDesc);
        else
            throw new ServiceFailure("Unable to obtain Guard!");
    }

    /**
     * Retrieves allowable values for property(ies) of a given action type given a particular actor and other classdesc properties(the description of the
     * action is actually a semi-abstract ActionInstanceDescription). The allowable values may be based on class properties or instance values
     * themselves. In both cases, all constraints are applied, with the intersection of the allowable values being returned. The origPropertyName value may
     * be "*", indicating that all properties in all vocabularies for that particular action type are acceptible.
     *
     *
     * @param origPropertyName IRI of property for which to obtain values
     * @param origActionDesc This ActionInstanceDescription is merged into the origActionDesc (should really only be used when origActionDesc is seen as abstract
     *            action type) to result in the most permissible allowing collection, or allowable values. Forbidding policies are manifest in the properties of
     *            some particular allowing object. May be an abstract action and "=" properties are done last, un-abstracting origActionDesc properties along the
     *            way.
     * @param allTargetValues these are the allowable values for the property of interest. An allowing policy provides a (potentially abstract) property value
     *            in origPropertyName values(s), and if allTargetValues is not null, then that allowable value is only returned if it also happens to be in
     *            allTargetValues. A non-null allTargetValues may be useful to examine whether an abstract allowable value is encompassed as a subset of the
     *            allTargetValues.
     * @param tight
     * @return a set of either concrete or abstract allowable values. Return allowable values are intersected against allTargetValues if that parameter is
     *         given and non-null.
     */
    public Set getAllowableValuesForActionProperty(String origPropertyName,
        ActionInstanceDescription origActionDesc, Set allTargetValues, boolean tight,
        PolicyDecisionObserver pObserver) throws ServiceFailure {

        Guard guard = GuardRetriever.getGuard();
        if (guard != null)
            return guard.getAllowableValuesForActionProperty(origPropertyName, origActionDesc,
                allTargetValues, tight);
        else
            throw new ServiceFailure("Unable to obtain Guard!");
    }

    /**
     * Returns a Vector of ActionInstanceDescriptions representing the obligations triggered by the performance of a given action. This method is
     * synchronous: it retrieves the obligations before returning. Thus the caller is a client of the policy service and not an observer.
     *
     * @param triggerAID ActionInstanceDescription (representing class <Action>Position) for which to return the obligation
     * @param pObserver
     * @return Vector of ActionInstanceDescriptions, possibly empty. ActionInstanceDescriptions are from the ActionConcept of the obligations.
     */
    public Vector getObligationsForTriggerCondition(ActionInstanceDescription triggerAID,
        PolicyDecisionObserver pObserver) throws ObligationViolationException, ServiceFailure {

        Guard guard = GuardRetriever.getGuard();
        if (guard != null)
            return guard.getObligationsForTriggerCondition(triggerAID);
        else
            throw new ServiceFailure(
                "Policy service unavailable! Unable to retrieve obligations for: " + triggerAID);
    }

    /**
     * Given an ActionInstanceDescription, this method returns the values of the given property that are forbidden
     *
     * @param origPropertyName IRI of property for which to return the forbidden values
     * @param origActionDesc Some properties of this ActionInstanceDescription may restrict the set of forbidden values returned. For example, if the actor of
     *            this action is not relevant to the policy
     * @param pObserver Policy Observer implementation to be notified whenever appropriate changes in policies occur
     * @return Vector of Values of the property that are forbidden
     */
    public Vector getForbiddenValuesForActionProperty(String origPropertyName,
        ActionInstanceDescription origActionDesc, PolicyDecisionObserver pObserver)
        throws ServiceFailure {

        Guard guard = GuardRetriever.getGuard();
        if (guard != null)
            return guard.getForbiddenValuesForActionProperty(origPropertyName, origActionDesc);
        else
            throw new ServiceFailure(
                "Policy service unavailable! Unable to obtain forbidden values for property: " +
                    origPropertyName);
    }

    /**
     * Removes a policy from the system by removing it from the policy working set
     *
     * @param policyMsg the policy to be removed
     * @throws ServiceFailure is thrown if the dirProxy is null or the update fails
     */
    public void removePolicy(PolicyMsg policyMsg) throws ServiceFailure {
        // A null policyMsg is silently ignored and nothing is thrown.
        if (policyMsg != null) {

            if (_dirProxy != null) {
                ArrayList policyList = new ArrayList();
                policyList.add(0, policyMsg);
                try {
                    // updatePolicies takes three lists. The policy goes only in the third, and the
                    // first two are passed empty.
                    _dirProxy.updatePolicies(new ArrayList(), new ArrayList(), policyList);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure becomes a ServiceFailure with no message. The cause survives
                    // only in the printed stack trace.
                    throw new ServiceFailure();
                }
            } else
                throw new ServiceFailure("Policy Service unavailable! Unable to remove policy: " +
                    policyMsg);
        }
    }

    /**
     * Initializes the singleton instance based on the transport speficied
     *
     * @param transportName name of the transport used to obtain the directory service
     * @exception Exception is thrown if initialization fails
     */
    private void initialize(String transportName) throws Exception {
        try {
            // If this throws, _dirProxy keeps its previous value. The new Exception names only the
            // transport, and the original is printed, not chained.
            _dirProxy = KAoSBootstrapper.getKAoSDirectoryProxyForTransport(transportName);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(
                "    \n\n    *** RegistrationImpl: unable to obtain a reference the DirectoryService for transport: " +
                    transportName + "!");
        }
    }

    /**
     * Builds an ActionInstanceDescription, returning null if it cannot be created
     */
    private ActionInstanceDescription getActionInstanceDescription(String actorID,
        String actionName, HashMap properties) {
        ActionInstanceDescription returnedAID;

        try {
            // A URISyntaxException from this constructor is printed and turned into a null return
            // instead of being thrown.
            returnedAID = new ActionInstanceDescriptionImpl(null, actionName, actorID, properties);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
        return returnedAID;
    }

    // ///////////////////// Logging methods ///////////////////////

    /**
     * Something more for the log file
     *
     * @param msg text of message to log
     */
    protected void logMessage(String msg, int logLevel) {
        // The level is checked first, so nothing is passed to the logger when that level is
        // disabled.
        if (_logger.isEnabledFor(logLevel))
            _logger.logMessage(msg, logLevel);
    }

    /**
     * Something more for the log file
     *
     * @param msg text of message to log
     * @param e Exception to be logged
     */
    protected void logMessage(String msg, Exception e, int logLevel) {
        if (_logger.isEnabledFor(logLevel))
            _logger.logMessage(msg, e, logLevel);
    }

}
