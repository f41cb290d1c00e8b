/*
 * Turns calls on the local directory, guard synchronization, ontology, XML schema and policy
 * disclosure interfaces into request messages for a remote service, and turns each reply back into
 * a return value or an exception. Most methods put their arguments, in parameter order, into a
 * Vector and pass it with a remote method name to invokeMethod or invokeForwardingMethod. Both
 * helpers send through the inherited getResult and throw any exception carried in the reply.
 * Register, deregister, modify and the one-argument search instead build an operation-coded
 * message with createMessageToSend and read the reply with a matching check method. The only local
 * state is the service properties field.
 */
package kaos.core.service.directory;

import java.security.Permission;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.directory.SearchException;

import jtp.ReasoningException;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.service.util.MethodCallProxy;
import kaos.core.util.KAoSConstants;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.PolicySetMsg;
import kaos.ontology.management.UnknownConceptException;
import kaos.ontology.management.UnknownNamespaceException;
import kaos.ontology.util.QueryFailure;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.policy.deconfliction.PoliciesHarmonizedException;
import kaos.policy.deconfliction.PrecedenceUndeterminedException;
import kaos.policy.guard.GuardState;
import kaos.policy.guard.GuardSynchronization;
import kaos.policy.information.OntologyInterfaces;
import kaos.policy.information.PolicyInformation;
import kaos.policy.query.PolicyDisclosure;
import kaos.policy.util.OntologyPolicyIncorrect;
import kaos.policy.util.PriorityConditionNotMet;
import kaos.xmlschema.repository.XMLRepository;

/**
 * Java client-side proxy object that forwards calls to the directory service.
 */
public class DirectoryServiceProxy
        extends MethodCallProxy
        implements
            DirectoryService,
            GuardSynchronization,
            OntologyInterfaces,
            XMLRepository,
            PolicyDisclosure

{

    /**
     * Sets nothing beyond what the MethodCallProxy constructor does. _serviceProps therefore stays
     * null, and getServiceProperties returns null, until setServiceProperties is called.
     */
    public DirectoryServiceProxy() {
        super();
    }

    public void setConditionalPolicies(Vector conditionalPolicies) {
        throw new java.lang.UnsupportedOperationException();
    }

    public Vector getConditionalPolicies() {
        throw new java.lang.UnsupportedOperationException();
    }

    /**
     * The domain name is the single argument of the remote call. A DirectoryFailure from the
     * service is rethrown unchanged. Any other exception is wrapped in a new DirectoryFailure with
     * the original as cause, including a ClassCastException raised when the reply is not a Vector.
     * The directory-side methods below repeat this rethrow-then-wrap pattern.
     */
    public Vector getAllAgentsInDomain(String domainName)
            throws DirectoryFailure {
        Vector args = new Vector();
        args.addElement(domainName);

        try {
            return (Vector) invokeMethod("getAllAgentsInDomain", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getAllAgentsInDomain

    /**
     * Passes null rather than an empty Vector as the argument list. Each no-argument remote call
     * in this class does the same, so the request message is built with a null argument vector.
     */
    public List getAllGuardsInDirectory()
            throws DirectoryFailure {
        try {
            return (List) invokeMethod("getAllGuardsInDirectory", null);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getAllGuardsInDirectory

    /**
     * The guard identifier is the only argument. A reply of the wrong type surfaces as a wrapped
     * DirectoryFailure rather than a bare ClassCastException. A null reply passes the cast and is
     * returned as null.
     */
    public List getDomainDescriptionsForGuard(String guardGUID)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(guardGUID);

        try {
            return (List) invokeMethod("getDomainDescriptionsForGuard", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getDomainDescriptionsForGuard

    /**
     * Returns the remote Vector as received. The cast does not reject null, so an empty answer
     * sent as null reaches the caller as null rather than as an empty Vector.
     */
    public Vector getDomainNames()
            throws DirectoryFailure {
        try {
            return (Vector) invokeMethod("getDomainNames", null);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    }

    /**
     * Looks up guards by entity identifier. Unlike getDomainDescriptionsForGuard, the reply is
     * typed as Vector, so a List of another class would fail the cast and come back as a
     * DirectoryFailure.
     */
    public Vector getGuardDescriptionsForEntity(String entityID)
            throws DirectoryFailure {
        Vector args = new Vector();
        args.addElement(entityID);

        try {
            return (Vector) invokeMethod("getGuardDescriptionsForEntity", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    }

    /**
     * Order matters because the service reads arguments by position: the property goes first and
     * the subject second. QueryFailure is caught ahead of the generic handler, so a failed query
     * keeps its own type instead of being wrapped.
     */
    public Set getValuesForProperty(String property,
                                    String subject)
            throws DirectoryFailure, QueryFailure {
        Vector args = new Vector(2);
        args.addElement(property);
        args.addElement(subject);

        try {
            return (Set) invokeMethod("getValuesForProperty", args);
        } catch (QueryFailure qf) {
            throw qf;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getValuesForProperty

    /**
     * The two lists are sent unchanged as two positional arguments, URLs first and timestamps
     * second. Any value in the reply is discarded, so only an exception reaches the caller.
     */
    public void instancesSetSynchronizationRequest(List myCurrentInstancesClassesURL,
            List myCurrentInstancesSetsTimeStamps)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.addElement(myCurrentInstancesClassesURL);
        args.addElement(myCurrentInstancesSetsTimeStamps);

        try {
            invokeMethod("instancesSetSynchronizationRequest", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // instancesSetSynchronizationRequest

    /**
     * Unboxes the Boolean reply. If the service answers with null, booleanValue throws a
     * NullPointerException. The generic catch turns that into a DirectoryFailure rather than
     * returning false.
     */
    public boolean isSynchronizationNeeded(Long myLastUpdateTimeStamp)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(myLastUpdateTimeStamp);

        try {
            Boolean b = (Boolean) invokeMethod("isSynchronizationNeeded", args);
            return b.booleanValue();
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } //isSynchronizationNeeded

    /**
     * Takes the message-based path instead of invokeMethod. The description is wrapped with the
     * MODIFY_REGISTRATION_REQUEST operation code, and because the parameter value is 0,
     * createMessageToSend adds no second argument. The reply goes through the two-argument
     * getResult and then checkModifyResult.
     */
    public void modify(AgentDescription desc)
            throws NotRegisteredException, DirectoryFailure {
        MethodCallRequestMsg msgOut = createMessageToSend(desc, KAoSConstants.MODIFY_REGISTRATION_REQUEST, 0);
        // createMessageToSend returns null only when the built message has no argument vector.
        // That case is reported as a DirectoryFailure that embeds the description's string form.
        if (msgOut == null) // assume object is not of proper form
                throw new DirectoryFailure("\n KAoSAgentDirectoryServiceProxy: Unable to create MethodCallRequestMsg message containing modify info: " +
                desc + "\n     **** Modify failed.");

        MethodCallResultMsg result = getResult(msgOut, "modify");
        checkModifyResult(result);
    } // modify

    /**
     * NotRegisteredException and ModificationException are caught before DirectoryFailure, so each
     * reaches the caller with its own type. Anything else becomes a DirectoryFailure wrapping the
     * original.
     */
    public void modifyEntityProperties(String entityGUID,
            List properties)
            throws DirectoryFailure, NotRegisteredException, ModificationException {
        Vector args = new Vector(2);
        args.addElement(entityGUID);
        args.addElement(properties);

        try {
            invokeMethod("modifyEntityProperties", args);
        } catch (NotRegisteredException nre) {
            throw nre;
        } catch (ModificationException me) {
            throw me;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
} //modifyEntityProperties

    /**
     * Same shape as the other synchronization requests: policy identifiers first, their timestamps
     * second, and the reply value dropped.
     */
    public void policiesSynchronizationRequest(List myCurrentPoliciesIds,
            List myCurrentPoliciesTimeStamps)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.addElement(myCurrentPoliciesIds);
        args.addElement(myCurrentPoliciesTimeStamps);

        try {
            invokeMethod("policiesSynchronizationRequest", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
} //policiesSynchronizationRequest

    /**
     * Uses the DOMAIN_REGISTRATION_REQUEST code. If the reply carries an
     * AlreadyRegisteredException or DirectoryFailure, checkRegisterResult rethrows that very
     * instance, so the service's message and stack trace are kept. A reply with no exception, or
     * no reply object at all, counts as success.
     */
    public void register(AgentDescription desc)
            throws AlreadyRegisteredException, DirectoryFailure {
        MethodCallRequestMsg msgOut = createMessageToSend(desc, KAoSConstants.DOMAIN_REGISTRATION_REQUEST, 0);
        if (msgOut == null) // assume object is not of proper form
                throw new DirectoryFailure("\n KAoSAgentDirectoryServiceProxy: Unable to create MethodCallRequestMsg message containing registration info: " +
                desc + "\n     **** Register failed.");

        MethodCallResultMsg result = getResult(msgOut, "register");
        checkRegisterResult(result, desc);
    } // register

    /**
     * Mirror of register using DOMAIN_DEREGISTRATION_REQUEST. A NotRegisteredException from the
     * service reaches the caller unchanged through checkDeregisterResult.
     */
    public void deregister(AgentDescription desc)
            throws NotRegisteredException, DirectoryFailure {
        MethodCallRequestMsg msgOut = createMessageToSend(desc, KAoSConstants.DOMAIN_DEREGISTRATION_REQUEST, 0);
        if (msgOut == null) // assume object is not of proper form
                throw new DirectoryFailure("\n KAoSAgentDirectoryServiceProxy: Unable to create MethodCallRequestMsg message containing deregistration info: "
                + desc + "\n     **** Deregister failed.");
        MethodCallResultMsg result = getResult(msgOut, "deregister");
        checkDeregisterResult(result, desc);
    } // deregister

    /**
     * This overload sends an operation-coded SEARCH_REQUEST message, not a call named search. It
     * therefore reaches a different remote entry point from search(desc, maxResults).
     * checkSearchResult turns a missing reply into an empty array.
     */
    public AgentDescription[] search(AgentDescription desc)
            throws SearchException, DirectoryFailure {
        MethodCallRequestMsg msgOut = createMessageToSend(desc, KAoSConstants.SEARCH_REQUEST, 0);
        if (msgOut == null) // assume object is not of proper form
                throw new DirectoryFailure("\n KAoSAgentDirectoryServiceProxy: Unable to create MethodCallRequestMsg message containing search info: " +
                desc + "\n     **** Search failed.");

        MethodCallResultMsg result = getResult(msgOut, "search");
        return checkSearchResult(result);
    } // search

    /**
     * Builds a query holding only the entity name, runs the message-based search and returns the
     * first match. Example: two descriptions found for "a1" give searchList.length 2. The debug
     * line reports 2, and searchList[0] is returned if it is a KAoSAgentDescription, otherwise
     * null. Null is also returned when nothing matches, so a null result does not say which case
     * occurred.
     */
    public KAoSAgentDescription getAgentDescriptionForAgentID(String agentID)
            throws SearchException, DirectoryFailure {
        // ****************************************
        // Create search query
        // ****************************************
        AgentDescription query = createAgentDescription();
        // The cast relies on createAgentDescription returning a DefaultKAoSAgentDescription. A
        // subclass overriding createAgentDescription with another type would make this line throw
        // a ClassCastException, which nothing in this method catches.
        DefaultKAoSAgentDescription desc = (DefaultKAoSAgentDescription) query;
        desc.setEntityNameAsString(agentID);
        // The guard skips building the message string, which includes the whole query's toString,
        // when this logging level is off.
        if (_logger.isEnabledFor(4)) {
            printDebugString(".getAgentDescription: Created search query for: " + agentID + "\n" + desc,
                    4);
        }

        // This goes through the message-based search. A null payload is treated like an empty
        // array and ends in the null return below.
        AgentDescription[] searchList = search(desc);

        // Covers both a null array and an empty one. The not-found message is built without a
        // logging-level check.
        if (searchList == null || searchList.length == 0) {
            printDebugString(".getAgentDescription: \n   Did not find agent descriptions for requested agent: " +
                    agentID, 3);
            return null;
        } else {
            if (_logger.isEnabledFor(4)) {
                printDebugString(".getAgentDescription: \n   Found the following " + searchList.length +
                        " descriptions for: " + agentID + " returning " + searchList[0],
                        4);
            }

            // Only the first element is examined. If it is a plain AgentDescription, the result is
            // null even when a later element is a KAoSAgentDescription.
            if (searchList[0] instanceof KAoSAgentDescription) {
                KAoSAgentDescription kAgentDesc = (KAoSAgentDescription) searchList[0];
                return kAgentDesc;
            } else
                return null;
        }
    } // getAgentDescriptionForAgentID

    /**
     * Subclass-set variant of the synchronization requests: class URLs and timestamps go as two
     * positional arguments, and nothing is read from the reply.
     */
    public void subclassesSetSynchronizationRequest(List myCurrentSubclassesClassesURL,
            List myCurrentSubclassesSetsTimeStamps)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.addElement(myCurrentSubclassesClassesURL);
        args.addElement(myCurrentSubclassesSetsTimeStamps);

        try {
            invokeMethod("subclassesSetSynchronizationRequest", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // subclassesSetSynchronizationRequest

    /**
     * Same as the subclass request but keyed by property URLs, with timestamps of the local
     * subproperty sets second.
     */
    public void subpropertiesSetSynchronizationRequest(List myCurrentSubpropertiesPropertyURL,
            List myCurrentSubpropertiesSetsTimeStamps)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.addElement(myCurrentSubpropertiesPropertyURL);
        args.addElement(myCurrentSubpropertiesSetsTimeStamps);

        try {
            invokeMethod("subpropertiesSetSynchronizationRequest", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
} // subpropertiesSetSynchronizationRequest

    /**
     * Superclass counterpart of subclassesSetSynchronizationRequest, with the same argument order
     * and no returned value.
     */
    public void superclassesSetSynchronizationRequest(List myCurrentSuperclassesClassesURL,
            List myCurrentSuperclassesSetsTimeStamps)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.addElement(myCurrentSuperclassesClassesURL);
        args.addElement(myCurrentSuperclassesSetsTimeStamps);

        try {
            invokeMethod("superclassesSetSynchronizationRequest", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
} // superclassesSetSynchronizationRequest

    /**
     * Superproperty counterpart keyed by property URLs. As with the other set-synchronization
     * calls, only DirectoryFailure passes through unwrapped.
     */
    public void superpropertiesSetSynchronizationRequest(List myCurrentSuperpropertiesPropertyURL,
            List myCurrentSuperpropertiesSetsTimeStamps)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.addElement(myCurrentSuperpropertiesPropertyURL);
        args.addElement(myCurrentSuperpropertiesSetsTimeStamps);

        try {
            invokeMethod("superpropertiesSetSynchronizationRequest", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
} // superpropertiesSetSynchronizationRequest

    /**
     * *************************************************
     * Utility methods.
     * *************************************************
     */

    public AgentDescription createAgentDescription() {
        // Returns a new instance on each call. getAgentDescriptionForAgentID casts this result to
        // DefaultKAoSAgentDescription, so an override must keep that type.
        return new DefaultKAoSAgentDescription();
    } // createAgentDescription

    /**
     * Purely local accessor with no remote call. Returns whatever setServiceProperties stored
     * last, or null if it was never called.
     */
    public ServiceProperties getServiceProperties() {
        return _serviceProps;
    } // getServiceProperties

    /**
     * Stores the reference as given, with no copy and no remote call. Later changes made to the
     * passed object are seen through getServiceProperties.
     */
    public void setServiceProperties(ServiceProperties props) {
        _serviceProps = props;
    } // setServiceProperties

    /**
     * The namespace string is the only argument and nothing is returned. removeFilteredNamespace
     * uses the same single-argument shape and getFilteredNamespaces reads the set back.
     */
    public void addFilteredNamespace(String namespace)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(namespace);

        try {
            invokeMethod("addFilteredNamespace", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // addFilteredNamespace

    /**
     * The three policy-specific exceptions are rethrown with their own types. A caller can
     * therefore tell an incorrect policy, or a harmonization or precedence problem, apart from a
     * transport failure. The whole Vector travels as one nested argument.
     */
    public void addPolicies(Vector policies)
            throws OntologyPolicyIncorrect, PoliciesHarmonizedException, PrecedenceUndeterminedException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policies);

        try {
            invokeMethod("addPolicies", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (PoliciesHarmonizedException phe) {
            throw phe;
        } catch (PrecedenceUndeterminedException pue) {
            throw pue;
        } catch (OntologyPolicyIncorrect dpi) {
            throw dpi;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // addPolicies

    /**
     * Single-policy form of addPolicies. The Msg itself is the one argument, and the same four
     * exception types pass through.
     */
    public void addPolicy(Msg policy)
            throws OntologyPolicyIncorrect, PoliciesHarmonizedException, PrecedenceUndeterminedException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policy);

        try {
            invokeMethod("addPolicy", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (PoliciesHarmonizedException phe) {
            throw phe;
        } catch (PrecedenceUndeterminedException pue) {
            throw pue;
        } catch (OntologyPolicyIncorrect dpi) {
            throw dpi;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // addPolicy

    /**
     * No policy-specific exceptions are passed through here. Anything other than DirectoryFailure
     * from the service, even one of those types, becomes a wrapped DirectoryFailure.
     */
    public void addPolicySet(Msg policySet)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policySet);

        try {
            invokeMethod("addPolicySet", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // addPolicySet

    /**
     * The Vector of policy sets is added as one element, so args holds a single nested Vector
     * rather than one element per set.
     */
    public void addPolicySets(Vector policySets)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policySets);

        try {
            invokeMethod("addPolicySets", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // addPolicySets

    /**
     * Sends the two class names in order and unboxes the Boolean reply. A null reply becomes a
     * wrapped DirectoryFailure through the NullPointerException from booleanValue. QueryFailure
     * passes through unchanged.
     */
    public boolean areClassesDisjoint(String firstClass,
                                      String secondClass)
            throws QueryFailure, DirectoryFailure {
        Vector args = new Vector(2);
        args.addElement(firstClass);
        args.addElement(secondClass);

        try {
            Boolean myResult = (Boolean) invokeMethod("areClassesDisjoint", args);
            return myResult.booleanValue();
        } catch (QueryFailure qf) {
            throw qf;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // areClassesDisjoint

    /**
     * Uses the forwarding path and declares Exception, so there is no try block. Whatever the
     * service reports, and any ClassCastException from the Vector cast, reaches the caller
     * unchanged. state is sent as a Boolean object and may be null.
     */
    public Vector changeComponentEnabledStatus(String repType,
            String associatedOntType,
            Boolean state,
            String guardRepMgrID)
            throws Exception {
        Vector args = new Vector(4);
        args.addElement(repType);
        args.addElement(associatedOntType);
        args.addElement(state);
        args.addElement(guardRepMgrID);

        return (Vector) invokeForwardingMethod("changeComponentEnabledStatus",
                args);
    } // changeComponentEnabledStatus

    /**
     * Same exception mapping as addPolicies, under the remote name changePolicies, with the Vector
     * sent as a single nested argument.
     */
    public void changePolicies(Vector policies)
            throws OntologyPolicyIncorrect, PoliciesHarmonizedException, PrecedenceUndeterminedException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policies);

        try {
            invokeMethod("changePolicies", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (PoliciesHarmonizedException phe) {
            throw phe;
        } catch (PrecedenceUndeterminedException pue) {
            throw pue;
        } catch (OntologyPolicyIncorrect dpi) {
            throw dpi;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // changePolicies

    /**
     * Single-Msg counterpart of changePolicies with the same four pass-through exception types.
     */
    public void changePolicy(Msg policy)
            throws OntologyPolicyIncorrect, PoliciesHarmonizedException, PrecedenceUndeterminedException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policy);

        try {
            invokeMethod("changePolicy", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (PoliciesHarmonizedException phe) {
            throw phe;
        } catch (PrecedenceUndeterminedException pue) {
            throw pue;
        } catch (OntologyPolicyIncorrect dpi) {
            throw dpi;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // changePolicy

    /**
     * Only DirectoryFailure passes through unwrapped, as in addPolicySet.
     */
    public void changePolicySet(Msg policySet)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policySet);

        try {
            invokeMethod("changePolicySet", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // changePolicySet

    /**
     * The policy-set Vector is one nested argument, as in addPolicySets.
     */
    public void changePolicySets(Vector policySets)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policySets);

        try {
            invokeMethod("changePolicySets", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // changePolicySets

    /**
     * The int is boxed explicitly into an Integer, since the argument Vector holds objects. A
     * priority of 5 is sent as Integer 5 after the policy id.
     */
    public void changedPriority(String policyId, int newPriority)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.addElement(policyId);
        args.addElement(new Integer(newPriority));

        try {
            invokeMethod("changedPriority", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // changedPriority

    /**
     * Unlike checkPermission, both arguments are added as given. A null permission or context is
     * sent as a null element, so the service always receives two arguments. Failures outside the
     * three declared types become ServiceFailure, not DirectoryFailure. A NullPointerException is
     * rethrown as is, whether it came from the service or arose locally.
     */
    public void checkDeepPermission(java.security.Permission perm,
            java.lang.Object context)
            throws java.lang.NullPointerException, ServiceFailure, KAoSSecurityException {
        Vector args = new Vector(2);
        args.addElement(perm);
        args.addElement(context);

        try {
            invokeMethod("checkDeepPermission", args);
        } catch (KAoSSecurityException kse) {
            throw kse;
        } catch (java.lang.NullPointerException npe) {
            throw npe;
        } catch (ServiceFailure sf) {
            throw sf;
        } catch (Exception xcp) {
            throw new ServiceFailure("Error communicating with policy disclosure service", xcp);
        }
} // checkDeepPermission

    /**
     * UnknownConceptException from the service is rethrown so callers can tell that case apart
     * from a transport failure. Nothing is read from the reply.
     */
    public void declareInstance(String instanceName,
                                String className)
            throws UnknownConceptException, DirectoryFailure {
        Vector args = new Vector();
        args.addElement(instanceName);
        args.addElement(className);

        try {
            invokeMethod("declareInstance", args);
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // declareInstance

    /**
     * This forwarding call catches only Exception. Even a DirectoryFailure sent by the service
     * therefore arrives wrapped in a new DirectoryFailure, and the service's exception is only
     * available as the cause given to that constructor. The other forwarding methods with a try
     * block below behave the same way.
     */
    public void deleteAllLogs(String historyMonitorID)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(historyMonitorID);

        try {
            invokeForwardingMethod("deleteAllLogs", args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // deleteAllLogs

    /**
     * In the log methods the history monitor identifier always comes last, after the filter
     * values.
     */
    public Vector deleteLogsforActionType(String actionType,
                                          String historyMonitorID)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.addElement(actionType);
        args.addElement(historyMonitorID);

        try {
            return (Vector) invokeForwardingMethod("deleteLogsforActionType",
                    args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // deleteLogsforActionType

    /**
     * Actor-keyed counterpart of deleteLogsforActionType. The reply is cast to Vector, and any
     * failure, remote or local, is wrapped.
     */
    public Vector deleteLogsforActor(String actorID,
                                     String historyMonitorID)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.addElement(actorID);
        args.addElement(historyMonitorID);

        try {
            return (Vector) invokeForwardingMethod("deleteLogsforActor", args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // deleteLogsforActor

    /**
     * Six positional arguments in parameter order: action type, actor, start time, end time,
     * latest flag, monitor identifier. getSpecifiedLogs sends the identical order. The times are
     * passed as plain strings without parsing, and latest may be null.
     */
    public Vector deleteSpecifiedLogs(String actionType,
                                      String actorID,
                                      String startTime,
                                      String endTime,
                                      Boolean latest,
                                      String historyMonitorID)
            throws DirectoryFailure {
        Vector args = new Vector(6);
        args.addElement(actionType);
        args.addElement(actorID);
        args.addElement(startTime);
        args.addElement(endTime);
        args.addElement(latest);
        args.addElement(historyMonitorID);

        try {
            return (Vector) invokeForwardingMethod("deleteSpecifiedLogs", args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // deleteSpecifiedLogs

    /**
     * The policy id is the only argument. The reply is cast to List, and a null reply is returned
     * as null.
     */
    public List findConflictingPolicies(String policyId)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policyId);

        try {
            return (List) invokeMethod("findConflictingPolicies", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // findConflictingPolicies

    /**
     * findPoliciesMadeRedundant and findPoliciesMakingRedundant take the same single policy id and
     * differ only in the remote method name.
     */
    public List findPoliciesMadeRedundant(String policyId)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policyId);

        try {
            return (List) invokeMethod("findPoliciesMadeRedundant", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // findPoliciesMadeRedundant

    public List findPoliciesMakingRedundant(String policyId)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policyId);

        try {
            return (List) invokeMethod("findPoliciesMakingRedundant", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // findPoliciesMakingRedundant

    /**
     * Same argument and exception handling as checkDeepPermission, but the reply is returned as a
     * Vector. A reply of another type shows up as a ServiceFailure through the generic catch.
     */
    public Vector findPolicyDecision(java.security.Permission perm,
                                     java.lang.Object context)
            throws KAoSSecurityException, java.lang.NullPointerException, ServiceFailure {
        Vector args = new Vector(2);
        args.addElement(perm);
        args.addElement(context);

        try {
            return (Vector) invokeMethod("findPolicyDecision", args);
        } catch (KAoSSecurityException kse) {
            throw kse;
        } catch (java.lang.NullPointerException npe) {
            throw npe;
        } catch (ServiceFailure sf) {
            throw sf;
        } catch (Exception xcp) {
            throw new ServiceFailure("Error communicating with policy disclosure service", xcp);
        }
    } // findPolicyDecision

    /**
     * No-argument call with a null argument list. The Vector reply is returned as received.
     */
    public Vector getAllDomainsInDirectory()
            throws DirectoryFailure {
        try {
            return (Vector) invokeMethod("getAllDomainsInDirectory", null);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getAllDomainsInDirectory

    /**
     * Forwarding call keyed only by the monitor identifier. A remote DirectoryFailure arrives
     * wrapped.
     */
    public Vector getAllLogs(String historyMonitorID)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(historyMonitorID);

        try {
            return (Vector) invokeForwardingMethod("getAllLogs", args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getAllLogs

    /**
     * Returns the remote Set as received. Only DirectoryFailure keeps its own type.
     */
    public Set getAllNamespaces()
            throws DirectoryFailure {
        try {
            return (Set) invokeMethod("getAllNamespaces", null);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getAllNamespaces

    /**
     * The manager identifier is the only argument. As a forwarding request, a remote
     * DirectoryFailure comes back wrapped in another one.
     */
    public Vector getAllPolicies(String policyDBManagerID)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policyDBManagerID);

        try {
            return (Vector) invokeForwardingMethod("getAllPolicies", args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getAllPolicies

    /**
     * No-argument call. The reply must be a List or the cast failure is wrapped in a
     * DirectoryFailure.
     */
    public List getAllSchema()
            throws DirectoryFailure {
        try {
            return (List) invokeMethod("getAllSchema", null);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getAllSchema

    /**
     * This overload and the next share one remote name. Their request messages differ only in
     * argument count, one here and three there.
     */
    public Vector getAllowableValuesForActionProperties(ActionInstanceDescription actionDesc)
            throws ServiceFailure {
        Vector args = new Vector(1);
        args.addElement(actionDesc);

        try {
            return (Vector) invokeMethod("getAllowableValuesForActionProperties",
                    args);
        } catch (ServiceFailure sf) {
            throw sf;
        } catch (Exception xcp) {
            throw new ServiceFailure("Error communicating with policy disclosure service", xcp);
        }
    } // getAllowableValuesForActionProperties

    /**
     * tight is boxed into a Boolean as the third argument. The property names Vector travels as
     * one nested argument.
     */
    public Vector getAllowableValuesForActionProperties(Vector propertyNames,
            ActionInstanceDescription actionDesc,
            boolean tight)
            throws ServiceFailure {
        Vector args = new Vector(3);
        args.addElement(propertyNames);
        args.addElement(actionDesc);
        args.addElement(new Boolean(tight));

        try {
            return (Vector) invokeMethod("getAllowableValuesForActionProperties",
                    args);
        } catch (ServiceFailure sf) {
            throw sf;
        } catch (Exception xcp) {
            throw new ServiceFailure("Error communicating with policy disclosure service", xcp);
        }
    } // getAllowableValuesForActionProperties

    /**
     * Four positional arguments, with tight boxed last. The target values Set is sent unchanged as
     * one argument.
     */
    public Set getAllowableValuesForActionProperty(String origPropertyName,
            ActionInstanceDescription origActionDesc,
            Set allTargetValues,
            boolean tight)
            throws ServiceFailure {
        Vector args = new Vector(4);
        args.addElement(origPropertyName);
        args.addElement(origActionDesc);
        args.addElement(allTargetValues);
        args.addElement(new Boolean(tight));

        try {
            return (Set) invokeMethod("getAllowableValuesForActionProperty",
                    args);
        } catch (ServiceFailure sf) {
            throw sf;
        } catch (Exception xcp) {
            throw new ServiceFailure("Error communicating with policy disclosure service", xcp);
        }
    } // getAllowableValuesForActionProperty

    public Vector getApplicablePoliciesForEntity(String entityId)
            throws DirectoryFailure {
        throw new java.lang.UnsupportedOperationException("Not implemented");
    }

    /**
     * UnknownNamespaceException is passed through. getInstancesDefInNamespace,
     * getPropertiesDefInNamespace and getNamspacesImportedByNamespace follow the same pattern.
     */
    public Set getClassesDefInNamespace(String namespaceName)
            throws UnknownNamespaceException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(namespaceName);

        try {
            return (Set) invokeMethod("getClassesDefInNamespace", args);
        } catch (UnknownNamespaceException une) {
            throw une;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getClassesDefInNamespace

    /**
     * No try block. Any exception the service reports is thrown as is, and a non-Boolean reply
     * throws a ClassCastException straight to the caller.
     */
    public Boolean getComponentEnabledStatus(String repType,
            String associatedOntType,
            String guardRepMgrID)
            throws Exception {
        Vector args = new Vector(3);
        args.addElement(repType);
        args.addElement(associatedOntType);
        args.addElement(guardRepMgrID);

        return (Boolean) invokeForwardingMethod("getComponentEnabledStatus",
                args);
} //getComponentEnabledStatus

    /**
     * Four exception types, java.io.IOException among them, keep their own type across the round
     * trip. The reply must be a SerializableOntModelImpl, or the cast failure is wrapped.
     */
    public SerializableOntModelImpl getConstructedOntologyStructure(String structureId)
            throws ReasoningException, UnknownConceptException, java.io.IOException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(structureId);

        try {
            return (SerializableOntModelImpl) invokeMethod("getConstructedOntologyStructure",
                    args);
        } catch (ReasoningException re) {
            throw re;
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (java.io.IOException ie) {
            throw ie;
        } catch (DirectoryFailure de) {
            throw de;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getConstructedOntologyStructure

    /**
     * The domain name is the single argument. The reply is cast to Map and a null reply is
     * returned as null.
     */
    public Map getDomainStructure(String domainName)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(domainName);

        try {
            return (Map) invokeMethod("getDomainStructure", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getDomainStructure

    /**
     * Reads back the namespaces maintained through addFilteredNamespace and
     * removeFilteredNamespace, with a null argument list.
     */
    public Set getFilteredNamespaces()
            throws DirectoryFailure {
        try {
            return (Set) invokeMethod("getFilteredNamespaces", null);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getFilteredNamespaces

    /**
     * The property name comes first and the action description second. Failures are reported as
     * ServiceFailure.
     */
    public Vector getForbiddenValuesForActionProperty(String origPropertyName,
            ActionInstanceDescription origActionDesc)
            throws ServiceFailure {
        Vector args = new Vector(2);
        args.addElement(origPropertyName);
        args.addElement(origActionDesc);

        try {
            return (Vector) invokeMethod("getForbiddenValuesForActionProperty",
                    args);
        } catch (ServiceFailure sf) {
            throw sf;
        } catch (Exception xcp) {
            throw new ServiceFailure("Error communicating with policy disclosure service", xcp);
        }
    } // getForbiddenValuesForActionProperty

    /**
     * Forwarding call. A reply that is not a GuardState becomes a wrapped DirectoryFailure.
     */
    public GuardState getGuardStateFor(String guardID)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(guardID);

        try {
            return (GuardState) invokeForwardingMethod("getGuardStateFor", args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } //getGuardStateFor

    /**
     * Same shape as getClassesDefInNamespace, returning instances instead of classes.
     */
    public Set getInstancesDefInNamespace(String namespaceName)
            throws UnknownNamespaceException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(namespaceName);

        try {
            return (Set) invokeMethod("getInstancesDefInNamespace", args);
        } catch (UnknownNamespaceException une) {
            throw une;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getInstancesDefInNamespace

    /**
     * No-argument call. Only DirectoryFailure keeps its type; everything else is wrapped.
     */
    public Set getListOfLoadedOntologies()
            throws DirectoryFailure {
        try {
            return (Set) invokeMethod("getListOfLoadedOntologies", null);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getListOfLoadedOntologies

    /**
     * Forwarding log query with the action type first and the monitor identifier last.
     */
    public Vector getLogsforActionType(String actionType,
                                       String historyMonitorID)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.addElement(actionType);
        args.addElement(historyMonitorID);

        try {
            return (Vector) invokeForwardingMethod("getLogsforActionType", args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getLogsforActionType

    /**
     * Actor-keyed log query. Same argument order and wrapping as getLogsforActionType.
     */
    public Vector getLogsforActor(String actorID,
                                  String historyMonitorID)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.addElement(actorID);
        args.addElement(historyMonitorID);

        try {
            return (Vector) invokeForwardingMethod("getLogsforActor", args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getLogsforActor

    /**
     * UnknownNamespaceException passes through unchanged, as in the other namespace lookups.
     */
    public Set getNamspacesImportedByNamespace(String namespaceName)
            throws UnknownNamespaceException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(namespaceName);

        try {
            return (Set) invokeMethod("getNamspacesImportedByNamespace", args);
        } catch (UnknownNamespaceException une) {
            throw une;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getNamspacesImportedByNamespace

    /**
     * The trigger description is the single argument. Unlisted failures become ServiceFailure.
     */
    public Vector getObligationsForTriggerCondition(ActionInstanceDescription triggerAID)
            throws ServiceFailure {
        Vector args = new Vector(1);
        args.addElement(triggerAID);

        try {
            return (Vector) invokeMethod("getObligationsForTriggerCondition",
                    args);
        } catch (ServiceFailure sf) {
            throw sf;
        } catch (Exception xcp) {
            throw new ServiceFailure("Error communicating with policy disclosure service", xcp);
        }
    } // getObligationsForTriggerCondition

    /**
     * No-argument call returning the remote Map as received.
     */
    public Map getPoliciesByEntities()
            throws DirectoryFailure {
        try {
            return (Map) invokeMethod("getPoliciesByEntities", null);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getPoliciesByEntities

    /**
     * Reported through ServiceFailure like the other policy disclosure queries, with the reply
     * cast to List.
     */
    public List getPoliciesForActionType(String actionType)
            throws ServiceFailure {
        Vector args = new Vector(1);
        args.addElement(actionType);

        try {
            return (List) invokeMethod("getPoliciesForActionType", args);
        } catch (ServiceFailure sf) {
            throw sf;
        } catch (Exception xcp) {
            throw new ServiceFailure("Error communicating with policy disclosure service", xcp);
        }
    } // getPoliciesForActionType

    /**
     * Sends the remote name getPolicy, not getPolicyInformation, with two arguments on the
     * forwarding path. getPolicy(String) further down sends the same name with one argument and no
     * forwarding symbol.
     */
    public PolicyInformation getPolicyInformation(String policyID,
            String policyDBManagerID)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.add(policyID);
        args.add(policyDBManagerID);

        try {
            return (PolicyInformation) invokeForwardingMethod("getPolicy",
                    args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getPolicyInformation

    /**
     * The policy set id is the single argument, and the reply is cast to PolicySetMsg.
     */
    public PolicySetMsg getPolicySet(String policySetId)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policySetId);

        try {
            return (PolicySetMsg) invokeMethod("getPolicySet", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getPolicySet

    /**
     * No-argument call. The List reply is returned unchanged.
     */
    public List getPolicySets()
            throws DirectoryFailure {
        try {
            return (List) invokeMethod("getPolicySets", null);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getPolicySets

    /**
     * Returns the Integer without unboxing, so a null reply reaches the caller as null. Failures
     * are reported as ServiceFailure.
     */
    public Integer getPolicyUpdateCount()
            throws ServiceFailure {
        try {
            return (Integer) invokeMethod("getPolicyUpdateCount", null);
        } catch (ServiceFailure sf) {
            throw sf;
        } catch (Exception xcp) {
            throw new ServiceFailure("Error communicating with directory service", xcp);
        }
    } // getPolicyUpdateCount

    /**
     * UnknownConceptException is caught before QueryFailure, so each keeps its own type. The class
     * name is the only argument.
     */
    public Vector getPropertiesApplicableTo(String className)
            throws QueryFailure, UnknownConceptException, DirectoryFailure {
        Vector args = new Vector();
        args.addElement(className);

        try {
            return (Vector) invokeMethod("getPropertiesApplicableTo", args);
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (QueryFailure qf) {
            throw qf;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getPropertiesApplicableTo

    /**
     * Namespace lookup with the same pass-through of UnknownNamespaceException.
     */
    public Set getPropertiesDefInNamespace(String namespaceName)
            throws UnknownNamespaceException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(namespaceName);

        try {
            return (Set) invokeMethod("getPropertiesDefInNamespace", args);
        } catch (UnknownNamespaceException une) {
            throw une;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getPropertiesDefInNamespace

    /**
     * Forwarding call without a try block. A reply that is not a Hashtable throws a
     * ClassCastException directly to the caller.
     */
    public java.util.Hashtable getRepositoryTableInformation(String repType,
            String guardRepMgrID)
            throws Exception {
        Vector args = new Vector(2);
        args.addElement(repType);
        args.addElement(guardRepMgrID);

        return (Hashtable) invokeForwardingMethod("getRepositoryTableInformation",
                args);
    } //getRepositoryTableInformation

    public Set getResourcesWithValueForProperty(String property,
            String value)
            throws QueryFailure, DirectoryFailure {
        throw new java.lang.UnsupportedOperationException("Not implemented");
    }

    /**
     * No-argument call. The Vector reply is returned as received.
     */
    public Vector getRootDomains()
            throws DirectoryFailure {
        try {
            return (Vector) invokeMethod("getRootDomains", null);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getRootDomains

    /**
     * Same six-argument order as deleteSpecifiedLogs, so the two requests line up field for field.
     */
    public Vector getSpecifiedLogs(String actionType,
                                   String actorID,
                                   String startTime,
                                   String endTime,
                                   Boolean latest,
                                   String historyMonitorID)
            throws DirectoryFailure {
        Vector args = new Vector(6);
        args.addElement(actionType);
        args.addElement(actorID);
        args.addElement(startTime);
        args.addElement(endTime);
        args.addElement(latest);
        args.addElement(historyMonitorID);

        try {
            return (Vector) invokeForwardingMethod("getSpecifiedLogs", args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getSpecifiedLogs

    /**
     * The harmonized policy goes first and the harmonizing one second. The reply is cast to List.
     */
    public List harmonizePolicy(String harmonizedPolicy,
                                String harmonizingPolicy)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.addElement(harmonizedPolicy);
        args.addElement(harmonizingPolicy);

        try {
            return (List) invokeMethod("harmonizePolicy", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // harmonizePolicy

    public boolean isEntityInDomain(String domainName,
                                    String id) {
        throw new java.lang.UnsupportedOperationException("Not implemented");
    }

    /**
     * PriorityConditionNotMet is rethrown with its own type. The Boolean reply is unboxed, so a
     * null reply becomes a wrapped DirectoryFailure.
     */
    public boolean isFullyOverlappedBySecondPolicy(java.lang.String firstPolicyId,
            java.lang.String secondPolicyId)
            throws DirectoryFailure, PriorityConditionNotMet {
        Vector args = new Vector(2);
        args.addElement(firstPolicyId);
        args.addElement(secondPolicyId);

        try {
            Boolean myResult = (Boolean) invokeMethod("isFullyOverlappedBySecondPolicy",
                    args);
            return myResult.booleanValue();
        } catch (DirectoryFailure df) {
            throw df;
        } catch (PriorityConditionNotMet pce) {
            throw pce;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
} // isFullyOverlappedBySecondPolicy

    /**
     * The list of policy ids goes as one nested argument after the first id.
     */
    public boolean isFullyOverlappedByUnionOfPolicies(java.lang.String firstPolicyId,
            java.util.List listOfPolicies)
            throws DirectoryFailure, PriorityConditionNotMet {
        Vector args = new Vector(2);
        args.addElement(firstPolicyId);
        args.addElement(listOfPolicies);

        try {
            Boolean myResult = (Boolean) invokeMethod("isFullyOverlappedByUnionOfPolicies",
                    args);
            return myResult.booleanValue();
        } catch (DirectoryFailure df) {
            throw df;
        } catch (PriorityConditionNotMet pce) {
            throw pce;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // isFullyOverlappedByUnionOfPolicies

    /**
     * Returns the Boolean object without unboxing, so null is possible here, unlike the
     * boolean-returning policy checks.
     */
    public Boolean isGuardLoggingActive(String historyMonitorID)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(historyMonitorID);

        try {
            return (Boolean) invokeForwardingMethod("isGuardLoggingActive",
                    args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // isGuardLoggingActive

    /**
     * Union variant of isMadeFullyRedundantBySecond. The list is sent as one nested argument.
     */
    public boolean isMadeFullyRedundantByPolicyUnion(java.lang.String firstPolicyId,
            java.util.List listOfPolicies)
            throws DirectoryFailure, PriorityConditionNotMet {
        Vector args = new Vector(2);
        args.addElement(firstPolicyId);
        args.addElement(listOfPolicies);

        try {
            Boolean myResult = (Boolean) invokeMethod("isMadeFullyRedundantByPolicyUnion",
                    args);
            return myResult.booleanValue();
        } catch (DirectoryFailure df) {
            throw df;
        } catch (PriorityConditionNotMet pce) {
            throw pce;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
} // isMadeFullyRedundantByPolicyUnion

    /**
     * Two policy ids in order, with PriorityConditionNotMet passed through and the reply unboxed.
     */
    public boolean isMadeFullyRedundantBySecond(java.lang.String firstPolicyId,
            java.lang.String secondPolicyId)
            throws DirectoryFailure, PriorityConditionNotMet {
        Vector args = new Vector(2);
        args.addElement(firstPolicyId);
        args.addElement(secondPolicyId);

        try {
            Boolean myResult = (Boolean) invokeMethod("isMadeFullyRedundantBySecond",
                    args);
            return myResult.booleanValue();
        } catch (DirectoryFailure df) {
            throw df;
        } catch (PriorityConditionNotMet pce) {
            throw pce;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // isMadeFullyRedundantBySecond

    /**
     * Partial counterpart of isMadeFullyRedundantBySecond, sent under the remote name exactly as
     * spelled here.
     */
    public boolean isMadeParitallyRedundantBySecond(java.lang.String firstPolicyId,
            java.lang.String secondPolicyId)
            throws DirectoryFailure, PriorityConditionNotMet {
        Vector args = new Vector(2);
        args.addElement(firstPolicyId);
        args.addElement(secondPolicyId);

        try {
            Boolean myResult = (Boolean) invokeMethod("isMadeParitallyRedundantBySecond",
                    args);
            return myResult.booleanValue();
        } catch (DirectoryFailure df) {
            throw df;
        } catch (PriorityConditionNotMet pce) {
            throw pce;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // isMadeParitallyRedundantBySecond

    /**
     * Partial-overlap check with the same argument order and exception mapping as
     * isFullyOverlappedBySecondPolicy.
     */
    public boolean isPartiallyOverlappedBySecondPolicy(String firstPolicyId,
            String secondPolicyId)
            throws DirectoryFailure, PriorityConditionNotMet {
        Vector args = new Vector(2);
        args.addElement(firstPolicyId);
        args.addElement(secondPolicyId);

        try {
            Boolean myResult = (Boolean) invokeMethod("isPartiallyOverlappedBySecondPolicy",
                    args);
            return myResult.booleanValue();
        } catch (DirectoryFailure df) {
            throw df;
        } catch (PriorityConditionNotMet pce) {
            throw pce;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // isPartiallyOverlappedBySecondPolicy

    /**
     * The policy id is the only argument. A null reply fails in booleanValue and is wrapped as a
     * DirectoryFailure.
     */
    public boolean isPolicyInConflict(String policyId)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policyId);

        try {
            Boolean myResult = (Boolean) invokeMethod("isPolicyInConflict", args);
            return myResult.booleanValue();
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // isPolicyInConflict

    /**
     * Single-id check sharing the unboxing and wrapping of isPolicyRedundant.
     */
    public boolean isPolicyMakingRedundantSomeOtherPolicy(String policyId)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policyId);

        try {
            Boolean myResult = (Boolean) invokeMethod("isPolicyMakingRedundantSomeOtherPolicy",
                    args);
            return myResult.booleanValue();
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // isPolicyMakingRedundantSomeOtherPolicy

    /**
     * Unboxes the reply. Only DirectoryFailure passes through unchanged.
     */
    public boolean isPolicyRedundant(String policyId)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policyId);

        try {
            Boolean myResult = (Boolean) invokeMethod("isPolicyRedundant", args);
            return myResult.booleanValue();
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // isPolicyRedundant

    public void loadSchema(String fileName)
            throws DirectoryFailure {
        throw new java.lang.UnsupportedOperationException("Not implemented");
    }

    /**
     * The whole list goes as one argument. ReasoningException and IOException pass through as in
     * getConstructedOntologyStructure, and no result is read.
     */
    public void putConstructedOntologyStructures(List ontologyStructureList)
            throws ReasoningException, java.io.IOException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(ontologyStructureList);

        try {
            invokeMethod("putConstructedOntologyStructures", args);
        } catch (ReasoningException re) {
            throw re;
        } catch (java.io.IOException ioe) {
            throw ioe;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // putConstructedOntologyStructures

    /**
     * The schema list is sent as a single nested argument, and nothing is read back.
     */
    public void putMultipleSchema(List schemaList)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(schemaList);

        try {
            invokeMethod("putMultipleSchema", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // putMultipleSchema

    /**
     * The data name comes first and the schema text second.
     */
    public void putSchema(String dataName,
                          String dataSchema)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.addElement(dataName);
        args.addElement(dataSchema);

        try {
            invokeMethod("putSchema", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // putSchema

    /**
     * Each refresh method uses the forwarding path and puts the policy manager identifier last.
     * The Partial variants add a properties Vector just before it.
     */
    public void refreshAllPoliciesComplete(String policyDBManagerID)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.add(policyDBManagerID);

        try {
            invokeForwardingMethod("refreshAllPoliciesComplete", args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // refreshAllPoliciesComplete

    /**
     * Properties first, manager identifier second.
     */
    public void refreshAllPoliciesPartial(Vector properties,
                                          String policyDBManagerID)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.add(properties);
        args.add(policyDBManagerID);

        try {
            invokeForwardingMethod("refreshAllPoliciesPartial", args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // refreshAllPoliciesPartial

    /**
     * Policy id first, manager identifier second. No result is read.
     */
    public void refreshPolicyComplete(String policyID,
                                      String policyDBManagerID)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.add(policyID);
        args.add(policyDBManagerID);

        try {
            invokeForwardingMethod("refreshPolicyComplete", args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // refreshPolicyComplete

    /**
     * Mixes add and addElement, but on a Vector both append at the end. The order is therefore
     * policy id, properties, manager identifier.
     */
    public void refreshPolicyPartial(String policyID,
                                     Vector properties,
                                     String policyDBManagerID)
            throws DirectoryFailure {
        Vector args = new Vector(3);
        args.add(policyID);
        args.addElement(properties);
        args.add(policyDBManagerID);

        try {
            invokeForwardingMethod("refreshPolicyPartial", args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // refreshPolicyPartial

    /**
     * The ids Vector is one nested argument before the manager identifier.
     */
    public void refreshSpecifiedPoliciesComplete(Vector policyIDs,
            String policyDBManagerID)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.add(policyIDs);
        args.add(policyDBManagerID);

        try {
            invokeForwardingMethod("refreshSpecifiedPoliciesComplete", args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // refreshSpecifiedPoliciesComplete

    /**
     * Three arguments: ids, properties, manager identifier.
     */
    public void refreshSpecifiedPoliciesPartial(Vector policyIDs,
            Vector properties,
            String policyDBManagerID)
            throws DirectoryFailure {
        Vector args = new Vector(3);
        args.add(policyIDs);
        args.add(properties);
        args.add(policyDBManagerID);

        try {
            invokeForwardingMethod("refreshSpecifiedPoliciesPartial", args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
} // refreshSpecifiedPoliciesPartial

    /**
     * Forwarding call with the manager identifier alone. A remote DirectoryFailure is wrapped
     * again.
     */
    public void removeAllPolicies(String policyDBManagerID)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.add(policyDBManagerID);

        try {
            invokeForwardingMethod("removeAllPolicies", args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // removeAllPolicies

    public void removeExecEnv(String execEnvID) {
        throw new java.lang.UnsupportedOperationException("Not implemented");
    }

    /**
     * Opposite of addFilteredNamespace, with the same single string argument.
     */
    public void removeFilteredNamespace(String namespace)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(namespace);

        try {
            invokeMethod("removeFilteredNamespace", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // removeFilteredNamespace

    /**
     * Sends the remote name removePolicy with two arguments on the forwarding path.
     * removePolicy(Msg) below sends the same name with one argument and no forwarding symbol.
     */
    public PolicyInformation removePolicyInformation(String policyID,
            String policyDBManagerID)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.add(policyID);
        args.add(policyDBManagerID);

        try {
            return (PolicyInformation) invokeForwardingMethod("removePolicy",
                    args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // removePolicyInformation

    /**
     * Single Msg argument. Only DirectoryFailure keeps its type.
     */
    public void removePolicySet(Msg policySet)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policySet);

        try {
            invokeMethod("removePolicySet", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // removePolicySet

    /**
     * The Vector of sets is one nested argument, as in addPolicySets.
     */
    public void removePolicySets(Vector policySets)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policySets);

        try {
            invokeMethod("removePolicySets", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // removePolicySets

    public void removeSchema(String dataName)
            throws DirectoryFailure {
        throw new java.lang.UnsupportedOperationException("Not implemented");
    }

    /**
     * The Boolean flag goes first and the monitor identifier second. isGuardLoggingActive takes
     * the same identifier.
     */
    public void setGuardLoggingState(Boolean logging,
                                     String historyMonitorID)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.addElement(logging);
        args.addElement(historyMonitorID);

        try {
            invokeForwardingMethod("setGuardLoggingState", args);
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // setGuardLoggingState

    /**
     * The policy to split goes first and the second policy after it. The reply is cast to List.
     */
    public List splitPolicy(String splitPolicy,
                            String secondPolicy)
            throws DirectoryFailure {
        Vector args = new Vector(2);
        args.addElement(splitPolicy);
        args.addElement(secondPolicy);

        try {
            return (List) invokeMethod("splitPolicy", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // splitPolicy

    /**
     * ******************************************
     * Policy Disclosure interface implementation
     * ******************************************
     */

    /**
     * Sends an OWL-S workflow to the remote service for analysis.
     *
     * @param owlsWorkflow The string containing the workflow
     * @return The analysis result returned by the service
     */
    public String analyzeWorkflow(String owlsWorkflow)
            throws KAoSSecurityException, java.lang.NullPointerException, ServiceFailure {
        // Both analyzeWorkflow overloads send one argument under the same remote name. Only the
        // runtime type of that argument sets them apart: String here, URL below.
        Vector args = new Vector(1);
        args.addElement(owlsWorkflow);

        try {
            return (String) invokeMethod("analyzeWorkflow", args);
        } catch (KAoSSecurityException kse) {
            throw kse;
        } catch (java.lang.NullPointerException npe) {
            throw npe;
        } catch (ServiceFailure sf) {
            throw sf;
        } catch (Exception xcp) {
            throw new ServiceFailure("Error communicating with workflow analysis service", xcp);
        }
    } // analyzeWorkflow

    /**
     * Sends the URL of an OWL-S workflow to the remote service for analysis.
     *
     * @param owlsWorkflow The URL location of the workflow
     * @return The analysis result returned by the service
     */
    public String analyzeWorkflow(java.net.URL owlsWorkflow)
            throws KAoSSecurityException, java.lang.NullPointerException, ServiceFailure {
        // Same as the String overload except that the URL object itself is sent.
        Vector args = new Vector(1);
        args.addElement(owlsWorkflow);

        try {
            return (String) invokeMethod("analyzeWorkflow", args);
        } catch (KAoSSecurityException kse) {
            throw kse;
        } catch (java.lang.NullPointerException npe) {
            throw npe;
        } catch (ServiceFailure sf) {
            throw sf;
        } catch (Exception xcp) {
            throw new ServiceFailure("Error communicating with workflow analysis service", xcp);
        }
    } // analyzeWorkflow

    /**
     * Issue query in description-logic query language and return set of instances
     * corresponding to variable name.
     *
     * @param variableName          The name of the actual query variable
     * @param multiplyVariablesQuery The string query
     * @return The set of matching instances
     */
    public Set askQuery(String variableName,
                        String multiplyVariablesQuery)
            throws QueryFailure, DirectoryFailure {
        // The variable name goes first and the query text second. The reply must be a Set.
        Vector args = new Vector(2);
        args.addElement(variableName);
        args.addElement(multiplyVariablesQuery);

        try {
            return (Set) invokeMethod("askQuery", args);
        } catch (QueryFailure qf) {
            throw qf;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // AskQuery

    /**
     * Check if permission is allowed for this context.
     * A null context is sent as "NO_CONTEXT".
     */
    public void checkPermission(Permission perm,
                                Object context)
            throws KAoSSecurityException, NullPointerException, ServiceFailure {
        // The argument count depends on the inputs. perm=null and context=null give args
        // ["NO_CONTEXT"]. perm=p and context=null give [p, "NO_CONTEXT"]. A null permission
        // therefore moves the context into the first position of a one-argument call.
        Vector args = new Vector(2);

        if (perm != null) {
            args.addElement(perm);
        }

        if (context != null) {
            args.addElement(context);
        } else {
            args.addElement("NO_CONTEXT");
        }

        // A NullPointerException is rethrown before the generic catch. One raised locally or by
        // the service is therefore not turned into a ServiceFailure.
        try {
            invokeMethod("checkPermission", args);
        } catch (KAoSSecurityException kse) {
            throw kse;
        } catch (java.lang.NullPointerException npe) {
            throw npe;
        } catch (ServiceFailure sf) {
            throw sf;
        } catch (Exception xcp) {
            throw new ServiceFailure("Error communicating with policy disclosure service", xcp);
        }
    } // checkPermission

    /**
     * The actor name is the single argument. UnknownConceptException passes through.
     */
    public Set getActions(String forActor)
            throws UnknownConceptException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(forActor);

        try {
            return (Set) invokeMethod("getActions", args);
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } //getActions

    /**
     * No-argument call. The reply is cast to List.
     */
    public List getAllAgentsInDirectory()
            throws DirectoryFailure {
        try {
            return (List) invokeMethod("getAllAgentsInDirectory", null);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } //getAllAgentsInDirectory

    /**
     * getClassesOfActors, getClassesOfGroups, getClassesOfPlaces and getClassesOfTargets share one
     * shape: a base class name as the single argument, a Set reply, and UnknownConceptException
     * passed through.
     */
    public Set getClassesOfActors(String baseActorClass)
            throws UnknownConceptException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(baseActorClass);

        try {
            return (Set) invokeMethod("getClassesOfActors", args);
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getClassesOfActors

    // ------------------------
    // Ontology Query Support
    // ------------------------

    /**
     * Returns a set of OWL classes that correspond to possible actors in an action.
     *
     * @param actionClass The action class
     * @return Set of classes of possible actors
     */
    public Set getClassesOfActorsCapableOfPerformingActions(String actionClass)
            throws UnknownConceptException, DirectoryFailure {
        // The action class is the one argument. The exception mapping is the same as for the other
        // class lookups.
        Vector args = new Vector(1);
        args.addElement(actionClass);

        try {
            return (Set) invokeMethod("getClassesOfActorsCapableOfPerformingActions",
                    args);
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getClassesOfActorsCapableOfPerformingActions

    public Set getClassesOfGroups(String baseGroupClass)
            throws UnknownConceptException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(baseGroupClass);

        try {
            return (Set) invokeMethod("getClassesOfGroups", args);
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getClassesOfGroups

    public Set getClassesOfPlaces(String basePlaceClass)
            throws UnknownConceptException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(basePlaceClass);

        try {
            return (Set) invokeMethod("getClassesOfPlaces", args);
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getClassesOfPlaces

    public Set getClassesOfTargets(String baseTargetClass)
            throws UnknownConceptException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(baseTargetClass);

        try {
            return (Set) invokeMethod("getClassesOfTargets", args);
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getClassesOfTargets

    /**
     * Plural counterpart of getConstructedOntologyStructure. It takes no argument and returns a
     * List.
     */
    public List getConstructedOntologyStructures()
            throws DirectoryFailure {
        try {
            return (List) invokeMethod("getConstructedOntologyStructures", null);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getConstructedOntologyStructures

    /**
     * The reply is cast to DomainDescription, while getDomainDescriptionsForGuard returns a List
     * instead.
     */
    public DomainDescription getDomainDescription(String domainName)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(domainName);

        try {
            return (DomainDescription) invokeMethod("getDomainDescription", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getDomainDescription

    /**
     * getIndividualActors, getIndividualGroups, getIndividualPlaces and getIndividualTargets
     * mirror the getClassesOf methods but use their own remote names.
     */
    public Set getIndividualActors(String baseActorClass)
            throws UnknownConceptException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(baseActorClass);

        try {
            return (Set) invokeMethod("getIndividualActors", args);
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getIndividualActors

    public Set getIndividualGroups(String baseGroupClass)
            throws UnknownConceptException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(baseGroupClass);

        try {
            return (Set) invokeMethod("getIndividualGroups", args);
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getIndividualGroups

    public Set getIndividualPlaces(String basePlaceClass)
            throws UnknownConceptException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(basePlaceClass);

        try {
            return (Set) invokeMethod("getIndividualPlaces", args);
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getIndividualPlaces

    public Set getIndividualTargets(String baseTargetClass)
            throws UnknownConceptException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(baseTargetClass);

        try {
            return (Set) invokeMethod("getIndividualTargets", args);
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getIndividualTargets

    /**
     * The concept name is the only argument. UnknownConceptException passes through.
     */
    public Set getInstancesOf(String conceptName)
            throws UnknownConceptException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(conceptName);

        try {
            return (Set) invokeMethod("getInstancesOf", args);
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getInstancesOf

    /**
     * UnknownConceptException is not declared here. If the service raises it, it arrives wrapped
     * in a DirectoryFailure.
     */
    public Set getOntologyDefinitionForConcept(String conceptName)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(conceptName);

        try {
            return (Set) invokeMethod("getOntologyDefinitionForConcept", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getOntologyDefinitionForConcept

    /**
     * No-argument call. The List is returned as received.
     */
    public List getPolicies()
            throws DirectoryFailure {
        try {
            return (List) invokeMethod("getPolicies", null);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getPolicies

    /**
     * The entity id is the single argument, and the reply is cast to Vector.
     */
    public Vector getPoliciesForEntity(String entityId)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(entityId);

        try {
            return (Vector) invokeMethod("getPoliciesForEntity", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getPoliciesForEntity

    /**
     * Same remote name as getPolicyInformation but without forwarding, and with the policy id as
     * the only argument. The reply is cast to Msg.
     */
    public Msg getPolicy(String policyId)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policyId);

        try {
            return (Msg) invokeMethod("getPolicy", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getPolicy

    /**
     * The class name comes first and the property name second. UnknownConceptException and
     * QueryFailure keep their types.
     */
    public String getRangeOnPropertyForClass(String className,
            String propertyName)
            throws UnknownConceptException, QueryFailure, DirectoryFailure {
        Vector args = new Vector();
        args.addElement(className);
        args.addElement(propertyName);

        try {
            return (String) invokeMethod("getRangeOnPropertyForClass", args);
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (QueryFailure qf) {
            throw qf;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getRangeOnPropertyForClass

    /**
     * The data name is the single argument. The reply is cast to Vector.
     */
    public Vector getSchema(String dataName)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(dataName);

        try {
            return (Vector) invokeMethod("getSchema", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getSchema

    /**
     * Class name in, Set out. UnknownConceptException passes through.
     */
    public Set getSubClassesOf(String className)
            throws UnknownConceptException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(className);

        try {
            return (Set) invokeMethod("getSubClassesOf", args);
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getSubClassesOf

    /**
     * Property counterpart of getSubClassesOf.
     */
    public Set getSubPropertiesOf(String propertyName)
            throws UnknownConceptException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(propertyName);

        try {
            return (Set) invokeMethod("getSubPropertiesOf", args);
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getSubPropertiesOf

    /**
     * The domain name is the single argument, and the reply is cast to Vector.
     */
    public Vector getSubdomains(String domainName)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(domainName);

        try {
            return (Vector) invokeMethod("getSubdomains", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getSubdomains

    /**
     * Class name in, Set out, with the same mapping as getSubClassesOf.
     */
    public Set getSuperClassesOf(String className)
            throws UnknownConceptException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(className);

        try {
            return (Set) invokeMethod("getSuperClassesOf", args);
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getSuperClassesOf

    /**
     * Property counterpart of getSuperClassesOf.
     */
    public Set getSuperPropertiesOf(String propertyName)
            throws UnknownConceptException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(propertyName);

        try {
            return (Set) invokeMethod("getSuperPropertiesOf", args);
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getSuperPropertiesOf

    /**
     * Same argument order as getValuesForProperty, property then subject, but the reply is cast to
     * String.
     */
    public String getUniqueValueForProperty(String property,
                                            String subject)
            throws QueryFailure, DirectoryFailure {
        Vector args = new Vector(2);
        args.addElement(property);
        args.addElement(subject);

        try {
            return (String) invokeMethod("getUniqueValueForProperty", args);
        } catch (QueryFailure qf) {
            throw qf;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getUniqueValueForProperty

    /**
     * UnknownConceptException is caught first and rethrown. The individual's name is the only
     * argument.
     */
    public Set getUltimateOntologyTypesOfIndividual(String individualName)
            throws DirectoryFailure, UnknownConceptException {
        Vector args = new Vector(1);
        args.addElement(individualName);

        try {
            return (Set) invokeMethod("getUltimateOntologyTypesOfIndividual", args);
        } catch (UnknownConceptException uce) {
            throw uce;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // getUltimateOntologyTypesOfIndividual

    /**
     * Both loadOntology overloads hand their first argument to _loadOntology. The service receives
     * either the model object or the URL string in the first position, under the same remote name.
     */
    public void loadOntology(SerializableOntModelImpl myDAMLModel,
                             boolean recursiveLoad)
            throws ReasoningException, java.io.IOException, DirectoryFailure {
        _loadOntology(myDAMLModel, recursiveLoad);
    } // loadOntology

    public void loadOntology(String myURL,
                             boolean recursiveLoad)
            throws ReasoningException, java.io.IOException, DirectoryFailure {
        _loadOntology(myURL, recursiveLoad);
    } // loadOntology

    /**
     * The List is one nested argument, and the four exception types pass through as in
     * addPolicies.
     */
    public void removePolicies(List policies)
            throws OntologyPolicyIncorrect, PoliciesHarmonizedException, PrecedenceUndeterminedException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policies);

        try {
            invokeMethod("removePolicies", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (PoliciesHarmonizedException phe) {
            throw phe;
        } catch (PrecedenceUndeterminedException pue) {
            throw pue;
        } catch (OntologyPolicyIncorrect dpi) {
            throw dpi;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // removePolicies

    /**
     * Same remote name as removePolicyInformation, but without forwarding and with the Msg as the
     * single argument.
     */
    public void removePolicy(Msg policy)
            throws OntologyPolicyIncorrect, PoliciesHarmonizedException, PrecedenceUndeterminedException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(policy);

        try {
            invokeMethod("removePolicy", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (PoliciesHarmonizedException phe) {
            throw phe;
        } catch (PrecedenceUndeterminedException pue) {
            throw pue;
        } catch (OntologyPolicyIncorrect dpi) {
            throw dpi;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // removePolicy

    /**
     * Uses invokeMethod under the name search, with the description and the boxed maximum. Unlike
     * the one-argument search, a null reply returns null rather than an empty array. A reply of
     * the wrong type becomes a wrapped DirectoryFailure rather than a SearchException.
     */
    public AgentDescription[] search(AgentDescription desc,
                                     int maxResults)
            throws SearchException, DirectoryFailure {
        Vector args = new Vector(2);
        args.addElement(desc);
        args.addElement(new Integer(maxResults));

        try {
            return (AgentDescription[]) invokeMethod("search", args);
        } catch (SearchException se) {
            throw se;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // search

    /**
     * The statement string is the only argument. A null reply fails in booleanValue and is
     * wrapped.
     */
    public boolean testTrue(String statement)
            throws QueryFailure, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(statement);

        try {
            Boolean myResult = (Boolean) invokeMethod("testTrue", args);
            return myResult.booleanValue();
        } catch (QueryFailure qf) {
            throw qf;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // testTrue

    /**
     * Three lists in fixed order: added, changed, removed. Vector accepts null elements, so a null
     * list is sent as a null argument.
     */
    public void updatePolicies(List addedPolicies,
                               List changedPolicies,
                               List removedPolicies)
            throws OntologyPolicyIncorrect, PoliciesHarmonizedException, PrecedenceUndeterminedException, DirectoryFailure {
        Vector args = new Vector(3);
        args.addElement(addedPolicies);
        args.addElement(changedPolicies);
        args.addElement(removedPolicies);

        try {
            invokeMethod("updatePolicies", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (PoliciesHarmonizedException phe) {
            throw phe;
        } catch (PrecedenceUndeterminedException pue) {
            throw pue;
        } catch (OntologyPolicyIncorrect dpi) {
            throw dpi;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // updatePolicies

    // *************************************************
    // Utility Methods
    // *************************************************

    // *************************************************
    // Create MethodCallRequestMsg to send.
    // *************************************************
    protected MethodCallRequestMsg
            createMessageToSend(AgentDescription adesc,
                                String requestedOperation, int parameterValue) {
        // The guard skips building a string that embeds the description when this logging level is
        // off.
        if (_logger.isEnabledFor(4)) {
            printDebugString(".createMessageToSend: received " +
                    requestedOperation +
                    " with AgentDescription: \n" + adesc,
                    4);
        }

        // The description always goes first. parameterValue is appended as an Integer only when it
        // is non-zero: 0 gives [adesc], 3 gives [adesc, Integer 3]. The callers shown here all
        // pass 0, so zero can never be sent as an explicit second argument.
        Vector args = new Vector();
        args.addElement(adesc);
        if (parameterValue != 0) {
            args.addElement(new Integer(parameterValue));
        }

        MethodCallRequestMsg aMsg = new MethodCallRequestMsg(requestedOperation, args);

        // A null argument vector on the new message is the one case reported as failure, by
        // returning null. The callers turn that null into a DirectoryFailure.
        Vector vargs = aMsg.getArgs();
        if (vargs == null) {
            return null; // unable to create message
        } else {
            return aMsg;
        }
    } // createMessageToSend

    /**
     * Turns the result of the message-based search into an array. SearchException and
     * DirectoryFailure are surfaced to the caller; any other failure is wrapped in
     * DirectoryFailure. A missing result message looks like "no matches".
     */
    protected AgentDescription[] checkSearchResult(MethodCallResultMsg result)
            throws SearchException, DirectoryFailure {
        if (result == null) {
            return (new AgentDescription[0]);
        }

        // The SearchException or DirectoryFailure thrown here is rebuilt from the message text
        // alone, so the service-side stack trace and cause are dropped. checkRegisterResult, by
        // contrast, rethrows the original instance.
        Exception exp = result.getException();
        if (exp != null) {
            String msg = exp.getMessage();
            if (exp instanceof SearchException) {
                if (msg != null) {
                    throw new SearchException(msg);
                } else {
                    throw new SearchException();
                }
            } else if (exp instanceof DirectoryFailure) {
                if (msg != null) {
                    throw new DirectoryFailure(msg);
                } else {
                    throw new DirectoryFailure();
                }
            } else { // other failures are printed and wrapped
                // Any other exception type is printed and then wrapped in DirectoryFailure, with
                // the original kept as cause.
                exp.printStackTrace();
                throw new DirectoryFailure("Directory Operation failed!", exp);
            }
        }

        AgentDescription[] searchResults = null;

        // A null payload passes the array cast and is returned as null. Only a payload of another
        // type raises the ClassCastException that becomes a SearchException.
        try {
            searchResults = (AgentDescription[]) result.getResult();
            return searchResults;
        } catch (ClassCastException e) {
            throw new SearchException("Search result does not contain instances of AgentDescription. ");
        }
    } // checkSearchResult

    protected void checkRegisterResult(MethodCallResultMsg result,
                                       AgentDescription desc)
            throws AlreadyRegisteredException, DirectoryFailure {
        // desc is not used
        if (result == null) {
            return; // a null result is treated as success
        }

        // The exception object from the reply is thrown as is, keeping its message and stack
        // trace. Only types other than AlreadyRegisteredException and DirectoryFailure get
        // wrapped.
        Exception exp = result.getException();
        if (exp != null) {
            if (exp instanceof AlreadyRegisteredException) {
                throw (AlreadyRegisteredException) exp;
            } else if (exp instanceof DirectoryFailure) {
                throw (DirectoryFailure) exp;
            } else {
                throw new DirectoryFailure("Directory Operation failed!", exp);
            }
        }
    } // checkRegisterResult

    protected void checkDeregisterResult(MethodCallResultMsg result,
                                         AgentDescription desc)
            throws NotRegisteredException, DirectoryFailure {
        // desc is not used
        if (result == null) {
            return; // a null result is treated as success
        }

        // Same mapping as checkRegisterResult, with NotRegisteredException in place of
        // AlreadyRegisteredException.
        Exception exp = result.getException();
        if (exp != null) {
            if (exp instanceof NotRegisteredException) {
                throw (NotRegisteredException) exp;
            } else if (exp instanceof DirectoryFailure) {
                throw (DirectoryFailure) exp;
            } else {
                throw new DirectoryFailure("Directory Operation failed!", exp);
            }
        }
    } // checkDeregisterResult

    /**
     * Identical mapping to checkDeregisterResult but without the description parameter. A missing
     * result returns quietly.
     */
    protected void checkModifyResult(MethodCallResultMsg result)
            throws NotRegisteredException, DirectoryFailure {
        if (result == null) {
            return;
        }

        Exception exp = result.getException();
        if (exp != null) {
            if (exp instanceof NotRegisteredException) {
                throw (NotRegisteredException) exp;
            } else if (exp instanceof DirectoryFailure) {
                throw (DirectoryFailure) exp;
            } else {
                throw new DirectoryFailure("Directory Operation failed!", exp);
            }
        }
    } // checkModifyResult

    // ----------------------------
    // Private Methods
    // ----------------------------
    private void _loadOntology(Object firstParam,
                               boolean recursiveLoad)
            throws ReasoningException, java.io.IOException, DirectoryFailure {
        // recursiveLoad is boxed into a Boolean as the second argument. ReasoningException and
        // IOException keep their type.
        Vector args = new Vector(2);
        args.addElement(firstParam);
        args.addElement(new Boolean(recursiveLoad));

        try {
            invokeMethod("loadOntology", args);
        } catch (ReasoningException re) {
            throw re;
        } catch (java.io.IOException ioe) {
            throw ioe;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with directory service", xcp);
        }
    } // _loadOntology

    /**
     * Most remote calls go through this method. It wraps the name and arguments in a
     * MethodCallRequestMsg, passes it to the inherited getResult, and either throws the exception
     * carried in the reply or returns its payload. Because it throws the reply's own exception
     * instance, the typed catch blocks in callers can match service-side exceptions such as
     * QueryFailure directly.
     */
    private Object invokeMethod(String methodName,
                                Vector args)
            throws Exception {
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg(methodName, args);
        MethodCallResultMsg resultMsg = getResult(requestMsg);

        // The exception is checked before the payload, so a reply carrying both is treated as a
        // failure.
        if (resultMsg.getException() != null) {
            throw resultMsg.getException();
        } else {
            return resultMsg.getResult();
        }
    } // invokeMethod

    /**
     * Identical to invokeMethod except for the forwarding symbol, which uses FORWARDING_REQUEST as
     * both key and value. Its callers catch only Exception, apart from the three that declare
     * throws Exception and have no try block.
     */
    private Object invokeForwardingMethod(String methodName,
                                          Vector args)
            throws Exception {
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg(methodName, args);

        // Set forwarding symbol
        requestMsg.addSymbol(KAoSConstants.FORWARDING_REQUEST, KAoSConstants.FORWARDING_REQUEST);

        MethodCallResultMsg resultMsg = getResult(requestMsg);

        if (resultMsg.getException() != null) {
            throw resultMsg.getException();
        } else {
            return resultMsg.getResult();
        }
    } // invokeForwardingMethod

    // ****************************************
    // Instance Variables
    // ****************************************
    protected ServiceProperties _serviceProps;
} // DirectoryServiceProxy
