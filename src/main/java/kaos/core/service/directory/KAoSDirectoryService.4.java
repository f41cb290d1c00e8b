package kaos.core.service.directory;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.agent.Locator;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.directory.SearchException;
import javax.agent.service.transport.MessageListener;
import kaos.core.csi.observe.KAoSObservable;
import kaos.core.csi.observe.KAoSObserver;
import kaos.core.persistence.PersistenceManager;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.Msg;
import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicyMsgFactory;
import kaos.core.util.SubjectMsg;
import kaos.domain.management.DomainManagerEventListener;
import kaos.domain.management.DomainManagerEventNotifier;
import kaos.policy.deconfliction.PoliciesHarmonizedException;
import kaos.policy.deconfliction.PrecedenceUndeterminedException;
import kaos.policy.guard.GuardSynchronization;
import kaos.policy.information.OntologyInterfaces;
import kaos.policy.management.IncrementalPolicyUpdate;
import kaos.policy.util.OntologyPolicyIncorrect;
import kaos.xmlschema.repository.XMLRepository;

/**
 * Directory facade over a table-based repository and, while _useJTP is true, an ontology-based
 * one. Writes go to both, while reads prefer or merge the table results.
 */
public class KAoSDirectoryService implements MessageListener,
        DirectoryService, DomainManagerEventNotifier,
        OntologyInterfaces,
		XMLRepository,
        DirectoryEventNotifier, KAoSObservable,
		KAoSObserver,
		GuardSynchronization {

    // Repositories
    private TableBasedKAoSDirectory _tableRepository;
    private OntologyBasedKAoSDirectory _ontologyRepository;

    // Member variables to store directory's state
    protected String _nickName = "NoNickname";
    /**
     * When false, a duplicate registration throws unless the description sets
     * REPLACE-REGISTRATION-INFO.
     */
    protected boolean _allowReregistration = false;
    protected boolean _guarded = true;
    //  only use JTP if true
    private boolean _useJTP = true;
    // collection of objects that listen for events
    private Vector _domainEventListeners;

    /**
     * Keyed by userid and filled only by register.
     */
    protected Hashtable _userDescHashtable;

    // Persistence manager
    private PersistenceManager _persistMgr;
    private Logger _logger = Logger.getLogger(this);
	// Thread used for policy updates
    private Thread _updateThread;

    /*****************************************************************
     *
     *                       REGISTRATIONS
     *
     *****************************************************************/

    public synchronized void register(AgentDescription desc, boolean rehydrating)
            throws AlreadyRegisteredException, DirectoryFailure {

        // Unsupported description types are rejected silently: the method logs and returns without
        // an exception.
        if (!(desc instanceof KAoSEntityDescription) &&
            !(desc instanceof DomainDescription)) {
            printDebugString(".register: agent description not an instance of " +
                "KAoSEntityDescription or DomainDescription. Registration fails.", 2);
            return;
        }

        if (_logger.isEnabledFor(4)) {
            printDebugString(".register: _guarded:"+_guarded+
                             "  received desc:\n"+desc, 4);
        }

        Boolean replace = (Boolean) desc.get("REPLACE-REGISTRATION-INFO");
        if (replace != null && replace.booleanValue()) {
            // A replacement deregisters the old entry first. If that fails, the error is logged
            // and the registration goes on as a new one.
            try {
                deregister(desc);
            }
            catch (Exception e) {
        		e.printStackTrace();
        		printDebugString(".register: Registration replacement requested, " +
            		"however, no other registration for this agent has been found. "+
            		"Registration will be treated as new!\n."+
					desc, 3);
            }
        }

        // The authorization check applies only to entity descriptions, and only while guarded.
        // Domain descriptions bypass it.
        if (_guarded && desc instanceof KAoSEntityDescription) {
            checkRegistrationAuthorization(desc);
        }

        try {
            // The table repository is registered first. If it throws AlreadyRegisteredException,
            // the ontology registration and the guard cache update below are skipped, and the
            // catch decides between modify and rethrow.
            _tableRepository.register(desc);
            if (_useJTP) {
                _ontologyRepository.register(desc);
                updateInstancesInGuardsCache(desc);
            }
        }
        catch (AlreadyRegisteredException are) {
            Boolean b = (Boolean) desc.get("REPLACE-REGISTRATION-INFO");
            // A duplicate becomes a modify only when reregistration is allowed or the description
            // asks for replacement. This can still happen after the deregister above, because that
            // deregister's failure is only logged.
            if (_allowReregistration || (b != null && b.booleanValue())) {
                try {
                    modify(desc);
                }
                catch (NotRegisteredException nre) {
                    _logger.logMessage("This shouldn't happen", nre, 2);
                }
            }
            else {
                // Rethrowing here skips every notification and policy distribution below, so
                // listeners never hear of a rejected duplicate.
                throw are;
            }
        }

        if (!rehydrating && _persistMgr != null) {
        }
	    //notify listeners
	    Hashtable eventDesc = new Hashtable(1);
		eventDesc.put(KAoSConstants.AGENT_DESCRIPTION_SYMBOL, desc);
		notifyEventListeners(new DirectoryEvent("Registration", _nickName, eventDesc));

		if (_domainEventListeners != null) {
            //notify the domain manager listeners
            Hashtable event = new Hashtable(2);
            // Descriptions that are neither agent nor domain descriptions produce an event with no
            // EVENT_NAME. Each listener's listeningForEvent still decides whether it receives the
            // event.
            if (desc instanceof KAoSAgentDescription) {
                event.put(KAoSConstants.EVENT_NAME, KAoSConstants.AGENT_REGISTRATION);
            }
            else if (desc instanceof DomainDescription) {
                event.put(KAoSConstants.EVENT_NAME, KAoSConstants.DOMAIN_REGISTRATION);
            }

            event.put(KAoSConstants.EVENT_DESCRIPTION, desc);
            for (int i=0; i<_domainEventListeners.size(); i++) {
                DomainManagerEventListener listener =
                    (DomainManagerEventListener) _domainEventListeners.elementAt(i);
                if (listener.listeningForEvent(event)) {
                    listener.receiveDomainEvent(event);
                }
            }
        }
		
		// Registrations forwarded by the update thread stop here
		if(Thread.currentThread() == _updateThread) {
			// Everything after this point is skipped for registrations made on the update thread:
			// observer notification, policy distribution, the user table and the second domain
			// listener pass.
			return;
		}

		//Make info generic for KAoSObservers
	    Hashtable updateCondition = new Hashtable();
	   	// AGENT_LIST is put first, so a description key with the same name overwrites it.
	   	updateCondition.put(KAoSConstants.AGENT_LIST, KAoSConstants.AGENT_LIST);
 		Enumeration keys = desc.keys();
	    while(keys.hasMoreElements()) {
	    	String key = (String)keys.nextElement();
	   	 	updateCondition.put(key, desc.get(key));
 		}	
		notify(KAoSConstants.REGISTRATION_UPDATE, updateCondition, desc);

        // Entities that are not policy subjects stop here, so no policies are distributed for them
        // and they get no second domain listener pass.
        if (desc instanceof KAoSEntityDescription) {
            KAoSEntityDescription entDesc = (KAoSEntityDescription) desc;
            if (!entDesc.isEntityPolicySubject())
                return;
        }

	    List guardIds = null;
        String entityId = null;
        String scope = null;
        KAoSGuardDescription guardDesc = null;

        if (desc instanceof KAoSAgentDescription) {
            KAoSAgentDescription agentDescrip = (KAoSAgentDescription)desc;
            guardIds = agentDescrip.getGuardIDs();
            entityId = agentDescrip.getEntityNameAsString();
            scope = "Agent";
        }
        else if (desc instanceof KAoSAgentContainerDescription) {
            KAoSAgentContainerDescription containerDescrip =
                (KAoSAgentContainerDescription)desc;
            guardIds = containerDescrip.getGuardIDs();
            entityId = containerDescrip.getEntityNameAsString();
            scope = "Container";
        }
        else if (desc instanceof KAoSGuardDescription) {
            guardDesc = (KAoSGuardDescription)desc;
            guardIds = new Vector();
            guardIds.add(guardDesc.getEntityNameAsString());
        }

        // The user branch is reached only when guardIds is null or empty. User descriptions are
        // stored by userid and replace any earlier one with the same id.
        if (guardIds != null && !guardIds.isEmpty()) {
            if (_logger.isEnabledFor(5)) {
                _logger.logMessage("Exercising KAoSGuard registration policy " +
                    "distribution mechanism", 5);
            }

            try {
                Vector policies = new Vector();

                // Whether sent or incrementally updated
                boolean setPolicies = false;

                // if a KAoSGuard is being registered, the policies that
                // govern should be sent to the guard.
                if (guardDesc != null) {
                    // Without JTP a registering guard gets an empty policy set and setPolicies
                    // stays false.
                    if(_useJTP) {
                        setPolicies = true;
                        String guardId = guardDesc.getEntityNameAsString();
                        List allPolicies = _ontologyRepository.getPolicies();
                        Iterator allPoliciesIt = allPolicies.iterator();
                        while (allPoliciesIt.hasNext()) {
                            PolicyMsg policy = (PolicyMsg) allPoliciesIt.next();
                            boolean addedThisPolicy = false;
                            // Only the first subject of each policy is examined, and every policy
                            // is expected to have at least one.
                            SubjectMsg subject =
                                (SubjectMsg) policy.getSubjects().elementAt(0);
                            if (_logger.isEnabledFor(5)) {
                                _logger.logMessage("Looking at policy for actor = " +
                                    subject + " with scope = " +
                                    subject.getScope(), 5);
                            }
                            // A policy matched by actor class is not tested again by action class,
                            // so each policy is added to the guard's set at most once.
                            if ( subject.getScope().equals("Actor Class") ) {
                                Vector guards = _ontologyRepository.getGuardsForActorClass(subject.getId());
                                if ( guards.contains(guardId)) {
                                    policies.addElement(policy);
                                    addedThisPolicy = true;
                                }
                            }
                            if (!addedThisPolicy) {
                                Vector guards =
                                  _ontologyRepository.getGuardsForActionClass(policy.getType());
                                if (guards.contains(guardId)) {
                                    policies.addElement(policy);
                                }
                            }
                        }
                    }
                }
                else {
                    if (_logger.isEnabledFor(5)) {
                        _logger.logMessage("Looking at policy for actor = " +
                            entityId + " with scope = " + scope, 5);
                    }
                    // For agents and containers, table and ontology policies are simply
                    // concatenated. A policy present in both is not deduplicated.
                    policies =
                        _tableRepository.getApplicablePoliciesForEntity(entityId, scope);

                    if (_useJTP) {
                        Vector ontologyPolicies = _ontologyRepository.getApplicablePoliciesForEntity(entityId);
                        if (_logger.isEnabledFor(5)) {
                            printDebugString("ontologyPolicies for entity "+entityId+
                                             ": "+ontologyPolicies, 5);
                        }
                        policies.addAll(ontologyPolicies);
                    }
                }

                Vector inForcePolicies = new Vector();
                Vector myListedSubjects = new Vector();

                if (entityId != null) {
                    myListedSubjects.add(entityId);
                }

                // Add only those policies that apply in time to the set that will be
                // used to update the policies.
                Iterator policiesIt = policies.iterator();
                while (policiesIt.hasNext()) {
                    PolicyMsg policyMsg = (PolicyMsg) policiesIt.next();

                    // Only policies in force now are sent. Each one goes through
                    // PolicyMsgFactory.createPolicyMsg before being added.
                    if (policyMsg.isInForce()) {
                            PolicyMsg myPolicyMsg = PolicyMsgFactory.createPolicyMsg(policyMsg);
                            inForcePolicies.addElement(myPolicyMsg);
                    }
                }

                // Get the current network locator for the KAoSGuard entity.
                String guardId = (String) guardIds.get(0);
                // The guard info must hold a KAoSEntityDescription under "My_Description". If it
                // does not, the resulting exception is caught below and only logged.
                Map guardInfo = getGuardInfo(guardId);
                KAoSEntityDescription guardDescrip =
                    (KAoSEntityDescription) guardInfo.get("My_Description");
                Locator[] locators = guardDescrip.getLocators();
                Vector locatorsV = new Vector(locators.length);
                for (int i=0; i<locators.length; i++) {
                    locatorsV.addElement(locators[i]);
                }

                // The guard cache interest registry is updated with the in-force policies before
                // the update is sent.
                updateGuardCacheInterestRegistry(guardInfo, new Vector(), inForcePolicies, new Vector());

				// setPolicies is true only for a registering guard with JTP on. For agents and
				// containers the policies go as additions only.
				sendPolicyUpdate(locatorsV, inForcePolicies, new Vector(), new Vector(), setPolicies, guardId);

            }
            catch (Exception xcp) {
                _logger.logMessage("Error distributing policies", xcp, 2);
            }
        }
        else if (desc instanceof KAoSUserDescription) {
        	String userid = ((KAoSUserDescription)desc).getUserid();
        	_userDescHashtable.put(userid, desc);
        }
	    // Only agent and domain descriptions reach the listeners in this pass. Any other type
	    // returns without it.
	    if (_domainEventListeners == null) {
	        return;
	    }

        Hashtable event = new Hashtable(2);
        if (desc instanceof KAoSAgentDescription) {
            event.put(KAoSConstants.EVENT_NAME, KAoSConstants.AGENT_REGISTRATION);
        }
        else if (desc instanceof DomainDescription) {
            event.put(KAoSConstants.EVENT_NAME, KAoSConstants.DOMAIN_REGISTRATION);
        }
        else {
            return;
        }

        event.put(KAoSConstants.EVENT_DESCRIPTION, desc);
        for (int i=0; i<_domainEventListeners.size(); i++) {
            DomainManagerEventListener listener =
                (DomainManagerEventListener) _domainEventListeners.elementAt(i);
            if (listener.listeningForEvent(event)) {
                listener.receiveDomainEvent(event);
            }
        }
        return;
    }

	/**
	 * Called when a KAoSNodeEnforcer registers. Currently does nothing.
	 * 
	 * @param guardId  The GUID of the guard sending notification 
	 */
	synchronized public void registerNodeEnforcer(String guardId) {
	}

    /*****************************************************************
     *
     *                     SEARCH FUNCTIONS
     *
     *****************************************************************/

    public synchronized AgentDescription[] search(AgentDescription desc)
    throws SearchException, DirectoryFailure {
        // Integer.MAX_VALUE means no practical limit on results.
        return search(desc, Integer.MAX_VALUE);
    }

    public synchronized AgentDescription[] search(AgentDescription desc,
                                                  Integer maxResults)
    throws SearchException, DirectoryFailure {
        // A null maxResults throws NullPointerException here.
        return search(desc, maxResults.intValue());
    }

    public synchronized AgentDescription[] search(AgentDescription desc, int maxResults)
    throws SearchException, DirectoryFailure {
        printDebugString(".search: received description: " + desc, 4);
        // A description that is not a KAoSEntityDescription gives an empty array rather than an
        // exception.
        if (!(desc instanceof KAoSEntityDescription)) {
            printDebugString(".register: agent description not an instance of " +
                "KAoSEntityDescription.  Search fails.",
                2);
            return new AgentDescription[0];
        }

        // Table results take precedence. The ontology repository is searched only when the table
        // finds nothing, so results from the two are never merged.
        AgentDescription[] tableResult = _tableRepository.search(desc, maxResults);
        if (tableResult.length != 0) {
        	return tableResult;
        }

        if (_useJTP) {
            return _ontologyRepository.search(desc, maxResults);
        }
        return new AgentDescription[0];
    }

    /**
     * This affects the table repository only and does nothing when that repository is null.
     */
    public void modifyEntityProperties(String entityGUID, List properties) throws DirectoryFailure, NotRegisteredException, ModificationException {
        if (_tableRepository != null) {
            _tableRepository.modifyEntityProperties(entityGUID, properties);
        }
    }

    /*****************************************************************
     *
     *                        RETRIEVAL
     *
     *****************************************************************/

    public List getAllAgentsInDirectory() {
        printDebugString(".getAllAgentsInDirectory: returning all agents in directory... ", 4);
        return _tableRepository.getAllAgentsInDirectory();
    }

    public synchronized Vector getAllAgentsInDomain(String domainName) {
        printDebugString(".getAllAgentsInDomain: returning all agents in domain... ", 4);
        return _tableRepository.getAllAgentsInDomain(domainName);
    }

    public List getAllGuardsInDirectory() {
        printDebugString(".getAllGuardsInDirectory: returning all guards in directory... ", 4);
        return _tableRepository.getAllGuardsInDirectory();
    }

    public Vector getGuardDescriptionsForEntity(String entityID) {
        return _tableRepository.getGuardDescriptionsForEntity(entityID);
    }

    public Vector getAllDomainsInDirectory() {
        printDebugString(".getAllDomainsInDirectory: returning all domains in" +
                         " directory... ", 4);
        return _tableRepository.getAllDomainsInDirectory();
    }

    /********************************************
     * DOMAIN FUNCTIONS
     ********************************************/

    public synchronized boolean isEntityInDomain(String domainName, String id) {
        printDebugString(".isEntityInDomain: checking if entity: "+id+" is in my domain", 4);
        if (_useJTP) {
            // Membership in either repository is enough.
            return (_tableRepository.isEntityInDomain(domainName, id) ||
                    _ontologyRepository.isEntityInDomain(domainName, id));
        }
        else return _tableRepository.isEntityInDomain(domainName, id);
    }

    public DomainDescription getDomainDescription(String domainName) {
        // The table result wins. The ontology repository is a fallback only, and null is returned
        // if neither knows the domain.
        DomainDescription tableResult = _tableRepository.getDomainDescription(domainName);
		if (tableResult != null) return tableResult;

        if (_useJTP) {
            return _ontologyRepository.getDomainDescription(domainName);
        }
		return null;
    }

    public List getDomainDescriptionsForGuard(String guardGUID) {
        return _tableRepository.getDomainDescriptionsForGuard(guardGUID);
    }

    public Map getDomainStructure(String domainName) {
        if (_logger.isEnabledFor(5)) {
            printDebugString(".getDomainStructure: returning domain structure" +
            				 " for domain - "+domainName, 5);
        }
        Map mapResult = _tableRepository.getDomainStructure(domainName);
        if (_logger.isEnabledFor(5)) {
            printDebugString(".getDomainStructure: domain structure after table: "+
                             " "+mapResult, 5);
        }
        // Ontology entries overwrite table entries with the same key. A null table result is
        // returned without consulting the ontology repository.
        if (_useJTP && mapResult != null) {
            mapResult.putAll(_ontologyRepository.getDomainStructure(domainName));
        }
        return mapResult;
    }

    public synchronized void removeExecEnv(String execEnvID) {
        if (_logger.isEnabledFor(4)) {
            printDebugString(".removeExecEnv: env to remove: "+
						 " "+execEnvID, 4);
        }

        _tableRepository.removeExecEnv(execEnvID);
        if (_useJTP) {
            _ontologyRepository.removeExecEnv(execEnvID);
        }
    }

    public synchronized Vector getRootDomains() {
        // Ontology root domains not already present are appended to the table result. For example,
        // table [A, B] and ontology [B, C] give [A, B, C].
        Vector tableResults = _tableRepository.getRootDomains();
        if (_useJTP) {
            Vector ontologyResults = _ontologyRepository.getRootDomains();
            for (int i=0; i<ontologyResults.size(); i++) {
                String domainName = (String) ontologyResults.elementAt(i);
                if (!tableResults.contains(domainName)) {
                    tableResults.addElement(domainName);
                }
            }
        }
        return tableResults;
    }

    public synchronized Vector getDomainNames() {
        return _tableRepository.getDomainNames();
    }

    public synchronized Vector getSubdomains(String domainName) {
        Vector tableResults = _tableRepository.getSubdomains(domainName);

        if (_useJTP) {
            // Same merge as getRootDomains: table subdomains first, then ontology subdomains not
            // yet listed.
            Vector ontologyResults = _ontologyRepository.getSubdomains(domainName);
            for (int i=0; i<ontologyResults.size(); i++) {
                String subdomainName = (String) ontologyResults.elementAt(i);
                if (!tableResults.contains(subdomainName)) {
                    tableResults.addElement(subdomainName);
                }
            }
        }

        return tableResults;
    }

    public KAoSUserDescription getKAoSUserDescription(String userid)
    throws NotRegisteredException {
    	KAoSUserDescription desc = null;
    	// An unknown userid returns null. NotRegisteredException is never thrown here.
    	if (_userDescHashtable.containsKey(userid)) {
    		desc = (KAoSUserDescription)_userDescHashtable.get(userid);
    	}
    	return desc;
    }

    public boolean isUserRegistered(String userid, String password)
    throws NotRegisteredException {
    	boolean isRegistered = false;
    	// An unknown userid yields false rather than an exception. A known one requires an exact,
    	// case-sensitive password match.
    	if (_userDescHashtable.containsKey(userid)) {
    		KAoSUserDescription desc =
    		    (KAoSUserDescription)_userDescHashtable.get(userid);
    		String passwd = desc.getPassword();
    		if (passwd.equals(password)) {
    			isRegistered = true;
    		}
    		else {
    			isRegistered = false;
    		}
    	}
    	return isRegistered;
    }



    /*****************************************************************
     *
     *                      POLICY MANAGEMENT
     *
     *****************************************************************/

    public void rehydratePolicies(List policies) throws OntologyPolicyIncorrect,
            PoliciesHarmonizedException, PrecedenceUndeterminedException {
        // Rehydration passes every policy as an addition, and listeners see SetPolicies true.
        updatePolicies(policies, new Vector(), new Vector(), true);
    }

    public synchronized void updatePolicies(List addedPolicies,
                                List changedPolicies, List removedPolicies)
                                throws OntologyPolicyIncorrect,
                                PoliciesHarmonizedException,
                                PrecedenceUndeterminedException {
        updatePolicies(addedPolicies, changedPolicies, removedPolicies, false);
    }

    private synchronized void updatePolicies(List addedPolicies,
                                    List changedPolicies, List removedPolicies,
                                    boolean rehydrating)
                                    throws OntologyPolicyIncorrect,
                                    PoliciesHarmonizedException,
                                    PrecedenceUndeterminedException {
		// An update with all three lists empty returns at once and notifies no one. A null list
		// throws NullPointerException.
		if(addedPolicies.isEmpty() && changedPolicies.isEmpty() && removedPolicies.isEmpty()) {
            return;
        }

        PoliciesHarmonizedException phe = null;

        // Partition the incoming policies based on whether they are ontology
        // or XML-based policies. Then pass them through to the respective
        // repositories.
        Iterator it = addedPolicies.iterator();
        Vector addedOntologyPolicies = new Vector();
        Vector addedXMLPolicies = new Vector();
        while (it.hasNext()) {
            PolicyMsg policyMsg = (PolicyMsg) it.next();

            if (_logger.isEnabledFor(5)) {
                _logger.logMessage("Adding Policy:  "+policyMsg.toString(), 5);
            }

            // Each policy goes to exactly one repository: ontology policies to the ontology side,
            // all others to the table side.
            if (testOntologyPolicy(policyMsg)) {
                addedOntologyPolicies.addElement(policyMsg);
            }
            else {
                addedXMLPolicies.addElement(policyMsg);
            }
        }

        it = changedPolicies.iterator();
        Vector changedOntologyPolicies = new Vector();
        Vector changedXMLPolicies = new Vector();
        while (it.hasNext()) {
            PolicyMsg policyMsg = (PolicyMsg) it.next();
            if (_logger.isEnabledFor(5)) {
                _logger.logMessage("Changing Policy:  "+policyMsg.toString(), 5);
            }
            if (testOntologyPolicy(policyMsg)) {
                changedOntologyPolicies.addElement(policyMsg);
            }
            else {
                changedXMLPolicies.addElement(policyMsg);
            }
        }

        it = removedPolicies.iterator();
        Vector removedOntologyPolicies = new Vector();
        Vector removedXMLPolicies = new Vector();
        while (it.hasNext()) {
            PolicyMsg policyMsg = (PolicyMsg) it.next();
            if (_logger.isEnabledFor(5)) {
                _logger.logMessage("Removing Policy:  "+policyMsg.toString(), 5);
            }
            if (testOntologyPolicy(policyMsg)) {
                removedOntologyPolicies.addElement(policyMsg);
            }
            else {
                removedXMLPolicies.addElement(policyMsg);
            }
        }

        // With JTP off, ontology policies are stored in no repository, but they still reach
        // listeners and distribution below.
        if (_useJTP) {
            try {
                // Only PoliciesHarmonizedException is deferred. Any other exception from the
                // ontology repository propagates before the table repository is touched.
                _ontologyRepository.updatePolicies(addedOntologyPolicies,
                                                   changedOntologyPolicies,
                                                   removedOntologyPolicies);
            }
            catch (PoliciesHarmonizedException ex) {
                // Kept to be merged into the update and rethrown once the
                // update has been distributed.
                phe = ex;
            }
        }

        // Table updates run even when the ontology repository reported a harmonization.
        _tableRepository.addPolicies(addedXMLPolicies);
        _tableRepository.changePolicies(changedXMLPolicies);
        _tableRepository.removePolicies(removedXMLPolicies);

		// Listeners are notified before the harmonization is merged into the update.
		boolean isForwardedUpdate = Thread.currentThread() == _updateThread;
		if(!isForwardedUpdate) {
			Hashtable eventDesc = new Hashtable(1);
			eventDesc.put("AddPolicies", addedPolicies);
			eventDesc.put("ChangePolicies", changedPolicies);
			eventDesc.put("RemovePolicies", removedPolicies);
			eventDesc.put("SetPolicies", new Boolean(rehydrating));
			notifyEventListeners(new DirectoryEvent("PolicyUpdate", _nickName, eventDesc));
			Object policyUpdate = new IncrementalPolicyUpdate(addedPolicies, changedPolicies, removedPolicies);
			notify("PolicyUpdate", new Hashtable(), policyUpdate);
		}
		if (phe != null) {
			// The merge runs for forwarded updates too, although those are not distributed
			// afterwards.
			mergePolicyUpdateWithHarmonization(addedPolicies, changedPolicies, removedPolicies, phe);
		}

        if (!rehydrating && _persistMgr != null) {
        }
		if(!isForwardedUpdate) {
			distributePolicyUpdate(addedPolicies, changedPolicies, removedPolicies, rehydrating);
		}

		// Callers see the harmonization only after the merged update has been distributed.
		if (phe != null) throw phe;
    }

    public synchronized void addPolicy(Msg policy)
    throws OntologyPolicyIncorrect, PoliciesHarmonizedException,
    PrecedenceUndeterminedException{
        // The one-argument form always passes true as the second argument.
        addPolicy(policy, true);
    }

}
