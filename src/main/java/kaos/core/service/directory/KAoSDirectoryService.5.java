package kaos.core.service.directory;
import java.io.IOException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.agent.service.ServiceFailure;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.transport.MessageListener;

import jtp.ReasoningException;
import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.observe.KAoSObservable;
import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.ObligationViolationException;
import kaos.core.util.Logger;
import kaos.core.util.Msg;
import kaos.core.util.NamespaceValidator;
import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicySetMsg;
import kaos.domain.management.DomainManagerEventNotifier;
import kaos.ontology.management.UnknownConceptException;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.policy.deconfliction.PoliciesHarmonizedException;
import kaos.policy.deconfliction.PrecedenceUndeterminedException;
import kaos.policy.guard.ActionPermission;
import kaos.policy.guard.Guard;
import kaos.policy.guard.GuardRetriever;
import kaos.policy.guard.GuardSynchronization;
import kaos.policy.information.OntologyInterfaces;
import kaos.policy.util.OntologyPolicyIncorrect;
import kaos.policy.util.PriorityConditionNotMet;
import kaos.xmlschema.repository.XMLRepository;

/**
 * KAoS directory service, combining a table based and an ontology based repository.
 */
public class KAoSDirectoryService implements MessageListener, DirectoryService, DomainManagerEventNotifier, OntologyInterfaces, XMLRepository, DirectoryEventNotifier, KAoSObservable, KAoSObserver, GuardSynchronization
{
	private TableBasedKAoSDirectory _tableRepository;
	private OntologyBasedKAoSDirectory _ontologyRepository;
	
	// Decides whether the ontology based repository is used or not
	private boolean _useJTP = true;	

	private Logger _logger = Logger.getLogger(this);
	
	/**
	 * Adds each policy in turn and keeps going past a PoliciesHarmonizedException, so one
	 * harmonized policy does not block the rest. A PrecedenceUndeterminedException or any other
	 * exception stops the loop. Policies added before that point stay added, because nothing is
	 * rolled back.
	 */
	public synchronized void addPolicies(Vector policies) throws OntologyPolicyIncorrect, PoliciesHarmonizedException, PrecedenceUndeterminedException
	{
        printDebugString(".addPolicies: entered... ", 4);
    	Hashtable policiesHarmonizedMap = new Hashtable();
    	Msg p;
    	Iterator pols = policies.iterator();
    	while(pols.hasNext()) // iterating over the policies with error handling
    	{
    		p = (Msg)pols.next();
    		try{
    			addPolicy(p);
    		}catch(Exception xcp)
    		{
    			if(xcp instanceof PoliciesHarmonizedException)
    			{
    				PoliciesHarmonizedException phe = (PoliciesHarmonizedException)xcp;

    				// Keys are the ids of the introduced policies. Each value is a Map from a
    				// harmonized policy id to a Vector of harmonizing policy ids, which is the
    				// shape the debug walk below casts to. If a later policy reports the same key,
    				// putAll replaces the earlier entry.
    				policiesHarmonizedMap.putAll(phe.mappingFromIntroducedPoliciesToHarmonization);// adds the input policies to the map
    			}
    			else
    				if(xcp instanceof PrecedenceUndeterminedException)
    					throw (PrecedenceUndeterminedException)xcp;
    				else
    				{
    					_logger.logMessage("addPolicy threw exception, some policies may not be added", xcp, 3);
    					// Only the text of the original exception survives the wrap, not the
    					// exception object or its stack trace.
    					throw new OntologyPolicyIncorrect("Original exception - " + xcp.toString());
    				}
    		}
    	}//while

    	// Harmonization is reported only after every policy has been tried. So this exception
    	// means the batch went through, with extra information attached, and not that it failed.
    	if(!policiesHarmonizedMap.isEmpty())
    	{
    		printDebugString(".addPolicies: details about the policiesHarmonizedMap in PoliciesHarmonizedException ... ", 4);
    		Set addedPoliciesInMap = policiesHarmonizedMap.keySet();
    		Iterator addedPoliciesInMapIT = addedPoliciesInMap.iterator();
    		while(addedPoliciesInMapIT.hasNext()){
    			String currentPolicy= (String)addedPoliciesInMapIT.next();
    			printDebugString(".addPolicies: harmonization information for: " + currentPolicy,4);
    			Map currentMap = (Map)policiesHarmonizedMap.get(currentPolicy);
    			Set harmonizedPolicies = currentMap.keySet();
    			Iterator harmonizedPoliciesIT = harmonizedPolicies.iterator();
    			while(harmonizedPoliciesIT.hasNext()){
    				String currentHarmonizedPolicy = (String)harmonizedPoliciesIT.next();
    				printDebugString(".addPolicies:     the harmonized policy : " + currentHarmonizedPolicy,4);
    				Vector currentVector = (Vector)currentMap.get(currentHarmonizedPolicy);
    				Iterator currentVectorIT = currentVector.iterator(); // log what policies harmonize
    				while(currentVectorIT.hasNext()){
    					printDebugString(".addPolicies:         the harmonization policy : "+((String)currentVectorIT.next()),4);
    				}//while

    			} //while
    		}//while

    		// The combined map covers every policy in the batch that was harmonized, not just the
    		// first one.
    		throw new PoliciesHarmonizedException(policiesHarmonizedMap);
    	}
    }
	
    /**
     * A policy goes to one repository only, chosen by testOntologyPolicy. When _useJTP is false,
     * ontology policies are skipped without any error.
     */
    public synchronized void removePolicy(Msg policy)
    {
    	 printDebugString(".removePolicy: removing policy " + policy, 4);
         PoliciesHarmonizedException phe = null;
         if(testOntologyPolicy(policy))
         {
        	 if(_useJTP)
        		 _ontologyRepository.removePolicy(policy);
         }
         else
         {
        	 _tableRepository.removePolicy(policy);
         }

         // The policy must be a PolicyMsg. Otherwise this cast throws ClassCastException after the
         // removal above has already happened.
         PolicyMsg policyMsg = (PolicyMsg)policy;
         if(policyMsg.isInForce())
         {
         }
    }
    
	/**
	 * Removal runs in list order. A failure in one removal stops the rest, and earlier removals
	 * stay done.
	 */
	public synchronized void removePolicies(List policies)
	{
		printDebugString(".removePolicies: entered... ", 4);
		Iterator pols = policies.iterator();
		while(pols.hasNext())
		{
			Msg p = (Msg)pols.next();
			removePolicy(p);
		}
	}

	/**
	 * When _useJTP is false, an ontology policy returns early and nothing is changed. A
	 * harmonization is kept aside and thrown only at the end, so the steps after the change still
	 * run.
	 */
	public synchronized void changePolicy(Msg policy) throws OntologyPolicyIncorrect, PoliciesHarmonizedException, PrecedenceUndeterminedException
	{
		 printDebugString(".changePolicy: changing policy " + policy, 4);
		  
		 PoliciesHarmonizedException phe = null;
		 if(testOntologyPolicy(policy))
		 {
			 if(_useJTP){
				 try{
					 _ontologyRepository.changePolicy(policy);
				 }catch(PoliciesHarmonizedException xcp)
				 {	// Catches the PoliciesHarmonizedException and re-throws it at the end
					 phe = xcp;
				 }
			}
			 else return;

		  }
		  else
		  {
			  _tableRepository.changePolicy(policy);
		  }

		  // As in removePolicy, the policy must be a PolicyMsg.
		  PolicyMsg policyMsg = (PolicyMsg)policy;
		  if(policyMsg.isInForce())
		  {
		  }

		  if(phe != null)
			  throw phe;
	}
	
	public synchronized void changePolicies(Vector policies) throws OntologyPolicyIncorrect, PoliciesHarmonizedException, PrecedenceUndeterminedException // similar to addPolicies
	{
		printDebugString(".changePolicies: entered... ", 4);
		Hashtable policiesHarmonizedMap = new Hashtable();
		Msg p;
		Iterator pols = policies.iterator();
		while(pols.hasNext()) // iterating over the policies with error handling
		{
			p = (Msg)pols.next();
			try{
				// Harmonizations are collected across all policies, as in addPolicies. Any other
				// exception ends the loop, and the changes already made are kept.
				changePolicy(p);
			}catch(Exception xcp)
			{
				if(xcp instanceof PoliciesHarmonizedException)
				{
					PoliciesHarmonizedException phe = (PoliciesHarmonizedException)xcp;
					policiesHarmonizedMap.putAll(phe.mappingFromIntroducedPoliciesToHarmonization);// adds the input policies to the map
				}
				else
				{
					throw (OntologyPolicyIncorrect)xcp;
				}
			}
		}//while

		// This exception is thrown only after every policy has been changed.
		if(!policiesHarmonizedMap.isEmpty()) // reports the harmonized policies
			throw new PoliciesHarmonizedException(policiesHarmonizedMap);
	}
	
	/**
	 * Table policies come first, then ontology policies are appended to the list the table
	 * repository returned.
	 */
	public List getPolicies()
	{
		printDebugString(".getPolicies: entered... ", 4);
		List list = _tableRepository.getPolicies();
		if(_useJTP)
			list.addAll(_ontologyRepository.getPolicies());

		return list;
	}
	
	public Msg getPolicy(String policyId)
	{
		// works for both table based and ontology based policies
		Msg tableResult = _tableRepository.getPolicy(policyId);
		// The table repository is asked first. If both repositories hold the same id, the table
		// entry wins.
		if (tableResult != null)
  			return tableResult;
		else if(_useJTP)
			return _ontologyRepository.getPolicy(policyId);
		else return null;
	}
	
	/**
	 * Merges per entity key. When a key exists in both repositories, the ontology's inner map is
	 * put into the table's inner map, and ontology values overwrite matching inner keys. Example:
	 * table {a={p1=x}} and ontology {a={p2=y}, b={p3=z}} give {a={p1=x, p2=y}, b={p3=z}}.
	 */
	public Map getPoliciesByEntities()
	{
		printDebugString(".getPoliciesByEntities: getting policies by entities... ", 4); 
		Map tableMap = _tableRepository.getPoliciesByEntities(); 
		if(_useJTP)
		{
			Set ontologyPoliciesSet = _ontologyRepository.getPoliciesByEntities().entrySet();
			Iterator ontologyPoliciesSetIterator = ontologyPoliciesSet.iterator(); 
			while(ontologyPoliciesSetIterator.hasNext())
			{
				Map.Entry currentOntologyPolicyEntry = (Map.Entry) ontologyPoliciesSetIterator.next();
				if(tableMap.containsKey(currentOntologyPolicyEntry.getKey())) //if there is an entry for this key, merge the ontology entry into the table entry for the same key 
				{
					Map tableEntryForThisKey = (Map)tableMap.get(currentOntologyPolicyEntry.getKey());
					tableEntryForThisKey.putAll((Map)currentOntologyPolicyEntry.getValue());
				} //end if
				else	
					tableMap.put(currentOntologyPolicyEntry.getKey(), currentOntologyPolicyEntry.getValue());		
			} //end while
		}	
		return tableMap;
	}
	
	public Vector getPoliciesForEntity(String id)
	{ 
		printDebugString(".getPoliciesForEntity: getting policies for entity:  "+ id,4);	
		Vector tableResults = _tableRepository.getPoliciesForEntity(id); 
		if(_useJTP)
		{
			Vector ontologyResults = _ontologyRepository.getPoliciesForEntity(id);
			tableResults.addAll(ontologyResults); //adds all the policies from ontology results to table results
		}	
		return tableResults;
	}
	
	public Vector getApplicablePoliciesForEntity(String entityId) throws DirectoryFailure 
	{ 
		printDebugString(".getApplicablePoliciesForEntity: getting policies for entity:  "+ entityId,4);	
		// The table lookup always uses the entity type "Agent".
		Vector tableResults = _tableRepository.getApplicablePoliciesForEntity(entityId,"Agent"); 
		if(_useJTP)
		{
			Vector ontologyResults = _ontologyRepository.getApplicablePoliciesForEntity(entityId);
			tableResults.addAll(ontologyResults); //adds all the policies from ontology results to table results
		}	
		return tableResults;
	}
	
	public Vector getConditionalPolicies() { throw new UnsupportedOperationException(); }

	public void setConditionalPolicies(Vector condPols) { throw new UnsupportedOperationException(); }
	
	// Start: Code for handling policy sets. The PolicySet information is stored only in the ontology repository
	public void addPolicySet(Msg policySet)
	{
		// Policy sets live only in the ontology repository. With _useJTP false, every policy set
		// operation below does nothing and every query returns an empty result.
		if(_useJTP)
			_ontologyRepository.addPolicySet(policySet);
	}
	
	public void addPolicySets(Vector policySets)
	{
		if(_useJTP)
			_ontologyRepository.addPolicySets(policySets);
	}
	
	public void removePolicySet(Msg policySet)
	{
		if(_useJTP)
			_ontologyRepository.removePolicySet(policySet);
	}

	public void removePolicySets(Vector policySets)
	{
		if(_useJTP)
			_ontologyRepository.removePolicySets(policySets);
	}
	
	public void changePolicySet(Msg policySet)
	{
		if(_useJTP)
			_ontologyRepository.changePolicySet(policySet);
	}
	
	public void changePolicySets(Vector policySets)
	{
		if(_useJTP)
			_ontologyRepository.changePolicySets(policySets);
	}

	public List getPolicySets()
	{
		ArrayList list = new ArrayList();

		if(_useJTP)
			list.addAll(_ontologyRepository.getPolicySets());

		return list;
	}
	
	public PolicySetMsg getPolicySet(String policySetId)
	{
		// With _useJTP false this returns a new PolicySetMsg rather than null.
		if(_useJTP)
			return _ontologyRepository.getPolicySet(policySetId);
		else return new PolicySetMsg();
	}
	
	//Methods below deal with policy queries that have to do with policy conflicts and harmonization. 
	public boolean isPolicyInConflict(String policyId)
	{
		// Conflict, overlap and redundancy queries are answered only by the ontology repository.
		// With _useJTP false they report false or an empty list, which reads the same as "no
		// conflict" or "not redundant".
		if(_useJTP)
			return _ontologyRepository.isPolicyInConflict(policyId);
		else return false;
	}
	
	public List findConflictingPolicies(String policyId)
	{
		// call the ontology based repository method for doing this
		if(_useJTP)
			return _ontologyRepository.findConflictingPolicies(policyId);
		else return new ArrayList();
	}

	public boolean isFullyOverlappedBySecondPolicy(String firstPolicyId, String secondPolicyId) throws PriorityConditionNotMet
	{
		if(_useJTP)
			return _ontologyRepository.isFullyOverlappedBySecondPolicy(firstPolicyId, secondPolicyId);
		else return false;
	}

	public boolean isPartiallyOverlappedBySecondPolicy(String firstPolicyId, String secondPolicyId) throws PriorityConditionNotMet
	{
		if(_useJTP)
			return _ontologyRepository.isPartiallyOverlappedBySecondPolicy(firstPolicyId, secondPolicyId);
		else return false;
	}

	public boolean isFullyOverlappedByUnionOfPolicies(String firstPolicyId, List listOfPolicies) throws PriorityConditionNotMet
	{
		if(_useJTP)
			return _ontologyRepository.isFullyOverlappedByUnionOfPolicies(firstPolicyId,listOfPolicies);
		else return false;
	}

	public boolean isPolicyRedundant(String policyId)
	{
		if(_useJTP)
			return _ontologyRepository.isPolicyRedundant(policyId);
		else return false;
	}

	public List findPoliciesMakingRedundant(String policyId)
	{
		if(_useJTP)
			return _ontologyRepository.findPoliciesMakingRedundant(policyId);
		else return new ArrayList();
	}

	public boolean isPolicyMakingRedundantSomeOtherPolicy(String policyId)
	{
		if(_useJTP)
			return _ontologyRepository.isPolicyMakingRedundantSomeOtherPolicy(policyId);
		else return false;
	}

	public List findPoliciesMadeRedundant(String policyId)
	{
		if(_useJTP)
			return _ontologyRepository.findPoliciesMadeRedundant(policyId);
		else return new ArrayList();
	}

	public boolean isMadeFullyRedundantBySecond(String firstPolicyId, String secondPolicyId) throws PriorityConditionNotMet
	{
		if(_useJTP)
			return _ontologyRepository.isMadeFullyRedundantBySecond(firstPolicyId, secondPolicyId);
		else return false;
	}

	public boolean isMadeParitallyRedundantBySecond(String firstPolicyId, String secondPolicyId) throws PriorityConditionNotMet
	{
		if(_useJTP)
			return _ontologyRepository.isMadeParitallyRedundantBySecond(firstPolicyId, secondPolicyId);
		else return false;
	}

	public boolean isMadeFullyRedundantByPolicyUnion(String firstPolicyId, List listOfPolicies) throws PriorityConditionNotMet
	{
		if(_useJTP)
			return _ontologyRepository.isMadeFullyRedundantByPolicyUnion(firstPolicyId,listOfPolicies);
		else return false;
	}	

	public void changedPriority(String policyId, int newPriority)
	{
		if(_useJTP)
			_ontologyRepository.changedPriority(policyId,newPriority);
	}

	public List harmonizePolicy(String harmonizedPolicy, String harmonizingPolicy)
	{
		if(_useJTP)
			return _ontologyRepository.harmonizePolicy(harmonizedPolicy, harmonizingPolicy);
		else return new ArrayList();
	}

	public List splitPolicy(String splitPolicy, String secondPolicy)
	{
		if(_useJTP)
			return _ontologyRepository.splitPolicy(splitPolicy, secondPolicy);
		else return new ArrayList();
	}

	/**
     * Method: "void checkPermission(Permission perm, Object context)"<p>
     * Determine whether an action is consistent with the security policies previously entered
     * into the service by various domain managers.
     */
	// If the context is not a KAoSAgentDescription, the agent description of the actor is looked up in the table repository
	public void checkPermission(Permission perm, Object context)
		throws KAoSSecurityException, NullPointerException, ServiceFailure
    {
        // With no guard installed, the method returns without checking anything and without
        // throwing.
        Guard guard = (Guard)GuardRetriever.getGuard();

        if(guard != null) { 
          if (context instanceof KAoSAgentDescription){
        	guard.checkPermission(perm, context);
          }else{
        	// The permission is assumed to be an ActionPermission whose ActionInstanceDescription has an actor
            printDebugString("checkPermission: context not KAoSAgentDescription: " + context, 4);
        	// perm must be an ActionPermission, or this cast throws ClassCastException.
        	ActionPermission actionPerm = (ActionPermission) perm; 
        	ActionInstanceDescription origActionDesc = actionPerm.getActionInstanceDescription();
        	String agentID = origActionDesc.getActor();
        	// The search below uses the validated form of the actor id, not the raw value.
        	agentID = NamespaceValidator.validateURI(agentID);
        	KAoSAgentDescription search = new DefaultKAoSAgentDescription();
        	search.setEntityNameAsString(agentID);
        	AgentDescription[] searchList; 
        	try{
        		// Any search failure becomes a ServiceFailure. The original exception is not
        		// attached.
        		searchList = _tableRepository.search(search);
        	} catch (Exception e) {
        		throw new ServiceFailure("Unable to obtain KAoSAgentDescription for: "+agentID+" Cannot check Permission for: "+origActionDesc);
        	}
        	
        	if (searchList.length == 0){
        		throw new ServiceFailure("Unable to obtain KAoSAgentDescription for: "+agentID+" Cannot check Permission for: "+origActionDesc);
        	}else{
        		// Only the first search result is used, and any further matches are ignored.
        		if (!(searchList[0] instanceof KAoSAgentDescription)) {
        			throw new ServiceFailure("Obtaind AgentDescription not instance of KAoSAgentdescription: "+searchList[0]+" Cannot check Permission for: "+origActionDesc);
        		}else{
        			KAoSAgentDescription kAgentDesc = (KAoSAgentDescription)searchList[0];
        			
		    		// Add the domains of the agent to the Guard
		    		List domainNames = kAgentDesc.getDomainNames();
		
		    		// Every domain of the agent is added to the guard before the check, so the
		    		// check runs with those domains registered.
		    		Iterator agentDomainNamesIt = domainNames.iterator();
		    		while ( agentDomainNamesIt.hasNext() ) {
		    			String domainName = (String) agentDomainNamesIt.next();
		    			DomainDescription desc = _tableRepository.getDomainDescription(domainName);
		    			guard.addDomain(desc);
		    		} // end while agent domain names
		    		// Now check the permission
		    		guard.checkPermission(perm, kAgentDesc);
        		}
        	}
          }
            
        } // end if guard not null
     }
	
	// Start: Code for handling policy queries by the Domain Manager
	public List getPoliciesForActionType ( String actionType )
		throws ServiceFailure
	{
		// Without a guard the result is an empty Vector. The same holds for the other guard
		// queries below.
		List myResults=new Vector();
		Guard guard = (Guard)GuardRetriever.getGuard();
        if(guard != null) 
        	myResults = guard.getPoliciesForActionType(actionType);
   		return myResults;
	}
	
	
	public Vector getAllowableValuesForActionProperties ( Vector propertyNames, ActionInstanceDescription actionDesc, Boolean tight ) 
		throws ServiceFailure
	{
		// tight must not be null, because booleanValue() on a null Boolean throws
		// NullPointerException.
		return getAllowableValuesForActionProperties (propertyNames, actionDesc, tight.booleanValue());
	}
	
	public Vector getAllowableValuesForActionProperties ( Vector propertyNames, ActionInstanceDescription actionDesc, boolean tight ) 
		throws ServiceFailure
	{
		Vector myResults=new Vector();
		Guard guard = (Guard)GuardRetriever.getGuard();
        if(guard != null) 
        {
        	myResults=guard.getAllowableValuesForActionProperties(propertyNames, actionDesc, tight);
        }
   		return myResults;
	}
	
	public Vector getAllowableValuesForActionProperties( ActionInstanceDescription actionDesc ) 
		throws ServiceFailure
	{
		Vector myResults=new Vector();
		Guard guard = (Guard)GuardRetriever.getGuard();
        if(guard != null) {
        	myResults=guard.getAllowableValuesForActionProperties(actionDesc);
        }
   		return myResults;
	}
	
	public Vector getObligationsForTriggerCondition( ActionInstanceDescription triggerAID ) 
		throws ServiceFailure
	{
		Vector myResults=new Vector();
		
		Guard guard = (Guard)GuardRetriever.getGuard();
        if(guard != null)
        {
			try {
				// An ObligationViolationException is only printed. The caller then gets an empty
				// Vector, with no error.
				myResults=guard.getObligationsForTriggerCondition(triggerAID);
			} catch (ObligationViolationException e) {
				e.printStackTrace();
			}
        }
   		return myResults;
	}
	
	public Set getAllowableValuesForActionProperty (String origPropertyName, ActionInstanceDescription origActionDesc, Set allTargetValues, boolean tight) 
		throws ServiceFailure
	{
		Guard guard = (Guard)GuardRetriever.getGuard();
        if(guard != null)
        {
        	Set myArguments = guard.getAllowableValuesForActionProperty(origPropertyName, origActionDesc, allTargetValues, tight);
        	return myArguments; 
        }
		else return new HashSet();
	}

	public Vector getForbiddenValuesForActionProperty (String origPropertyName, ActionInstanceDescription origActionDesc) 
		throws ServiceFailure
	{
		Vector myResults=new Vector();
		Guard guard = (Guard)GuardRetriever.getGuard();
        if(guard != null)
        {
        	myResults=guard.getForbiddenValuesForActionProperty(origPropertyName, origActionDesc);
        }
		return myResults;
	}
	
	/**
	 * Unlike the other guard queries, this returns null when there is no guard, so callers must
	 * check for null.
	 */
	public Integer getPolicyUpdateCount() throws ServiceFailure
	{
		Integer myResult;
		Guard guard = (Guard)GuardRetriever.getGuard();
        if(guard != null)
        {
        	myResult=guard.getPolicyUpdateCount();
        	return myResult;
        }
        return null;
	}
	// End: Code for handling policy queries by the Domain Manager

	// Start: Code for handling testing and debugging 
    /**
     * Method: "Vector findPolicyDecision (Permission perm, Object context)"<p>
     * Determine what policies would have been applicable to this action, and whether they would
     * have allowed or denied it, without enforcing it.
     */
    public Vector findPolicyDecision (Permission perm, Object context)
        throws KAoSSecurityException, NullPointerException, ServiceFailure, ObligationViolationException
    {
        // Returns null, not an empty Vector, when there is no guard.
        Vector result = null;
        Guard guard = (Guard)GuardRetriever.getGuard();

        if(guard != null) {
            result = guard.findPolicyDecision(perm, context);
        }
        return result;
    }
    
    public void checkDeepPermission (Permission perm, Object context)
         throws NullPointerException, ServiceFailure, KAoSSecurityException 
    {
        Guard guard = (Guard)GuardRetriever.getGuard();

        if(guard != null) {
            guard.checkDeepPermission(perm, context);
        }
    }
	// End: Code for handling testing and debugging 
    
	public Set getListOfLoadedOntologies()
	{
		// The ontology queries below return empty sets or lists, or null for a single structure,
		// when _useJTP is false.
		if(_useJTP)
			return _ontologyRepository.getListOfLoadedOntologies();
		else return new HashSet();
	}
	public Set getAllNamespaces()
	{
		if(_useJTP)
			return _ontologyRepository.getAllNamespaces();
		else return new HashSet();
	}
	public Set getFilteredNamespaces()
	{
		if(_useJTP)
			return _ontologyRepository.getFilteredNamespaces();
		else return new HashSet();
	}
	public void addFilteredNamespace(String namespace)
	{
		if(_useJTP)
			_ontologyRepository.addFilteredNamespace(namespace);
	}
	public void removeFilteredNamespace(String namespace)
	{
		if(_useJTP)
			_ontologyRepository.removeFilteredNamespace(namespace);
	}
	public List getConstructedOntologyStructures()
	{
		if(_useJTP)
			return _ontologyRepository.getConstructedOntologyStructures();
		else return new ArrayList();
	}
	public void putConstructedOntologyStructures(List ontologyStructureList) throws ReasoningException, IOException
	{
		if(_useJTP)
			_ontologyRepository.putConstructedOntologyStructures(ontologyStructureList);
	}
	public SerializableOntModelImpl getConstructedOntologyStructure(String structureId) throws ReasoningException, UnknownConceptException, IOException, DirectoryFailure
	{
		if(_useJTP)
			return _ontologyRepository.getConstructedOntologyStructure(structureId);
		else return null;
	}

	public void loadOntology(String myURL, Boolean recursiveLoad) throws ReasoningException, IOException
	{
		 // recursiveLoad must not be null, because booleanValue() throws NullPointerException on
		 // null.
		 loadOntology(myURL, recursiveLoad.booleanValue());
	}
	public void loadOntology(String myURL, boolean recursiveLoad) throws ReasoningException, IOException
	{
		if(_useJTP)
			_ontologyRepository.loadOntology(myURL, recursiveLoad);
	}
	public void loadOntology (SerializableOntModelImpl myOntModel, Boolean recursiveLoad) throws ReasoningException, IOException
	{
		// Only this Boolean form checks _useJTP. The primitive form below passes the call on
		// without checking it.
		if(_useJTP)
			loadOntology (myOntModel, recursiveLoad.booleanValue());
	}
	public void loadOntology (SerializableOntModelImpl myOntModel, boolean recursiveLoad) throws ReasoningException, IOException	
	{
		loadOntology (myOntModel, recursiveLoad, false);
	}

}
