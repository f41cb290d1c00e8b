package kaos.core.service.directory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.ServiceException;
import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.directory.SearchException;
import javax.swing.undo.CannotUndoException;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.util.ResourceUtils;

import jtp.InconsistencyException;
import jtp.ReasoningException;
import jtp.proof.transform.ProofTransformingEngine;
import jtp.undo.Snapshot;
import jtp.undo.SnapshotUndoManager;

import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.registration.Property;
import kaos.core.csi.registration.PropertyUtil;
import kaos.core.util.AttributeMsg;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.Msg;
import kaos.core.util.PolicyMsg;
import kaos.core.util.PolicySetMsg;
import kaos.core.util.SubjectMsg;
import kaos.core.util.UniqueIdentifier;
import kaos.ontology.management.UnknownConceptException;
import kaos.ontology.management.UnknownNamespaceException;
import kaos.ontology.repository.ActionClassDescription;
import kaos.ontology.repository.GroupOntologySupport;
import kaos.ontology.repository.OntologyRepository;
import kaos.ontology.util.OntModelUtils;
import kaos.ontology.util.QueryFailure;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.AttributeConcepts;
import kaos.ontology.vocabulary.GroupConcepts;
import kaos.ontology.vocabulary.OWLConcepts;
import kaos.ontology.vocabulary.PlaceConcepts;
import kaos.ontology.vocabulary.computing.ComputingPlacesConcepts;
import kaos.policy.deconfliction.PoliciesHarmonizedException;
import kaos.policy.deconfliction.PolicyConflictHandler;
import kaos.policy.deconfliction.PrecedenceUndeterminedException;
import kaos.policy.information.OntologyPolicyContainer;
import kaos.policy.util.KAoSPolicyBuilderImpl;
import kaos.policy.util.OntologyPolicyEntry;
import kaos.policy.util.OntologyPolicyIncorrect;
import kaos.policy.util.PriorityConditionNotMet;

/**
 * Directory backed by an OntologyRepository. Entities and domains become KIF facts in
 * myOntologyContext. Policies, policy sets, guard indexes and the getActions cache live in Java
 * tables beside it. The KB and these tables are updated separately, and the rollback paths in the
 * policy methods restore each of them on its own. myPolicyIdMapping maps policy id to
 * OntologyPolicyEntry. policiesByEntities maps entity id to a Hashtable from policy id to
 * PolicyMsg. The two guard tables map a class name to a Vector of guard ids.
 */
public class OntologyBasedKAoSDirectory {
	
	// A reference to the KAoS Directory Service 
	private KAoSDirectoryService myKAoSDirectoryService;
	// The repository for currently in force policies
	private OntologyRepository myOntologyContext;
	// List of created ontology structures (i.e., collection of the ontology namespace)
	ArrayList createdOntologyStructures; 
	// Table for mapping between the created ontology structures identifiers and the corresponding ontology structure itself 
	Hashtable createdOntologyStructuresIndex;
	
	// The repository for policies that are not in force
	private OntologyRepository notInForcePolicies;
	
	// The vector of added policies 
	// NOTE: OntologyPolicyEntry objects are stored in the vector.
	private Vector myPolicyList;
	// The hashmap that holds the mapping between policy ids and myPolicyList OntologyPolicyEntries
	private Hashtable myPolicyIdMapping;
	// A mapping from an entity to outgoing policies
	private Hashtable policiesByEntities;
	// A mapping from an actor class to guards controlling one or more actors that are 
	// subclasses of the actor class
	private Hashtable guardsByActorClasses;
	// A mapping from an action class to guards controlling one or more actions that are 
	// subclasses of the action class
	private Hashtable guardsByAction;
	// The hashmap that holds all policy sets
	private Hashtable myPolicySetIdMapping;	
	// The object that handles the policy conflicts detection and resolution
	private PolicyConflictHandler myPolicyConflictHandler;
	
	// Optimization control variable
	// When off, conflict heuristic is off; i.e., no analysis of ontology type hierarchy performed
	boolean harmonizationOn = false;
	
	// ===============================
	// Caching variables used by getActions()
	
	private Set allActionsSet = null;
	/**
	 * Cache for getActions, keyed by the resolved ontology type: a class name, or
	 * ActorConcepts.Agent() for any individual. Values are the very Sets returned to callers.
	 * allActionsSet is flushed together with it.
	 */
	private Map foundActionsPerActor = new HashMap();
	
	/**
	 * Constructor for OntologyBasedKAoSDirectory service
	 * @param _myKAoSDirectoryService The reference KAoS Directory Service service that was instantiating this service
	 */
	public OntologyBasedKAoSDirectory(KAoSDirectoryService _myKAoSDirectoryService){
		// super() returns before the field initializers run, and those run in textual order before
		// the rest of this body. So _logger, though declared at the end of the class, is already
		// set when the lines below log.
		super();
		// Keeping the reference to the KAoS Directory Service service objects 
		myKAoSDirectoryService = _myKAoSDirectoryService;
		// Initialization of the service structures
		myOntologyContext = new OntologyRepository();
		// Only the in-force repository gets the notification reference. notInForcePolicies is
		// built with the false flag and gets none.
		myOntologyContext.setNotificationRef(myKAoSDirectoryService);
		notInForcePolicies = new OntologyRepository(false);
		// Creation of the policy "stores"
		myPolicyList = new Vector();
		myPolicyIdMapping = new Hashtable();
		policiesByEntities = new Hashtable();
		guardsByActorClasses = new Hashtable();
		guardsByAction = new Hashtable();
		myPolicySetIdMapping = new Hashtable();
		// Creation of the ontology structures "stores"
		createdOntologyStructures = new ArrayList();
		// Creation of the ontology structure "index"
		createdOntologyStructuresIndex = new Hashtable();
		// Initialization of the policy conflict handler
		try {
			// A failing PolicyConflictHandler is only logged; construction still completes and
			// myPolicyConflictHandler stays null.
			myPolicyConflictHandler = new PolicyConflictHandler(myOntologyContext);
		} catch (Exception ex){
			printDebugString("DAML part of Directory Service not initialized properly."+ex,
							 2);
			ex.printStackTrace();
		}
			
		// Every JVM system property is logged, one message each, only when level 5 is enabled.
		if (_logger.isEnabledFor(5)){
			Properties myProperties = System.getProperties();
			Enumeration myPropertiesKeys = myProperties.keys();
			while(myPropertiesKeys.hasMoreElements()){
				String currentKey = (String)myPropertiesKeys.nextElement();
				printDebugString("Current property for Directory Service: "+currentKey+" = "
								 +myProperties.get(currentKey)+'\n',5);
			}
		} 	
	}

	/**
	 * This method does the post-constructor set up.
	 *
	 * @throws ReasoningException 	Thrown to indicate that there was some problem with reasoning infrastructure.
	 */
	public void setUp() throws ReasoningException {
		// Must run after the constructor. It points GroupOntologySupport at this instance's
		// repository and service, then registers the groups from the ontologies the repository
		// already holds. Both references are set before the registration call, as the comment
		// below requires.
		if (_logger.isEnabledFor(5)){
			printDebugString(".setUp: start",5);
		}
		// Setting the reference
		GroupOntologySupport.setReasoningContext(myOntologyContext);
		GroupOntologySupport.setNotificationRef(myKAoSDirectoryService);
		
		// This should be after you post notification service
		Set myListOfLoadedOntologies = myOntologyContext.getListOfLoadedOntologies();
		if (_logger.isEnabledFor(5)){
			printDebugString(".setUp: myListOfLoadedOntologies - "+myListOfLoadedOntologies,
								 5);
		}
		// Deal with the classes (and instances?) in the group namespace(s)
		GroupOntologySupport.registerGroupsFromLoadedOntology(myListOfLoadedOntologies);
	}
	
	// =============================================================
	// AgentDirectory implementation

	/**
	 * No current service properties
	 */
	public ServiceProperties getServiceProperties() throws ServiceException, ServiceFailure {
		// Returns null rather than an empty ServiceProperties, so callers must check for it.
		return null;
	}

	/**
	 * No implementation yet
	 */
	public void setServiceProperties(ServiceProperties props) throws ServiceException, ServiceFailure {
	}


	// *************************************************************************
	//
	// AgentDirectory methods
	//
	// *************************************************************************

	/**
	 * Creates an AgentDescription that can be registered
	 * and searched for.
	 */
	public AgentDescription createAgentDescription() {
		AgentDescription desc = new DefaultKAoSEntityDescription();
		return desc;
	}


	/**
	 * Deregisters an KAoS entity from the directory.  An entity may be a domain,
	 * an agent, a container or a guard.
	 */
	public synchronized void deregister(AgentDescription desc)
		throws NotRegisteredException, DirectoryFailure {
											
		// Each fact is tested before it is untold, so a missing fact only logs at level 2. Each
		// untell has its own CannotUndoException catch, so one failure does not stop the rest of
		// the teardown. The KAoSEntityDescription and DomainDescription checks are independent, so
		// a description that is both goes through both blocks.
		long timeBegin = System.currentTimeMillis();
		if (desc instanceof KAoSEntityDescription) {
			try {
				KAoSEntityDescription kaosDesc = (KAoSEntityDescription)desc;
				String entityType = kaosDesc.getEntityType();
				String agentName = kaosDesc.getEntityNameAsString();
				
				if (_logger.isEnabledFor(4)){
					printDebugString(".deregister: "+kaosDesc.getEntityNameAsString(),4);
				}
				String execEnv = kaosDesc.getExecutionEnv();
				kaosDesc.getHostName();
				
				// Checking whether we know about this entity at all
				boolean isKnown = ((myOntologyContext.testTrue(
												"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
												agentName+' '+
												"http://www.w3.org/2000/01/rdf-schema#Resource"+")"))
								   );
				// An rdf:type of rdfs:Resource is the existence test for any name in the KB. An
				// unknown entity ends the call at level 3 without an exception, so
				// NotRegisteredException is never thrown.
				if (!isKnown) {
					printDebugString(".deregister Failed - do not know: "+agentName+'\n'+desc,
									 3);
					return;
				}
											
				// Dealing with domain membership of an entity
				List domainIDs = kaosDesc.getDomainNames();
				// Null entries in the domain list are skipped. A domain that is no longer a Domain
				// is skipped with a level 2 log, and the remaining domains are still processed.
				Iterator iter1 = domainIDs.iterator();
				while (iter1.hasNext()) {
					// Some entities may not be associated with domain membership
					String domainID = (String)iter1.next();
					if (domainID != null) {
						// Checking that the given domain id is a known domain
						if (!myOntologyContext.testTrue(
												"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
												domainID+' '+GroupConcepts.Domain()+")")){
							printDebugString(".deregister: Failed to unregister entity: "+
							agentName+" from the domain: "+domainID+" as provided in the list; domain does not exists in JTP",2);
							continue;
						}
						if (_logger.isEnabledFor(5)){
							printDebugString(".deregister: untelling - \n"+"("+GroupConcepts.isDomainMemberOf()+' '+agentName+' '+domainID+')',5);
						}
						if (myOntologyContext.testTrue(
											"("+GroupConcepts.isDomainMemberOf()+' '+agentName+' '+domainID+')')){
							try{										
								myOntologyContext.untellKifString(
											"("+GroupConcepts.isDomainMemberOf()+' '+agentName+' '+
											domainID+')');
							} catch (CannotUndoException ex){
								printDebugString(".deregister Failed: "+ex,2);
							} // End of catch block
						} // End of if()
						else {
							printDebugString(
								".deregister Failed to untell: "+
								"("+GroupConcepts.isDomainMemberOf()+' '+agentName+' '+
								domainID+')'+'\n',
								2);
							} // End of else()
					} // End of if (domainID ...)
				} // End of while (iter1 ...)
				
				//Handling the guard entity type
				if (entityType.equals(KAoSConstants.GUARD)) {
					// Untelling the guard -> guarded entity relationships
					Set myEntities =myOntologyContext.getResourcesWithValueForProperty (ActorConcepts.isGuarded(),agentName);
					// This finds every entity guarded by the departing guard. Each of their
					// isGuarded facts pointing at it is removed.
					Iterator myEntitiesIT = myEntities.iterator();
					while (myEntitiesIT.hasNext()){
						String guardedEntityName = (String)myEntitiesIT.next();
						if (_logger.isEnabledFor(5)){
							printDebugString(".deregister: untelling - \n"+"("+ActorConcepts.isGuarded()+' '+guardedEntityName+' '+agentName+')',5);
						}
						if (myOntologyContext.testTrue(
								"("+ActorConcepts.isGuarded()+' '+guardedEntityName+' '+agentName+')')){
							try{										
								myOntologyContext.untellKifString(
									"("+ActorConcepts.isGuarded()+' '+guardedEntityName+' '+agentName+')');
							} catch (CannotUndoException ex){
								printDebugString(".deregister Failed: "+ex,2);
							} // End of catch block
						} // End of if()
						else {
							printDebugString(
								".deregister Failed to untell: "+
								"("+ActorConcepts.isGuarded()+' '+guardedEntityName+' '+
								agentName+')'+'\n',
								2);
							} // End of else()
					}
							
					// Untelling the location of the guard
					if (_logger.isEnabledFor(5)){
						printDebugString(".deregister: untelling - \n"+"("+PlaceConcepts.hasPlace()+' '+agentName+' '+execEnv+')',5);
					}
					// register places a guard directly in its execution environment, so that is
					// the hasPlace fact removed here.
					if (myOntologyContext.testTrue(
							"("+PlaceConcepts.hasPlace()+' '+agentName+' '+execEnv+')')){
						try{										
							myOntologyContext.untellKifString(
								"("+PlaceConcepts.hasPlace()+' '+agentName+' '+execEnv+')');
						} catch (CannotUndoException ex){
							printDebugString(".deregister Failed: "+ex+'\n',2);
						} // End of catch block
					} // End of if()
					else {
						printDebugString(
							".deregister Failed to untell: "+
							"("+PlaceConcepts.hasPlace()+' '+agentName+' '+
							execEnv+')'+'\n',
							2);
					} // End of else()
					if (_logger.isEnabledFor(5)){
						printDebugString(".deregister: untelling - \n"+"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+agentName+' '+ActorConcepts.Guard()+')',5);
					}
					if (myOntologyContext.testTrue(
							"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+agentName+' '+ActorConcepts.Guard()+')')){
						try{
							// agentName is guid
							myOntologyContext.untellKifString(
								"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+agentName+' '+ActorConcepts.Guard()+')');
						} catch (CannotUndoException ex){
							printDebugString(".deregister Failed: "+ex,2);
						} // End of catch block
					} // End of if()
					else {
						printDebugString(
							".deregister Failed to untellKifString: "+
							"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
							agentName+' '+ActorConcepts.Guard()+')'+'\n',
							2);
					} // End of else()

					// Entity type GUARD requires a KAoSGuardDescription. Any other class throws
					// ClassCastException, which neither catch of this try handles, so it leaves
					// deregister.
					KAoSGuardDescription guardDesc = (KAoSGuardDescription)desc;
					// The original name of the guard
					String originalGuardID = kaosDesc.getEntityNameAsString();
					
					// Deal with the guard->actor class relationship.
					// deregister any controlled actor classes
					List myControlledActorClasses = guardDesc.getControlledActorClasses();
					Iterator myControlledActorClassesIT = myControlledActorClasses.iterator();
					while (myControlledActorClassesIT.hasNext()){
						String currentControlledActorClasses = (String)myControlledActorClassesIT.next();
						// Only this guard id is taken out of each class entry. An emptied Vector
						// stays in the table, and the lookup methods treat it as no guards.
						if (guardsByActorClasses.containsKey(currentControlledActorClasses)){
							Vector myActorClasses = 
								(Vector)guardsByActorClasses.get(currentControlledActorClasses);
							myActorClasses.remove(originalGuardID);
						}
					}
					
					// Deal with the guard->action class relationship.
					// deregister any controlled actions
					List myControlledActionClasses = guardDesc.getControlledActionClasses();
					Iterator myControlledActionClassesIT = myControlledActionClasses.iterator();
					while (myControlledActionClassesIT.hasNext()){
						String currentControlledActionClasses = (String)myControlledActionClassesIT.next();
						if (guardsByAction.containsKey(currentControlledActionClasses)){
							Vector myActionClasses = 
								(Vector)guardsByAction.get(currentControlledActionClasses);
							myActionClasses.remove(originalGuardID);
						}
					}
				}
				
				//Handling the agent entity type
				else if (entityType.equals(KAoSConstants.AGENT)) {
					// Deal with agent-specific stuff
					KAoSAgentDescription kaosAgentDesc = (KAoSAgentDescription)kaosDesc;

					// Deal with the security states
					String securityStatus = kaosAgentDesc.getSecurityStatus();
					// A missing security status counts as UNGUARDED, so guard links are untold
					// only for GUARDED agents.
					if (securityStatus == null) {
						securityStatus = KAoSConstants.UNGUARDED;
					}

					// Deal with the agent -> guard relationship
					if (securityStatus.equals(KAoSConstants.GUARDED)) {
						List guardIDs = kaosAgentDesc.getGuardIDs();
						Iterator iter2 = guardIDs.iterator();
						while (iter2.hasNext()) {
							String guardID = (String)iter2.next();
							// Checking if the guard exists, if not, nothing to do really
							if (!myOntologyContext.testTrue(
													"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
													guardID+' '+ActorConcepts.Guard()+")")){
								if (_logger.isEnabledFor(4)){
									printDebugString(".deregister Failed to unregister agent: "+
									agentName+" from the guard: "+guardID+" as provided in the list; guard does not exists, was probably deregistered before the agent.",4);
								}
								continue;
							}
							if (guardID != null){
								if (_logger.isEnabledFor(5)){
									printDebugString(".deregister: untelling - \n"+"("+ActorConcepts.isGuarded()+' '+agentName+' '+guardID+')',5);
								}
								if (myOntologyContext.testTrue(
										"("+ActorConcepts.isGuarded()+' '+agentName+' '+guardID+')')){
									try{										
										myOntologyContext.untellKifString(
											"("+ActorConcepts.isGuarded()+' '+agentName+' '+guardID+')');
									} catch (CannotUndoException ex){
										printDebugString(".deregister Failed: "+ex,2);
									} // End of catch block
								} // End of if()
								else {
										printDebugString(
											".deregister Failed to untellKifString: "+
											"("+ActorConcepts.isGuarded()+' '+agentName+' '+
											guardID+')'+'\n',
											2);
								} // End of else()
							} //End of if(guardID != null ... )
						} // End of while ()
					} // End of if()
					
					// Deal with the agent-> container relationship
					String containerID = kaosAgentDesc.getAgentContainer();
					// This mirrors register: a running agent with a container was placed in the
					// container, otherwise in its execution environment. The existence test only
					// logs; the hasPlace fact is still untold if it is present.
					if (containerID != null) {
						if (!myOntologyContext.testTrue(
													"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
													containerID+' '+ComputingPlacesConcepts.Container()+")")){
								printDebugString(".deregister Failed to unregister agent: "+
								agentName+" from the container: "+containerID+"; container does not exists",2);
						}
						if (_logger.isEnabledFor(5)){
							printDebugString(".deregister: untelling - \n"+"("+PlaceConcepts.hasPlace()+' '+agentName+' '+containerID+')',5);
						}
						if (myOntologyContext.testTrue(
								"("+PlaceConcepts.hasPlace()+' '+agentName+' '+containerID+')')){
							try{										
								myOntologyContext.untellKifString(
									"("+PlaceConcepts.hasPlace()+' '+agentName+' '+containerID+')');
							} catch (CannotUndoException ex){
								printDebugString(".deregister Failed: "+ex,2);
							} // End of catch block
						} // End of if()
						else {
							printDebugString(
								".deregister Failed to untell: "+
								"("+PlaceConcepts.hasPlace()+' '+agentName+' '+
								containerID+')'+"\n",
								2);
							} // End of else()
					} // End of if (containerID ... )
					// Else it's a truly "virtual" agent, unparented by a container
					else {
						// An unparented agent's hasPlace fact points at the execution environment.
						if (!myOntologyContext.testTrue(
												"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
												execEnv+' '+ComputingPlacesConcepts.VirtualMachine()+")")){
								printDebugString(".deregister Failed to unregister agent: "+
								agentName+" from the execution env.: "+execEnv+"; execution env. does not exists",2);
						}
						if (_logger.isEnabledFor(5)){
							printDebugString(".deregister: untelling - \n"+"("+PlaceConcepts.hasPlace()+' '+agentName+' '+execEnv+')',5);
						}
						if (myOntologyContext.testTrue(
								"("+PlaceConcepts.hasPlace()+' '+agentName+' '+execEnv+')')){
							try{										
								myOntologyContext.untellKifString(
									"("+PlaceConcepts.hasPlace()+' '+agentName+' '+execEnv+')');
							} catch (CannotUndoException ex){
								printDebugString(".deregister Failed: "+ex,2);
							} // End of catch block
						} // End of if()
						else {
							printDebugString(
								".deregister Failed to untell: "+
								"("+PlaceConcepts.hasPlace()+' '+agentName+' '+
								execEnv+')'+'\n',
								2);
							} // End of else()
					} // End of else()
					if (_logger.isEnabledFor(5)){
						// agentName is guid
						printDebugString(".deregister: untelling - \n"+"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+agentName+' '+ActorConcepts.Agent()+')',5);
					}
					if (myOntologyContext.testTrue(
							"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+agentName+' '+ActorConcepts.Agent()+')')){
						try{
							// agentName is guid
							myOntologyContext.untellKifString(
								"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+agentName+' '+ActorConcepts.Agent()+')');
						} catch (CannotUndoException ex){
							printDebugString(".deregister Failed: "+ex,2);
						} // End of catch block
					} // End of if()
					else {
						printDebugString(
							".deregister Failed to untell: "+
							"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
							agentName+' '+ActorConcepts.Agent()+')'+'\n',
							2);
					} // End of else()
				} // End of if(entityType ...)
				
				//Handling the container entity type
				else if (entityType.equals(KAoSConstants.CONTAINER)) {
					// Entity type CONTAINER requires a KAoSAgentContainerDescription; any other
					// class throws ClassCastException.
					KAoSAgentContainerDescription kaosContainerDesc = (KAoSAgentContainerDescription) kaosDesc;
					// Deal with the security states
					String securityStatus = kaosContainerDesc.getSecurityStatus();
					if (securityStatus == null) {
							securityStatus = KAoSConstants.UNGUARDED;
					}

					// Deal with the guard->container relationship
					if (securityStatus.equals(KAoSConstants.GUARDED)) {
						List guardIDs = kaosContainerDesc.getGuardIDs();
						Iterator iter2 = guardIDs.iterator();
						while (iter2.hasNext()) {
							String guardID = (String)iter2.next();
							// Checking if the guard exists, if not, nothing to do really
							if (!myOntologyContext.testTrue(
													"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
													guardID+' '+ActorConcepts.Guard()+")")){
								printDebugString(".deregister Failed to unregister container: "+
								agentName+" from the guard: "+guardID+" as provided in the list; guard does not exists",2);
								continue;
							}
							if (guardID != null){
								if (_logger.isEnabledFor(5)){
									printDebugString(".deregister: untelling - \n"+"("+ActorConcepts.isGuarded()+' '+agentName+' '+guardID+')',5);
								}
								if (myOntologyContext.testTrue(
										"("+ActorConcepts.isGuarded()+' '+agentName+' '+guardID+')')){
									try{										
										myOntologyContext.untellKifString(
											"("+ActorConcepts.isGuarded()+' '+agentName+' '+guardID+')');
									} catch (CannotUndoException ex){
										printDebugString(".deregister Failed: "+ex,2);
									} // End of catch block
								} // End of if()
								else {
									printDebugString(
										".deregister Failed to untell: "+
										"("+ActorConcepts.isGuarded()+' '+agentName+' '+
										guardID+')'+'\n',
										2);
								} // End of else()
							} // End of if (guardID ...)
						} // End of while (iter ..)
					} // End of if(securityStatus ...)
					
					// Deal with the container->execution enviroment relationship
					if (execEnv != null){
						// Reached only when execEnv is set. registerContainer placed the container
						// in that execution environment.
						if (!myOntologyContext.testTrue(
									"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
									execEnv+' '+ComputingPlacesConcepts.VirtualMachine()+")")){
								printDebugString(".deregister Failed to unregister agent: "+
								agentName+" from the execution env.: "+execEnv+"; execution env. does not exists",2);
						}
						if (_logger.isEnabledFor(5)){
							printDebugString(".deregister: untelling - \n"+"("+PlaceConcepts.hasPlace()+' '+agentName+' '+execEnv+')',5);
						}
						if (myOntologyContext.testTrue(
							'('+PlaceConcepts.hasPlace()+' '+agentName+' '+execEnv+')')){
							try{										
								myOntologyContext.untellKifString(
								'('+PlaceConcepts.hasPlace()+' '+agentName+' '+execEnv+')');
							} catch (CannotUndoException ex){
								printDebugString(".deregister Failed: "+ex,2);
							} // End of catch block
						} // End of if()
						else {
							printDebugString(
									".deregister Failed to untell: "+
									"("+PlaceConcepts.hasPlace()+' '+agentName+' '+
									execEnv+')'+'\n',
									2);
						} // End of else()
					} // End of if (execEnv ... )
					// Deal with the immediate type of the entity
					if(_logger.isEnabledFor(5)){
						printDebugString(".deregister: untelling - \n"+"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+agentName+' '+ComputingPlacesConcepts.Container()+')',5);
					}
					// The container's own Container type goes last, after its links.
					if (myOntologyContext.testTrue(
														"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+agentName+' '+ComputingPlacesConcepts.Container()+')')){
					try{
						// agentName is guid
						myOntologyContext.untellKifString(
										"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+agentName+' '+ComputingPlacesConcepts.Container()+')');
					} catch (CannotUndoException ex){
						printDebugString(".deregister Failed: "+ex,2);
					} // End of catch block
					} // End of if()
					else {
						printDebugString(
							".deregister Failed to untell: "+
							"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
							agentName+' '+ComputingPlacesConcepts.Container()+')'+'\n',
							2);
					} // End of else()
					
				} // End of if(entityType ...)
					
			} // End of try block
			catch (ReasoningException ex){
				printDebugString(".deregister Failed: "+ex,2);
			} catch ( CannotUndoException ex){
				printDebugString(".deregister Failed: "+ex,2);
			}
		} // End of if(desc ... )
		
		// Handling the domain entity type
		if (desc instanceof DomainDescription) {
			try{
				DomainDescription domainDesc = (DomainDescription)desc;
				String domainName = domainDesc.getDomainName();
				
				if (_logger.isEnabledFor(4)){
					printDebugString(".deregister: "+domainName,4);
				}
				
				// Checking whether we know about this domain at all
				String parentName = domainDesc.getParentName();
				// Same existence test as for entities; an unknown domain ends the call at level 3.
				boolean isKnown = ((myOntologyContext.testTrue(
												"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
												domainName+' '+
												"http://www.w3.org/2000/01/rdf-schema#Resource"+")"))
								   );
				if (!isKnown) {
					printDebugString(".deregister Failed - do not know: "+domainName+'\n'+desc,
									 3);
					return;
				}

				// Unregister the parents
				if (parentName != null) {
					// Only the link to the parent is removed; the parent domain itself stays.
					if (_logger.isEnabledFor(5)){
						printDebugString(".deregister: untelling - \n"+"("+GroupConcepts.isSubDomainOf()+' '+
														domainName+' '+parentName+')',
														5);
					}
					if (myOntologyContext.testTrue(
											"("+GroupConcepts.isSubDomainOf()+' '+
											domainName+' '+parentName+')')) {	
						try{										
							myOntologyContext.untellKifString(
											"("+GroupConcepts.isSubDomainOf()+' '+
											domainName+' '+parentName+')');
						} catch (CannotUndoException ex){
							printDebugString(".deregister Failed: "+ex,2);
						} // End of catch block
					}
					else {
						printDebugString(
							".deregister Failed to untell: "+
							"("+GroupConcepts.isSubDomainOf()+' '+domainName+' '+
							parentName+')'+'\n',
							2);
					} // End of else()
				} // End of if(parentName != null ...

				// deregister any child domains
				List childrenDomains = domainDesc.getChildrenNames();
				// Each child loses its isSubDomainOf link to this domain but stays a Domain. A
				// child name that is not a Domain is skipped at level 2.
				Iterator childrenDomainsIterator = childrenDomains.iterator();
				while (childrenDomainsIterator.hasNext()) {
					String currentChild = (String)childrenDomainsIterator.next();
					if (!myOntologyContext.testTrue(
												"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
												currentChild+' '+GroupConcepts.Domain()+")")){
						printDebugString(".deregister Failed to unregister child domain: "+
								currentChild+" from the domain: "+domainName+" as provided in the list; domain does not exists",2);
						continue;
					}
					if (currentChild != null){
						if (_logger.isEnabledFor(5)){
							printDebugString(".deregister: untelling - \n"+"("+GroupConcepts.isSubDomainOf()+' '+
																currentChild+' '+
																domainName+')',
																5);
						}
						if (myOntologyContext.testTrue(
											"("+GroupConcepts.isSubDomainOf()+' '+
											currentChild+' '+
											domainName+')')) {
							try{										
								myOntologyContext.untellKifString(
											"("+GroupConcepts.isSubDomainOf()+' '+
											currentChild+' '+domainName+')');
							} catch (CannotUndoException ex){
								printDebugString(".deregister Failed: "+ex,2);
							} // End of catch block
						}
						else {
							printDebugString(
								".deregister Failed to untell: "+
								"("+GroupConcepts.isSubDomainOf()+' '+currentChild+' '+
								domainName+')'+'\n',
								2);
						} // End of else()
					} // End of if(currentChild != null ...
				} // End of while(childrenDomainsIterator ...)
			
				// Deregister any entities registered in this domain.
				Set domainEntities = myOntologyContext.getResourcesWithValueForProperty(
																GroupConcepts.isDomainMemberOf(),domainName);
				// Every member entity loses its membership fact in this domain; the entities
				// themselves stay registered.
				Iterator domainEntitiesIterator = domainEntities.iterator();
				while (domainEntitiesIterator.hasNext()) {
					String currentEntity = (String)domainEntitiesIterator.next();
					if (_logger.isEnabledFor(5)){
						printDebugString(".deregister: untelling - \n"+"("+GroupConcepts.isDomainMemberOf()+' '+
																			currentEntity+' '+
																			domainName+')',
																			5);
					}
					if (myOntologyContext.testTrue(
										"("+GroupConcepts.isDomainMemberOf()+' '+
										currentEntity+' '+domainName+')')) {
						try{										
							myOntologyContext.untellKifString(
										"("+GroupConcepts.isDomainMemberOf()+' '+currentEntity+' '+
										domainName+')');
						} catch (CannotUndoException ex){
							printDebugString(".deregister Failed: "+ex,2);
						} // End of catch block
						} // End of if()
						else {
							printDebugString(
								".deregister Failed to untell: "+
								"("+GroupConcepts.isDomainMemberOf()+' '+currentEntity+' '+
								domainName+')'+'\n',
								2);
						}
				} // End of while(domainEntitiesIterator ...)				
				// Deal with the immediate type of the domain
				if (myOntologyContext.testTrue(
						"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+domainName+' '+GroupConcepts.Domain()+')')){
					try{
						myOntologyContext.untellKifString(
							"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+domainName+' '+GroupConcepts.Domain()+')');
					} catch (CannotUndoException ex){
						printDebugString(".deregister Failed: "+ex,2);
					} // End of catch block
				}
			} catch (ReasoningException ex){
				printDebugString(".deregister Failed "+desc+'\n'+ex,2);
			}
		} // End of if(desc ...
		
		long timeEnd = System.currentTimeMillis();
		if (_logger.isEnabledFor(4)){
			printDebugString(".deregister: duration : "+(timeEnd-timeBegin)+"ms\n",
							 4);
		}
	} // End of deregister() method

	/**
	 * Modifies the description of an agent already in the directory.
	 * Not implemented.
	 */
	public synchronized void modify(AgentDescription desc)
		throws NotRegisteredException, DirectoryFailure {
	} // modify()

	/**
	 * Registers an agent with the directory.
	 */
	public synchronized void register(AgentDescription desc)
		throws AlreadyRegisteredException, DirectoryFailure {
		
		// Failures from the repository are logged at level 2 and not rethrown, and
		// AlreadyRegisteredException is never thrown. Except where a test comes first, facts are
		// told again on every call.
		long timeBegin = System.currentTimeMillis();

		// Handling the entity types
		if (desc instanceof KAoSEntityDescription) {
			try{
				KAoSEntityDescription kaosDesc = (KAoSEntityDescription)desc;
				String entityType = kaosDesc.getEntityType();
				String agentName = kaosDesc.getEntityNameAsString();
				
				if (_logger.isEnabledFor(4)){
					printDebugString(".register: "+kaosDesc.getEntityNameAsString(),4);
				}
				
				// Dealing with the Execution Environment name
				String execEnv = kaosDesc.getExecutionEnv();
				// Dealing with the Host name
				String hostName = kaosDesc.getHostName();
				// A missing host name falls back to KAoSConstants.HOST, so registerExecEnv never
				// gets a null host from this method.
				if (hostName == null){
					hostName = KAoSConstants.HOST;
				}
				
				//Handling the guard entity type
				if (entityType.equals(KAoSConstants.GUARD)) {
					// Unlike an agent's type, a guard's Guard type is told without a prior test,
					// on every registration.
					if (_logger.isEnabledFor(5)){
						printDebugString(".register: asserting - \n"+"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+agentName+' '+ActorConcepts.Guard()+')',
										 5);
					}
					myOntologyContext.tellKifString(
						"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+agentName+' '+ActorConcepts.Guard()+')');
					// The execution environment is registered together with its host only if it is
					// not yet a VirtualMachine. The guard is then placed directly in it.
					if (_logger.isEnabledFor(5)){
						printDebugString(".register Guard: "+agentName+"\n",
										 5);
					}
					
					// Dealing with the Execution Environment
					if (!myOntologyContext.testTrue(
									  "(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
									  execEnv+' '+
									  ComputingPlacesConcepts.VirtualMachine()+")")) {
						// Registering proper Execution Environment and a Host
						registerExecEnv(execEnv,hostName);
					}
                                        
					if (_logger.isEnabledFor(5)){
						printDebugString(".register: asserting - \n"+"("+PlaceConcepts.hasPlace()+' '+agentName+' '+execEnv+')',
								 5);
					}
					myOntologyContext.tellKifString('('+PlaceConcepts.hasPlace()+' '+agentName+' '+
						execEnv+')');

					// The placement is read back after telling. A failed read-back is only logged,
					// and registration carries on.
					if (!myOntologyContext.testTrue(
										'('+PlaceConcepts.hasPlace()+' '+agentName+' '+
										execEnv+')')) {
						printDebugString(".register asserting Failed: "+
										 '('+PlaceConcepts.hasPlace()+' '+agentName+' '+
										 execEnv+')',
										 2);
							
					}
						
					KAoSGuardDescription guardDesc = (KAoSGuardDescription)desc;
					String originalGuardID = kaosDesc.getEntityNameAsString();

					// Deal with the guard->actor class relationship.
					// register any controlled actor classes
					List myControlledActorClasses = guardDesc.getControlledActorClasses();
					if (_logger.isEnabledFor(5)){
						printDebugString(".register: myControlledActorClasses - "+myControlledActorClasses,
										 5);
					}
					Iterator myControlledActorClassesIT = myControlledActorClasses.iterator();
					while (myControlledActorClassesIT.hasNext()){
						String currentControlledActorClasses = (String)myControlledActorClassesIT.next();
						// Guard ids are appended without a duplicate check. Registering the same
						// guard twice lists it twice under each class, and one deregister removes
						// only one copy.
						if (guardsByActorClasses.containsKey(currentControlledActorClasses)){
							Vector myActorClasses = 
								(Vector)guardsByActorClasses.get(currentControlledActorClasses);
							myActorClasses.add(originalGuardID);
						}
						else {
							Vector myActorClasses = new Vector();
							myActorClasses.add(originalGuardID);
							guardsByActorClasses.put(currentControlledActorClasses,myActorClasses);
						}
					}
					
					// Deal with the guard->action class relationship.
					// register any controlled actions
					List myControlledActions = guardDesc.getControlledActionClasses();
					if (_logger.isEnabledFor(5)){
						printDebugString(".register: myControlledActions - "+myControlledActions,
										 5);
					}
					Iterator myControlledActionsIT = myControlledActions.iterator();
					while (myControlledActionsIT.hasNext()){
						String currentControlledAction = (String)myControlledActionsIT.next();
						// Same indexing as for actor classes, keyed by action class name, with the
						// same duplicate behaviour.
						if (guardsByAction.containsKey(currentControlledAction)){
								Vector guardIds = (Vector)guardsByAction.get(currentControlledAction);
								guardIds.add(originalGuardID);
						}
						else {
								Vector guardIds = new Vector();
								guardIds.add(originalGuardID);
								guardsByAction.put(currentControlledAction,guardIds);
						}
					}
				}
            			
				//Handling the container entity type
				if (entityType.equals(KAoSConstants.CONTAINER)) {
					// Dealing with the Container being registered and an Execution Environment where the Container is located
					registerContainer(agentName,execEnv,hostName);

					// Registering guard relationships
					KAoSAgentContainerDescription kaosContainerDesc = 
						(KAoSAgentContainerDescription)kaosDesc;
					// A missing security status counts as UNGUARDED, so guard links are told only
					// for GUARDED containers.
					String securityStatus = kaosContainerDesc.getSecurityStatus();
					if (securityStatus == null) {
						securityStatus = KAoSConstants.UNGUARDED;
					}
					if (securityStatus.equals(KAoSConstants.GUARDED)) {
						List guardIDs = kaosContainerDesc.getGuardIDs();
						Iterator iter2 = guardIDs.iterator();
						while (iter2.hasNext()) {
							String guardID = (String)iter2.next();
							// Some containers may not be guarded
							if (guardID != null) {
								// Here any known resource is accepted as the guard, whereas
								// deregister tests for the Guard type.
								if (!myOntologyContext.testTrue("(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
										guardID+' '+"http://www.w3.org/2000/01/rdf-schema#Resource"+')')){
									printDebugString(".register Failed to register container: "+
													 agentName+" with the guard: "+guardID+
													 "; guard does not exists.",2);
									continue;
								}							
								if (_logger.isEnabledFor(5)){
									printDebugString(".register: asserting - \n"+"("+ActorConcepts.isGuarded()+' '+agentName+' '+guardID+')',
													 5);
								}
								myOntologyContext.tellKifString(
										'('+ActorConcepts.isGuarded()+' '+agentName+' '+guardID+')');
							} // End of if (guardId != null)
						} // End of while (iter2.hasNext())
					} // End of if ()
				} // End of if (entityType == Container)

				//Handling the agent entity type
				if (entityType.equals(KAoSConstants.AGENT)) {
					// Dealing with the agent entity
					KAoSAgentDescription kaosAgentDesc = (KAoSAgentDescription)kaosDesc;
					// The type and attribute assertions run only the first time an agent is
					// registered. A second register of the same agent skips them but still redoes
					// the placement, guard and domain links below.
					if (!myOntologyContext.testTrue( 
							"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+agentName+" "+ ActorConcepts.Agent()+")")) {
						if (_logger.isEnabledFor(5)){
							printDebugString(".register: asserting - \n"+"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+agentName+' '+ActorConcepts.Agent()+')',
											 5);
						}
						myOntologyContext.tellKifString("(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+agentName+' '+ActorConcepts.Agent()+')');
						if (_logger.isEnabledFor(5)){
							printDebugString(".register Agent: "+agentName+"\n",
										 5);
						}
						// Register any additional types known about the agent.
						// An agent can have more then one type.
						Enumeration myTypes = kaosDesc.getEntityOntologicalTypeNames();
						// Attribute instances are created inside this loop, once for each extra
						// type. So an agent whose only type is Agent gets none. An agent with two
						// extra types has the same attribute facts told twice.
						while (myTypes.hasMoreElements()){
							String currentType = (String)myTypes.nextElement();
							// We already asserted ActorConcepts.Agent ontological type of the Agent being registered.
							if (currentType.equals(ActorConcepts.Agent())){
								continue;
							}
							if (_logger.isEnabledFor(5)){
								printDebugString(".register: \n New Ontology Type - \n   "+
									 currentType+'\n',
									 5);
							}
							// Actually asserting the Ontology type into the KB
							if (_logger.isEnabledFor(5)){
								printDebugString(".register: asserting - \n"+"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+agentName+' '+currentType+')',
												 5);
							}
							myOntologyContext.tellKifString("(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+agentName+' '+currentType+')');
							// Compute all the dynamic attributes of the newly added agent
							Set allAttributes = null; 
							// A failure to list the Attribute subclasses is dropped. The loop then
							// moves to the next type without creating attribute instances.
							try{
								allAttributes = myOntologyContext.getSubClassesOf(AttributeConcepts.Attribute());
							}
							catch(Exception ex){
							}	
							// Just a sanity check
							if (allAttributes == null){
								continue;
							}	
							if (_logger.isEnabledFor(5)){
								printDebugString(".register: allAttributes - "+allAttributes+'\n',
												 5);
							}
							// The root Attribute class is taken out so that instances are made
							// only for its subclasses, never for Attribute itself.
							allAttributes.remove(AttributeConcepts.Attribute());
							// Asserting attributes
							Iterator allAttributesIT = allAttributes.iterator();
							while(allAttributesIT.hasNext()){
								String currentAttribute = (String)allAttributesIT.next();
								// The local name is the part after '#', or the whole URI when
								// there is no '#' (indexOf gives -1, so substring(0)). Example:
								// agent ns#A1 and attribute ns#Trust give the instance name
								// ns#A1Trust.
								String currentAttributeLocalName = currentAttribute.substring(currentAttribute.indexOf('#')+1);
								String attributeInstance = agentName+currentAttributeLocalName;
								if (_logger.isEnabledFor(5)){
									printDebugString(".register: asserting attribute - \n"+"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+attributeInstance+' '+currentAttribute+')',
													 5);
								}
								myOntologyContext.tellKifString("(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+attributeInstance+' '+currentAttribute+')');
							}
						} // End of while(myTypes ...
					} // End of if (!myOntologyContext.testTrue( ... ))
					// Register an agent inside an Execution Environment and an Agent Container
					// if the current agent is actually running. Agents that are
					// not running are registered "virtually"
					if (kaosAgentDesc.isEntityRunning()){
						String containerID = kaosAgentDesc.getAgentContainer();
						
						// Dealing with a parent Container of the Agent currently being registered and an Execution Environment where the Agent is located
						if (containerID != null) {
							// An unknown container is created on demand, in the agent's execution
							// environment and on the agent's host.
							if (!myOntologyContext.testTrue(
										  "(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
										  containerID+" "+
										  ComputingPlacesConcepts.Container()+")")) {
								// Registering proper Agent Container, an Execution Environment, and a Host
								registerContainer(containerID,execEnv,hostName);
							}
							if (_logger.isEnabledFor(5)){
								printDebugString(".register: asserting - \n"+"("+PlaceConcepts.hasPlace()+' '+agentName+' '+containerID+')',
										 5);
							}
							myOntologyContext.tellKifString("("+PlaceConcepts.hasPlace()+' '+agentName+' '+
									 containerID+')');
						} // End of if (containerID != null)
						
						// Dealing with an Execution Environment where an (unparented/virtual) Agent is located
						else {
							if (!myOntologyContext.testTrue(
										  "(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
										  execEnv+" "+
										  ComputingPlacesConcepts.VirtualMachine()+")")) {
								// Registering proper Execution Environment and Host
								registerExecEnv(execEnv,hostName);
							}
							if (_logger.isEnabledFor(5)){
								printDebugString(".register: asserting - \n"+"("+PlaceConcepts.hasPlace()+' '+agentName+' '+execEnv+')',
										 5);
							}
												
							myOntologyContext.tellKifString("("+PlaceConcepts.hasPlace()+' '+agentName+' '+
									 execEnv+')');
						} // End of else()
					
						// Register guard relationships
						String securityStatus = kaosAgentDesc.getSecurityStatus();
						// A missing security status counts as UNGUARDED, so guard links are told
						// only for GUARDED agents.
						if (securityStatus == null) {
	  							securityStatus = KAoSConstants.UNGUARDED;
	  					}
						if (securityStatus.equals(KAoSConstants.GUARDED)) {
							List guardIDs = kaosAgentDesc.getGuardIDs();
							Iterator iter2 = guardIDs.iterator();
							while (iter2.hasNext()) {
								String guardID = (String)iter2.next();
								// Some agents may not be guarded
								if (guardID != null) {
									// As for containers, the guard only has to be a known
									// resource. A null guard id is skipped and an unknown one is
									// skipped with a level 2 log.
									if (!myOntologyContext.testTrue(
															"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
															guardID+' '+"http://www.w3.org/2000/01/rdf-schema#Resource"+')')){
										printDebugString(".register Failed to register agent: "+
										agentName+" with the guard: "+guardID+"; guard does not exists",2);
										continue;
									}
									if (_logger.isEnabledFor(5)){
										printDebugString(".register: asserting - \n"+"("+ActorConcepts.isGuarded()+' '+agentName+' '+guardID+')',
														 5);
									}
									myOntologyContext.tellKifString(
														'('+ActorConcepts.isGuarded()+' '+agentName+' '+
														guardID+')');
								} // End of if (guardID != null)
							} // End of while ()
						} // End of if ()
					} //end of if (isRunning)
					else if (_logger.isEnabledFor(5)){
						printDebugString(".register: Virtual agent\n",
										 4);
					} //end of else
				} // End of if(entityType ...
				
				// Dealing with the group membership classes/instances
				Iterator iter1 = kaosDesc.getDomainNames().iterator();
				// Runs for every KAoSEntityDescription whatever its entity type, and for running
				// and virtual agents alike. Null domain names are skipped.
				while (iter1.hasNext()) {
					String currentDomainID = (String)iter1.next();
					// Some agents may not be associated with discourse domains
					if (currentDomainID != null) {
						if (!myOntologyContext.testTrue("(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
														currentDomainID+' '+GroupConcepts.Domain()+")")){
							printDebugString(".register Failed to register entity: "+
							agentName+" in the domain: "+currentDomainID+"; domain does not exists.",2);
						}
						// The Domain test above only logs; this Resource test is what decides. A
						// name known as any resource, even one that is not a Domain, still
						// receives the membership fact.
						if (!myOntologyContext.testTrue("(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
										currentDomainID+' '+"http://www.w3.org/2000/01/rdf-schema#Resource"+')')){
							printDebugString(".register Failed to register entity: "+
							agentName+" in the domain: "+currentDomainID+"; domain does not exists.",2);
							continue;
						}
						if (_logger.isEnabledFor(5)){
							printDebugString(".register: asserting - \n"+"("+GroupConcepts.isDomainMemberOf()+' '+agentName+' '+currentDomainID+')',
											 5);
						}
						myOntologyContext.tellKifString(
														'('+GroupConcepts.isDomainMemberOf()+' '+agentName+' '+currentDomainID+')');
					} // End of if( currentDomainID != null
				}	//End of while(iter1 ...					
			} // End of try block
							
			catch (ReasoningException ex){
				printDebugString(".register Failed "+desc+"\n"+ex,2);
			}
		} // End of if (desc ... KaosEntity
	
		// Dealing with the domain entity type
		if (desc instanceof DomainDescription) {
			try{
				DomainDescription domainDesc = (DomainDescription)desc;
				String domainName = domainDesc.getDomainName();
				
				if (_logger.isEnabledFor(4)){
					printDebugString(".register: "+domainDesc.getDomainName(),
									 4);
				}
				// Registering a super-domain (a domain where this new domain is a subdomain) 
				String parentName = domainDesc.getParentName();
				// A null domain name skips the whole domain registration without a log.
				if (domainName != null) {
					if (_logger.isEnabledFor(5)){
						printDebugString(".register: asserting - \n"+"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+domainName+' '+GroupConcepts.Domain()+')',
										 5);
					}
					myOntologyContext.tellKifString("(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+domainName+
																					   ' '+GroupConcepts.Domain()+')');
					if (_logger.isEnabledFor(5)){
						printDebugString(".register Domain: "+domainName+"\n",
								5);
					}
					if (parentName != null) {
						// The parent must already be known. Otherwise the isSubDomainOf link is
						// skipped with a level 2 log, but the domain itself stays registered.
						if (!myOntologyContext.testTrue(
									  "(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
									  parentName+' '+
									  "http://www.w3.org/2000/01/rdf-schema#Resource"+")")){
								printDebugString(".register Failed to register domain: "+
								domainName+" in the domain: "+
								parentName+"; domain does not exists",2);
						}
						else {
						if (_logger.isEnabledFor(5)){
							printDebugString(".register: asserting - \n"+"("+GroupConcepts.isSubDomainOf()+' '+domainName+' '+parentName+')',
											 5);
						}
						myOntologyContext.tellKifString(
													'('+GroupConcepts.isSubDomainOf()+
													' '+domainName+' '+parentName+')');
						}
					} // End of if (parentName != null )
					// Register any subdomains (domains where the newly created domains is a superdomain)
					 Iterator childrenDomainsIterator = domainDesc.getChildrenNames().iterator();
					 while (childrenDomainsIterator.hasNext()) {
						 String currentChild = 
							 (String)childrenDomainsIterator.next();
						 // Children are declared Domain here even if unknown, so listing a child
						 // creates it. Null child names are skipped.
						 if (currentChild != null) {						 
							 if (_logger.isEnabledFor(5)){
								 	 printDebugString(".register: asserting - \n"+"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+currentChild+' '+GroupConcepts.Domain()+')',
							 5);
							 }
							 myOntologyContext.tellKifString(
												 "(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+currentChild+' '+
												 GroupConcepts.Domain()+')');
							 if (_logger.isEnabledFor(5)){
							 	 printDebugString(".register Domain (child): "+currentChild+"\n",
									 	5);
							 }
							 if (_logger.isEnabledFor(5)){
							 	 printDebugString(".register: asserting - \n"+"("+GroupConcepts.isSubDomainOf()+' '+currentChild+' '+domainName+')',
											 5);
							 }
							 myOntologyContext.tellKifString(
													'('+GroupConcepts.isSubDomainOf()+
													' '+currentChild+' '+domainName+')');
						 } // End of if (currentChild != null
					} // End of while (childrenDomainsIterator.hasNext( ... )

					// Runs only for a non-null domain name, after the domain and its links have
					// been told.
					GroupOntologySupport.addGroupMembershipClasses(domainName);
				} // End of if(domainName != null)
			} // End of try{
			catch (ReasoningException ex){
				printDebugString(".register Failed "+desc+'\n'+ex,2);
			}
		}// End of if(desc ...Domain
		if (_logger.isEnabledFor(5)){
			printDebugString(".register: duration : "+(System.currentTimeMillis()-timeBegin)+"ms\n",
						 4);
		}
	} // End of register()

	/**
	 * Retrieves agents from the directory matching the given criteria.
	 */
	public synchronized AgentDescription[] search(AgentDescription desc)
		throws SearchException, DirectoryFailure {
		// Integer.MAX_VALUE means no limit on the result count.
		return search(desc, Integer.MAX_VALUE);
	} // search(AgentDescription)

	/**
	 * Retrieves agents from the directory matching the given criteria.
	 */
	public synchronized AgentDescription[] search(AgentDescription desc, int maxResults)
		throws SearchException, DirectoryFailure {
		// Get the type of entity to be searched for
		KAoSEntityDescription eDesc = (KAoSEntityDescription)desc;
		// desc must be a KAoSEntityDescription; any other class throws ClassCastException before
		// the type test. A null entity type is rejected with SearchException.
		String type = eDesc.getEntityType();
		if (type == null) {
			printDebugString(".search: entity type is null.  Search fails. "+desc,3);
			throw new SearchException();
		}
		List matchingDescriptions = new ArrayList();
		if (matchingDescriptions.size() > maxResults) {
			matchingDescriptions = matchingDescriptions.subList(0, maxResults);
		}
		return 
			(AgentDescription[])
			matchingDescriptions.toArray(new AgentDescription[0]);
	} // search(AgentDescription,int)
		      
	/**
	 * A helper method for registering an Execution Environment and an Agent Host in the Directory 
	 * @param execEnv entity ID of an Execution Env. to be registered in the Directory
	 * @param hostName entity ID of a Host to be registered in the Directory
	 */
	private void registerExecEnv(String execEnv, String hostName) throws ReasoningException {
		
		// Dealing with the Execution Environment
		if (_logger.isEnabledFor(5)){
							 	 // The VirtualMachine type is told unconditionally; callers test
							 	 // for it first, so it is normally told only once. The host is
							 	 // created only if it is not yet a Host. Then the execution
							 	 // environment is placed on it.
							 	 printDebugString(".registerExecEnv: asserting - \n"+"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+execEnv+' '+ComputingPlacesConcepts.VirtualMachine()+')',
											 5);
		}
		myOntologyContext.tellKifString(
								"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+execEnv+' '+ComputingPlacesConcepts.VirtualMachine()+')');
		if (_logger.isEnabledFor(5)){
							 	 printDebugString(".register Execution Environment: "+execEnv+"\n",
									 	5);
		}
		
		// Dealing with the Host
		if (!myOntologyContext.testTrue(
								"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
								hostName+' '+ComputingPlacesConcepts.Host()+')')) {
			if (_logger.isEnabledFor(5)){
							 	 printDebugString(".registerExecEnv: asserting - \n"+"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+hostName+' '+ComputingPlacesConcepts.Host()+')',
											 5);
			}
			myOntologyContext.tellKifString(
									"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+hostName+' '+
									ComputingPlacesConcepts.Host()+')');
			if (_logger.isEnabledFor(5)){
								 	 printDebugString(".register Host: "+hostName+'\n',
										 	5);
			}
		} // End of if (!myOntologyContext.testTrue( ... )
		
		if (_logger.isEnabledFor(5)){
							 	 printDebugString(".registerExecEnv: asserting - \n"+"("+PlaceConcepts.hasPlace()+' '+execEnv+' '+hostName+')',
											 5);
		}
		myOntologyContext.tellKifString('('+PlaceConcepts.hasPlace()+' '+
									 		execEnv+' '+hostName+')');
	}                                         
	
	/**
	 * A helper method for registering an Agent Container, an Execution Environment and an Agent Host in the Directory 
	 * @param containerID entity ID of a Container to be registered in the Directory
	 * @param execEnv entity ID of an Execution Env. to be registered in the Directory
	 * @param hostName entity ID of a Host to be registered in the Directory
	 */
	private void registerContainer(String containerID, String execEnv, String hostName) throws ReasoningException {
		
		// Registering proper Container
		if (_logger.isEnabledFor(5)){
							 	 // The Container type is always told, even when the container
							 	 // already exists. The execution environment and host are created
							 	 // on demand before the container is placed in the execution
							 	 // environment.
							 	 printDebugString(".registerContainer: asserting - \n"+"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+containerID+' '+ComputingPlacesConcepts.Container()+')',
											 5);
		}
		myOntologyContext.tellKifString(
								"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+containerID+' '+ComputingPlacesConcepts.Container()+')');
		if (_logger.isEnabledFor(5)){
							 	 printDebugString(".register Container: "+containerID+'\n',
										 	5);
		}
		// Registering proper Execution Environment and a Host
		if (!myOntologyContext.testTrue(
									  "(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
									  execEnv+' '+
									  ComputingPlacesConcepts.VirtualMachine()+")")) {
			registerExecEnv(execEnv,hostName);
		}
		if (_logger.isEnabledFor(5)){
							 	 printDebugString(".registerContainer: asserting - \n"+"("+PlaceConcepts.hasPlace()+' '+containerID+' '+execEnv+')',
								 5);
		}
		myOntologyContext.tellKifString('('+PlaceConcepts.hasPlace()+' '+
								 containerID+' '+execEnv+')');						
	}

	/**
	 * Modifies selected properties of the entity with GUID supplied as the parameter
	 * @param entityGUID The entity ID to be modified (KAoS instance name)
	 * @param properties The properties to modify and their new corresponding values
	 * @throws NotRegisteredException If the entity ID specified for modification is not registered in the SD
	 * @throws DirectoryFailure If the modification failed because of the infrastructure
	 * @throws ModificationException If the modification failed because of the KAoS
	 */
	public void modifyEntityProperties (String entityGUID, List properties) throws 
		DirectoryFailure, NotRegisteredException, ModificationException {
		
		// Each property is replaced in two steps: its single current value is untold, then the new
		// value is told. The untell comes first so the entity never holds both values at once. Any
		// failure logs at level 2 and returns at once without throwing. Properties already
		// processed stay changed and the rest are left untouched. If only the tell fails, the
		// entity is left with no value for that property.
		printDebugString(".modifyEntityProperties: called for - "+entityGUID,
						 4);
			
		// Iterating over properties being updated and correspondingly updating JTP
		Iterator propIter = properties.iterator();
		while (propIter.hasNext()){
			Property currentProperty = (Property)propIter.next();
			printDebugString(".modifyEntityProperties: currently updating - "+currentProperty,
							 4);
			// Untelling old statement about entityGUID and the current property
			String oldPropertyValueinKB = null;
			try{
				oldPropertyValueinKB = 
					getUniqueValueForProperty(currentProperty.getName(),entityGUID);
			}catch (QueryFailure ex){
				printDebugString(".modifyEntityProperties: exception when getting old value from KB - "+ex,
						 2);
				return;
			}
			// A null old value means the entity has no value for this property yet, so only the
			// new value is told.
			if (oldPropertyValueinKB != null){
				try{
					String oldPropetyValueOWLString = PropertyUtil.getTripleAsOWL(entityGUID,currentProperty.getName(),oldPropertyValueinKB, myOntologyContext);
					printDebugString(".modifyEntityProperties: untelling - "+oldPropetyValueOWLString,
							4);
					long timeBegin = System.currentTimeMillis();
					myOntologyContext.untellOwlString(oldPropetyValueOWLString);
					long timeEnd = System.currentTimeMillis();
					printDebugString(".modifyEntityProperties: duration of the untelling the old value- "+(timeEnd-timeBegin)+"ms\n",
									 4);
				} catch (ReasoningException ex) {
					printDebugString(".modifyEntityProperties: exception when removing old value from KB - "+ex,
									 2);
					return;
				}
			}			
			// Telling the new statement about entityGUID and the current property
			try{
				String newPropetyValueOWLString = PropertyUtil.getPropertyAsOWL(entityGUID,currentProperty,myOntologyContext);
				printDebugString(".modifyEntityProperties: telling - "+newPropetyValueOWLString,
						 4);
				long timeBegin = System.currentTimeMillis();
				myOntologyContext.tellOwlString(newPropetyValueOWLString);
				long timeEnd = System.currentTimeMillis();
				printDebugString(".modifyEntityProperties: duration of the telling new value- "+(timeEnd-timeBegin)+"ms\n",
								 4);
				
			} catch (ReasoningException ex) {
					printDebugString(".modifyEntityProperties: exception when adding new value to KB - "+ex,
					 2);
			return;
			}
		} // End of while ()
	}

	/**
	 * Returns a vector of names of guards controlling certain actor class
	 * @param actorClassName	Specification of actor class of interest
	 * @return 					Vector of names of guards controlling specified actor class
	 */
	public Vector getGuardsForActorClass (String actorClassName) {
		// Returns a new Vector on each call. Guards registered directly for the class are copied
		// as they are, duplicates included. Guards found through superclasses are added only if
		// not already present. If the superclass lookup fails, the direct guards are still
		// returned.
		if (_logger.isEnabledFor(5)){
			printDebugString(".getGuardsForActorClass: called for - "+actorClassName,5);
		}
		// Get the directly related guards
		Vector myGuardIDs = new Vector();
		// Are there any directly related guards?
		if (guardsByActorClasses.containsKey(actorClassName)){
			myGuardIDs.addAll(
			(Vector)guardsByActorClasses.get(actorClassName));
		} // End of if (guardsByActorClasses.containsKey()
					
		if (_logger.isEnabledFor(5)){
			printDebugString(".getGuardsForActorClass: directly related guards - "+
							 myGuardIDs,5);
		}
					
		// Get the related guards from superclasses
		try{
			// Example: G1 is registered for ns#Agent and G2 for ns#Actor. For ns#Guard with
			// superclasses {ns#Agent, ns#Actor}, the result is [G1, G2] although neither guard was
			// registered for ns#Guard itself.
			Set superClassesOfActorClassName = getSuperClassesOf(actorClassName);
			Iterator superClassesOfActorClassNameIT = 
				superClassesOfActorClassName.iterator();
			while (superClassesOfActorClassNameIT.hasNext()){
				String currentSuperClassName = 
					(String)superClassesOfActorClassNameIT.next();
				if (_logger.isEnabledFor(5)){
					_logger.logMessage(("Found superclass " + currentSuperClassName + " of " + actorClassName),5);
				}
				if (guardsByActorClasses.containsKey(currentSuperClassName)){
					Vector guardIds = (Vector)guardsByActorClasses.get(currentSuperClassName);
					if (_logger.isEnabledFor(5)){
						printDebugString(".getGuardsForActorClass: guards for superclass "+currentSuperClassName+
								": "+guardIds, 5);
					}
					// Adding unique guards only because of potential overlap					
					Iterator it = guardIds.iterator();
					while (it.hasNext()){
						String guardId = (String)it.next();
						if (!myGuardIDs.contains(guardId)){
							myGuardIDs.addElement(guardId);
						}
					}					
				}								
			}		
		}
		catch (Exception ex){
			printDebugString(".getGuardsForActorClass: Exception when getting superclasses - "+ex,
							 2);
		}																		
		if (_logger.isEnabledFor(5)){
			printDebugString(".getGuardsForActorClass: my final results - "+myGuardIDs,5);
		}
		return myGuardIDs;
	}

	/**
	 * Returns a vector of names of guards controlling certain action
	 * @param action	Specification of action class of interest
	 * @return 			Vector of names of guards controlling specified action
	 */
	public Vector getGuardsForActionClass (String action){
		// Same lookup as getGuardsForActionClass's actor counterpart, over guardsByAction and the
		// action's superclasses.
		if (_logger.isEnabledFor(5)){
			printDebugString(".getGuardsForActionClass: called for - "+action,5);
		}
		// Get the directly related guards
		Vector myGuardIDs = new Vector();
		// Are there any directly related guards?
		if (guardsByAction.containsKey(action)){
			myGuardIDs.addAll(
			(Vector)guardsByAction.get(action));
		} // End of if (guardsByAction.containsKey()
					
		if (_logger.isEnabledFor(5)){
			printDebugString(".getGuardsForActionClass: directly related guards - "+
							 myGuardIDs,5);
		}
		
		// Get the related guards from superclasses
		try{
			Set superClasses = getSuperClassesOf(action);
			Iterator superClassesIT = 
				superClasses.iterator();
			while (superClassesIT.hasNext()){
				String currentSuperClassName = 
					(String)superClassesIT.next();
				if (guardsByAction.containsKey(currentSuperClassName)){
					Vector guardIds = (Vector)guardsByAction.get(currentSuperClassName);
					if (_logger.isEnabledFor(5)){
						printDebugString(".getGuardsForActionClass: guards for superclass "+currentSuperClassName+
								": "+guardIds, 5);
					}
					// Adding unique guards only because of potential overlap
					Iterator it = guardIds.iterator();
					while (it.hasNext()){
						String guardId = (String)it.next();
						if (!myGuardIDs.contains(guardId)){
							myGuardIDs.addElement(guardId);
						}
					}		
				}	
			}		
		}
		catch (Exception ex){
			printDebugString(".getGuardsForActionClass: Exception when getting superclasses - "+ex,2);
		}																		
		if (_logger.isEnabledFor(5)){
			printDebugString(".getGuardsForActionClass: my final results - "+myGuardIDs,5);
		}
		return myGuardIDs;
	}

	/**
	 * Checks whether a given Entity with the ID entityId is registered in the Domain given in the domainName parameter
	 * @param domainName The domain name we want the enitity to be registered to (e.g., as KAoS instance name)
	 * @param entityId The string ID of the actor we are checking
	 * @return true if a given actor is registered in a given domain
	 */  
	public synchronized boolean isEntityInDomain (String domainName, String entityId){
		// A reasoning failure reads as false, so false means membership could not be shown, not
		// that it was disproved. The test uses isMemberOf, not the isDomainMemberOf property that
		// register tells.
		boolean myResult = false;
		// Check if the isMemberOf(ActorId, domainName) is known in the JTP
		try{
			if (myOntologyContext.testTrue (
					'('+GroupConcepts.isMemberOf()+' '+ entityId+' '+domainName+')'))
			{
				myResult = true;
			}
		}
		catch (ReasoningException ex){
			myResult = false;
		}
		
		return myResult;
	}

	public Vector getAllAgentsInDomain (String domainName) {
		Vector myResult = new Vector();
		return myResult;
  }

  public Vector getAllAgentsInDirectory () {
    Vector myResult = new Vector();
    return myResult;
  }

  public Vector getAllDomainsInDirectory () {
    Vector myResult = new Vector();
    return myResult;
  }

	public Map getDomainStructure (String domainName){
		Map myResult = new Hashtable();
    return myResult;
  }

	public List getDomainDescriptionsForGuard (String guardGUID){
    List myResult = new Vector();		
    return myResult;
  }

		// =============================================================
		// Implementation of the KAoSDirectory service interface

	/**
	* Removes an execution environment and its location on hosts
	* @param execEnvID The string ID of the execution environment to remove
	*/
	public void removeExecEnv(String execEnvID){
	  // ===================================
	  // Dealing with Execution Environment name
	  if (_logger.isEnabledFor(5)){
	  	// Removes every hasPlace link from the execution environment to its hosts, then its
	  	// VirtualMachine type. Entities placed in it keep their own hasPlace facts. An unknown
	  	// name ends the call at level 2, and reasoning failures are only logged.
	  	printDebugString(".removeExecEnv: "+execEnvID+'\n',5);
	  }       	
	  try{
		  // Checking that a given execution environment is known
		  boolean isKnown = ((myOntologyContext.testTrue(
			  						"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
				  					execEnvID+' '+
				  					"http://www.w3.org/2000/01/rdf-schema#Resource"+")"))
		                    );
		  if (!isKnown) {
		      printDebugString(".removeExecEnv Failed - do not know: "+execEnvID,
				   2);
		      return;
		  }
		  
	  	  // Get all hosts the given execution environment is placed on
	  	  Set myHosts = 
	  	  	myOntologyContext.getValuesForProperty(PlaceConcepts.hasPlace(),execEnvID);
	  	  // Hosts are read from the KB, not passed in, so every host link is removed however many
	  	  // there are.
	  	  Iterator myHostsIT = myHosts.iterator();
	  	  while (myHostsIT.hasNext()){
	  		  String hostName = (String)myHostsIT.next();
	  		  // Dealing with a host
		      if (_logger.isEnabledFor(5)){
		      	printDebugString(".removeExecEnv: untelling - \n"+"("+PlaceConcepts.hasPlace()+
							' '+execEnvID+' '+hostName+')',5);
		      }
		      if (myOntologyContext.testTrue(
							"("+PlaceConcepts.hasPlace()+' '+execEnvID+
							' '+hostName+')')){
				  try{									
					  myOntologyContext.untellKifString(
								"("+PlaceConcepts.hasPlace()+
								' '+execEnvID+' '+hostName+')');
				  } catch (CannotUndoException ex){
					  printDebugString(".removeExecEnv Failed: "+ex,2);
				  } // End of catch block
		      } // End of if()
		      else {
			      printDebugString(
						".removeExecEnv Failed to untellKifString: "+
						"("+PlaceConcepts.hasPlace()+' '+execEnvID+' '+
						hostName+')'+'\n',
						2);
				} // End of else()
	  		  
	  	  }
	      
	      if (_logger.isEnabledFor(5)){
				printDebugString(".removeExecEnv: untelling - \n"+"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+execEnvID+' '+ComputingPlacesConcepts.VirtualMachine()+')',5);
      }
      if (myOntologyContext.testTrue(
              "(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+execEnvID+' '+
	  ComputingPlacesConcepts.VirtualMachine()+')')){
      try{
         myOntologyContext.untellKifString(
		"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+execEnvID+' '+
	        ComputingPlacesConcepts.VirtualMachine()+')');
      } 
      catch (CannotUndoException ex){
         printDebugString(".removeExecEnv Failed: "+ex,2);
      } // End of catch block
    	  } // End of if()
      else {
	    printDebugString(
                ".removeExecEnv Failed to untellKifString: "+
	        "(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
	        execEnvID+' '+ComputingPlacesConcepts.VirtualMachine()+')'+'\n',
	        2);
      } // End of else()	
	  
	} //try -block
	catch (ReasoningException ex){
  	  printDebugString(".removeExecEnv Failed: "+ex,2);
	} // End of catch
	} // End of removeExecEnv

	/**
	* Gets names of existing top-level domains.
	* @return A vector of domain names as strings
	*/
	public synchronized Vector getDomainNames() {
		Vector myResult = new Vector();
		return myResult;
	}

	/**
	 * Gets all the domains in the directory that have no parents.
	 * @return A vector of strings representing the domain names that have no parents
	 */
	public Vector getRootDomains (){
		Vector myResult = new Vector();
		return myResult;
	}

	/**
	 * Get the subdomains for a domain as specified by the parent parameter
	 * @param domainName The parent discourse domain(as an Ontology instance name)
	 * @return the domain names of any subdomains of the domain specified by the parameter
	 */
	public Vector getSubdomains (String domainName) {
		Vector myResult = new Vector();
		return myResult;
	}

	/**
	* Returns the actual description of a domain
	* @param domainName The name of the domain of interest (as a Ontology instance name)
	* @return The full domain description including parent pointer, children pointers, a list of registered entities, etc.
	*/
	public DomainDescription getDomainDescription (String domainName) {
		return null;
	}

	// =============================================================
	// Implementation of the OWLCoordination interface

	/**
	* Returns a set of namespaces (URI strings) that should be
	* excluded from default search.
	*/
	public Set getFilteredNamespaces() {
		return myOntologyContext.getFilteredNamespaces();
	}

	/**
	* Gets a list of ontology URIs that have been loaded.
	*/
	public Set getListOfLoadedOntologies() {
		return myOntologyContext.getListOfLoadedOntologies();
	}

	/**
	* Gets a set of all namespaces known to the reasoning context.
	*/
	public Set getAllNamespaces() {
		return myOntologyContext.getAllNamespaces();
	}

	/**
	* Adds an ontology namespace (URI string) to the list
	* of namespaces that should not be searched
	*/
	public void addFilteredNamespace(String namespace) {
		// The filter changes what the repository searches, so getActions results computed under
		// the old filter are dropped. The map is replaced instead of cleared, so sets handed out
		// earlier stay intact for their holders.
		myOntologyContext.addFilteredNamespace(namespace);
		// Clear out the memory of what has been found to date for each agent.
		// This time is a crude cache flush
		allActionsSet = null;
		foundActionsPerActor = new HashMap();
	}

	/**
	* Removes an ontology namespace (URI string) from the
	* list of namespaces that should not be searched
	*/
	public void removeFilteredNamespace(String namespace) {
		// Same cache flush as in addFilteredNamespace, for the same reason.
		myOntologyContext.removeFilteredNamespace(namespace);
		// Clear out the memory of what has been found to date for each agent.
		// This time is a crude cache flush
		allActionsSet = null;
		foundActionsPerActor = new HashMap();
	}

	/**
	 * Method useful for retrieving ontology structures currently loaded
	 * into JTP.
	 * 
	 * @return List	List of SerializableOntModelImpl models representing loaded ontologies
	 */
	public List getConstructedOntologyStructures (){
		// The live list is returned, not a copy; changes made by the caller show up here.
		return createdOntologyStructures;
	}

	/**
	 * Method useful for making ontology structures known to the directory service
	 * 
	 * @param ontologyStructureList	The list of SerializableOntModelImpl ontology structures that directory service should know about 
	 */
	public void putConstructedOntologyStructures (List ontologyStructureList) throws ReasoningException, IOException{
		// Models are loaded one by one, without recursion. The first failure propagates, and the
		// models loaded before it stay loaded.
		for(int i = 0; i<ontologyStructureList.size(); i++){
			SerializableOntModelImpl currentOntologyStructure = 
				(SerializableOntModelImpl)ontologyStructureList.get(i);
			loadOntology(currentOntologyStructure,false);
		}
	}
	
	/**
	 * Method for declaring an OntModel consisting of multiple statements to represent
	 * an ontology namespace.
	 * @param myOntModel 	The RDF triples being added to the JTP
	 * @param recursiveLoad Boolean flag whether to load recursively
	 */
	public void loadOntology(SerializableOntModelImpl myOntModel,
													  boolean recursiveLoad) throws ReasoningException, IOException {
		
		// The model is loaded before it is listed or indexed. A model without a structure id is
		// listed but cannot be fetched through getConstructedOntologyStructure. When a second
		// model arrives with an id already indexed, ReasoningException is thrown and the index
		// keeps the first model.
		myOntologyContext.loadOntology(myOntModel,recursiveLoad);
		// Clear out the memory of what has been found to date for each agent.
		allActionsSet = null;
		foundActionsPerActor = new HashMap();
		// Adding the ontology structure to the data structures
		createdOntologyStructures.add(myOntModel);
		if (myOntModel.getOntologyStructureId()!=null){
			// Checking for the ontology structure already added with the same id
			if (createdOntologyStructuresIndex.containsKey(myOntModel.getOntologyStructureId())){
				throw new ReasoningException("Ontology Structure with id = "+
											 myOntModel.getOntologyStructureId()+" already registered");
			}
			createdOntologyStructuresIndex.put(myOntModel.getOntologyStructureId(), myOntModel);
		}
		return ;
	}
	
	/**
	 * Method useful for retrieving a particular ontology structure currently known
	 * to the directory service
	 * 
	 * @param structureId						Specification of structure id to retrieve
	 * @return SerializableOntModelImpl	Particular SerializableOntModelImpl model representing loaded ontology
	 * @throws UnknownConceptException	If a ontology structure with given id does not exist in the reasoning context
	 */
	public SerializableOntModelImpl getConstructedOntologyStructure (String structureId) throws ReasoningException, UnknownConceptException, IOException {
		// An id not in the index gives UnknownConceptException. A null id makes Hashtable throw
		// NullPointerException.
		if (!createdOntologyStructuresIndex.containsKey(structureId)){
			throw new UnknownConceptException(structureId);
		}
		return (SerializableOntModelImpl) createdOntologyStructuresIndex.get(structureId);	
	}
	
	/**
	 * Simple method for declaring an ontology namespace from a URL.
	 * The namespace indicated by the URL is added to the other namespaces
	 * within the reasoning context.
	 * @param myURL String representing URL of OWL ontology file to load
	 */
	public void loadOntology(String myURL, boolean recursiveLoad) throws ReasoningException, IOException {
		// A URL already in the loaded list is skipped by exact string match, so the same ontology
		// under a different spelling of its URL is loaded again. InconsistencyException is logged
		// with its proof and not rethrown; other ReasoningException and IOException propagate. The
		// caches at the end are flushed only when control gets past this try. Both the early
		// return for a known URL and an escaping exception skip the flush.
		try {
			if (_logger.isEnabledFor(5)){
				printDebugString(".loadOntology: loading - "+myURL,5);
			}
			// Checking if this ontology namespace has been already added.
			// If it has been added - we skip it.
			// NOTE: no consitency check with files being different is performed.
			if (getListOfLoadedOntologies().contains(myURL)){
				printDebugString(".loadOntology: namespace alread loaded is skipped: "+myURL,
								 4);
				return;
			}
			Set myLoadedNamespaces = myOntologyContext.loadOntology(myURL,recursiveLoad);
			// Deal with the classes (and instance?) in the group namespace(s)
			GroupOntologySupport.registerGroupsFromLoadedOntology(myLoadedNamespaces);
			// Updating Action Space with OWL-S action classes.
			// The OWL-S loader is looked up reflectively, so that it is optional
			try {
				// This OWL-S step is optional. Every failure here is caught below and logged only
				// at level 5: a missing class, a linkage error, a malformed URL, or anything the
				// loader itself throws. By then the ontology itself is already loaded. The loader
				// is built from the same URL and handed the directory service.
				Class owlsLoaderCls = 
					Class.forName("kaos.owls.ontology.OwlsOntClassLoader");
				if (_logger.isEnabledFor(4)){
					printDebugString(".loadOntology: found class - kaos.owls.ontology.OwlsOntClassLoader",
									 4);
				}
				Class[] constructorParamTypes = {java.net.URL.class};
				Constructor owlsLoaderConstructor = owlsLoaderCls.getConstructor(constructorParamTypes);
				if (_logger.isEnabledFor(4)){
					printDebugString(".loadOntology: got constructor",
									 4);
				}
				// myURL must parse as a java.net.URL for this step. A string that does not gives
				// MalformedURLException, which the Exception catch below absorbs.
				java.net.URL realURL = new java.net.URL(myURL);
				Object[] constructorParams = {realURL};
				Object owlsLoader = owlsLoaderConstructor.newInstance(constructorParams);
				if (_logger.isEnabledFor(4)){
					printDebugString(".loadOntology: constructed  - kaos.owls.ontology.OwlsOntClassLoader",
									 4);
				}
				Class[] methodParamTypes = {KAoSDirectoryService.class};
				Method loadKAoSActionClsMethod = owlsLoaderCls.getMethod("loadKAoSActionClasses",methodParamTypes);
				if (_logger.isEnabledFor(4)){
					printDebugString(".loadOntology: found  - loadKAoSActionClasses",
									 4);
				}
				Object[] methodParams = {myKAoSDirectoryService};
				String  owlsResult = (String)loadKAoSActionClsMethod.invoke(owlsLoader, methodParams);
				if (_logger.isEnabledFor(4)){
					printDebugString(".loadOntology: OWL-S originated Action Classes - \n "+owlsResult,
									 4);
				}
			} catch (ClassNotFoundException e1) {
					if (_logger.isEnabledFor(5)){
							printDebugString(".loadOntology: exception: "+e1, 5);
					}
			} catch (ExceptionInInitializerError e2) {
					if (_logger.isEnabledFor(5)){
							printDebugString(".loadOntology: exception: "+e2, 5);
					}
			} catch (LinkageError e3) {
					if (_logger.isEnabledFor(5)){
							printDebugString(".loadOntology: exception: "+e3, 5);
					}
			} catch (Exception e4) {
					if (_logger.isEnabledFor(5)){
							printDebugString(".loadOntology: exception: "+e4, 5);
					}
			}						
		}
		catch (InconsistencyException ex){
			printDebugString(".loadOntology Failed: "+ex,2);
			// The proof is transformed only for the log. The method then falls through and flushes
			// the caches just as after a successful load.
			ProofTransformingEngine myProofTransformingEngine = new ProofTransformingEngine();
			printDebugString(".loadOntology Proof: "+
							 myProofTransformingEngine.transform(ex.getProof()),2);
		}
		// Clear out the memory of what has been found to date for each agent.
		// This time is a crude cache flush
		allActionsSet = null;
		foundActionsPerActor = new HashMap();
	}
	
	/**
	* Retrieves the individuals in the knowledge base of class conceptName or
	* one of its subclasses
	* @param conceptName String that is the classname for which instances are requested
	* @return Set of instance names (Strings)
	*/
	public Set getInstancesOf(String conceptName) throws UnknownConceptException{
		long tStamp = System.currentTimeMillis();
		Set myResult = myOntologyContext.getInstancesOf(conceptName);
		if(_logger.isEnabledFor(5)){
			printDebugString(".getInstancesOf: Done; took "+(System.currentTimeMillis()-tStamp)+" ms",
							 5);
		}
		if (_logger.isEnabledFor(5)){
			printDebugString(".getInstancesOf: "+myResult,5);
		}
		return myResult;
	}

	/**
  * Identifies the 'top' most classes of which a named individual is a member
  * @param individualName 	The instance name of the individual (e.g., as KAoS instance name)
  * @return Set of classes of which the named individual is an instance of
  */
	public Set getUltimateOntologyTypesOfIndividual(String individualName) throws UnknownConceptException {
		long tStamp = System.currentTimeMillis();
		Set myResult = myOntologyContext.getUltimateOntologyTypesOfIndividual(individualName) ;
		if(_logger.isEnabledFor(5)){
			printDebugString(".getUltimateOntologyTypesOfIndividual: Done; took "+(System.currentTimeMillis()-tStamp)+" ms",
							 5);
		}
		if (_logger.isEnabledFor(5)){
			printDebugString(".getUltimateOntologyTypesOfIndividual: "+myResult,5);
		}
		return myResult;
	}	
	
	/**
	* Retrieves the superclasses of class className
	* @param className String that is the classname for superclasses are requested
	* @return Set of classnames that are superclasses (Strings)
	*/
	public Set getSuperClassesOf (String className) throws UnknownConceptException {
		long tStamp = System.currentTimeMillis();
		if(_logger.isEnabledFor(5)){
			printDebugString(".getSuperClassesOf: called for - "+className,5);
		}
		Set myResult = myOntologyContext.getSuperClassesOf(className);
		if (_logger.isEnabledFor(5)){
			printDebugString(".getSuperClassesOf: results - "+myResult,5);
		}
		if(_logger.isEnabledFor(5)){
			printDebugString(".getSuperClassesOf: Done; took "+(System.currentTimeMillis()-tStamp)+" ms",
							 5);
		}
		return myResult;
	}

	/**
	* Retrieves the subclasses of class className
	* @param className String that is the classname for subclasses are requested
	* @return Set of classnames that are subclasses (Strings)
	*/
	public Set getSubClassesOf (String className) throws UnknownConceptException {
		long tStamp = System.currentTimeMillis();
		if(_logger.isEnabledFor(5)){
			printDebugString(".getSubClassesOf: called for - "+className,5);
		}
		Set myResult = myOntologyContext.getSubClassesOf(className);
		if (_logger.isEnabledFor(5)){
			printDebugString(".getSubClassesOf: results - "+myResult,5);
		}
		if(_logger.isEnabledFor(5)){
			printDebugString(".getSubClassesOf: Done; took "+(System.currentTimeMillis()-tStamp)+" ms",
							 5);
		}
		return myResult;
	}

	/**
	 * Retrieves the superproperties of property propertyName
	 * @param propertyName String that is the property name for superproperties are requested
	 * @return Set of property names that are superproperties (Strings)
	 */
	public Set getSuperPropertiesOf (String propertyName) throws UnknownConceptException {
		long tStamp = System.currentTimeMillis();
		if(_logger.isEnabledFor(5)){
			printDebugString(".getSuperPropertiesOf: called for - "+propertyName,5);
		}
		Set myResult = myOntologyContext.getSuperPropertiesOf(propertyName);
		if (_logger.isEnabledFor(5)){
			printDebugString(".getSuperPropertiesOf: results - "+myResult,5);
		}
		if(_logger.isEnabledFor(5)){
			printDebugString(".getSuperPropertiesOf: Done; took "+(System.currentTimeMillis()-tStamp)+" ms",
							 5);
		}
		return myResult;
	}

	/**
	 * Retrieves the subproperties of property propertyName
	 * @param propertyName String that is the property name for subproperties are requested
	 * @return Set of property names that are subproperties (Strings)
	 */
	public Set getSubPropertiesOf (String propertyName) throws UnknownConceptException {
		long tStamp = System.currentTimeMillis();
		if(_logger.isEnabledFor(5)){
			printDebugString(".getSubPropertiesOf: called for - "+propertyName,5);
		}
		Set myResult = myOntologyContext.getSubPropertiesOf(propertyName);
		if (_logger.isEnabledFor(5)){
			printDebugString(".getSubPropertiesOf: results - "+myResult,5);
		}
		if(_logger.isEnabledFor(5)){
			printDebugString(".getSubPropertiesOf: Done; took "+(System.currentTimeMillis()-tStamp)+" ms",
							 5);
		}
		return myResult;
	}

	/**
	* Retrieves the ontology definition of the given concept
	* @param conceptName String that is the name of the concept
	* @return Set describing the definition of the concept
	*/
	public Set getOntologyDefinitionForConcept(String conceptName) {
		return myOntologyContext.getOntologyDefinitionForConcept(conceptName);
	}
	
	/**
	* Tests the truth/falsehood of the supplied statement
	* @param statement Statement in KIF to test
	* @return Boolean <code>true</code> if statement is <code>true</code>
	*/
	public boolean testTrue (String statement) throws QueryFailure {
		// Every ReasoningException becomes a QueryFailure with no message or cause, so callers
		// learn only that the query failed.
		try {
			return myOntologyContext.testTrue(statement);
		} catch (ReasoningException e) {
			throw new QueryFailure();
		}
	}
	
	/**
	 * Gets the value of the property for the subject (if there is only one).  If there
     * is more than one value an exception will be thrown and getValuesForProperty should be used
     * instead.
     * @param property The full name of the property being searched as a URL string (e.g., as KAoS instance name)
     * @param subject The object that has various property-value pairs expressed for it
     * @return The unique value for the property (as ontology instance name)
     */
	public synchronized String getUniqueValueForProperty (String property, String subject) throws QueryFailure {
		// Whatever the repository does with several values for the subject, a ReasoningException
		// arrives here as a bare QueryFailure.
		try {
			return myOntologyContext.getUniqueValueForProperty(property,subject);
		} catch (ReasoningException e) {
			throw new QueryFailure();
		}
	}
	
	/**
     * Searches for values of property of subject
     * @param property	The full name of the property being searched as a URI string (e.g., as KAoS instance name)
     * @param subject 	The subject resource having a value for a certain property
     * @return A possibly empty set of strings naming all the values of the property for the subject (as ontology instance names)
     */
	public synchronized Set getValuesForProperty (String property, String subject) throws QueryFailure {
		try {
			return myOntologyContext.getValuesForProperty(property,subject);
		} catch (ReasoningException ex) {
			throw new QueryFailure();
		}
	}
	
	
	/**
	 * Looks for resources with a certain value (value) for a certain property(property)
	 * @param property 	The full name of the property being searched as a URI string (e.g., as KAoS instance name)
	 * @param value		The value of a certain property being searched for
	 * @return A set of resource names as OntModel instance names 
	 */
	public synchronized Set getResourcesWithValueForProperty (String property, String value) throws QueryFailure {
		try {
			return myOntologyContext.getResourcesWithValueForProperty(property,value);
		} catch (ReasoningException ex) {
			throw new QueryFailure();
		}
	}
		
	 /**
	 * Returns a vector properties corresponding to a class
	 * @param className Class name defined in one of the ontologies in JTP
	 * @return A vector of properties applicable to this class
	 */
	public Vector getPropertiesApplicableTo (String className) throws UnknownConceptException {
		
		Vector answer;
		
		// Any exception, not only a reasoning error, is reported as UnknownConceptException for
		// className.
		try{
			answer = myOntologyContext.getPropertiesApplicableTo(className);
		}
		
		catch(Exception e){
			UnknownConceptException uce = new UnknownConceptException(className);
				throw uce;
		}
		
		return answer;
	}
	
	/**
	 * Returns the range of the found ontology property for the class in
	 * question.
	 * @param className Class name defined in one of the ontologies in JTP
	 * @param propertyName Fully specified property name
	 * @return String that describes the range of the ontology property
	 */
	public String getRangeOnPropertyForClass (String className, String propertyName) throws UnknownConceptException {
		String answer;
		
		// Any exception is reported as UnknownConceptException under className, even when
		// propertyName is the part that is unknown.
		try{
			answer = myOntologyContext.getRangeOnPropertyForClass(className, propertyName);
		}
		
		catch(Exception e){
			UnknownConceptException uce = new UnknownConceptException(className);
			throw uce;
		}
		return answer;
	}
	
	  /**
		* Asks a query in KIF and returns the bindings of the given variable.
		*
		* @param variableName The variable whose bindings are returned
		* @param multiplyVariablesQuery The query in KIF, possibly with multiple free variables
		* @return A set of bindings of the variable
		* @throws QueryFailure Problem with query mechanisms
		*/
		public Set askQuery(String variableName, String multiplyVariablesQuery) throws QueryFailure {
			try {
				return myOntologyContext.askQuery(variableName, multiplyVariablesQuery);
			} catch (ReasoningException ex) {
				throw new QueryFailure();
			}
		}

	
	/**
	 * Checks the two classes for disjointness
	 * @param firstClass	Classname (Fully-qualified) to be checked for disjointness
	 * @param secondClass	Classname (Fully-qualified) to be checked for disjointness
	 * @return boolean <code>true</code> if the two classes are disjoint
	 */
	public boolean areClassesDisjoint (String firstClass, String secondClass) throws QueryFailure{
		if (_logger.isEnabledFor(5)){
			printDebugString(".areClassesDisjoint: called for - "+firstClass+" and "+secondClass,5);
		}
		// A reasoning failure propagates as QueryFailure rather than as false.
		boolean myResult = testTrue("("+OWLConcepts.disjointWith()+' '+firstClass+' '+secondClass+')');
		if (_logger.isEnabledFor(5)){
			printDebugString(".areClassesDisjoint result:"+myResult,5);
		}
		return myResult;
	}

	/**
	 * Method returns Classes defined in a certain namespace
	 * @param namespaceName	Namespacename fully specifying the target namespace
	 * @return	Set of classes defined in a certain namespace
	 */
	public Set getClassesDefInNamespace(String namespaceName) throws UnknownNamespaceException {
		return myOntologyContext.getClassesDefInNamespace(namespaceName);
	}
	
	/**
	 * Method returns Properties defined in a certain namespace
	 * @param namespaceName	Namespacename fully specifying the target namespace
	 * @return	Set of properties defined in a certain namespace
	 */
	public Set getPropertiesDefInNamespace(String namespaceName) throws UnknownNamespaceException {
		return myOntologyContext.getPropertiesDefInNamespace(namespaceName);
	}
	
	/**
	 * Method returns Instances defined in a certain namespace
	 * @param namespaceName	Namespacename fully specifying the target namespace
	 * @return	Set of instances defined in a certain namespace
	 */
	public Set getInstancesDefInNamespace(String namespaceName) throws UnknownNamespaceException {
		return myOntologyContext.getInstancesDefInNamespace(namespaceName);
	}
	
	/**
	* Method returns Set of namespace names imported by a certain namespace
	* @param namespaceName	Namespacename fully specifying the target namespace
	* @return	Set of Namespaces imported by a certain namespace
	*/
	public Set getNamspacesImportedByNamespace (String namespaceName) throws UnknownNamespaceException {
		return myOntologyContext.getNamspacesImportedByNamespace(namespaceName);
	}

	/**
	* Retrieves the individual actors known to JTP that are instances of the class in question.
	* @param baseActorClass Fully-qualified class name of the actor class; an empty string stands for Actor
	* @return Set of names of the individual actors, without anonymous concepts
	*/
	public Set getIndividualActors(String baseActorClass) throws UnknownConceptException{
		// An empty string stands for ActorConcepts.Actor(); a null argument throws
		// NullPointerException at equals. The class must be known as a resource, or
		// UnknownConceptException is thrown, and reasoning failures are reported the same way.
		// Results are the resources whose rdf:type is the class, minus names containing Anon_.
		Set myResultsWithOutAno = new HashSet();
		try{
			// Intentionally, we don't like when "nothing" is sent
			if(baseActorClass.equals("")){
				baseActorClass = ActorConcepts.Actor();
			}			
			// Checking if the provided String corresponds to the class
			if (_logger.isEnabledFor(5)){
				printDebugString(".getIndividualActors invoked for: "+baseActorClass,
								 5);
			}
			
			if(!myOntologyContext.testTrue(
								"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
								baseActorClass+' '+"http://www.w3.org/2000/01/rdf-schema#Resource"+')')){
				throw new UnknownConceptException(baseActorClass);
			}
			
			long tStamp = System.currentTimeMillis();
			Set initialResults = myOntologyContext.getResourcesWithValueForProperty(
								"http://www.w3.org/1999/02/22-rdf-syntax-ns#type",baseActorClass);
			
			// Filtering out anonymous classes
			removeAnonymousConepts(myResultsWithOutAno, initialResults);
			
			if (_logger.isEnabledFor(5)){
				printDebugString(".getIndividualActors: Done; took "+(System.currentTimeMillis()-tStamp)+" ms",
								 5);
			}		
		}
		catch (ReasoningException e){
			throw new UnknownConceptException(baseActorClass);
		}
		if (_logger.isEnabledFor(5)){
			printDebugString(".getIndividualActors: "+myResultsWithOutAno,5);
		}
		return myResultsWithOutAno;
	}
	
	/**
	 * Retrieves the Classes of Actors defined as being sub class of a class in question
	 * in the loaded ontologies.
	 * @param baseActorClass	Fully-qualified class name of the class in question; an empty string stands for Actor
	 * @return 	Set of fully-qualified class name of actors defined as a subclass of the class in the loaded ontologies.
	 */
	public Set getClassesOfActors(String baseActorClass) throws UnknownConceptException{
		// Same checks as getIndividualActors, but follows rdfs:subClassOf instead of rdf:type, so
		// it yields classes below baseActorClass rather than individuals.
		Set myResultsWithOutAno = new HashSet();
		try{
			// Intentionally, we don't like when "nothing" is sent
			if(baseActorClass.equals("")){
				baseActorClass = ActorConcepts.Actor();
			}	
			// Checking if the provided String corresponds to the class
			if (_logger.isEnabledFor(5)){
				printDebugString(".getClassesOfActors invoked for: "+baseActorClass,
								 5);
			}
			
			if(!myOntologyContext.testTrue(
								"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
								baseActorClass+' '+"http://www.w3.org/2000/01/rdf-schema#Resource"+')')){
				throw new UnknownConceptException(baseActorClass);
			}
			
			long tStamp = System.currentTimeMillis();
			
			Set initialResults = myOntologyContext.getResourcesWithValueForProperty(
								"http://www.w3.org/2000/01/rdf-schema#subClassOf",baseActorClass);
			
			// Filtering out anonymous classes
			removeAnonymousConepts(myResultsWithOutAno, initialResults);
			
			if (_logger.isEnabledFor(5)){
				printDebugString(".getClassesOfActors: Done; took "+(System.currentTimeMillis()-tStamp)+" ms",
								 5);
			}
						
		}catch(ReasoningException re){
			throw new UnknownConceptException(baseActorClass);
		}	
		if (_logger.isEnabledFor(5)){
			printDebugString(".getClassesOfActors results: "+myResultsWithOutAno,
							 5);
		}
		return myResultsWithOutAno;
	}

	/**
	 * Retrieves all Places known to JTP that corresponds to the class basePlaceClass parameter
	 * @param basePlaceClass Full name of the class in question; an empty string stands for Place
	 * @return	Set of names of places known to JTP corresponding to the Place class in question
	 */
	public Set getIndividualPlaces (String basePlaceClass) throws UnknownConceptException{
		
		// Same pattern as getIndividualActors, with PlaceConcepts.Place() standing in for an empty
		// string.
		Set myResultsWithOutAno = new HashSet();
		try{
			// Intentionally, we don't like when "nothing" is sent
			if(basePlaceClass.equals("")){
				basePlaceClass = PlaceConcepts.Place();
			}			
			// Checking if the provided String corresponds to the class
			if (_logger.isEnabledFor(5)){
				printDebugString(".getIndividualPlaces invoked for: "+basePlaceClass,
								 5);
			}
			// should have something like: "(rdf:type ?X rdfs:Resource)"
			if(!myOntologyContext.testTrue(
								"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
								basePlaceClass+' '+"http://www.w3.org/2000/01/rdf-schema#Resource"+')')){
				throw new UnknownConceptException(basePlaceClass);
			}
			
			long tStamp = System.currentTimeMillis();
			Set initialResults = myOntologyContext.getResourcesWithValueForProperty(
								"http://www.w3.org/1999/02/22-rdf-syntax-ns#type",basePlaceClass);
			
			// Filtering out anonymous classes
			removeAnonymousConepts(myResultsWithOutAno, initialResults);
			
			if (_logger.isEnabledFor(5)){
				printDebugString(".getIndividualPlaces: Done; took "+(System.currentTimeMillis()-tStamp)+" ms",
								 5);
			}
						
		}catch(ReasoningException re){
			throw new UnknownConceptException(basePlaceClass);
		}
		return myResultsWithOutAno;
	}
	
	/**
	 * Retrieves the names of all Place classes that are subclasses of the class basePlaceClass
	 * @param basePlaceClass	The full name of the place class in question; an empty string stands for Place
	 * @return					Set of place class names
	 */
	public Set getClassesOfPlaces(String basePlaceClass) throws UnknownConceptException{
		
		// Same pattern as getClassesOfActors, with PlaceConcepts.Place() standing in for an empty
		// string.
		Set myResultsWithOutAno = new HashSet();
		try{
			// Intentionally, we don't like when "nothing" is sent
			if(basePlaceClass.equals("")){
				basePlaceClass = PlaceConcepts.Place();
			}	
			// Checking if the provided String corresponds to the class
			if (_logger.isEnabledFor(5)){
				printDebugString(".getClassesOfPlaces invoked for: "+basePlaceClass,
								 5);
			}
			
			if(!myOntologyContext.testTrue(
								"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
								basePlaceClass+' '+"http://www.w3.org/2000/01/rdf-schema#Resource"+')')){
				throw new UnknownConceptException(basePlaceClass);
			}
			
			long tStamp = System.currentTimeMillis();
			
			Set initialResults = myOntologyContext.getResourcesWithValueForProperty(
								"http://www.w3.org/2000/01/rdf-schema#subClassOf",basePlaceClass);
			// Filtering out anonymous classes
			removeAnonymousConepts(myResultsWithOutAno, initialResults);
			
			if (_logger.isEnabledFor(5)){
				printDebugString(".getClassesOfPlaces: Done; took "+(System.currentTimeMillis()-tStamp)+" ms",
								 5);
			}
						
		}catch(ReasoningException re){
			throw new UnknownConceptException(basePlaceClass);
		}
		return myResultsWithOutAno;	
	}
	
	/**
	 * Retrieves the Groups known to JTP that corresponds to the class baseGroupClass parameter
	 * @param baseGroupClass	Full name of the class in question; an empty string stands for Group
	 * @return	Set of names of Groups known to JTP corresponding to the Group class in question
	 */
	public Set getIndividualGroups (String baseGroupClass) throws UnknownConceptException{
		
		// Same pattern as getIndividualActors, with GroupConcepts.Group() standing in for an empty
		// string.
		Set myResultsWithOutAno = new HashSet();
		try{
			// Intentionally, we don't like when "nothing" is sent
			if(baseGroupClass.equals("")){
				baseGroupClass = GroupConcepts.Group();
			}			
			// Checking if the provided String corresponds to the class
			if (_logger.isEnabledFor(5)){
				printDebugString(".getIndividualGroups invoked for: "+baseGroupClass,
								 5);
			}
			// should have something like: "(rdf:type ?X rdfs:Resource)"
			if(!myOntologyContext.testTrue(
								"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
								baseGroupClass+' '+"http://www.w3.org/2000/01/rdf-schema#Resource"+')')){
				throw new UnknownConceptException(baseGroupClass);
			}
			
			long tStamp = System.currentTimeMillis();
			Set initialResults = myOntologyContext.getResourcesWithValueForProperty(
								"http://www.w3.org/1999/02/22-rdf-syntax-ns#type",baseGroupClass);
			
			// Filtering out anonymous classes
			removeAnonymousConepts(myResultsWithOutAno, initialResults);
			
			if (_logger.isEnabledFor(5)){
				printDebugString(".getIndividualGroups: Done; took "+(System.currentTimeMillis()-tStamp)+" ms",
								 5);
			}
						
		}catch(ReasoningException re){
			throw new UnknownConceptException(baseGroupClass);
		}
		return myResultsWithOutAno;
	}
	
	/**
	 * Retrieves the names of all Group classes that are subclasses of the class baseGroupClass
	 * @param baseGroupClass	The full name of the class in question; an empty string stands for Group
	 * @return					Set of group class names
	 */
	public Set getClassesOfGroups (String baseGroupClass) throws UnknownConceptException{
		
		// Same pattern as getClassesOfActors, with GroupConcepts.Group() standing in for an empty
		// string.
		Set myResultsWithOutAno = new HashSet();
		try{
			// Intentionally, we don't like when "nothing" is sent
			if(baseGroupClass.equals("")){
				baseGroupClass = GroupConcepts.Group();
			}	
			// Checking if the provided String corresponds to the class
			if (_logger.isEnabledFor(5)){
				printDebugString(".getClassesOfGroups invoked for: "+baseGroupClass,
								 5);
			}
			// should have something like: "(rdf:type ?X rdfs:Resource)"
			if(!myOntologyContext.testTrue(
								"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
								baseGroupClass+' '+"http://www.w3.org/2000/01/rdf-schema#Resource"+')')){
				throw new UnknownConceptException(baseGroupClass);
			}
			
			long tStamp = System.currentTimeMillis();
			
			Set initialResults = myOntologyContext.getResourcesWithValueForProperty(
								"http://www.w3.org/2000/01/rdf-schema#subClassOf",baseGroupClass);
			
			// Filtering out anonymous classes
			removeAnonymousConepts(myResultsWithOutAno, initialResults);
			
			if (_logger.isEnabledFor(5)){
				printDebugString(".getClassesOfGroups: Done; took "+(System.currentTimeMillis()-tStamp)+" ms",
								 5);
			}
						
		}catch(ReasoningException re){
			throw new UnknownConceptException(baseGroupClass);
		}
		return myResultsWithOutAno;	
	}
	
	/**
	 * Retrieves the Targets known to JTP that corresponds to the class baseTargetClass parameter.
	 * Returns an internal JTP name.
	 * @param baseTargetClass	Full name of the class in question; an empty string stands for Target
	 * @return	Set of names of Targets known to JTP corresponding to the Target class in question
	 */
	public Set getIndividualTargets (String baseTargetClass) throws UnknownConceptException{
		
		// Same pattern as getIndividualActors, with ActionConcepts.Target() standing in for an
		// empty string.
		Set myResultsWithOutAno = new HashSet();
		try{
			// Intentionally, we don't like when "nothing" is sent
			if(baseTargetClass.equals("")){
				baseTargetClass = ActionConcepts.Target();
			}				
			// Checking if the provided String corresponds to the class
			if (_logger.isEnabledFor(5)){
				printDebugString(".getIndividualTargets invoked for: "+baseTargetClass,
								 5);
			}
			// should have something like: "(rdf:type ?X rdfs:Resource)"
			if(!myOntologyContext.testTrue(
								"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
								baseTargetClass+' '+"http://www.w3.org/2000/01/rdf-schema#Resource"+')')){
				throw new UnknownConceptException(baseTargetClass);
			}
			
			long tStamp = System.currentTimeMillis();
			Set initialResults = myOntologyContext.getResourcesWithValueForProperty(
								"http://www.w3.org/1999/02/22-rdf-syntax-ns#type",baseTargetClass);
			
			// Filtering out anonymous classes
			removeAnonymousConepts(myResultsWithOutAno, initialResults);
			
			if (_logger.isEnabledFor(5)){
				printDebugString(".getIndividualTargets: Done; took "+(System.currentTimeMillis()-tStamp)+" ms",
								 5);
			}
						
		}catch(ReasoningException re){
			throw new UnknownConceptException(baseTargetClass);
		}
		return myResultsWithOutAno;
	}
	
	/**
	 * Retrieves the Classes of Targets defined as being sub class of a class in question
	 * in the loaded ontologies.
	 * @param baseTargetClass	Fully-qualified class name of the class in question; an empty string stands for Target
	 * @return 	Set of fully-qualified class name of Targets defined as a subclass of the class in the loaded ontologies.
	 */
	public Set getClassesOfTargets(String baseTargetClass) throws UnknownConceptException{
		// Same pattern as getClassesOfActors, with ActionConcepts.Target() standing in for an
		// empty string.
		Set myResultsWithOutAno = new HashSet();
		try{
			// Intentionally, we don't like when "nothing" is sent
			if(baseTargetClass.equals("")){
				baseTargetClass = ActionConcepts.Target();
			}	
			// Checking if the provided String corresponds to the class
			if (_logger.isEnabledFor(5)){
				printDebugString(".getClassesOfTargets invoked for: "+baseTargetClass,
								 5);
			}
			// should have something like: "(rdf:type ?X rdfs:Resource)"
			if(!myOntologyContext.testTrue(
								"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
								baseTargetClass+' '+"http://www.w3.org/2000/01/rdf-schema#Resource"+')')){
				throw new UnknownConceptException(baseTargetClass);
			}
			
			long tStamp = System.currentTimeMillis();
			
			Set initialResults = myOntologyContext.getResourcesWithValueForProperty(
								"http://www.w3.org/2000/01/rdf-schema#subClassOf",baseTargetClass);
			
			// Filtering out anonymous classes
			removeAnonymousConepts(myResultsWithOutAno, initialResults);
			
			if (_logger.isEnabledFor(5)){
				printDebugString(".getClassesOfTargets: Done; took "+(System.currentTimeMillis()-tStamp)+" ms",
								 5);
			}
						
		}catch(ReasoningException re){
			throw new UnknownConceptException(baseTargetClass);
		}
		return myResultsWithOutAno;
	}
	
	/**
	 * Declares that named instance is an instance of the class.
	 * @param instanceName Fully qualified name (i.e., with URIs)
	 * @param className	Fully qualified name of class of which instance is to be a member
	 */
	public void declareInstance (String instanceName, String className) throws QueryFailure{
		// The fact is told without a prior test, so declaring twice tells it twice. A reasoning
		// failure becomes a bare QueryFailure and skips the log.
		try {
			myOntologyContext.tellKifString("(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+instanceName+' '+className+')');
		} catch (ReasoningException ex) {
			throw new QueryFailure();
		}
		if (_logger.isEnabledFor(5)){
			printDebugString("declared "+instanceName+" an instance of "+className,5);
		}
	}

	/**
	* Returns a list of Actions that can be performed<BR>
	* Essentially, this function provides a list of all actions for which an agent
	* is planning and they can be either policy accepted or not.
	* @param forActor Fully-qualified class name of Actor (e.g., Agent, Guard) about which the actions are being found
	* @return Set of ActionClassDescription objects that provide the requisite information
	* @exception UnknownConceptException Thrown if the forActor is unknown to the KB
	*/
	public Set getActions(String forActor) throws UnknownConceptException {
		// Finds the action classes whose performedBy range is the actor's resolved type or one of
		// that type's superclasses. Results are cached per resolved type. On a reasoning failure
		// nothing is cached and UnknownConceptException is thrown.
		long tStamp = System.currentTimeMillis();
		Set myResults = new HashSet();
		String myOntologyType;
		
		if (_logger.isEnabledFor(5)){
			printDebugString(".getActions invoked for: "+forActor,5);
		}
		try{
			// Checking that forActor is a resource
			if (!myOntologyContext.testTrue(
						"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
						forActor+' '+"http://www.w3.org/2000/01/rdf-schema#Resource"+')')){
				if (_logger.isEnabledFor(2)){
					printDebugString(".getActions unknown actor: "+forActor,2);
				}
				throw new UnknownConceptException(forActor);
			}
			// Individuals (things that are not classes) are treated as agents;
			// classes are used as they are
			if (myOntologyContext.testTrue(
						"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+forActor+
						' '+OWLConcepts.Thing()+')')){
				// Something typed owl:Thing but not rdfs:Class counts as an individual. It is
				// looked up as ActorConcepts.Agent() whatever its actual types, so a guard
				// individual gets the Agent action set. Anything else, including a class that is
				// also typed owl:Thing, is used as given.
				if (!myOntologyContext.testTrue(
										"(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "+
										forActor+' '+"http://www.w3.org/2000/01/rdf-schema#Class"+')')){
				myOntologyType = 
					ActorConcepts.Agent();
				}
				else {
					myOntologyType = forActor;
				}
			}
			
			else {
				myOntologyType = forActor;
			}	
			if (_logger.isEnabledFor(5)){
				printDebugString(".getActions: my most narrow Ontology type - "+myOntologyType,
								 5);
			}
				    
			// We try to avoid constant searching for the same information
			if (foundActionsPerActor.containsKey(myOntologyType)){
				// A hit returns the stored Set itself, so every caller shares one object per
				// resolved type. Its ActionClassDescriptions carry the forActor of the call that
				// filled the entry. For individuals, which all resolve to ActorConcepts.Agent(),
				// that may be a different individual.
				if (_logger.isEnabledFor(5)){
					printDebugString(".getActions found result in the cache for: "+myOntologyType,
									 5);
					printDebugString(".getActions: Done; took "+(System.currentTimeMillis()-tStamp)+" ms",
								     5);
				}
				return (Set)foundActionsPerActor.get(myOntologyType);
			}
			
			// Filling allActionsSet with all actions.
			// NOTE: so far we assume that no dynamic actions can be added once
			// an action has been added into the KB
			if (allActionsSet == null){
				// Computed once and kept until a cache flush by loadOntology or a filter change.
				// Action classes told into the KB any other way are not seen until then.
				allActionsSet =
					myOntologyContext.getResourcesWithValueForProperty(
								"http://www.w3.org/2000/01/rdf-schema#subClassOf",ActionConcepts.Action());
			}
			
			// Filtering out Anon_ classes from allActionsSet
			Set allActionsSetWithOutAnon = new HashSet();
			// Anon_ names are filtered into a fresh set on each call; allActionsSet itself keeps
			// them.
			removeAnonymousConepts(allActionsSetWithOutAnon, allActionsSet);

			// forActor class will have multiple super classes
			Set forActorSuperClasses = 
				myOntologyContext.getValuesForProperty(
							"http://www.w3.org/2000/01/rdf-schema#subClassOf",myOntologyType);
				// The type itself is added so that an action whose performedBy range is exactly
				// that type also matches.
				forActorSuperClasses.add(myOntologyType);
			if (_logger.isEnabledFor(5)){
					printDebugString(".getActions: all superclasses of - "+myOntologyType+" - "+
									 forActorSuperClasses,5);
			}
				    
			Set actionsCurrentActorCanPerform = new HashSet();
			if (_logger.isEnabledFor(5)){
					printDebugString(".getActions: all actions - "+allActionsSet+" - "+
									 forActor,5);
			}
				    
			Iterator actionsSetIterator = allActionsSetWithOutAnon.iterator();
			while (actionsSetIterator.hasNext()){
				String currentAction = 
					(String)actionsSetIterator.next();
				// Example: for type ns#Guard with superclasses {ns#Agent, ns#Actor}, an action
				// whose performedBy range is ns#Agent is kept and one with range ns#Host is not.
				// The match is by exact name in the set. A range that is a subclass of the type,
				// or any composite range, does not match.
				String currentActionActorRange = 
					myOntologyContext.getRangeOnPropertyForClass(
						currentAction,ActionConcepts.performedBy());
				if (_logger.isEnabledFor(5)){
					printDebugString(".getActions: current action - "+currentAction+
							" has actor range "+currentActionActorRange,5);
				}
				if (forActorSuperClasses.contains(currentActionActorRange)){
					actionsCurrentActorCanPerform.add(currentAction);
					if (_logger.isEnabledFor(5)){
						printDebugString(".getActions: "+currentAction+" can be perfomed by - "+
								forActor,5);
					}						
				}				    	
			} // End of while (actionSetIterator.hasNext())
		
			// Generating Set of ActionClassDescriptions for the current Actor
			Iterator actionsSetIterator1 = actionsCurrentActorCanPerform.iterator();
			while (actionsSetIterator1.hasNext()){
				// Each description gets forActor, not the resolved type, and a null Vector as its
				// third argument.
				myResults.add(
					new ActionClassDescription(
						(String)actionsSetIterator1.next(),
						forActor,
						(Vector)null));
			}
				    		 		    		
		} // End of try{
		catch(ReasoningException re){
			if (_logger.isEnabledFor(2)){
				printDebugString(".getActions problem with reasoning for actor: "+forActor,2);
			}
			throw new UnknownConceptException(forActor);
		}	
		
		if (_logger.isEnabledFor(5)){
			printDebugString(".getActions: Done; took "+(System.currentTimeMillis()-tStamp)+" ms",5);
		}
		// Saving our results to the cache
		//
		// NOTE: foundActionsPerActor acts as the cache; it is only flushed
		// when ontologies are loaded or namespace filters change.
		foundActionsPerActor.put(myOntologyType,myResults);
		if (_logger.isEnabledFor(5)){
			printDebugString(".getActions: Results "+myResults,5);
		}
		return myResults;
	} // end of getActions

	/**
	* Retrieves the Classes of Actors capable of performing actions of the named action class
	* in the loaded ontologies.
	* @param actionClass	Fully-qualified action class name of the action class in question
	* @return 	Set of fully-qualified class name of Actors capable of performing action of
	* 				 the named action class
	*/
	public Set getClassesOfActorsCapableOfPerformingActions(String actionClass) throws UnknownConceptException, DirectoryFailure{
		Set allClassesOfActors = getClassesOfActors(kaos.ontology.vocabulary.ActorConcepts.Actor());
		Set myResults = new HashSet();
		
		Iterator iter = allClassesOfActors.iterator();
		while(iter.hasNext()){
			String currentActorClass = (String)iter.next();
				
		}		
		
		return myResults;
	}
	
	/**
	 * This function filters out Anon_ classes from _myResults pushing all the 
	 * "meaningful" to myResults.
	 * @param myResults	The resulting filtered set
	 * @param _myResults	The initial set
	 */
	private void removeAnonymousConepts(Set myResults, Set _myResults){
		// Filters by substring, so any name containing Anon_ anywhere is dropped, not only names
		// that start with it. Survivors are added to myResults and _myResults is left unchanged.
		// Every element must be a String.
		Iterator iter = _myResults.iterator();
		while(iter.hasNext()){
			String element = (String)iter.next();
			if (element.indexOf("Anon_") > -1){
				continue;
			}
			else {
				myResults.add(element);
			}
		}
	}		

	/** 
	* This function updates the policies that were already declared in the Directory.
	* 1. Remove & Commit Policies
	* 2. Add & Commit Policies
	* Any exception raised leads to the altered state being discarded and original recreated
	* Generally, any exception means that the update request is rejected and the directory service
	* state is unchanged.
	* 
	* @param addedPolicies 		List of the MSG representations of the added policies ; the order is preserved 
	* @param changedPolicies		List of the MSG representations of the changed policies ; the order is preserved
	* @param removedPolicies		List of the MSG representations of the removed policies ; the order is preserved
	* @throws OntologyPolicyIncorrect	If the Ontology part of a policy is incorrect.
	* @throws PoliciesHarmonizedException 	If adding a policy resulted in harmonization with existing policies.
	* @throws PrecedenceUndeterminedException  	No precedence relation between two policies can be established. 
	*/
	public void updatePolicies(List addedPolicies, List changedPolicies, List removedPolicies) throws OntologyPolicyIncorrect, PoliciesHarmonizedException, PrecedenceUndeterminedException {

		// Pre policy add snapshot; use for return to the state before the policy loading execution
		Snapshot prePolicyState = ((SnapshotUndoManager)myOntologyContext.getUndoManager()).getSnapshot();
		// The Java tables are not covered by the KB snapshot, so the touched policies are tracked
		// here for restoration. Added policies are tracked by id, and removed policies by their
		// OntologyPolicyEntry objects.
		List alreadyAddedPolicies = new Vector();
		List alreadyRemovedPolicies = new Vector();
		Hashtable policiesHarmonizedMap = new Hashtable();
			
		try{
			// Adding changed policies to the removedPolicies list
			removedPolicies.addAll(changedPolicies);
			// changedPolicies is appended to the caller's removedPolicies here and to
			// addedPolicies below, so both lists are modified in place. A changed policy is
			// therefore removed first and added again later. Every removal happens before any
			// addition.
			Iterator removedPoliciesIT = removedPolicies.iterator();
			while(removedPoliciesIT.hasNext()){
				PolicyMsg currentPolicyMsg = (PolicyMsg)removedPoliciesIT.next();
				// Need to extract the corresponding OntologyPolicyEntry
				OntologyPolicyEntry removedOntologyPolicyEntry = (OntologyPolicyEntry)myPolicyIdMapping.get(currentPolicyMsg.getId());
				// The entry was read from myPolicyIdMapping just above because removePolicy
				// deletes it from that map.
				removePolicy(currentPolicyMsg);
				// Need to add OntologyPolicyEntry to the list of alreadyRemovedPolicies
				if (removedOntologyPolicyEntry != null){
					alreadyRemovedPolicies.add(removedOntologyPolicyEntry);
				}
			}
			// Adding changed policies to the addedPolicies list
			addedPolicies.addAll(changedPolicies);
			Iterator addedPoliciesIT = addedPolicies.iterator();
			while(addedPoliciesIT.hasNext()){
				PolicyMsg currentPolicyMsg = (PolicyMsg)addedPoliciesIT.next();
				// addPolicy throws PoliciesHarmonizedException only after it has committed the
				// policy, so its results are collected and reported once the update is done.
				try{
					addPolicy(currentPolicyMsg);
				}
				catch (PoliciesHarmonizedException phe){
					policiesHarmonizedMap.putAll(phe.mappingFromIntroducedPoliciesToHarmonization);
				}
				// Need to add the policy id to the list of alreadyAddedPolicies
				alreadyAddedPolicies.add(currentPolicyMsg.getId());
			}
		}
		catch (Exception ex){
			// Non-successful update
			// The Policy update wasn't successfully committed,
			// so we will try to revert the JTP state to the state before the policy update
			try{
				((SnapshotUndoManager)myOntologyContext.getUndoManager()).revertToSnapshot(prePolicyState);
				if (_logger.isEnabledFor(5)){
					printDebugString(".addPolicy: Successfully returned the JTP to the state before staring the update.\n",
									 5);
				}
			} catch (Exception exInternal){
				// If the KB cannot be reverted, the tables are left as they are and
				// OntologyPolicyIncorrect is thrown. As the log says, the KB is then in an unknown
				// state.
				printDebugString(".addPolicy: Attempt to return the JTP to the state before staring the update FAILD.\n",
						 2);
				printDebugString(".addPolicy: State of the JTP is not consistent, probably unusable.\n",
						 2);
				throw new OntologyPolicyIncorrect("\nState of the JTP is not consistent, probably unusable: "+exInternal);
			}				
	
			// Lists restoration
			// We need to remove all the policies committed during the update
			Iterator alreadyAddedPoliciesIT = alreadyAddedPolicies.iterator();
			// The snapshot restores only the KB, so the tables are undone by hand: added ids come
			// out first, then the removed entries go back in. This order matters for changed
			// policies, whose id is in both lists. The new entry is dropped before the old entry
			// returns, so the old one is what remains.
			while(alreadyAddedPoliciesIT.hasNext()){
				removePolicyFromLists((String)alreadyAddedPoliciesIT.next());
			}
			// We need to add all the policies removed during the update
			Iterator alreadyRemovedPoliciesIT = alreadyRemovedPolicies.iterator();
			while(alreadyRemovedPoliciesIT.hasNext()){
				addPolicyToLists((OntologyPolicyEntry)alreadyRemovedPoliciesIT.next());
			}
			// Now we are going to rethrow the appropriate exception
			if (ex instanceof OntologyPolicyIncorrect){
				throw (OntologyPolicyIncorrect)ex;
			}
			else if (ex instanceof PoliciesHarmonizedException){
				throw (PoliciesHarmonizedException)ex;
			}
			else if (ex instanceof PrecedenceUndeterminedException){
				throw (PrecedenceUndeterminedException)ex;
			}
			else {
				throw new OntologyPolicyIncorrect("Policy update not committed: "+ex);
			}
		}
		if (!policiesHarmonizedMap.isEmpty()){
			throw new PoliciesHarmonizedException(policiesHarmonizedMap);
		}
	
	}
	
	/**
	* Adds a new policy to the directory.  When a policy in force is added,
	* the policy deconfliction is run to determine whether the new policy
	* will generate a conflict with policies already in force.
	* @see kaos.core.service.directory.KAoSDirectoryService#addPolicy
	* @param _policy Policy to be added
	* @exception OntologyPolicyIncorrect	If the Ontology part of a policy is incorrect.
	* @exception PoliciesHarmonizedException 	If adding the policy resulted in harmonization with existing policies.
	* 									The exception holds the mapping from added policyIds to corresponding 
	* 									harmonization results.
	* @exception PrecedenceUndeterminedException  	No precedence relation between two policies can be established. 
	*/    
	public synchronized void addPolicy(Msg _policy) throws OntologyPolicyIncorrect,PoliciesHarmonizedException, PrecedenceUndeterminedException {
		// A policy whose id is already known is ignored. Policies not in force go to
		// notInForcePolicies, and the snapshot and every revert below then apply to that
		// repository. The KB work comes before the tables are touched, and the tables are filled
		// before deconfliction.
		long timeBeginGlobal = System.currentTimeMillis();
		// Defining currentRepository
		OntologyRepository myCurrentOntologyContext = myOntologyContext ;
		Map harmonizationResults = new Hashtable();
			
		// Get policy ID
		PolicyMsg myPolicy = (PolicyMsg)_policy;
		String policyID = myPolicy.getId();
		myKAoSDirectoryService.sendStatusUpdate("addPolicies","Adding policy: "+policyID);
		
		// If this is a policy we already know, then we do not include it.
		// We just notify the admin
		if(myPolicyIdMapping.containsKey(policyID)){
			// Duplicates are reported only through the status channel and a level 3 log. The
			// caller cannot tell this return from a successful add.
			printDebugString(".addPolicy: specified policy already exists. Policy add fails for policy: "+policyID,
							 3);
			myKAoSDirectoryService.sendStatusUpdate("addPolicies","Specified policy already exists. Policy add fails for policy: "+policyID);
			return;
		}
		
		// Policies not in force go into a separate repository
		if (!myPolicy.isInForce()){
			// From here on the snapshot and any revert work on the not-in-force repository,
			// leaving the main KB untouched.
			myCurrentOntologyContext = notInForcePolicies;
		}
		
		// Pre policy add snapshot; use for return to the state before the policy loading execution
		Snapshot prePolicyState =
			((SnapshotUndoManager)myCurrentOntologyContext.getUndoManager()).getSnapshot();
	
	
		// Construction of the OntologyPolicyEntry representation of the added policy
		// This class hold the properly parsed MSG policy representation, its Ontology part and the prePolicyState snapshot
		OntologyPolicyEntry addedOntologyPolicy;
		try {
			// The entry keeps the snapshot taken just above, the KB state before this policy. Any
			// failure while building it becomes OntologyPolicyIncorrect. Nothing has been told yet
			// at this point, so there is nothing to revert.
			addedOntologyPolicy = new OntologyPolicyEntry(myPolicy,prePolicyState);
		} catch (Exception ex) {
			// Ontology part of the submitted policy is incorrect
			printDebugString(".addPolicy: Ontology part of the policy message is not correct. Policy add fails for policy:  "+policyID,
							 1);
			throw new OntologyPolicyIncorrect("Ontology part of the policy message is not correct");
		}
		
		
		// The Ontology part of the added policy is represented as SerializableOntModelImpl instances,
		// which are deconstructed and trimmed into string form.
		
		try{
			Set allLoadedOntologies = getListOfLoadedOntologies();
			
			// Trimming and deconstructing the policy instance SerializableOntModelImpl
			String OntologyPolicyInstanceString = 
				OntModelUtils.deconstructDAMLModel(addedOntologyPolicy.getOntologyPolicy());

			if (_logger.isEnabledFor(5)){
				printDebugString(".addPolicy: Ontology policy instance before trimming:\n\n"+
								 OntologyPolicyInstanceString+'\n',
								 5);
			}
			
			OntologyPolicyInstanceString = 
				OntModelUtils.trimDAMLModel(OntologyPolicyInstanceString, allLoadedOntologies);
			
			if (_logger.isEnabledFor(4)){
				printDebugString(".addPolicy: Ontology policy instance:\n\n"+
								 OntologyPolicyInstanceString+'\n',
								 4);
			}
			
			SerializableOntModelImpl OntologyPolicyControlAction = 
				addedOntologyPolicy.getOntologyControlAction();
			// Checking control policy for null, because our tests may not include all the part of 
			// Ontology section of the policy
			if (OntologyPolicyControlAction != null){
				// Trimming and deconstructing the policy control actions SerializableOntModelImpl
				String OntologyPolicyControlActionString =
					OntModelUtils.deconstructDAMLModel(OntologyPolicyControlAction);
				if (_logger.isEnabledFor(5)){
					printDebugString(".addPolicy: Ontology policy control action before trimming:\n\n"+
									OntologyPolicyControlActionString+'\n',
									5);
				}
				OntologyPolicyControlActionString =
					OntModelUtils.trimDAMLModel(OntologyPolicyControlActionString, allLoadedOntologies);
				if (_logger.isEnabledFor(5)){
					printDebugString(".addPolicy: asserting Ontology policy control action:\n\n"+
									OntologyPolicyControlActionString+'\n',
									4);
				}
				long timeBegin = System.currentTimeMillis();
				int numberOfAssertion = 0;
				long timeEnd = System.currentTimeMillis();
				if (_logger.isEnabledFor(4)){
					printDebugString(".addPolicy: the number of forward-chained assertions that resulted from this tell  - "+
									 numberOfAssertion+"\n",
						  		     4);
					printDebugString(".addPolicy: duration of the policy control action assertion into JTP - "+(timeEnd-timeBegin)+"ms\n",
								     4);
				}
			}
			
			SerializableOntModelImpl OntologyPolicyTriggerAction = 
				addedOntologyPolicy.getOntologyTriggerAction();
			// Checking trigger policy for null
			if (OntologyPolicyTriggerAction != null){
				String OntologyPolicyTriggerActionString =
					OntModelUtils.deconstructDAMLModel(OntologyPolicyTriggerAction);
				if (_logger.isEnabledFor(5)){
					printDebugString(".addPolicy: Ontology policy trigger action before trimming:\n\n"+
									OntologyPolicyTriggerActionString+'\n',
									5);
				}
				OntologyPolicyTriggerActionString =
					OntModelUtils.trimDAMLModel(OntologyPolicyTriggerActionString, allLoadedOntologies);
				if (_logger.isEnabledFor(4)){
					printDebugString(".addPolicy: asserting Ontology policy trigger action:\n\n"+
									OntologyPolicyTriggerActionString+'\n',
									4);
				}
				long timeBegin = System.currentTimeMillis();
				int numberOfAssertion = 0;
				long timeEnd = System.currentTimeMillis();
				if (_logger.isEnabledFor(4)){
					printDebugString(".addPolicy: the number of forward-chained assertions that resulted from this tell  - "+
									 numberOfAssertion+"\n",
						  		     4);
					printDebugString(".addPolicy: duration of the policy trigger action assertion into JTP - "+(timeEnd-timeBegin)+"ms\n",
								     4);
				}
			}
			
		}
		catch (Exception ex){
			// Non-successful add policy
			String errorString = "Ontology Policy not loaded correctly into JTP: "+ex;
			// An inconsistency carries a proof, which is appended to the message. In every case
			// the repository is then reverted to the pre-add snapshot and OntologyPolicyIncorrect
			// is thrown.
			if (ex instanceof InconsistencyException){
				InconsistencyException icx = (InconsistencyException)ex;
				errorString = 
					errorString + 
					"\nAn inconsistency occurred while asserting the policy action classes; see the proof below:\n\n"+ 
					icx.getProof();
			}
			printDebugString(".addPolicy: "+errorString,
							 1);
			ex.printStackTrace(System.err);
			
			// The Policy wasn't successfully committed,
			// so we will try to revert the JTP state to the state before the policy update
			try{
				((SnapshotUndoManager)myCurrentOntologyContext.getUndoManager()).revertToSnapshot(prePolicyState);
				if (_logger.isEnabledFor(5)){
					printDebugString(".addPolicy: Successfully returned the JTP to the state before loading the inconsistent policy.\n",
									 5);
				}
			} catch (Exception exInternal){
				printDebugString(".addPolicy: Attempt to return the JTP to the state before loading the inconsistent policy FAILD.\n",
						 1);
				printDebugString(".addPolicy: State of the JTP is not consistent, probably unusable.\n",
						 1);
				throw new OntologyPolicyIncorrect("Ontology Policy not loaded correctly into JTP: "+ex+"\nState of the JTP is not consistent, probably unusable: "+exInternal);
			}
			throw new OntologyPolicyIncorrect(errorString);
		}
	
		// Adding the current policy into the Directory Service "data structures"
		addPolicyToLists(addedOntologyPolicy);
		
		// Policy deconfliction in order to ensure no ambiguities in policy application
		if(myPolicy.isInForce()){
			try{
				// The entry was just appended by addPolicyToLists, so myPolicyList.size()-1 is its
				// index. With three earlier policies that is 3. It is passed as endOfList, with
				// the scan starting at index 0.
				harmonizationResults = deconflictPolicy(addedOntologyPolicy, prePolicyState, myPolicyList.size()-1,0);
			}
			catch(PrecedenceUndeterminedException ex){
				// Lists removal
				// Need to remove the added policy
				removePolicyFromLists(policyID);
				
				// JTP removal
				try{
					((SnapshotUndoManager)myCurrentOntologyContext.getUndoManager()).revertToSnapshot(prePolicyState);
					if (_logger.isEnabledFor(5)){
						printDebugString(".addPolicy: Successfully returned the JTP to the state before loading the inconsistent policy.\n",
										 5);
					}
				} catch (Exception exInternal){
					printDebugString(".addPolicy: Attempt to return the JTP to the state before loading the inconsistent policy FAILD.\n",
							 1);
					printDebugString(".addPolicy: State of the JTP is not consistent, probably unusable.\n",
							 1);
					throw new OntologyPolicyIncorrect("Ontology Policy not loaded correctly into JTP: "+ex+"\nState of the JTP is not consistent, probably unusable: "+exInternal);
				}
				
				// The original PrecedenceUndeterminedException is rethrown only after both the
				// tables and the repository have been restored.
				throw ex;
				
			}
			catch (Exception ex){
				// Other deconfliction failures only take the policy out of the tables before being
				// rethrown as OntologyPolicyIncorrect.
				removePolicyFromLists(policyID);
				// NOTE: all exceptions other then PrecedenceUndeterminedException
				// are OntologyPolicyIncorrect
				throw (OntologyPolicyIncorrect)ex;
			}
		}
		if (_logger.isEnabledFor(5)) {
			printDebugString(".addPolicy: Ontology policy added - "+policyID+'\n', 5);
		}
		myKAoSDirectoryService.sendStatusUpdate("addPolicies","Ontology policy added - "+policyID+'\n');
		
		long timeEndGlobal = System.currentTimeMillis();
		if (_logger.isEnabledFor(5)){
			printDebugString(".addPolicy: duration of the policy commit - "+
							 (System.currentTimeMillis()-timeBeginGlobal)+"ms\n",
							 5);
		}
		myKAoSDirectoryService.sendStatusUpdate("addPolicies","Duration of the policy commit: "+
											(timeEndGlobal-timeBeginGlobal)+"ms\n");
		
		// The harmonization results are reported under the id of the added policy
		if(!harmonizationResults.isEmpty()){
			// Harmonization is reported by exception even though the policy is fully committed at
			// this point, in the KB and in the tables. A PoliciesHarmonizedException from here
			// means the add succeeded with changes. Its map is keyed by the id of the added
			// policy.
			Map myPoliciesHarmonizedExceptionResult = new Hashtable();
			myPoliciesHarmonizedExceptionResult.put(policyID, harmonizationResults);
			throw new PoliciesHarmonizedException(myPoliciesHarmonizedExceptionResult);
		}
	} // End of addPolicy()
	
	/** Adds several policies to the directory.  Harmonization results of all
	* added policies are collected and reported together.
	* @param policies Vector of PolicyMsgs containing the policies to be added
	* @exception PrecedenceUndeterminedException If there is a non-deterministic choice among policy priorities in policy conflict analysis
	* @exception PoliciesHarmonizedException 	If adding the policies resulted in harmonization
	* @see kaos.core.service.directory.KAoSDirectoryService#addPolicies
	*/
	public synchronized void addPolicies (Vector policies) throws OntologyPolicyIncorrect, PoliciesHarmonizedException ,PrecedenceUndeterminedException {
		// A hashtable to hold the harmonization results encountered while adding batch of policies
		// It will be used in PoliciesHarmonizedException if it is to be thrown.
		
	Hashtable policiesHarmonizedMap = new Hashtable();
	  // Policies are added one at a time, and each one stays committed even if a later one fails.
	  Iterator pols = policies.iterator();
	  while (pols.hasNext()) {
	    Msg policy = (Msg)pols.next();
	    try {
			addPolicy(policy);
		}
		catch(PrecedenceUndeterminedException xcp){
			// On a precedence failure, the policies not yet tried are attached to the exception so
			// the caller knows which were never attempted. The failing policy is not among them;
			// addPolicy has already taken it out of the tables and reverted the repository.
			xcp._uncommittedPolicies = new Vector();
			while (pols.hasNext()) {
				xcp._uncommittedPolicies.add((PolicyMsg)pols.next());
			}
			throw xcp;
		}
		catch (PoliciesHarmonizedException phe) {
			// Harmonization does not stop the batch. Results are merged by policy id and thrown
			// together once every policy has been tried. A later failure of another kind leaves
			// first, and the merged results are then lost.
			policiesHarmonizedMap.putAll(phe.mappingFromIntroducedPoliciesToHarmonization);
		}
	    catch (Exception xcp) {
	    	// NOTE: all exceptions other then PrecedenceUndeterminedException
			// or PoliciesHarmonizedException are OntologyPolicyIncorrect
			throw (OntologyPolicyIncorrect)xcp;
	    }

	  }
	  if(!(policiesHarmonizedMap.isEmpty())){
		  PoliciesHarmonizedException policiesHarmonized = new PoliciesHarmonizedException(policiesHarmonizedMap);
		  throw policiesHarmonized;
	  }
	}

  /**
   * Removes a policy from the directory
   * @see kaos.core.service.directory.KAoSDirectoryService#removePolicy
   * @param _policy Policy to be removed
   */
  public synchronized void removePolicy(Msg _policy) {
   	  // An unknown id logs at level 3 and returns, so removing the same policy twice is harmless.
   	  long timeBegin = System.currentTimeMillis();
      PolicyMsg myPolicy = (PolicyMsg)_policy;
      String policyID = myPolicy.getId();

      // If we don't know about this policy, we just notify the admin
      if(!myPolicyIdMapping.containsKey(policyID)){
		printDebugString(".removePolicy: specified policy does not exist.  Policy remove fails for policy:  "+policyID,
						 3);
	   	  return;
      }
      
      if (myPolicy.isInForce()){
	  }
	  // Removal from policy data structures
	  removePolicyFromLists(policyID);
		
	  if (_logger.isEnabledFor(5)) {
	    printDebugString(".removePolicy: Ontology policy removed - "+policyID+'\n',
	    		         5);
	  }

        long timeEnd = System.currentTimeMillis();
        if (_logger.isEnabledFor(5)){
			printDebugString(".removePolicy: duration : "+(timeEnd-timeBegin)+"ms\n",
							 5);
		}
  } // End of removePolicy()
  
  /**
   * removePolicy does not throw, so every policy in the list is attempted.
   */
  public synchronized void removePolicies(List policies) {
  	  Iterator pols = policies.iterator();
  	  while (pols.hasNext()) {
  	    Msg policy = (Msg)pols.next();
  	    // No exception expected to be thrown;
  	    removePolicy(policy);
  	  }
  }
  
  /** Modifies a policy already in the directory.  Essentially, this is a
   * remove followed immediately by an add.  If the given
   * policy was not previously in the directory, it is treated as an add 
   * @see KAoSDirectoryService#addPolicy
   * @param policy Policy to be changed
   */
  public synchronized void changePolicy(Msg policy) throws OntologyPolicyIncorrect,PoliciesHarmonizedException, PrecedenceUndeterminedException {
  	// Remove then add, so an unknown id turns this into a plain add. If the add fails, the old
  	// version is already out of the tables and stays out. A PoliciesHarmonizedException from the
  	// add means the new version is in.
  	removePolicy(policy);
  	addPolicy(policy);
  }

  /** Modifies a set of policies already in the directory.
   * @see kaos.core.service.directory.KAoSDirectoryService#changePolicies 
   * @param policies Policies to be changed
   */
  public synchronized void changePolicies(Vector policies) throws OntologyPolicyIncorrect, PoliciesHarmonizedException, PrecedenceUndeterminedException {
  	// Harmonization results are merged and thrown once at the end. The first failure of another
  	// kind stops the batch and leaves earlier changes in place.
  	Hashtable policiesHarmonizedMap = new Hashtable();
  	Iterator pols = policies.iterator();
  	while (pols.hasNext()) {
  		Msg policy = (Msg)pols.next();
  		try { 
  				changePolicy(policy);
  		}
  		catch (Exception xcp) {
  			if(xcp instanceof PoliciesHarmonizedException){
  				// Collecting the harmonization results of all changed policies
  				PoliciesHarmonizedException phe = (PoliciesHarmonizedException)xcp;
  				policiesHarmonizedMap.putAll(phe.mappingFromIntroducedPoliciesToHarmonization);
  			}
  			else{
  				// NOTE: all other exceptions are treated as OntologyPolicyIncorrect
  				throw (OntologyPolicyIncorrect)xcp;
  			}
  		}
  	}
  	if(!(policiesHarmonizedMap.isEmpty())){
  		PoliciesHarmonizedException policiesHarmonized = new PoliciesHarmonizedException(policiesHarmonizedMap);
  		throw policiesHarmonized;
  	}
  }

  /** Looks up a policy given the unique identifier for that
   * policy in string form
   * @param policyId id of the corresponding PolicyMsg
   * @return PolicyMsg with given id
   */
  public synchronized Msg getPolicy(String policyId) {
	  
	    // Extracting the corresponding PolicyMsg
	  	OntologyPolicyEntry correspondingOntologyPolicyEntry = 
	  		(OntologyPolicyEntry)myPolicyIdMapping.get(policyId);
	
	    // An unknown id gives null.
	    if (correspondingOntologyPolicyEntry != null) {
	      return correspondingOntologyPolicyEntry.getPolicy();
	    } else {
	      return null;
	    }
  }

  /**
   * Gets a list of all the policyMsgs that have been loaded
   * @return List of all PolicyMsgs currently known to the KB
   */
  public synchronized List getPolicies() {
  	// Create list for return
  	ArrayList myPolicyMsgList = new ArrayList();
  	// Iterate over myPolicyList extracting PolicyMsgs (out of OntologyPolicyEntry)
  	Iterator it = myPolicyList.iterator();
  	// A new list in the order the policies were added, holding the PolicyMsg of each entry.
  	while(it.hasNext()){
  		myPolicyMsgList.add(((OntologyPolicyEntry)it.next()).getPolicy());
  	}

    return myPolicyMsgList;
  }

  /**
   * Gets table of all policies grouped by the entities they apply to
   * @return a Map of policies organized by entity id. The value is a Map
   * from policy ID to the policy
   */
  public synchronized Map getPoliciesByEntities() {
     // The live table is returned: entity id to a Hashtable from policy id to PolicyMsg. Changes
     // made by the caller affect the directory.
     return policiesByEntities;
  }

  /**
   * Gets all the policies that apply to an entity with guid
   */
  public synchronized Vector getPoliciesForEntity(String id) {
    // Unknown entity ids give an empty Vector. The result is always a new Vector, so callers may
    // add to it, as getApplicablePoliciesForEntity does.
    Hashtable policies = (Hashtable)policiesByEntities.get(id);
    if (policies == null){
      policies = new Hashtable();
    }
    Collection pols = policies.values();
    return new Vector(pols);
  }

	/**
	 * Gets all the policies that apply to an entity instance with the ID entityId,
	 * including the policies of its locations and of its types.
	 * @param entityId The entity ID to get policies for (Ontology instance name)
	 * @return a vector of PolicyMsgs for the given entity ID
	 */
	public Vector getApplicablePoliciesForEntity (String entityId){
		// Gathers the entity's own policies, those of each place it hasPlace, and those keyed by
		// each of its rdf:type classes. There is no deduplication, so a policy that reaches the
		// entity by two routes appears twice. If the location lookup fails, only the entity's own
		// policies come back and its types are not consulted.
		if (_logger.isEnabledFor(5)){
			printDebugString(".getApplicablePoliciesForEntity: called for - "+entityId,
							 5);
		}
		// get policies applicable directly
		Vector allPolicies = getPoliciesForEntity(entityId);
		if (_logger.isEnabledFor(5)){
			printDebugString(".getApplicablePoliciesForEntity: policies directly applicable to the entity - "+
							 allPolicies,5);
		}
		// get the entity location
		try{
			Set allEntityLocations = 
				myOntologyContext.getValuesForProperty(PlaceConcepts.hasPlace(),entityId);
			if (_logger.isEnabledFor(5)){
				printDebugString(".getApplicablePoliciesForEntity: current entity locations - "+
								 allEntityLocations,5);
			}
			// Iterate over locations if more than 1 location
			Iterator it = allEntityLocations.iterator();
			while (it.hasNext()){
					String currentLocation = (String)it.next();
					if (_logger.isEnabledFor(5)){
						printDebugString(".getApplicablePoliciesForEntity: current location - "+
								 currentLocation,5);
					}
					allPolicies.addAll(
							getPoliciesForEntity(currentLocation));
					if (_logger.isEnabledFor(5)){
						printDebugString(".getApplicablePoliciesForEntity: policy directly applicable to current location - "+
								 getPoliciesForEntity(currentLocation),5);
					}					
			}										
		}
		catch(ReasoningException ex){
			printDebugString(".getApplicablePoliciesForEntity: experianced problem with JTP - "+ex,
							 2);
			return allPolicies;
		}
		// get type/classes of the entity
		try{
			// various Ontology-based types of the entity
			Set allEntityTypes = 
				myOntologyContext.getValuesForProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#type",entityId);
			if (_logger.isEnabledFor(5)){
				printDebugString(".getApplicablePoliciesForEntity: current entity types - "+
								 allEntityTypes,5);
			}
			// Iterate over the types
			Iterator it = allEntityTypes.iterator();
			while (it.hasNext()){
					String currentType = (String)it.next();
					if (_logger.isEnabledFor(5)){
						printDebugString(".getApplicablePoliciesForEntity: current type - "+
								 		 currentType,5);
					}
					// For each type, only the policies keyed by exactly that class name are added.
					allPolicies.addAll(
						getApplicablePoliciesForEntityClass(currentType));						
			}	
			return allPolicies;																										
		}
		catch(ReasoningException ex){
			printDebugString(".getApplicablePoliciesForEntity: experianced problem with JTP - "+ex,
							 2);
			return allPolicies;
		}
	}
	
	/**
	 * This method returns all the applicable policies to a class of entities specified as classes parameter
	 * NOTE:  Does not consider policies in force replicated for all subclasses of the class parameter being query for.
	 * @param classOfEntitiesName The entity class name (Ontology name) to get policies for
	 * @return Vector of all PolicyMsgs applicable to a class of entities
	 */
	public Vector getApplicablePoliciesForEntityClass (String classOfEntitiesName){
		if (_logger.isEnabledFor(5)){
			printDebugString(".getApplicablePoliciesForEntityClass: called for - "+classOfEntitiesName,
							 5);
		}
		// get policies applicable directly
		Vector allPolicies = getPoliciesForEntity(classOfEntitiesName);
		if (_logger.isEnabledFor(5)){
			printDebugString(".getApplicablePoliciesForEntityClass: policies directly applicable to the class - "+
							 allPolicies,5);
		}
		return allPolicies;
	}
	
  /**
   * Gets all the dynamic policies in the KB along with their corresponding
   * conditional policy ids.
   */
	public Vector getConditionalPolicies () {
    return new Vector();
	}

	/**
	 * Sets the confirmed dynamic policies. Not implemented.
	 * @param condPols The conditional policies along with their corresponding PolicyMsgs to be updated
	 */
	public void setConditionalPolicies (Vector condPols) {
		return;		
	}
	
	/** Adds information about the input policy to the policy lists and tables.
	 */
		private void addPolicyToLists(OntologyPolicyEntry addedOntologyPolicy){
		  // Extracting the PolicyMsg
		  PolicyMsg myPolicy = addedOntologyPolicy.getPolicy();
		  // Get policy ID
		  String policyID = myPolicy.getId();
		  // Adding into the list of all policies
		  myPolicyList.add(addedOntologyPolicy);
		  // Adding mapping from policy id to the OntologyPolicyEntry
	      myPolicyIdMapping.put(policyID,addedOntologyPolicy);
	      // Adding into the policiesByEntities table
		  Vector subjects = myPolicy.getSubjects();
		  // The entry went to the end of myPolicyList, which addPolicy relies on when it takes
		  // size()-1 as the entry's index. Callers must make sure the id is not already present.
		  // Otherwise the id map would be overwritten while the list kept both entries.
		  Iterator it = subjects.iterator();
		  while (it.hasNext()) {
		    SubjectMsg subject = (SubjectMsg)it.next();
		    String entityId = subject.getId();
		    // If this is the first policy for the entity, we add it to the table
		    if (!policiesByEntities.containsKey(entityId)) {
		      // Keyed by subject id, so a policy with several subjects is listed under each of
		      // them. The per-entity table is created on first use.
		      policiesByEntities.put(entityId,new Hashtable());
		    }
		    // We know that we can cast the object in the table as a Hashtable, because
		    // we control what gets put into it
		    Hashtable policies = (Hashtable)policiesByEntities.get(entityId);
		    policies.put(policyID,myPolicy);
		  }
	}
		
	 /** Removes information about the input policy from the policy lists and tables.
     */
		private void removePolicyFromLists(String policyID){
			// Removal from the policy data structures
			OntologyPolicyEntry currentOntologyPolicy = (OntologyPolicyEntry)myPolicyIdMapping.remove(policyID);
			// An unknown id logs at level 3 and changes nothing. Per-entity tables are kept even
			// when emptied; getPoliciesForEntity treats an empty table like an absent one.
			if(currentOntologyPolicy != null){
				// Vector.remove matches by equals and drops only the first match.
				myPolicyList.remove(currentOntologyPolicy);
			}
			else {
				printDebugString(".removePolicy: removed policy not found in the table mapping between policy ids and corresponding OntologyPolicyEntry",
						 		 3);
				return;
			}
			// Removing from the policiesByEntities table
			Vector subjects = currentOntologyPolicy.getPolicy().getSubjects();
			Iterator it = subjects.iterator();
			while (it.hasNext()) {
				SubjectMsg subject = (SubjectMsg)it.next();
				String entityId = subject.getId();
				Hashtable policies = (Hashtable)policiesByEntities.get(entityId);
				if (policies != null) {
					policies.remove(policyID);
				}
			}
		}
		
	/** Compares the added policy with the policies in force from indexToPolicyList up to
	 * endOfList. Of a conflicting pair the policy of lower priority is harmonized by the other:
	 * it is replaced by a policy controlling only the actions the other does not control, or
	 * by none if the other controls all its actions.
	 * @return Mapping from the ids of the harmonized policies to Vectors of the ids of the policies replacing them
	 * @exception PrecedenceUndeterminedException	A conflicting policy has the priority of the added one; nothing is harmonized then.
	 */
		private Map deconflictPolicy(OntologyPolicyEntry addedOntologyPolicy, Snapshot prePolicyState,
				 int endOfList, int indexToPolicyList) throws OntologyPolicyIncorrect,PrecedenceUndeterminedException{
			int indexAfter = indexToPolicyList;
			Hashtable allHarmonizationResults = new Hashtable();
			int addedPriority = getPolicyPriority(addedOntologyPolicy);
			Vector conflictingPolicies = new Vector();
			for (; indexAfter < endOfList; indexAfter++){
				OntologyPolicyEntry currentPolicy = (OntologyPolicyEntry)myPolicyList.get(indexAfter);
				if (currentPolicy.getPolicy().isInForce() && comparePolicies(addedOntologyPolicy, currentPolicy, true, false)){
					if (getPolicyPriority(currentPolicy) == addedPriority){
						printDebugString(".deconflictPolicy: "+addedOntologyPolicy.getId()+" conflicts with "+currentPolicy.getId()+" of the same priority",
										 3);
						throw new PrecedenceUndeterminedException(addedOntologyPolicy.getId(), currentPolicy.getId());
					}
					conflictingPolicies.add(currentPolicy);
				}
			}
			// The added policy is followed through its harmonized versions; null once nothing is left of it
			OntologyPolicyEntry addedVersion = addedOntologyPolicy;
			Iterator it = conflictingPolicies.iterator();
			while (it.hasNext() && addedVersion != null){
				OntologyPolicyEntry currentPolicy = (OntologyPolicyEntry)it.next();
				// An earlier harmonization of the added policy may have taken the overlap away
				if (!comparePolicies(addedVersion, currentPolicy, true, false)){
					continue;
				}
				boolean addedHarmonized = getPolicyPriority(currentPolicy) > addedPriority;
				OntologyPolicyEntry harmonized = addedHarmonized ? addedVersion : currentPolicy;
				OntologyPolicyEntry harmonizing = addedHarmonized ? currentPolicy : addedVersion;
				Vector newPolicyIds = harmonizePolicies(harmonized, harmonizing, prePolicyState);
				allHarmonizationResults.put(harmonized.getId(), newPolicyIds);
				if (addedHarmonized){
					addedVersion = newPolicyIds.isEmpty() ? null : (OntologyPolicyEntry)myPolicyIdMapping.get(newPolicyIds.lastElement());
				}
				printDebugString(".deconflictPolicy: "+harmonized.getId()+" harmonized by "+harmonizing.getId()+" into "+newPolicyIds,
								 4);
			}
			return allHarmonizationResults;
		}
		
		/** Replaces the harmonized policy by the policy harmonizedPolicy makes of it, or by none
		 * if the harmonizing policy covers its action class.
		 * @return Vector of the ids of the policies replacing it
		 */
		private Vector harmonizePolicies(OntologyPolicyEntry harmonized, OntologyPolicyEntry harmonizing,
										 Snapshot prePolicyState) throws OntologyPolicyIncorrect {
			Vector harmonizationResults = new Vector();
			try{
				if (!comparePolicies(harmonized, harmonizing, true, true)){
					harmonizationResults = harmonizedPolicy(new KAoSPolicyBuilderImpl(copyPolicyMsg(harmonized.getPolicy())),
															new KAoSPolicyBuilderImpl(harmonizing.getPolicy()));
				}
			}
			catch (Exception ex){
				printDebugString(".harmonizePolicies: harmonization of "+harmonized.getId()+" failed: "+ex,
								 1);
				throw new OntologyPolicyIncorrect("Policy "+harmonized.getId()+" could not be harmonized: "+ex);
			}
			return addHarmonizedPolicyToDirectory(harmonized.getId(), harmonizationResults, prePolicyState);
		}
		
		/** Returns the contents of the policy replacing the harmonized policy: the harmonized
		 * policy, read from a copy of its message, under a new id, controlling its action class
		 * without the action class the harmonizing policy controls.
		 * @return Vector of OntologyPolicyContainers
		 */
		private Vector harmonizedPolicy(KAoSPolicyBuilderImpl harmonizedPolicy, KAoSPolicyBuilderImpl harmonizingPolicy) throws Exception{
			Map myResults = new HashMap ();
			String oldPolicyId = harmonizedPolicy.getPolicyID();
			String newPolicyId = oldPolicyId+"-harmonized-"+UniqueIdentifier.GenerateUID();
			harmonizedPolicy.getControlsActionClass().addBaseClassComplement(harmonizingPolicy.getControlsActionClass().getClassName());
			harmonizedPolicy.setPolicyName(harmonizedPolicy.getPolicyName()+" (harmonized)");
			OntologyPolicyContainer newPolicy = harmonizedPolicy.getPolicy();
			ResourceUtils.renameResource(newPolicy.getPolicyModel().getResource(oldPolicyId), newPolicyId);
			myResults.put(newPolicyId, newPolicy);
			Vector _myResults = new Vector();		
			_myResults.addAll(myResults.values());
			return _myResults;
		}
		
		/** Puts the policies made by harmonizing the policy with policyId into the directory, as
		 * copies of its message with their own ontology contents. The harmonized policy leaves the
		 * policy lists and tables but can still be looked up by its id, so that its harmonization
		 * can be reported and distributed.
		 * @param harmonizationResults Vector of the OntologyPolicyContainers of the new policies
		 * @return Vector of the ids of the new policies
		 */
		private Vector addHarmonizedPolicyToDirectory(String policyId, Vector harmonizationResults, Snapshot prePolicyState) {
			Vector myResults = new Vector();
			OntologyPolicyEntry harmonizedEntry = (OntologyPolicyEntry)myPolicyIdMapping.get(policyId);
			PolicyMsg harmonizedMsg = harmonizedEntry.getPolicy();
			Iterator it = harmonizationResults.iterator();
			while (it.hasNext()){
				OntologyPolicyContainer currentPolicy = (OntologyPolicyContainer)it.next();
				try{
					KAoSPolicyBuilderImpl reader = new KAoSPolicyBuilderImpl();
					reader.readPolicyFromModel(currentPolicy.getPolicyModel());
					PolicyMsg newMsg = new PolicyMsg(reader.getPolicyID(), harmonizedMsg.getName()+" (harmonized)",
													 harmonizedMsg.getDescription(), harmonizedMsg.getType(),
													 harmonizedMsg.getPriority(), harmonizedMsg.getSubjects(), true);
					newMsg.setTemplateInstanceId(harmonizedMsg.getTemplateInstanceId());
					newMsg.setUsedPolicyTemplate(harmonizedMsg.getUsedPolicyTemplate());
					Iterator attributesIt = harmonizedMsg.getAttributes().iterator();
					while (attributesIt.hasNext()){
						newMsg.setAttribute((AttributeMsg)attributesIt.next());
					}
					newMsg.setAttribute(new AttributeMsg("ONTOLOGY_CONTENT", currentPolicy, true));
					addPolicyToLists(new OntologyPolicyEntry(newMsg, prePolicyState));
					myResults.add(newMsg.getId());
				}
				catch (Exception ex){
					printDebugString(".addHarmonizedPolicyToDirectory: a policy harmonizing "+policyId+" not added: "+ex,
									 1);
				}
			}
			harmonizedEntry.setIsHarmonized(true);
			removePolicyFromLists(policyId);
			myPolicyIdMapping.put(policyId, harmonizedEntry);
			return myResults;
		}
		
		/** Returns a copy of the policy message that shares no ontology model with it. */
		private PolicyMsg copyPolicyMsg(PolicyMsg policy) throws Exception {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(policy);
			out.close();
			return (PolicyMsg)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		}
		
		/** Returns the priority in the ontology part of the policy; 0 if it has none. */
		private int getPolicyPriority(OntologyPolicyEntry policy) {
			try{
				return new KAoSPolicyBuilderImpl(policy.getPolicy()).getPriority();
			}
			catch (Exception ex){
				return 0;
			}
		}
		
		/** Compares the action classes two policies control, with the policy conflict handler:
		 * whether they overlap, or (covered true) whether the first is covered by the second.
		 * Only policies of opposite modalities (opposite true) or of the same modality are compared;
		 * for others, and policies whose ontology part cannot be read, the answer is false.
		 */
		private boolean comparePolicies(OntologyPolicyEntry firstPolicy, OntologyPolicyEntry secondPolicy,
										boolean opposite, boolean covered) {
			try{
				KAoSPolicyBuilderImpl first = new KAoSPolicyBuilderImpl(firstPolicy.getPolicy());
				KAoSPolicyBuilderImpl second = new KAoSPolicyBuilderImpl(secondPolicy.getPolicy());
				boolean modalitiesMatch = opposite ?
					myPolicyConflictHandler.areModalitiesOpposite(first.getModalityType(), second.getModalityType()) :
					first.getModalityType().equals(second.getModalityType());
				if (!modalitiesMatch){
					return false;
				}
				Model actionClasses = ModelFactory.createDefaultModel();
				actionClasses.add(firstPolicy.getOntologyControlAction());
				actionClasses.add(secondPolicy.getOntologyControlAction());
				String firstClass = first.getControlsActionClass().getClassName();
				String secondClass = second.getControlsActionClass().getClassName();
				if (covered){
					return myPolicyConflictHandler.actionClassIsCovered(actionClasses, firstClass, secondClass);
				}
				return myPolicyConflictHandler.actionClassesOverlap(actionClasses, firstClass, secondClass);
			}
			catch (Exception ex){
				printDebugString(".comparePolicies: "+firstPolicy.getId()+" and "+secondPolicy.getId()+" not compared: "+ex,
								 2);
				return false;
			}
		}
		
		/** Returns the ids of the policies, other than the policy with policyId, whose
		 * action classes compare with its as comparePolicies tells; with covered true the other
		 * policy covers it (covering true) or is covered by it (covering false). Only policies of
		 * higher priority (covering true) or of lower priority are taken when covered is true.
		 */
		private List findComparedPolicies(String policyId, boolean opposite, boolean covered, boolean covering) {
			ArrayList foundIds = new ArrayList();
			OntologyPolicyEntry policy = (OntologyPolicyEntry)myPolicyIdMapping.get(policyId);
			if (policy == null){
				return foundIds;
			}
			Iterator it = myPolicyList.iterator();
			while (it.hasNext()){
				OntologyPolicyEntry currentPolicy = (OntologyPolicyEntry)it.next();
				if (currentPolicy == policy){
					continue;
				}
				boolean found;
				if (!covered){
					found = comparePolicies(policy, currentPolicy, opposite, false);
				}
				else if (covering){
					found = getPolicyPriority(currentPolicy) > getPolicyPriority(policy)
						&& comparePolicies(policy, currentPolicy, opposite, true);
				}
				else{
					found = getPolicyPriority(currentPolicy) < getPolicyPriority(policy)
						&& comparePolicies(currentPolicy, policy, opposite, true);
				}
				if (found){
					foundIds.add(currentPolicy.getId());
				}
			}
			return foundIds;
		}
		
		/** Compares the first policy with the second as comparePolicies tells, after checking that
		 * the second has the higher priority.
		 * @exception PriorityConditionNotMet	The second policy has not a higher priority than the first.
		 */
		private boolean comparePoliciesByPriority(String firstPolicyId, String secondPolicyId,
												  boolean opposite, boolean covered) throws PriorityConditionNotMet {
			OntologyPolicyEntry firstPolicy = (OntologyPolicyEntry)myPolicyIdMapping.get(firstPolicyId);
			OntologyPolicyEntry secondPolicy = (OntologyPolicyEntry)myPolicyIdMapping.get(secondPolicyId);
			if (firstPolicy == null || secondPolicy == null){
				return false;
			}
			if (getPolicyPriority(secondPolicy) <= getPolicyPriority(firstPolicy)){
				throw new PriorityConditionNotMet("Policy "+secondPolicyId+" has not a higher priority than "+firstPolicyId);
			}
			return comparePolicies(firstPolicy, secondPolicy, opposite, covered);
		}
		
		/** Tells whether the first policy is covered by one of the listed policies, after checking
		 * that each of them has a higher priority.
		 */
		private boolean isCoveredByOneOfPolicies(String firstPolicyId, List listOfPolicies, boolean opposite) throws PriorityConditionNotMet {
			boolean covered = false;
			Iterator it = listOfPolicies.iterator();
			while (it.hasNext()){
				covered = comparePoliciesByPriority(firstPolicyId, (String)it.next(), opposite, true) || covered;
			}
			return covered;
		}
		
		
	  /**
	   * Adds a policy set to the directory.  
	   * @see kaos.core.service.directory.KAoSDirectoryService#addPolicySet
	   * @param policySet PolicySet being added
	   */
	  public void addPolicySet(Msg policySet) {
	  	PolicySetMsg myPolicySetMsg = (PolicySetMsg)policySet;
	  	// Keyed by id, so adding a set whose id is known replaces the stored one.
	  	myPolicySetIdMapping.put(myPolicySetMsg.getId(),myPolicySetMsg);
	  }
	  
	  /**
	   * Adds policy sets to the directory. 
	   * @see kaos.core.service.directory.KAoSDirectoryService#addPolicySets
	   * @param policySets Vector of PolicySets to be added
	   */
	  public void addPolicySets(Vector policySets) {
	  	Iterator policySetsIT = policySets.iterator();
	  	while(policySetsIT.hasNext()){
	  		PolicySetMsg currentPolicySetMsg = (PolicySetMsg)policySetsIT.next();
	  		addPolicySet(currentPolicySetMsg);
	  	}			
	  }
	
	  /**
	   * Removes a policy set from the directory. 
	   * @see kaos.core.service.directory.KAoSDirectoryService#removePolicySet
	   * @param policySet PolicySet to be removed
	   */
	  public void removePolicySet(Msg policySet) {
	  	PolicySetMsg myPolicySetMsg = (PolicySetMsg)policySet;
	  	// An unknown id is ignored.
	  	if(myPolicySetIdMapping.containsKey(myPolicySetMsg.getId())){
	  		myPolicySetIdMapping.remove(myPolicySetMsg.getId());
	  	}
	  }
	  
	  /**
	   * Removes policy sets from the directory. 
	   * @see kaos.core.service.directory.KAoSDirectoryService#removePolicySets
	   * @param policySets Vector of policy sets to be removed
	   */
	  public void removePolicySets(Vector policySets) {
	  	Iterator policySetsIT = policySets.iterator();
	  	while(policySetsIT.hasNext()){
	  		Msg currentPolicySetMsg = (Msg)policySetsIT.next();
	  		removePolicySet(currentPolicySetMsg);
	  	}
	  }
	  
	
	  /**
	   * Replaces the stored policy set with the given one
	   * @see kaos.core.service.directory.KAoSDirectoryService#changePolicySet
	   * @param policySet PolicySet to be changed
	   */
	  public void changePolicySet(Msg policySet) {
	  	PolicySetMsg myPolicySetMsg = (PolicySetMsg)policySet;
	  	// The remove followed by put has the same effect as a single put: the set is stored
	  	// whether or not its id was known.
	  	if(myPolicySetIdMapping.containsKey(myPolicySetMsg.getId())){
	  		myPolicySetIdMapping.remove(myPolicySetMsg.getId());
	  	}
	  	myPolicySetIdMapping.put(myPolicySetMsg.getId(),myPolicySetMsg);
	  }
	  
	  /**
	   * Changes policy sets 
	   * @see kaos.core.service.directory.KAoSDirectoryService#changePolicySets
	   * @param policySets Vector of policySets to be changed
	   */
	  public void changePolicySets(Vector policySets) {
	  	Iterator policySetsIT = policySets.iterator();
	  	while(policySetsIT.hasNext()){
	  		Msg currentPolicySetMsg = (Msg)policySetsIT.next();
	  		changePolicySet(currentPolicySetMsg);
	  	}			
	  }
	  
	  /**
	   * Gets a list of all the policySets that have been loaded
	   * @see kaos.core.service.directory.KAoSDirectoryService#getPolicySets
	   * @return List of all PolicySets currently known to the KB
	   */
	  public List getPolicySets() {
	  	Vector myResult = new Vector();
	  	// The order follows Hashtable enumeration, not the order in which sets were added.
	  	Enumeration policySetsEn = myPolicySetIdMapping.elements();
	  	while(policySetsEn.hasMoreElements()){
	  		PolicySetMsg currentPolicySetMsg = (PolicySetMsg)policySetsEn.nextElement();
	  		myResult.add(currentPolicySetMsg);
	  	}
	  	return myResult;
	  }
	  
	  /**
	   * Gets a policySet specified by an id 
	   * @see kaos.core.service.directory.KAoSDirectoryService#getPolicySet
	   * @param policySetId String id of a specific policy set.
	   */
	  public PolicySetMsg getPolicySet(String policySetId) {
	  	// An unknown id gives null; a null id makes Hashtable throw NullPointerException.
	  	if(myPolicySetIdMapping.containsKey(policySetId)){
	  		return (PolicySetMsg)myPolicySetIdMapping.get(policySetId);
	  	}
	  	return null;
	  }
	
	/** Returns a truth value for whether input policy is in conflict */
	public boolean isPolicyInConflict (String policyId) {
		return !findConflictingPolicies(policyId).isEmpty();
	}

	/**
	 * Given the ID of a policy, returns a set of the ids of
	 * policies in direct conflict with that policy. The returned
	 * List is empty if there are no conflicts for the given policy.
	 */
	public List findConflictingPolicies (String policyId) {
      // Policies of opposite modality over overlapping action classes
      List conflictIds = findComparedPolicies(policyId, true, false, false);
	  return conflictIds;
	}

	//	------------------------------------------------------------------------------------------------
	//	IntraFunctional overlap
	//	------------------------------------------------------------------------------------------------
	/** Given ids of two policies, returns a truth value indicating
	 * whether the first policy is fully overlapped by the second.
	 * Throws an exception if a priority condition is not met
	 */
	public boolean isFullyOverlappedBySecondPolicy (String firstPolicyId, String secondPolicyId) throws PriorityConditionNotMet {
		return comparePoliciesByPriority(firstPolicyId, secondPolicyId, true, true);
	}

	/**
	 * Given two policy IDs, returns a truth value indicating
	 * whether the first policy is partially overlapped by
     * the second.  Throws an exception if a priority condition
     * is not met
	 */
	public boolean isPartiallyOverlappedBySecondPolicy (String firstPolicyId, String secondPolicyId) throws PriorityConditionNotMet {
		return comparePoliciesByPriority(firstPolicyId, secondPolicyId, true, false)
			&& !comparePoliciesByPriority(firstPolicyId, secondPolicyId, true, true);
	}

	/**
	 * Given a policy ID and a list of policies, returns a truth value indicating
	 * whether the first policy is fully overlapped by the
     * union of the listed policies.  Throws an exception if a priority condition
     * is not met
	 */
	public boolean isFullyOverlappedByUnionOfPolicies (String firstPolicyId, List listOfPolicies) throws PriorityConditionNotMet {
		// Only a cover by one of the listed policies is found
		return isCoveredByOneOfPolicies(firstPolicyId, listOfPolicies, true);
	}

	//	------------------------------------------------------------------------------------------------
	//	Intrafunctional Redundancy
	//	------------------------------------------------------------------------------------------------
	/** Returns a truth value for whether input policy is redundant */

	public boolean isPolicyRedundant (String policyId) {
		return !findPoliciesMakingRedundant(policyId).isEmpty();
	}

	public List findPoliciesMakingRedundant (String policyId) {
        // Policies of the same modality and a higher priority covering its action class
        List redundantIds = findComparedPolicies(policyId, false, true, true);
		return redundantIds;
	}

	/** Returns a truth value for whether input policy is making redundant
	 * some other policy
	 */
	public boolean isPolicyMakingRedundantSomeOtherPolicy (String policyId) {
		return !findPoliciesMadeRedundant(policyId).isEmpty();
	}

	public List findPoliciesMadeRedundant (String policyId) {
        // Policies of the same modality and a lower priority whose action class it covers
        List redundantIds = findComparedPolicies(policyId, false, true, false);
		return redundantIds;
	}

	/** Given ids of two policies, returns a truth value indicating
	 * whether the first policy is fully made redundant by the second.
	 * Throws an exception if a priority condition is not met
	 */
	public boolean isMadeFullyRedundantBySecond (String firstPolicyId, String secondPolicyId) throws PriorityConditionNotMet {
		return comparePoliciesByPriority(firstPolicyId, secondPolicyId, false, true);
	}

	/**
	 * Given two policy IDs, returns a truth value indicating
	 * whether the first policy is made partially redundant by
     * the second.  Throws an exception if a priority condition
     * is not met
	 */
	public boolean isMadeParitallyRedundantBySecond (String firstPolicyId, String secondPolicyId) throws PriorityConditionNotMet {
		return comparePoliciesByPriority(firstPolicyId, secondPolicyId, false, false)
			&& !comparePoliciesByPriority(firstPolicyId, secondPolicyId, false, true);
	}

	/**
	 * Given a policy ID and a list of policies, returns a truth value indicating
	 * whether the first policy is fully made redundant by the
     * union of the listed policies.  Throws an exception if a priority condition
     * is not met
	 */
	public boolean isMadeFullyRedundantByPolicyUnion (String firstPolicyId, List listOfPolicies) throws PriorityConditionNotMet {
		// Only a cover by one of the listed policies is found
		return isCoveredByOneOfPolicies(firstPolicyId, listOfPolicies, false);
	}

	//	------------------------------------------------------------------------------------------------
	//	Policy Comparison
	//	------------------------------------------------------------------------------------------------
  
	/**
	 * Notification of a changed priority of a policy. Not implemented.
	 */
	public void changedPriority (String policyId, int newPriority) {
	}

	/**
	 * Given two policy IDs, returns the results of harmonizing the
	 * first policy with the second: the ids of the policies replacing the first one. The
	 * list is empty if the policies do not conflict or the harmonization fails.
	 */
	public List harmonizePolicy (String harmonizedPolicy, String harmonizingPolicy) {
	    List result = new ArrayList();
	    OntologyPolicyEntry harmonized = (OntologyPolicyEntry)myPolicyIdMapping.get(harmonizedPolicy);
	    OntologyPolicyEntry harmonizing = (OntologyPolicyEntry)myPolicyIdMapping.get(harmonizingPolicy);
	    if (harmonized != null && harmonizing != null && comparePolicies(harmonized, harmonizing, true, false)){
	    	try{
	    		result.addAll(harmonizePolicies(harmonized, harmonizing,
	    				((SnapshotUndoManager)myOntologyContext.getUndoManager()).getSnapshot()));
	    	}
	    	catch (OntologyPolicyIncorrect ex){
	    		printDebugString(".harmonizePolicy: "+ex, 2);
	    	}
	    }
		return result;
	}

	/**
	 * Given two policy IDs, returns the policies resulting from splitting
	 * the first policy by the second. Not implemented; returns an empty list.
	 */
	public List splitPolicy (String splitPolicy, String secondPolicy) {
	    List result = new ArrayList();
		return result;
	}
	
/**
 * This method returns a vector of absolute obligations effective when the passed
 * trigger Action Class/Instance takes place.
 *   
 * @param triggerAC Trigger Action Class
 * @return A vector of policies that are currently in force for the given trigger action
 * @exception ServiceFailure Reflects that a process of getting relevant binding failed due ServiceFailure
 */
public Vector getAbsoluteObligationsForTriggerConditionForAC(String triggerAC) throws ServiceFailure {
	// Works by asserting into the main KB and then reverting. triggerAC is told once, and each
	// policy's trigger action is told on top of it and reverted. A final revert returns the KB to
	// its state before the call. A failed tell only logs, and a failed revert only logs at level
	// 1, so the method always returns normally.
	if (_logger.isEnabledFor(4)){
		printDebugString(".getAbsoluteObligationsForTriggerConditionForAC: called for - \n"+triggerAC,
						 4);
	}
	
	Vector myResults = new Vector();
	// We don't do any trimming for triggerAC
	Set allLoadedOntologies = getListOfLoadedOntologies();
	
	// Pre check snapshot; used to return to the state before the trigger is asserted
	Snapshot preTriggerOntologyRepState = 
			((SnapshotUndoManager)myOntologyContext.getUndoManager()).getSnapshot();
	
	// TELLing the passed Trigger Action
	try{
		// triggerAC goes in as given, as OWL text, without the trimming applied to the policy
		// triggers below.
		long timeBegin = System.currentTimeMillis();
		int numberOfAssertion = 0;
		// Asserting and forward chaining statements into JTP
		numberOfAssertion = 
			myOntologyContext.tellOwlString(triggerAC);
		long timeEnd = System.currentTimeMillis();
		if (_logger.isEnabledFor(4)){
			printDebugString(".getAbsoluteObligationsForTriggerConditionForAC: the number of forward-chained assertions that resulted from this tell  - "+
							 numberOfAssertion+"\n",
				  		     4);
			printDebugString(".getAbsoluteObligationsForTriggerConditionForAC: duration of the checked trigger action assertion into JTP - "+(timeEnd-timeBegin)+"ms\n",
						     4);
		}
	}
	catch (ReasoningException ex){
		printDebugString(".getAbsoluteObligationsForTriggerConditionForAC: exception - "+ex,2);
	}
	
	// Going over all existing policies
	Iterator myPolicyListIT = myPolicyList.iterator();
	// Every listed policy is visited, in force or not, since addPolicyToLists puts both kinds into
	// myPolicyList.
	while(myPolicyListIT.hasNext()){
		OntologyPolicyEntry currentOntologyPolicyEntry =
			(OntologyPolicyEntry)myPolicyListIT.next();
		// Snapshot used to return to the state before the policy trigger is asserted
		Snapshot prePolicyTriggerOntologyRepState = 
				((SnapshotUndoManager)myOntologyContext.getUndoManager()).getSnapshot();
		// Loading the trigger action for current policy into KB
		SerializableOntModelImpl OntologyPolicyAction = currentOntologyPolicyEntry.getOntologyTriggerAction();
		// Checking trigger action for null, because not every policy has one
		if (OntologyPolicyAction != null){
			// Trimming and deconstructing the policy trigger action SerializableOntModelImpl
			String OntologyPolicyActionString =
				OntModelUtils.deconstructDAMLModel(OntologyPolicyAction);
			if (_logger.isEnabledFor(5)){
				printDebugString(".getAbsoluteObligationsForTriggerConditionForAC: policy trigger action before trimming:\n\n"+
								OntologyPolicyActionString+'\n',
								5);
			}
			OntologyPolicyActionString =
				OntModelUtils.trimDAMLModel(OntologyPolicyActionString, allLoadedOntologies);
			if (_logger.isEnabledFor(4)){
				printDebugString(".getAbsoluteObligationsForTriggerConditionForAC: asserting policy trigger action:\n\n"+
								OntologyPolicyActionString+'\n',
								4);
			}
			try{
				long timeBegin = System.currentTimeMillis();
				int numberOfAssertion = 0;
				// May throw a ReasoningException
				numberOfAssertion = 
					myOntologyContext.tellOwlString(OntologyPolicyActionString);
				long timeEnd = System.currentTimeMillis();
				if (_logger.isEnabledFor(4)){
					printDebugString(".getAbsoluteObligationsForTriggerConditionForAC: the number of forward-chained assertions that resulted from this tell  - "+
									 numberOfAssertion+"\n",
						  		     4);
					printDebugString(".getAbsoluteObligationsForTriggerConditionForAC: duration of the policy control action assertion into JTP - "+(timeEnd-timeBegin)+"ms\n",
								     4);
				}
			} catch (ReasoningException ex){
				printDebugString(".getAbsoluteObligationsForTriggerConditionForAC: exception - "+ex,2);
			}
			
		}
		// Reverting after each policy keeps one policy's trigger from affecting the next. Each
		// policy is seen with triggerAC plus its own trigger only. The revert runs even when the
		// policy has no trigger or its tell failed.
		try{
			((SnapshotUndoManager)myOntologyContext.getUndoManager()).revertToSnapshot(prePolicyTriggerOntologyRepState);
			if (_logger.isEnabledFor(5)){
				printDebugString(".getAbsoluteObligationsForTriggerConditionForAC: Successfully returned the JTP to the state before loading the policy trigger.\n",
								 5);
			}
		} catch (Exception exInternal){
			printDebugString(".getAbsoluteObligationsForTriggerConditionForAC: Attempt to return the JTP to the state before loading the policy trigger FAILD.\n",1);
			printDebugString(".getAbsoluteObligationsForTriggerConditionForAC: State of the main JTP context is not consistent, probably unusable.\n",1);
		}		
	}
	
	// Final step of this method returns the loaded JTP state to the pre-triggerAC state
	try{
		((SnapshotUndoManager)myOntologyContext.getUndoManager()).revertToSnapshot(preTriggerOntologyRepState);
		if (_logger.isEnabledFor(5)){
			printDebugString(".getAbsoluteObligationsForTriggerConditionForAC: Successfully returned the JTP to the state before loading the checked trigger.\n",
							 5);
		}
	} catch (Exception exInternal){
		printDebugString(".getAbsoluteObligationsForTriggerConditionForAC: Attempt to return the JTP to the state before loading the checked trigger FAILD.\n",
				 1);
		printDebugString(".getAbsoluteObligationsForTriggerConditionForAC: State of the main JTP context is not consistent, probably unusable.\n",
				 1);
	}		
	
	return myResults;
}

/**
 * Checks the absolute permission for the given action class. Not implemented.
 *
 * @param checkedActionClass Ontology Action Class to be checked
 * @exception kaos.core.csi.policy.KAoSSecurityException
 * @exception NullPointerException Thrown if any of the arguments are null
 * @exception ServiceFailure Reflects that a process of getting relevant binding failed due ServiceFailure*/

public void checkAbsolutePermission(String checkedActionClass) throws  KAoSSecurityException, 
                                                                       NullPointerException, 
                                                                       ServiceFailure {
    return;
}

	/**
	* Print debug messages
	*
	* @param msg String to print
	*/
  private void printDebugString(String msg, int loggerDisplayLevel) {
    // Every message is prefixed with **** and the runtime class name, and its text starts on a new
    // indented line. loggerDisplayLevel is passed through to the logger unchanged.
    _logger.logMessage("**** " + this.getClass().getName() + "\n                " + msg
    		                   , loggerDisplayLevel);
  }

  // Declaration of Logger
  private Logger _logger = Logger.getLogger(this);
	
}
