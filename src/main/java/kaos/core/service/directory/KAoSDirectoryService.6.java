package kaos.core.service.directory;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.agent.Locator;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.transport.MessageListener;

import jtp.ReasoningException;
import kaos.core.csi.observe.KAoSObservable;
import kaos.core.csi.observe.KAoSObserver;
import kaos.core.persistence.PersistenceManager;
import kaos.core.util.MethodCallRequestMsg;
import kaos.domain.management.DomainManagerEventListener;
import kaos.domain.management.DomainManagerEventNotifier;
import kaos.ontology.management.UnknownConceptException;
import kaos.ontology.management.UnknownNamespaceException;
import kaos.ontology.util.QueryFailure;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.policy.guard.GuardSynchronization;
import kaos.policy.information.OntologyInterfaces;
import kaos.policy.information.PolicyInformation;
import kaos.xmlschema.repository.XMLRepository;

// The KAoSDirectoryService class implements the KAoS Directory Service, which handles
// the interface or communication between the ontology models and other agents in the outside environment
// (using agent communication).  KAoSDirectoryService takes queries for ontology information or calls to change the ontology
// from agents and sends them on to OntologyBasedKAoSDirectory where the ontology manipulation takes place.  KAoSDirectoryService
// also provides the same functionality for xml schemas.

public class KAoSDirectoryService implements MessageListener, DirectoryService, DomainManagerEventNotifier, 
                                             OntologyInterfaces, XMLRepository, DirectoryEventNotifier,
                                             KAoSObservable, KAoSObserver, GuardSynchronization {

  

    /**
     * Every ontology query and update is delegated to this object. Where a method checks _useJTP,
     * the object is consulted only while that flag is true.
     */
    private OntologyBasedKAoSDirectory _ontologyRepository;  // Access to the OntologyBasedKAoSDirectory object 
                                                             // that provide the functionality for OntologyInterface
  
    private XMLRepository _xmlSchemasRepository;  // Access to the XMLRepository object 
                                                  // that provides the functionality for the XMLRepository interface

    
    private boolean _useJTP = true;
    /**
     * Created lazily on the first addEventListener. removeEventListener for domain listeners must
     * therefore tolerate null.
     */
    private Vector _domainEventListeners;
    /**
     * Created eagerly, unlike the domain listener list, so the directory listener methods need no
     * null check.
     */
    private Vector _directoryEventListeners = new Vector();

    private PersistenceManager _persistMgr;


    //--------------------------- Ontology Interface Functions  -----------------------------------
    //--------------------- (implied by directory Service) ----------------------------------------

    /**
     * 
     * Called to load a SerializableOntModelImpl into the KAoSDirectory ontology database.
     * 
     */  
    public void loadOntology (SerializableOntModelImpl ontModel, boolean modifyFlag, boolean rehydrating) 
	throws ReasoningException, IOException {
	// Only the load is gated by _useJTP. The notification below still depends only on the
	// rehydrating flag.
	if (_useJTP)
	        _ontologyRepository.loadOntology(ontModel, modifyFlag);
	// Rehydrating means the model is being reloaded from stored state, so listeners are not told
	// again about an update they were already told about. The notification goes out even when
	// _useJTP is false and nothing was loaded. It always carries an empty Hashtable as its
	// parameters and the model itself as the payload.
	if (!rehydrating) notify("OntologyUpdate",new Hashtable(),ontModel);
	if (!rehydrating && _persistMgr != null)
	    ;
    }
      
    // Check the KAoS directory to see if two classes are safe to assume disjoint

    /**
     * 
     * This function is for those who would like to check to see if two classes can reasonably be asserted to be disjoint.
     */ 
    public boolean areClassesDisjoint (String className1, String className2) 
	throws QueryFailure, DirectoryFailure { 
      // When _useJTP is false, every query here answers with a neutral default: false, an empty
      // Set, an empty Vector or an empty String. It never throws. Callers cannot tell "JTP
      // disabled" from "no match".
      if (_useJTP)
	return _ontologyRepository.areClassesDisjoint(className1,className2);
      else
	return false;
    }
  
    // Return all instances of the specified concept 

     /**
     * 
     * Returns all instances of a concept which match the query
     */ 
    public Set getInstancesOf (String conceptName) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getInstancesOf(conceptName);
      else
        return new HashSet();
    }
      
    // Return the top level super classes of the class / individual

    /**
     * 
     * Returns the top level super classes of the class / individual
     */ 
      public Set getUltimateOntologyTypesOfIndividual (String conceptName) throws UnknownConceptException {
	  if (_useJTP)
	      return _ontologyRepository.getUltimateOntologyTypesOfIndividual(conceptName);
	  else
	      return new HashSet();
      }
      
    // Returns the direct super classes of a specified class / individual 

     /**
     * 
     * Returns the direct super classes of a specified class / individual
     */ 
    public Set getSuperClassesOf (String className) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getSuperClassesOf(className);
      else
	return new HashSet();	
    }
   
    // Returns the direct subclasses of a specified class

     /**
     * 
     * Returns the direct subclasses of a specified class 
     */ 
    public Set getSubClassesOf (String className) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getSubClassesOf(className);
      else
	return new HashSet();	
    }
   
    // Returns the super properties of a specified property

     /**
     * 
     *  Returns the super properties of a specified property
     */ 
    public Set getSuperPropertiesOf (String propertyName) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getSuperPropertiesOf(propertyName);
      else
	return new HashSet();	
    }
    
    // Returns the direct subproperties of a specified property 

     /**
     *  Returns the direct subproperties of a specified property
     */ 
    public Set getSubPropertiesOf (String propertyName) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getSubPropertiesOf(propertyName);
      else
	return new HashSet();	
    }
   
   
    //    Simply test the truth of a query prolog like statement

    /**
     * 
     * Verify the veracity of an expression in the ontology
     */ 
    public boolean testTrue (String query) throws QueryFailure {
      if (_useJTP)
	return _ontologyRepository.testTrue(query);
      else 
	return false;
    }
      
    // The purpose of this method is to extract the value of a property when  we know only one
    // will exist (must be able to cast result to single value)

     /**
     * 
     * Extract the value of a property when only one will exist
     */ 
    public synchronized String getUniqueValueForProperty (String propertyName, String instanceName) throws QueryFailure {
      // This method and the two value lookups that follow are synchronized on this service, so
      // they never run concurrently with each other. The other queries take no such lock.
      if (_useJTP)
	return _ontologyRepository.getUniqueValueForProperty(propertyName,instanceName);
      else
  	return new String();	
    }
      
    // The purpose of this method is to extract all the values of a property

     /**
     * 
     * Extract all the values of a property
     */ 
    public synchronized Set getValuesForProperty (String propertyName, String instanceName) throws QueryFailure {
      if (_useJTP)
	return _ontologyRepository.getValuesForProperty(propertyName,instanceName);
      else
	return new HashSet();	
    }
 
    // The purpose of this method is to extract the names of all resources that have a given value
    // for a property

     /**
     * 
     * Extract the names of all resources with a given value for a property.
     */ 
    public synchronized Set getResourcesWithValueForProperty(String propName, String valueName) throws QueryFailure {
	if (_useJTP)
	    return _ontologyRepository.getResourcesWithValueForProperty(propName, valueName);
	else
	    return new HashSet();
    }

    // The purpose of this method is to find all of the properties that are applicable to a class.

    /**
     * 
     * Extract all the properties applicable the class
     * @param conceptName
     * @return Vector of properties.
     */ 
    public Vector getPropertiesApplicableTo(String conceptName) throws UnknownConceptException {
	// This is the only ontology query that returns a Vector, and its fallback matches that type.
	if (_useJTP)
	    return _ontologyRepository.getPropertiesApplicableTo(conceptName);
	else
	    return new Vector();
    }
    
    // The purpose of this method is to extract the range of the property for property instances of
    // a class

    /**
     * 
     * Extract the range of a property based on the class of the property's domain
     */ 
    public String getRangeOnPropertyForClass (String conceptName, String propertyName) throws UnknownConceptException {
        // With JTP off, the result is an empty String rather than null, the same as in
        // getUniqueValueForProperty.
        if (_useJTP)
	    return _ontologyRepository.getRangeOnPropertyForClass(conceptName,propertyName);
	else
	    return new String();
    }
 
    // Send an arbitrary prolog like query and return a set resource names

    /**
     * 
    * Send an arbitrary prolog like query and return a set resource names
     * @param queryVariableOrName - the variable whose bindings are returned.
     * @param queryExpression - the query to be sent to the ontology.
     * @return Set of answers
     */ 
    public Set askQuery (String queryVariableOrName, String queryExpression) throws QueryFailure {
       if (_useJTP)
	return _ontologyRepository.askQuery(queryVariableOrName,queryExpression);
       else
  	return new HashSet();	
    }

    
    // Get the classes in a namespace space

    /**
     * 
     * Get a set of all classes defined in a specified namespace
     */ 
    public Set getClassesDefInNamespace (String namespaceName) throws UnknownNamespaceException {
      if (_useJTP)
	return _ontologyRepository.getClassesDefInNamespace(namespaceName);
      else
	return new HashSet();	
    }

    // Get the properties in a namespace

    /**
     * 
     * Get a set of all properties defined in a namespace 
     */ 
    public Set getPropertiesDefInNamespace (String namespaceName) throws UnknownNamespaceException {
      if (_useJTP)
	return _ontologyRepository.getPropertiesDefInNamespace(namespaceName);
      else
		return new HashSet();	
    }

    // Get the individuals in a namespace

    /**
     * 
     * Get a set of all individuals defined in a namespace presently
     */ 
    public Set getInstancesDefInNamespace (String namespaceName) throws UnknownNamespaceException {
      if (_useJTP)
	return _ontologyRepository.getInstancesDefInNamespace(namespaceName);
      else
	return new HashSet();	
    }
    
    // Get the other namespaces imported
    
        /**
     * 
     * Get a set of name spaces which are imported by the namespace in question
     */ 
    public Set getNamspacesImportedByNamespace (String namespaceName) throws UnknownNamespaceException {
  	if (_useJTP)
	    return _ontologyRepository.getNamspacesImportedByNamespace(namespaceName);
	else
	    return new HashSet();
    }
      
    //  Utility to get string definition of class in ontology

    /**
     * Utility to get string definition of class in ontology
     */ 
    public Set getOntologyDefinitionForConcept (String conceptName) {
      if (_useJTP)
	return _ontologyRepository.getOntologyDefinitionForConcept(conceptName);
      else
	return new HashSet();	
    }

   // Functions designed to identify Specific Categories of Individual and Base Classes

    // Get the actors

    /**
     * 
     * Additional methods to specifically query for categorical based individuals or classes
     */ 
    public Set getIndividualActors (String parentActor) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getIndividualActors(parentActor);
      else
	return new HashSet();	
    }
    
    // Get the classes of actors
      
    /**
     * 
     * Return a set of classes of actors (based either on a specified super class of the actor class or other)
     * @param parentActor
     * @return Set of classes of actors
     */ 
    public Set getClassesOfActors (String parentActor) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getClassesOfActors(parentActor);
      else
	return new HashSet();	
    }

    // Get the instances of places
    
    /**
     * 
     * Return a set of individual places
     * @param parentPlaceType
     * @return Set of individual places
     */ 
    public Set getIndividualPlaces (String parentPlaceType) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getIndividualPlaces(parentPlaceType);
      else
	return new HashSet();	
    }
    
    // Get the classes of places
    
    /**
     * 
     * Return a set of places classes
     * @param parentPlaceType
     * @return Set of places classes
     */ 
    public Set getClassesOfPlaces (String parentPlaceType) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getClassesOfPlaces(parentPlaceType);
      else
	return new HashSet();	
    }
    
    // Get the instances of groups
    
    /**
     * 
     * Return a set of individual groups
     * @param parentGroupType
     * @return Set of group individuals.
     */ 
    public Set getIndividualGroups (String parentGroupType) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getIndividualGroups(parentGroupType);
      else
	return new HashSet();	
    }
    
    // Get the classes of groups
     
    /**
     * 
     * Return a set of group classes 
     * @param parentGroupType
     * @return Set of group classes
     */ 
    public Set getClassesOfGroups (String parentGroupType) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getClassesOfGroups(parentGroupType);
      else
    	return new HashSet();	
    }
    
    // Get the instances of targets
    
    /**
     * 
     * Return a set of target individuals 
     * @param parentTargetType
     * @return Set of target individuals
     */ 
    public Set getIndividualTargets (String parentTargetType) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getIndividualTargets(parentTargetType);
      else
	return new HashSet();	
    }
    
    // Get the classes of targets
    
    /**
     * 
     * Return a set of target classes
     * @param parentTargetType
     * @return Set of target classes
     */ 
    public Set getClassesOfTargets (String parentTargetType) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getClassesOfTargets(parentTargetType);
      else
	return new HashSet();	
    }
    
    
    // Functions dealing with the creation/destruction of classes and the editing of properties
    
    // A function to declare an object to be a class or instance of some specified parent class

    /**
     * Illustrating how the directory service can change the ontology model
     * @param instanceName - instance to be added
     * @param baseConceptName - concept name 
     */ 
    public void declareInstance (String instanceName, String baseConceptName) throws QueryFailure {
	// External callers always go through the non-rehydrating path.
	declareInstance(instanceName,baseConceptName,false);
    }

    /**
     * Rehydrating has the same meaning as in loadOntology: a reload from stored state. With the
     * flag true, the instance is declared but the step after the repository call is skipped.
     */
    public void declareInstance (String instanceName, String baseConceptName,boolean rehydrating) throws QueryFailure {
      // Unlike the query methods, this call does not check _useJTP, so it always reaches
      // _ontologyRepository. That repository must therefore be set even when JTP is off.
      _ontologyRepository.declareInstance(instanceName,baseConceptName);
      if (!rehydrating && _persistMgr != null)
	  ;
    }

    // Returns the actions for an actor

    /**
     * Get the action for an actor (based on the properties which relate to that actor)
     * @param nameOfActor - name of actor to query
     * @return a set of actions
     */ 
    public Set getActions (String nameOfActor) throws UnknownConceptException {
      if (_useJTP)
	return _ontologyRepository.getActions(nameOfActor);
      else
	return new HashSet();	
    }
    
    // Returns the classes of actors capable of carrying out the action

     /**
     * 
     * Get classes of actors capable of carrying out a specified action 
     * @param actionClassName - name of action class to query
     */ 
    public Set getClassesOfActorsCapableOfPerformingActions (String actionClassName) throws UnknownConceptException,DirectoryFailure {
	if (_useJTP)
	    return _ontologyRepository.getClassesOfActorsCapableOfPerformingActions(actionClassName);
	else
	    return new HashSet();
    }


    //----------------------------------------------------------------------------------------
    //---------------------- xmlSchemaRepository functions  ----------------------------------
    // (implied by the directory service)



    // method to put schema

    /**
     * This method allows an xml schema to be inserted into the repository
     * @param name The name of the data
     * @param schema The schema in string format
     */
    public void putSchema(String name,String schema) throws DirectoryFailure {
	// Unlike getSchema and removeSchema, putSchema and putMultipleSchema let repository failures
	// propagate to the caller.
	_xmlSchemasRepository.putSchema(name,schema);
	// The whole schema text goes into the debug output at level 5, so large schemas produce large
	// debug lines.
	printDebugString(".putSchema: " + schema + " for " + name,5);
    }



    /**
     * This method allows an xml schema from the repository to be retrieved thru a name
     * @param SchemaName The name of the data as used when it was first placed in repository
     */	
    public Vector getSchema(String SchemaName) throws DirectoryFailure {
	try {
	    // The debug line makes its own getSchema call on the repository, so each call to this
	    // method queries the repository twice. If the first query throws, the null return below is
	    // used.
	    printDebugString(".getSchema: " + _xmlSchemasRepository.getSchema(SchemaName),5);
	    return _xmlSchemasRepository.getSchema(SchemaName);
	}
	
	catch (Exception e)
	    {
		// Any exception, including a DirectoryFailure thrown by the repository, is turned into a
		// null result. Callers therefore cannot tell a missing schema from a failed lookup, and
		// must check for null rather than rely on the declared exception.
		return null;
	    }
    }

    /**
     * This method allows an xml schema from the repository to be removed thru a name
     * @param SchemaName The name of the data as used when it was first placed in repository
     */	
    public void removeSchema(String SchemaName) throws DirectoryFailure {

      // Failures are printed and swallowed, so the caller sees a normal return even when the
      // schema was not removed, despite the throws clause.
      try { _xmlSchemasRepository.removeSchema(SchemaName); } catch (Exception e) {  e.printStackTrace();}
      
    }

 
//pass in the local fileName of the schema stored in the directory
    public void loadSchema(String fileName) throws DirectoryFailure {
      // fileName is a local file path on the directory's host, not a schema name. Failures are
      // printed and swallowed as in removeSchema.
      try {_xmlSchemasRepository.loadSchema(fileName); } catch (Exception e) {  e.printStackTrace();}
      
    }

    /**
     * This method allows a list of Schemas to be inserted to the repository
     * @param schemaList the schemas to insert
     */
    public void putMultipleSchema(List schemaList) throws DirectoryFailure{
     _xmlSchemasRepository.putMultipleSchema(schemaList);
    }

    /**
     * This method allows all the Schema from the repository to be retrieved.
     */	
    public List getAllSchema() throws DirectoryFailure{
	return _xmlSchemasRepository.getAllSchema();
    }


    //-------------------- Event Notification ---------------------------------------------

    public void addEventListener(DomainManagerEventListener listener) {
	if(_domainEventListeners == null) _domainEventListeners = new Vector();
	_domainEventListeners.add(listener);
    }
    
    /**
     * Duplicates are not checked, so adding the same listener twice means it is registered twice.
     * A single remove takes out only one of the two registrations.
     */
    public void addEventListener(DirectoryEventListener listener) {
	_directoryEventListeners.add(listener);
    }

    public void removeEventListener(DirectoryEventListener listener) {
	_directoryEventListeners.remove(listener);
    }

    public void removeEventListener(DomainManagerEventListener listener) {
	// No domain listener has been added yet, so there is nothing to remove.
	if(_domainEventListeners == null) return;
	_domainEventListeners.remove(listener);
    }


    /**
     * Each call wraps the Locator in a new RemoteDirectoryEventListener, so registering the same
     * Locator twice adds two entries and both receive events.
     */
    public void addRemoteEventListener(Locator l) {
	addEventListener(new RemoteDirectoryEventListener(l));
    }

    public void removeRemoteEventListener(Locator l) {
	// Vector.remove matches by equals, so this removes the wrapper registered by
	// addRemoteEventListener only if two RemoteDirectoryEventListener objects built from the same
	// Locator compare equal. Otherwise the call leaves the listener in place without any error.
	removeEventListener(new RemoteDirectoryEventListener(l));
    }


    // Use helper function to forward Policy requests for Guard passed in along parameters
    public String getPolicy(String policyID, String policyDBManagerID) throws Exception {
	// One getGuardInfo lookup serves every forwarding method. The key it is given may be a policy
	// DB manager ID, a guard ID or a history monitor ID, depending on the method.
	Map guardInfo = getGuardInfo(policyDBManagerID);
	// A null return means either no entry for this ID or an entry without a description. The two
	// cases look the same to the caller, and no message is sent in either case.
	if(guardInfo == null)
	    return null;
	// Every forwarding method reads the target description under the "My_Description" key.
	// Renaming the key means changing every method below.
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	// The args order is the order of the remote method's parameters. For example, setPolicy sends
	// [policyID, policy] and refreshSpecifiedPoliciesPartial sends [policyIDs, properties].
	// Reordering these breaks the call on the receiving side.
	Vector args = new Vector(1);
	args.addElement(policyID);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getPolicy",args);
	// The first argument to MethodCallRequestMsg is the method name on the receiving entity, so it
	// must match the remote name exactly. Exceptions from the forward are passed through to the
	// caller.
	return forwardRequestTo(requestMsg, desc);
    }
    
    public String removePolicy(String policyID, String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(policyID);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("removePolicy",args);
	return forwardRequestTo(requestMsg, desc);
    }

    public String setPolicy(String policyID, PolicyInformation policy, String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	// The initial capacity equals the number of arguments added, here 2 for policyID and policy.
	Vector args = new Vector(2);
	args.addElement(policyID);
	args.addElement(policy);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("setPolicy",args);
	return forwardRequestTo(requestMsg, desc);
    }

    public String addPolicy(PolicyInformation policy, String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(policy);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("addPolicy",args);
	return forwardRequestTo(requestMsg, desc);
    }

    public String getAllPolicies(String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	// Methods without parameters pass null, not an empty Vector, as the argument list.
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getAllPolicies",null);
	return forwardRequestTo(requestMsg, desc);
    }

    public String removeAllPolicies(String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("removeAllPolicies",null);
	return forwardRequestTo(requestMsg, desc);
    }

    public String refreshPolicyComplete(String policyID, String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(policyID);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("refreshPolicyComplete",args);
	return forwardRequestTo(requestMsg, desc);
    }

    public String refreshPolicyPartial(String policyID, Vector properties, String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(2);
	args.addElement(policyID);
	args.addElement(properties);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("refreshPolicyPartial",args);
	return forwardRequestTo(requestMsg, desc);
    }
    
    public String refreshAllPoliciesComplete(String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("refreshAllPoliciesComplete",null);
	return forwardRequestTo(requestMsg, desc);
    }

    /**
     * The properties Vector is likewise sent as a single nested argument.
     */
    public String refreshAllPoliciesPartial(Vector properties, String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(properties);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("refreshAllPoliciesPartial",args);
	return forwardRequestTo(requestMsg, desc);
    }

    /**
     * The whole policyIDs Vector is sent as one argument, not one argument per ID.
     */
    public String refreshSpecifiedPoliciesComplete(Vector policyIDs, String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(policyIDs);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("refreshSpecifiedPoliciesComplete",args);
	return forwardRequestTo(requestMsg, desc);
    }

    public String refreshSpecifiedPoliciesPartial(Vector policyIDs, Vector properties, String policyDBManagerID) throws Exception {
	Map guardInfo = getGuardInfo(policyDBManagerID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(2);
	args.addElement(policyIDs);
	args.addElement(properties);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("refreshSpecifiedPoliciesPartial",args);
	return forwardRequestTo(requestMsg, desc);
    }

    /*
     * Guard Synchronization Methods
     */

    public String getGuardStateFor(String guardID) throws Exception {
	// For guard state, the guard ID itself keys the guard info. No arguments are sent, so the
	// receiver reports on itself.
	Map guardInfo = getGuardInfo(guardID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getGuardStateFor",null);
	return forwardRequestTo(requestMsg, desc);
    }


    /**
     * The history monitor's ID selects the receiving entity. The Boolean object is sent as it is,
     * so a null state is forwarded as null.
     */
    public String setGuardLoggingState(Boolean state, String historyMonitorID) throws Exception {
	Map guardInfo = getGuardInfo(historyMonitorID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(state);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("setGuardLoggingState",args);
	return forwardRequestTo(requestMsg, desc);
    }

    public String isGuardLoggingActive(String historyMonitorID) throws Exception {
	Map guardInfo = getGuardInfo(historyMonitorID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("isGuardLoggingActive",null);
	return forwardRequestTo(requestMsg, desc);
    }

    public String getAllLogs(String historyMonitorID) throws Exception {
	Map guardInfo = getGuardInfo(historyMonitorID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getAllLogs",null);
	return forwardRequestTo(requestMsg, desc);
    }

    public String deleteAllLogs(String historyMonitorID) throws Exception {
	Map guardInfo = getGuardInfo(historyMonitorID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("deleteAllLogs",null);
	return forwardRequestTo(requestMsg, desc);
    }

    /**
     * The action type name is sent as the single argument. The matching delete method uses the
     * same layout.
     */
    public String getLogsforActionType(String actionTypeName, String historyMonitorID) throws Exception {
	Map guardInfo = getGuardInfo(historyMonitorID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(actionTypeName);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getLogsforActionType",args);
	return forwardRequestTo(requestMsg, desc);
    }

    public String deleteLogsforActionType(String actionTypeName, String historyMonitorID) throws Exception {
	Map guardInfo = getGuardInfo(historyMonitorID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(actionTypeName);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("deleteLogsforActionType",args);
	return forwardRequestTo(requestMsg, desc);
    }

    /**
     * The actor name is sent as the single argument, with the same layout as deleteLogsforActor.
     */
    public String getLogsforActor(String actorName, String historyMonitorID) throws Exception {
	Map guardInfo = getGuardInfo(historyMonitorID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(actorName);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("getLogsforActor",args);
	return forwardRequestTo(requestMsg, desc);
    }

    public String deleteLogsforActor(String actorName, String historyMonitorID) throws Exception {
	Map guardInfo = getGuardInfo(historyMonitorID);
	if(guardInfo == null)
	    return null;
	KAoSEntityDescription desc = (KAoSEntityDescription)guardInfo.get("My_Description"); // Shouldn't need to do this every time, save this in Map
	if(desc == null)
	    return null;
	Vector args = new Vector(1);
	args.addElement(actorName);
	MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("deleteLogsforActor",args);
	return forwardRequestTo(requestMsg, desc);
    }
    
}
