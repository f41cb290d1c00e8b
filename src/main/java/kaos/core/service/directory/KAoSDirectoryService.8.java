package kaos.core.service.directory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.NoSuchTransportException;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;
import javax.agent.service.transport.TransportSystem;
import kaos.core.csi.observe.KAoSObservable;
import kaos.core.csi.observe.KAoSObserver;
import kaos.core.util.AttributeMsg;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.MsgUtils;
import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicyMsgFactory;
import kaos.core.util.SubjectMsg;
import kaos.domain.management.DomainManagerEventNotifier;
import kaos.ontology.management.UnknownConceptException;
import kaos.ontology.vocabulary.OWLConcepts;
import kaos.policy.deconfliction.PoliciesHarmonizedException;
import kaos.policy.guard.GuardRetriever;
import kaos.policy.guard.GuardSynchronization;
import kaos.policy.information.OntologyInterfaces;
import kaos.policy.information.PolicyInformation;
import kaos.xmlschema.repository.XMLRepository;

public class KAoSDirectoryService
    implements MessageListener, DirectoryService, DomainManagerEventNotifier, OntologyInterfaces, XMLRepository,
               DirectoryEventNotifier, KAoSObservable, KAoSObserver, GuardSynchronization {

    private TableBasedKAoSDirectory _tableRepository;

    private OntologyBasedKAoSDirectory _ontologyRepository;

    protected String _nickName = "NoNickname";

    protected TransportSystem _transportSystem;

    protected boolean _guarded = true;

    private boolean _useJTP = true;

    protected Locator _locator;

    private Logger _logger = Logger.getLogger(this);

    public static final String CONTAINERS = "CONTAINERS";

    public static final String AGENTS = "AGENTS";

    public static final String UNGUARDED_HOSTS = "UNGUARDED_HOSTS";

    public static final String GUARDED_HOSTS = "GUARDED_HOSTS";

    public static final String GUARDED_AGENTS = "GUARDED_AGENTS";

    public static final String UNGUARDED_AGENTS = "UNGUARDED_AGENTS";

    public static final String GUARDED_CONTAINERS = "GUARDED_CONTAINERS";

    public static final String UNGUARDED_CONTAINERS = "UNGUARDED_CONTAINERS";

    public static final String GUARDED_EXEC_ENVS = "GUARDED_EXEC_ENVS";

    public static final String UNGUARDED_EXEC_ENVS = "UNGUARDED_EXEC_ENVS";

    public static final String REGISTRATION_REPLACE_FLAG = "REPLACE-REGISTRATION-INFO";

    public static final String RUNNING_ENTITIES = "Running_Entities";

    public static final String MY_GUARDS = "My_Guards";

    public static final String DOMAIN_NAME = "DomainName";

    /**
     * Invokes the public method of this service named in the request, with the request's arguments.
     * @param requestMsg the request naming the method and its arguments
     * @return a result message holding the method's return value, or the exception that occurred
     */
    private MethodCallResultMsg processMessage(MethodCallRequestMsg requestMsg) {

        MethodCallResultMsg resultMsg = null;

        try {
            // Get name of method to call
            String methodName = requestMsg.getMethodName();

            // Get the args
            Vector args = requestMsg.getArgs();

            if (null != args) {
                // A few helping objects for mechanical use
                Class[] argClasses = new Class[args.size()];
                Object[] argObjects = new Object[args.size()];

                for (int i = 0; i < args.size(); ++i) {
                    argObjects[i] = args.elementAt(i);
                    argClasses[i] = args.elementAt(i).getClass();
                }

                // Get list of all methods of this instance
                Method[] methods = getClass().getMethods();

                // Loop through list until find a method with the right name and matching parameter types

                boolean foundMethod = false;

                for (int i = 0; i < methods.length; ++i) {
                    if (methods[i].getName().equals(methodName)) {

                        Class[] parameters = methods[i].getParameterTypes();

                        boolean classesMatch = false;

                        if ( // First check: number of args
                            (parameters.length == argClasses.length)) {

                            classesMatch = true;
                            for (int j = 0; j < parameters.length; ++j) {
                                if (!parameters[j].isAssignableFrom(argClasses[j])) {
                                    classesMatch = false;
                                    break; // no point continuing
                                }
                            }
                        }

                        if (classesMatch) {
                            foundMethod = true;

                            Object result =
                                methods[i].invoke(
                                    this,
                                    argObjects);

                            resultMsg = new MethodCallResultMsg(
                                requestMsg.getSequenceId(),
                                result);

                            break;
                        }

                    } // End if names match
                } // End loop over candidate methods

                if (!foundMethod)
                    throw new NoSuchMethodException(methodName);

            } else {
                // No args...

                // Since it takes no args, it can't be overloaded anyway
                Object result = this.getClass().getMethod(methodName, null).invoke(this, null);

                resultMsg = new MethodCallResultMsg(requestMsg.getSequenceId(), result);
            }

        } catch (Exception xcp) {
            if (xcp instanceof InvocationTargetException) {
                // the called method itself threw an exception; pass that
                // exception back in the MethodCallResultMsg.
                InvocationTargetException inex = (InvocationTargetException) xcp;
                resultMsg = new MethodCallResultMsg(requestMsg.getSequenceId(), inex.getTargetException());
            } else {
                // an error that did not originate in the target method itself
                resultMsg = new MethodCallResultMsg(requestMsg.getSequenceId(), xcp);
                _logger.logMessage("Error processing MethodCallRequestMsg", xcp, 2);
            }
        }

        return resultMsg;
    }

    private void mergePolicyUpdateWithHarmonization(List addedPolicies, List changedPolicies, List removedPolicies, PoliciesHarmonizedException phe) {
        /*
         * index the added, changed and removed policies by id
         */
        Hashtable addedPoliciesTable = new Hashtable(addedPolicies.size());
        Iterator it = addedPolicies.iterator();
        while (it.hasNext()) {
            PolicyMsg policyMsg = (PolicyMsg) it.next();
            addedPoliciesTable.put(policyMsg.getId(), policyMsg);
        }

        Hashtable changedPoliciesTable = new Hashtable(changedPolicies.size());
        it = changedPolicies.iterator();
        while (it.hasNext()) {
            PolicyMsg policyMsg = (PolicyMsg) it.next();
            changedPoliciesTable.put(policyMsg.getId(), policyMsg);
        }

        Hashtable removedPoliciesTable = new Hashtable(removedPolicies.size());
        it = removedPolicies.iterator();
        while (it.hasNext()) {
            PolicyMsg policyMsg = (PolicyMsg) it.next();
            removedPoliciesTable.put(policyMsg.getId(), policyMsg);
        }

        /*
         * each "introducedPolicy" introduced some harmonization.
         * its harmonization maps each harmonized policy id to the ids of the
         * policies that replace it.
         */
        Iterator harmonizationMaps = phe.mappingFromIntroducedPoliciesToHarmonization.values().iterator();
        while (harmonizationMaps.hasNext()) {
            Map harmonizationMap = (Map) harmonizationMaps.next();
            Iterator harmonizedIds = harmonizationMap.keySet().iterator();

            // for each harmonized policy's id, see if it was added, changed, or just should now be removed (it was already in the Ontology).
            while (harmonizedIds.hasNext()) {
                String harmonizedId = (String)harmonizedIds.next();

                if (addedPoliciesTable.containsKey(harmonizedId)) {
                    // it has not been added yet, so simply don't add it
                    addedPolicies.remove(addedPoliciesTable.get(harmonizedId));
                } else if (changedPoliciesTable.containsKey(harmonizedId)) {
                    // an update was harmonized away, so remove it from the list of policies to update and add it to the "to remove" list.
                    PolicyMsg policy = (PolicyMsg) changedPoliciesTable.get(harmonizedId);
                    changedPolicies.remove(policy);
                    removedPolicies.add(policy);
                } else {
                    // already stored, so we move its old version to the removed list
                    PolicyMsg harmonizedPolicy = (PolicyMsg) this.getPolicy(harmonizedId);
                    removedPolicies.add(harmonizedPolicy);
                }

                // each of the replacing policies gets added so that it is sent out
                Iterator replacedWithIds = ((Vector) harmonizationMap.get(harmonizedId)).iterator();
                while (replacedWithIds.hasNext()) {
                    PolicyMsg replacementPolicy = (PolicyMsg) this.getPolicy((String) replacedWithIds.next());

                    addedPolicies.add(replacementPolicy);
                }
            }
        }
    }

    private String forwardRequestTo(MethodCallRequestMsg requestMsg, KAoSEntityDescription desc)
        throws Exception {

        Vector guardLocators = new Vector();
        Locator[] locators = desc.getLocators();
        for (int i = 0; i < locators.length; ++i) {
            guardLocators.addElement(locators[i]);
        }

        // Stash so can pass to caller
        String operationID = requestMsg.getSequenceId();

        // Now send message to each guard's locators
        for (Iterator locatorsIt = guardLocators.iterator();
            locatorsIt.hasNext();
            ) {
            Locator locator = (Locator) locatorsIt.next();

            try {
                TransportMessage outgoingMessage =
                    MsgUtils.wrapObject(
                        _locator,
                        locator,
                        _nickName,
                        "Guard",
                        "request",
                        requestMsg);
                if (outgoingMessage != null) {
                    _logger.logMessage(".forwardRequestTo: just before sending a message: " + outgoingMessage, 4);
                    try {
                        _transportSystem.sendMessage(outgoingMessage);
                    } catch (NoSuchTransportException e1) {
                        _logger.logMessage(".forwardRequestTo: Error: Requested transport is not available.  " + locator.getAddress(), e1, 2);
                        throw e1;
                    } catch (TransportFailure e2) {
                        _logger.logMessage(".forwardRequestTo: Error: Requested transport failed.  " + locator.getAddress(), e2, 2);
                        throw e2;
                    } catch (NotLocatableException e3) {
                        _logger.logMessage(".forwardRequestTo: Error: message transport service unable to locate address " + locator.getAddress(), e3, 2);
                        throw (e3);
                    }

                } else {
                    // unable to create a message
                    _logger.logMessage(".forwardRequestTo:  unable to create TransportMessage.  The following request cannot be sent: \n" + requestMsg, 2);
                    return null;
                }

            } catch (Exception xcp) {
                // a problem creating or sending the message: log and re-throw
                _logger.logMessage(".forwardRequestTo: Error sending a request to the guard: " + locator.getAddress(), xcp, 2);
                throw xcp;
            }
        }
        return operationID;
    }

    /**
     * Get the GuardIds relevant for a PolicyMsg
     * @param policyMsg
     * @return A Set of GuardIds, where each one has to deal with this PolicyMsg
     */
    private Set getGuardIdsForPolicy(PolicyMsg policyMsg) {
        HashSet guardIds = new HashSet();

        if (_useJTP) {
            Vector entityIds = new Vector();
            for (Iterator subjects = policyMsg.getSubjects().iterator(); subjects.hasNext();) {
                SubjectMsg subject = (SubjectMsg) subjects.next();
                String subjectId = subject.getId();

                // Subject class => Guard, for CAAs
                guardIds.addAll(_ontologyRepository.getGuardsForActorClass(subjectId));
                // get all instances for a subjectId and add them
                try {
                    Set instances = getInstancesOf(subjectId);
                    entityIds.addAll(instances);
                } catch (UnknownConceptException xcp) {
                    _logger.logMessage("Problem getting instances of " + subjectId, xcp, 2);
                }
            }

            // Action class => Guard, for CAAs
            guardIds.addAll(_ontologyRepository.getGuardsForActionClass(policyMsg.getType()));

            // instance => Guard
            for (Iterator entityIt = entityIds.iterator(); entityIt.hasNext();) {
                String entityId = (String) entityIt.next();
                guardIds.addAll(_tableRepository.getGuardsForEntity(entityId));
            }
        }

        if (_guarded) {
            // We are a guarded service, so will receive notice of policy
            // changes  --- have to do our own enforcement!
            if (GuardRetriever.getGuard() != null) {
                guardIds.add(GuardRetriever.getGuard().getID());
            } else {
                printDebugString(".getGuardIdsForPolicy: guard associated with Directory Service is not activated correctly", 2);
                printDebugString(".getGuardIdsForPolicy: Directory Service is not able to correctly answer policy questions", 2);
            }

        }

        return guardIds;
    }

    /**
     * This method will modify the guardInfo that describes a specific guard's information about what the guard is interested in knowing.
     * For example, if the guard is interested in "receiving objects" we need to extract the appropriate class of "object" from the
     * policy information that comes along with the policy.  Similarly, if a policy addresses all "subclasses" of an action, we need to
     * keep a list of what classes are covered, rather than needing to query the directory service for subclasses.
     * 
     * These lists are directly added to the 'guardInfo' so that at some later point in time another method may brute force examine
     * a guard's interests in order to update its cache appropriately.
     * 
     * @param guardInfo contains details about a Guard (eg, relationships to information about it -- the guard description itself)
     * @param removedV removed policies
     * @param addedV added policies
     * @param changedV changed policies
     */
    private void updateGuardCacheInterestRegistry(Map guardInfo, Vector removedV, Vector addedV, Vector changedV) {

        AttributeMsg currentAttrMsg;
        PolicyInformation currentPolicyInformation;
        PolicyMsg currentPolicyMsg;

        // look up the lists of interest, which may be null.  If they are null, create empty ones and store them
        // so that they can be updated in place.
        List currentGuardClassRangesOfInterest = (List) guardInfo.get("Guarded_Class_Ranges_Of_Interest");
        if (currentGuardClassRangesOfInterest == null) {
            currentGuardClassRangesOfInterest = new ArrayList();
            guardInfo.put("Guarded_Class_Ranges_Of_Interest", currentGuardClassRangesOfInterest);
        }

        List currentGuardActionSubclassesOfInterest = (List) guardInfo.get("Guarded_Action_Subclasses_Of_Interest");
        if (currentGuardActionSubclassesOfInterest == null) {
            currentGuardActionSubclassesOfInterest = new ArrayList();
            guardInfo.put("Guarded_Action_Subclasses_Of_Interest", currentGuardActionSubclassesOfInterest);
        }

        // for each removed policy,
        // extract the classes of interest from its policy information
        // and remove them from the classes of interest in the guard's cache
        for (Iterator removedVIT = removedV.iterator(); removedVIT.hasNext();) {
            currentPolicyMsg = (PolicyMsg) (removedVIT.next());

            // extract the policy's policy information, if it's there
            Vector myAttributes = currentPolicyMsg.getAttributes();
            for (Iterator myAttributesIterator = myAttributes.iterator(); myAttributesIterator.hasNext();) {
                currentAttrMsg = (AttributeMsg) (myAttributesIterator.next());
                if (currentAttrMsg.getName().equals("POLICY_INFORMATION")) {
                    // we got the policy information in the policy
                    currentPolicyInformation = (PolicyInformation) (currentAttrMsg.getValue()); // (there should be only one piece)

                    // remove the class ranges of interest that this policy had
                    currentGuardClassRangesOfInterest.removeAll(currentPolicyInformation.getClassRangesOfInterest());
                    currentGuardActionSubclassesOfInterest.removeAll(currentPolicyInformation.getActionSubclassesOfInterest());

                    break;
                } // end if we found the policy information
            } // end iterating over current policy's attributes
        } // end for each current removed policy

        // for each added policy,
        // extract the classes of interest from its policy information
        // and add them to the classes of interest in the guard's cache
        for (Iterator addedVIT = addedV.iterator(); addedVIT.hasNext();) {
            currentPolicyMsg = (PolicyMsg) (addedVIT.next());

            // extract the policy's policy information, if it's there
            Vector myAttributes = currentPolicyMsg.getAttributes();
            for (Iterator myAttributesIterator = myAttributes.iterator(); myAttributesIterator.hasNext();) {
                currentAttrMsg = (AttributeMsg) (myAttributesIterator.next());
                if (currentAttrMsg.getName().equals("POLICY_INFORMATION")) {
                    // we got the policy information in the policy
                    currentPolicyInformation = (PolicyInformation) (currentAttrMsg.getValue()); // (there should be only one piece)

                    // add to the guard ranges of interest any new classes
                    List addedClassRangesOfInterest = currentPolicyInformation.getClassRangesOfInterest();
                    for (Iterator addedClassRangesOfInterestIT = addedClassRangesOfInterest.iterator(); addedClassRangesOfInterestIT.hasNext();) {
                        String currentClass = (String) (addedClassRangesOfInterestIT.next());
                        if (!currentGuardClassRangesOfInterest.contains(currentClass))
                            currentGuardClassRangesOfInterest.add(currentClass);
                    }

                    List addedActionSubclassesOfInterest = currentPolicyInformation.getActionSubclassesOfInterest();
                    for (Iterator addedActionSubclassesOfInterestIT = addedActionSubclassesOfInterest.iterator(); addedActionSubclassesOfInterestIT.hasNext();) {
                        String currentClass = (String) (addedActionSubclassesOfInterestIT.next());
                        if (!currentGuardActionSubclassesOfInterest.contains(currentClass))
                            currentGuardActionSubclassesOfInterest.add(currentClass);
                    }

                    break;
                } // end if we found the policy information
            } // end iterating over current policy's attributes
        } // end for each current added policy

        // for each changed policy,
        // extract the classes of interest from its policy information
        // and add them to the classes of interest in the guard's cache
        for (Iterator changedVIT = changedV.iterator(); changedVIT.hasNext();) {
            currentPolicyMsg = (PolicyMsg) (changedVIT.next());

            // extract the policy's policy information, if it's there
            Vector myAttributes = currentPolicyMsg.getAttributes();
            for (Iterator myAttributesIterator = myAttributes.iterator(); myAttributesIterator.hasNext();) {
                currentAttrMsg = (AttributeMsg) (myAttributesIterator.next());
                if (currentAttrMsg.getName().equals("POLICY_INFORMATION")) {
                    // we got the policy information in the policy
                    currentPolicyInformation = (PolicyInformation) (currentAttrMsg.getValue()); // (there should be only one piece)

                    List changedClassRangesOfInterest = currentPolicyInformation.getClassRangesOfInterest();
                    for (Iterator changedClassRangesOfInterestIT = changedClassRangesOfInterest.iterator(); changedClassRangesOfInterestIT.hasNext();) {
                        String currentClass = (String) (changedClassRangesOfInterestIT.next());
                        if (!currentGuardClassRangesOfInterest.contains(currentClass))
                            currentGuardClassRangesOfInterest.add(currentClass);
                    }

                    List changedActionSubclassesOfInterest = currentPolicyInformation.getActionSubclassesOfInterest();
                    for (Iterator changedActionSubclassesOfInterestIT = changedActionSubclassesOfInterest.iterator(); changedActionSubclassesOfInterestIT.hasNext();) {
                        String currentClass = (String) (changedActionSubclassesOfInterestIT.next());
                        if (!currentGuardActionSubclassesOfInterest.contains(currentClass))
                            currentGuardActionSubclassesOfInterest.add(currentClass);
                    }

                    break;
                } // end if we found the policy information
            } // end iterating over current policy's attributes
        } // end for each current changed policy

        // at this point, a guard's interest in various classes and subclasses has been updated
        // to reflect new and removed policies that have just been distributed
    }

    /**
     * This method will update the instance in guards caches listing for all guards
     */
    private void updateInstancesInGuardsCache(AgentDescription desc) {

        String entityID = null;

        if (desc instanceof KAoSEntityDescription) {
            KAoSEntityDescription kaosDesc = (KAoSEntityDescription) desc;
            entityID = kaosDesc.getEntityNameAsString();
        } else if (desc instanceof DomainDescription) {
            DomainDescription domainDesc = (DomainDescription) desc;
            entityID = domainDesc.getDomainName();
        }

        if (entityID != null) {
            Set entityIDClasses = new HashSet();

            // first, get all of this instance's Class values
            try {
                String myQuery = "(and (http://www.w3.org/1999/02/22-rdf-syntax-ns#type " + entityID + " ?val) " + "(" + "http://www.w3.org/1999/02/22-rdf-syntax-ns#type" + " ?val " + OWLConcepts.OntologyClass() + "))";
                entityIDClasses = askQuery("val", myQuery);
                if (_logger.isEnabledFor(4))
                    printDebugString(".register: all Ont types of the individual - " + entityIDClasses, 4);
            } catch (Exception e) {
                // if this fails, we may never know it since we're not checking up on the Set

            }

            // then for each guard that has some of this entity's classes as a class of interest, send an update with the new set of current instances
            for (Iterator guardsIT = this._tableRepository.getAllGuardsInDirectory().iterator(); guardsIT.hasNext();) {
                Map currentGuardInfo = this.getGuardInfo(((KAoSEntityDescription) guardsIT.next()).getEntityNameAsString());
                List currentGuardClassRangesOfInterest = (List) currentGuardInfo.get("Guarded_Class_Ranges_Of_Interest");
                if (currentGuardClassRangesOfInterest != null) {
                    for (Iterator entityIDClassesIT = entityIDClasses.iterator(); entityIDClassesIT.hasNext();) {
                        String currentEntityClass = (String) (entityIDClassesIT.next());

                        if (currentGuardClassRangesOfInterest.contains(currentEntityClass)) {
                            // update the current guard with this class and its new list of instances
                            try {
                                // updateInstanceOfClass (Vector(*ont*class, set of instances))
                                Vector args = new Vector(2);
                                args.addElement(currentEntityClass);
                                args.addElement(getInstancesOf(currentEntityClass));

                                MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("updateInstanceOfClass", args);
                                forwardRequestTo(requestMsg, (KAoSEntityDescription) currentGuardInfo.get("My_Description"));
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }
    
    // helper method that distributes the policy updates to the guards in the domain
    protected void distributePolicyUpdate(List addedPolicies, List changedPolicies, List removedPolicies, boolean setPolicies) {
        
        if (_logger.isEnabledFor(5)) {
            _logger.logMessage("Exercising distributePolicyUpdate", 5);
        }
        // these maps let us quickly identify which policies the guard deals with.
        HashSet allGuardIds = new HashSet();
        Hashtable addedTable = new Hashtable();
        Iterator it = addedPolicies.iterator();
        while (it.hasNext()) {
            PolicyMsg policy = (PolicyMsg) it.next();
            Set guardIds = getGuardIdsForPolicy(policy);

            if (_logger.isEnabledFor(5)) {
                _logger.logMessage("Examining policy message " + policy.getName(), 5);
                _logger.logMessage("Retrieved the following guards: ", 5);
                Iterator guardIdsIt = guardIds.iterator();
                while (guardIdsIt.hasNext()) {
                    Object guardId = guardIdsIt.next();
                    _logger.logMessage("Guard = " + guardId, 5);
                    _logger.logMessage("Classname = " + guardId.getClass().getName(), 5);
                }
            }


            allGuardIds.addAll(guardIds);
            addedTable.put(PolicyMsgFactory.createPolicyMsg(policy), guardIds);
        }

        Hashtable changedTable = new Hashtable();
        it = changedPolicies.iterator();
        while (it.hasNext()) {
            PolicyMsg policy = (PolicyMsg) it.next();
            Set guardIds = getGuardIdsForPolicy(policy);
            allGuardIds.addAll(guardIds);
            changedTable.put(PolicyMsgFactory.createPolicyMsg(policy), guardIds);
        }

        Hashtable removedTable = new Hashtable();
        it = removedPolicies.iterator();
        while (it.hasNext()) {
            PolicyMsg policy = (PolicyMsg) it.next();
            Set guardIds = getGuardIdsForPolicy(policy);
            allGuardIds.addAll(guardIds);
            removedTable.put(PolicyMsgFactory.createPolicyMsg(policy), guardIds);
        }

        // build a list of all relevant policies for a guard from table and pass in to guard.
        it = allGuardIds.iterator();
        while (it.hasNext()) {
            String guardId = (String) it.next();

            Vector addedV = new Vector();
            Iterator it2 = addedTable.keySet().iterator();
            while (it2.hasNext()) {
                PolicyMsg policy = (PolicyMsg) it2.next();
                Set guardIdsForPolicy = (Set) addedTable.get(policy);
                if (guardIdsForPolicy.contains(guardId)) {
                    addedV.add(policy);
                }
            }

            Vector changedV = new Vector();
            it2 = changedTable.keySet().iterator();
            while (it2.hasNext()) {
                PolicyMsg policy = (PolicyMsg) it2.next();
                Set guardIdsForPolicy = (Set) changedTable.get(policy);
                if (guardIdsForPolicy.contains(guardId)) {
                    changedV.add(policy);
                }
            }

            Vector removedV = new Vector();
            it2 = removedTable.keySet().iterator();
            while (it2.hasNext()) {
                PolicyMsg policy = (PolicyMsg) it2.next();
                Set guardIdsForPolicy = (Set) removedTable.get(policy);
                if (guardIdsForPolicy.contains(guardId)) {
                    removedV.add(policy);
                }
            }

            // look up the guard information by the guardId, which gives us the guard description that refers to where to send messages to the guard.
            Map guardInfo = getGuardInfo(guardId);
            if (guardInfo == null) {
                // the guard is no longer known, so it is skipped
                _logger.logMessage("distributePolicyUpdate: no guard info found for guard id " + guardId + ", skipping guard", 2);
                continue;
            }

            // before anything is sent off to the guard, we update the guard's own knowledge of what classes it's interested in (both CLASS and ACTION)
            updateGuardCacheInterestRegistry(guardInfo, removedV, addedV, changedV);

            // got the guard details, send set of policies that are set, changed, and/or removed off to guard.            
            KAoSEntityDescription guardDescrip = (KAoSEntityDescription) guardInfo.get("My_Description");
            Vector guardLocators = new Vector();
            Locator[] locators = guardDescrip.getLocators();
            for (int i = 0; i < locators.length; ++i) {
                guardLocators.addElement(locators[i]);
            }

            if (!(guardLocators.isEmpty())) {
                sendPolicyUpdate(guardLocators, addedV, changedV, removedV, setPolicies, guardId);
            } // end if guards have locators to send policy messages to       
        }
    }// end policy distribution method

} // end class
