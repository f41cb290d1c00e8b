/*
 * Holds a directory entry's attributes (host, execution environment, domain names, ontological and
 * DAML-S types, policy-subject and running flags) as values under string keys in the key-value
 * store inherited from BasicAgentDescription, with typed accessors over those keys. Ontological
 * types are kept in two structures that must stay in step: a Hashtable from type name to
 * description and a Vector of the same names in insertion order. modifyProperties applies a batch
 * of Property change requests: validateProperty checks each one, then modifyProp dispatches on its
 * numeric update type. Each failure is written into that Property's ModificationResult, and the
 * failed Properties are thrown together in a ModificationException.
 */
package kaos.core.service.directory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.agent.AgentName;
import javax.agent.Locator;

import kaos.core.csi.registration.ModificationResult;
import kaos.core.csi.registration.ModificationResultImpl;
import kaos.core.csi.registration.Property;
import kaos.core.util.ExecEnvUtility;
import kaos.core.util.NamespaceValidator;
import kaos.ontology.vocabulary.PlaceConcepts;
import kaos.spatial.vocabulary.PhysicalAddressConcepts;

import ri.acr.AcrAgentName;
import ri.service.directory.BasicAgentDescription;

/** Default implementation of KAoSEntityDescription
 * @see KAoSEntityDescription 
 */
public class DefaultKAoSEntityDescription extends BasicAgentDescription 
	                                      implements KAoSEntityDescription {
	
	// **************** constants ***************
	static final long serialVersionUID = 2610651496998875891L;
	
	// **************** private data *************
	private static final String CONCEPT_MAPPING_NAME =
		"kaos.core.service.directory.concept-mapping-name";
	/**
	 * Value is a List of domain names, created lazily by addDomainName or getDomainNames and
	 * replaced wholesale by setDomainNames.
	 */
	private static final String DOMAIN_NAMES =
		"kaos.core.service.directory.domain-names";	
	private static final String ENTITY_TYPE =
		"kaos.core.service.directory.entity-type";
	/**
	 * Value is a Hashtable from ontological type name to its description string, never holding
	 * null keys or values because Hashtable rejects them.
	 */
	private static final String ENTITY_ONTOLOGICAL_TYPES =
		"kaos.core.service.directory.entity-ontological-types";
	/**
	 * Value is a Vector listing the same type names as ENTITY_ONTOLOGICAL_TYPES in the order they
	 * were added; every method that adds or removes a type updates both keys together.
	 */
	private static final String ONTOLOGICAL_TYPES_NAMES =
		"kaos.core.service.directory.entity-ontological-type.names";
	private static final String ENTITY_DAML_S_TYPES =
		"kaos.core.service.directory.entity-DAML-S-types";
	private static final String EXECUTION_ENV =
		"kaos.core.service.directory.execution-env";
	private static final String HOST_NAME =
		"kaos.core.service.directory.host-name";
	private static final String HOST_ADDRESS =
		"kaos.core.service.directory.host-address";
	/**
	 * When this key is absent, isEntityPolicySubject reports true, the same as an explicit true.
	 */
	private static final String IS_POLICY_SUBJECT =
		"kaos.core.service.directory.is-policy-subject";
	/**
	 * When this key is absent, isEntityRunning reports true, and getLocators then returns the
	 * inherited locators.
	 */
	private static final String IS_ENTITY_RUNNING =
		"kaos.core.service.directory.is-entity-running";
	
	// **************** public methods ***********
	public DefaultKAoSEntityDescription() {
		super();
		// Runs after the superclass constructor so the inherited store exists before the host,
		// execution-environment and flag defaults are written into it.
		initialize();
	}
	
	// **************** KAoSEntityDescription methods ************
	
	/**
	 * @see KAoSEntityDescription#getConceptMappingName()
	 */
	public String getConceptMappingName() {
		return (String) get(CONCEPT_MAPPING_NAME);
	}

	/**
	 * @see KAoSEntityDescription#setConceptMappingName()
	 */
	public void setConceptMappingName(String mappingName) {
		set(CONCEPT_MAPPING_NAME, mappingName);
	}

	/**
	 * @see KAoSEntityDescription#addDomainName()
	 */
	public void addDomainName(String name) {		
		// The list is created on first use, so a description that never had a domain added has no
		// DOMAIN_NAMES key until this or getDomainNames runs.
		if(!this.containsKey(DOMAIN_NAMES)){
			this.set(DOMAIN_NAMES,new ArrayList());
		}
		
		// Names go through the same validateURI call as in setDomainNames and removeDomainName, so
		// a later remove with the same input matches the stored form.
		name = NamespaceValidator.validateURI(name);
		
		// The name is appended to the list returned by get and not stored back, so this relies on
		// get handing out the stored list itself.
		List names = (List)this.get(DOMAIN_NAMES);
		names.add(name);
	}

	/**
	 * @see KAoSEntityDescription#getDomainNames()
	 */
	public List getDomainNames(){
		if(!this.containsKey(DOMAIN_NAMES)){
			this.set(DOMAIN_NAMES,new ArrayList());
		}
		// Returns the list object held under DOMAIN_NAMES, not a copy made here, so a caller that
		// adds to it changes this description.
		return (List)this.get(DOMAIN_NAMES);
	}
	
	/**
	 * @see KAoSEntityDescription#setDomainNames()
	 */
	public void 
	setDomainNames(List domainNames){
		// Builds a new Vector, so later changes to the caller's list do not reach the stored
		// names; a null argument fails at size() with a NullPointerException.
		Vector dnCopy = new Vector(domainNames.size());
		Iterator dnIter = domainNames.iterator();
        while (dnIter.hasNext()) {
            Object dnObject = dnIter.next();
            // Only String elements are passed through validateURI; any other element is copied
            // unchanged, so the stored list can mix types.
            if(dnObject instanceof String){
                String name = (String)dnObject;
                name = NamespaceValidator.validateURI(name);
                dnCopy.add(name);
            }
            else{
                dnCopy.add(dnObject);
            }
        }
        this.set(DOMAIN_NAMES,dnCopy);
	}
	
	/**
	 * @see KAoSEntityDescription#removeDomainName()
	 */
	public boolean removeDomainName(String name){
		if(!this.containsKey(DOMAIN_NAMES))
			return false;
		List names = (List)this.get(DOMAIN_NAMES);
		// The name is validated before removal so it compares equal to the form addDomainName
		// stored; List.remove drops only the first equal entry.
		name = NamespaceValidator.validateURI(name);
		return names.remove(name);
	}

	/**
	 * @see KAoSEntityDescription#setExecutionEnv()
	 */
	public void setExecutionEnv(String executionEnv){
        // Like setHostName and setEntityNameAsString, the value is passed through validateURI
        // before being stored, whereas setHostAddress stores its argument as given.
        executionEnv = NamespaceValidator.validateURI(executionEnv);
		set(EXECUTION_ENV,executionEnv);	  
	}

	/**
	 * @see KAoSEntityDescription#getExecutionEnv()
	 */
	public String getExecutionEnv(){
		return (String)get(EXECUTION_ENV);
	}
	
	/**
	 * @see KAoSEntityDescription#removeExecutionEnv()
	 */
	public String removeExecutionEnv(){
		return (String)remove(EXECUTION_ENV);
	}

	/**
	 * @see KAoSEntityDescription#setHostAddress()
	 */
	public void setHostAddress(String address) {
		set(HOST_ADDRESS,address);
	}

	/**
	 * @see KAoSEntityDescription#removeHostAddress()
	 */
	public String removeHostAddress(){
		return (String)remove(HOST_ADDRESS);
	}

	/**
	 * @see KAoSEntityDescription#getHostAddress()
	 */
	public String getHostAddress(){
		return (String)get(HOST_ADDRESS);
	}

	/**
	 * @see KAoSEntityDescription#setHostName()
	 */
	public void setHostName(String name){
        name = NamespaceValidator.validateURI(name);
		set(HOST_NAME,name);		
	}

	/**
	 * @see KAoSEntityDescription#getHostName()
	 */
	public String getHostName(){
		return (String)get(HOST_NAME);
	}

	/**
	 * @see KAoSEntityDescription#removeHostName()
	 */
	public String removeHostName(){
		return (String)remove(HOST_NAME);
	}

	/**
	 * @see KAoSEntityDescription#getEntityNameAsString()
	 */
	public String getEntityNameAsString(){
		AgentName name = getAgentName();
		if(name != null){
			// The stored AgentName is cast to AcrAgentName, so a name of any other AgentName type
			// set through the superclass causes a ClassCastException here.
			AcrAgentName jasAgentName = (AcrAgentName)name;
			return jasAgentName.getName();
		}
		return null;
	}
    
	/**
	 * @see KAoSEntityDescription#setEntityNameAsString()
	 */
	public void setEntityNameAsString(String name){
        
        // if the entity name is already set, leave it unchanged
        if(getEntityNameAsString() != null)
            return;
        
        // Only reached on the first call; once a name exists, later calls return above without
        // validating or replacing it.
        name = NamespaceValidator.validateURI(name);

		AgentName agentName = new  AcrAgentName(name);
		setAgentName(agentName);
	}
	
	/**
	 * @see KAoSEntityDescription#setEntityType()
	 */
	public void setEntityType(String type){
		set(ENTITY_TYPE,type);
	}

	/**
	 * @see KAoSEntityDescription#getEntityType()
	 */
	public String getEntityType(){
		return (String)get(ENTITY_TYPE);
	}
	
	/**
	 * @see KAoSEntityDescription#setEntityOntologicalType()
	 */
	public void setEntityOntologicalType(String type){
        // Adds the type with an empty description and keeps all existing types; if the type is
        // already present nothing changes, so its description is not reset.
        addEntityOntologicalType(type,"");
	}
	
	/**
	 * @see KAoSEntityDescription#getEntityOntologicalType()
	 */
	public String getEntityOntologicalType(){
		if(!this.containsKey(ENTITY_ONTOLOGICAL_TYPES))
			return null;
		Hashtable types = (Hashtable)this.get(ENTITY_ONTOLOGICAL_TYPES);
		Set keySet = types.keySet();
		Iterator keysIt = keySet.iterator();
		// Returns whichever key the Hashtable iterator yields first, which follows hash order
		// rather than insertion order; the insertion-ordered names live under
		// ONTOLOGICAL_TYPES_NAMES.
		if(keysIt.hasNext()){
			return (String)keysIt.next();
		}
		else{
			return null;
		}
	}

	/**
	 * @see KAoSEntityDescription#addEntityOntologicalType()
	 */
	public synchronized void addEntityOntologicalType(String typeName, String damlDesc){

        // A null name is rejected up front because Hashtable.put would otherwise throw a
        // NullPointerException partway through.
        if(typeName == null)
            throw new IllegalArgumentException();
        
        // Hashtable cannot store null values, so a missing description becomes the empty string.
        if(damlDesc == null)
            damlDesc = "";
		
		// Both keys are created together, and only when the table is missing; this keeps the table
		// and the names Vector paired.
		if(!this.containsKey(ENTITY_ONTOLOGICAL_TYPES)){
			this.set(ENTITY_ONTOLOGICAL_TYPES,new Hashtable());
			this.set(ONTOLOGICAL_TYPES_NAMES,new Vector());
		}
		Hashtable types = (Hashtable)this.get(ENTITY_ONTOLOGICAL_TYPES);
		Vector typeNames = (Vector)this.get(ONTOLOGICAL_TYPES_NAMES);
		// Duplicates are ignored, so adding A with "x" and then A with "y" leaves A mapped to "x"
		// and listed once in the Vector.
		if(!types.containsKey(typeName)){
			types.put(typeName,damlDesc);
			typeNames.add(typeName);
		}
	}
	
	/**
	 * @see KAoSEntityDescription#removeEntityOntologicalType()
	 */
	public synchronized boolean removeEntityOntologicalType(String type){
		if(!this.containsKey(ENTITY_ONTOLOGICAL_TYPES))
			return false;
		Hashtable types = (Hashtable)this.get(ENTITY_ONTOLOGICAL_TYPES);
		
		// remove and report if successful
		if(types.remove(type)==null)
			return false;
		
		// also remove name
		Vector typeNames = (Vector)this.get(ONTOLOGICAL_TYPES_NAMES);
		// Removes the name from the Vector only after the table reported a removal, so a type that
		// was never present leaves both untouched and returns false.
		typeNames.remove(type);
		
		return true;		
	}
	
	/**
	 * @see KAoSEntityDescription#setEntityOntologicalTypes()
	 */
	public synchronized void setEntityOntologicalTypes(Map types){

		// A null map is reported on standard output and ignored, leaving any existing types in
		// place.
		if(types == null){
			System.out.println("\n  *** DefaultKAoSEntityDescription."+
				               "setEntityOntologicalTypes: argument null!");
			return;
		}
		
        // Copying into a new Hashtable detaches the stored table from the caller's map; a null key
        // or value in the map makes this constructor throw a NullPointerException.
        Hashtable typesTbl = new Hashtable(types);
		set(ENTITY_ONTOLOGICAL_TYPES,typesTbl);
		
		// also create the vector of type names
		Vector ontologicalNames = new Vector(typesTbl.size());
		// The names Vector is rebuilt from the map's own keys, so its order follows the argument
		// map's iteration order, and a non-String key causes a ClassCastException.
		Set typesKyes = types.keySet();
		Iterator it = typesKyes.iterator();
		while(it.hasNext()){
			String name = (String)it.next();
			ontologicalNames.addElement(name);
		}	
		set(ONTOLOGICAL_TYPES_NAMES,ontologicalNames);
	}

	/**
	 * @see KAoSEntityDescription#getEntityOntologicalTypes()
	 */
	public Map getEntityOntologicalTypes(){
		if(!this.containsKey(ENTITY_ONTOLOGICAL_TYPES))
			return null;
		Hashtable types = (Hashtable)this.get(ENTITY_ONTOLOGICAL_TYPES);
		// Returns a new Hashtable with the same pairs, so callers can change the result without
		// altering the stored types; returns null, not an empty map, when no types were ever set.
		Map typesMap = new Hashtable(types.size());
		typesMap.putAll(types);	
		return typesMap;
	}

	/**
	 * @see KAoSEntityDescription#getEntityOntologicalTypeNames()
	 */
	public Enumeration getEntityOntologicalTypeNames(){
		if(!this.containsKey(ENTITY_ONTOLOGICAL_TYPES))
			return null;
		Hashtable types = (Hashtable)this.get(ENTITY_ONTOLOGICAL_TYPES);
		// Enumerates the keys of the stored table itself, not the names Vector, so the order is
		// hash order.
		return types.keys();
	}

	/**
	 * @see KAoSEntityDescription#addEntityDAMLSType()
	 */
	public void addEntityDAMLSType(String type, String damlSInterface){
		if(!this.containsKey(ENTITY_DAML_S_TYPES)){
			this.set(ENTITY_DAML_S_TYPES,new Hashtable());
		}
		Hashtable types = (Hashtable)this.get(ENTITY_DAML_S_TYPES);
		if(!types.contains(type)){
			types.put(type,damlSInterface);
		}
	}

	/**
	 * @see KAoSEntityDescription#removeEntityDAMLSType()
	 */
	public boolean removeEntityDAMLSType(String type){
		if(!this.containsKey(ENTITY_DAML_S_TYPES))
			return false;
		Hashtable types = (Hashtable)this.get(ENTITY_DAML_S_TYPES);
		// Returns true only when the key was present; the table is left in place even when it
		// becomes empty.
		if(types.remove(type)==null)
			return false;
		return true;		
	}

	/**
	 * @see KAoSEntityDescription#setEntityDAMLSTypes()
	 */
	public void setEntityDAMLSTypes(Map types){
		if(types == null){
			System.out.println("\n  *** DefaultKAoSEntityDescription."+
				               "setEntityOntologicalTypes: argument null!");
			return;
		}
		set(ENTITY_DAML_S_TYPES,new Hashtable(types));
	}
	
	/**
	 * @see KAoSEntityDescription#getEntityDAMLSTypes()
	 */
	public Map getEntityDAMLSTypes(){
		if(!this.containsKey(ENTITY_DAML_S_TYPES))
			return null;
		Hashtable types = (Hashtable)this.get(ENTITY_DAML_S_TYPES);
		// As with ontological types, the caller gets a new Hashtable holding the same pairs, and
		// null when no DAML-S types were ever added.
		Map typesMap = new Hashtable(types.size());
		typesMap.putAll(types);		
		return typesMap;
	}

	/**
	 * @see KAoSEntityDescription#getEntityDAMLSTypeNames()
	 */
	public Enumeration getEntityDAMLSTypeNames(){
		if(!this.containsKey(ENTITY_DAML_S_TYPES))
			return null;
		Hashtable types = (Hashtable)this.get(ENTITY_DAML_S_TYPES);
		return types.keys();
	}

	/**
	 * @see KAoSEntityDescription#isEntityPolicySubject()
	 */
	public boolean isEntityPolicySubject(){				
		Boolean isPolicySubject = (Boolean)get(IS_POLICY_SUBJECT);		
		// A missing flag is treated as true, matching the default written by initialize.
		if(isPolicySubject != null)
			return isPolicySubject.booleanValue();
		else
			return true;        
	}
	
	/**
	 * @see KAoSEntityDescription#setIsEntityPolicySubject()
	 */
	public void setIsEntityPolicySubject(boolean isPolicySubject){
		set(IS_POLICY_SUBJECT,new Boolean(isPolicySubject));
	}

	/**
	 * @see KAoSEntityDescription#isEntityRunning()
	 */
	public boolean isEntityRunning() {
		Boolean isEntityRunning = 
			(Boolean)this.get(IS_ENTITY_RUNNING);
		if(isEntityRunning != null)
			return isEntityRunning.booleanValue();
		else
			return true;
	}

	/**
	 * @see KAoSEntityDescription#setIsEntityRunning()
	 */
	public void setIsEntityRunning(boolean isEntityRunning){
		this.set(IS_ENTITY_RUNNING,new Boolean(isEntityRunning));
	}
	
	public Locator[] getLocators(){
		// When the running flag is false the inherited locators are hidden and an empty array is
		// returned, though they stay stored.
		if(isEntityRunning()){
			return super.getLocators();
		}
		else{
			return new Locator[0];
		}
	}

	public void clearLocators() {
		// Replaces whatever is stored under the literal key "locators" with a new empty ArrayList.
		this.set("locators",new ArrayList());
	}

	/**
	 * @see KAoSEntityDescription#modifyProperties()
	 */
	public void modifyProperties(List properties) 
    throws ModificationException{

		// list to hold failed modifications
		List modFailures = new ArrayList();

		// Each element is handled independently and changes are not rolled back, so successful
		// modifications stay applied even when later ones fail.
		Iterator propertiesIt = properties.iterator();
		while(propertiesIt.hasNext()){
			Object propObj = propertiesIt.next();
			// Elements that are not Property instances are logged and skipped, and they are not
			// included in the failed list carried by the exception.
			if(!(propObj instanceof Property)){
				logMessage("\nKAoSEntityDescription.modifyProperties: "+
						   "Element to specify modification is not an instance of "+
						   "Property! It is: "+
						   propObj.getClass().getName()+" "+
						   "Unable to modify description for: "+
						   this.getEntityNameAsString());

				continue;
			}
			
			Property prop = (Property)propObj;

			// Validation runs first so that modifyProp can assume a non-null name, value and
			// result object and a numeric update type.
			if(!this.validateProperty(prop)){
				modFailures.add(prop);
			}
			else if(!this.modifyProp(prop)){
				modFailures.add(prop);
			}
		}
		
		// The full key-value dump is logged after every batch, whether or not any modification
		// failed.
		logMessage("\nKAoSEntityDescription.modifyProperties: after "+
            "modificationss the current key-value pairs are:\n "+
            toString());
		
		// Returns normally when every Property succeeded; otherwise one exception carries all
		// failed Properties, each with its failure description already set.
		if(modFailures.isEmpty())
			return;
		ModificationException modException = new ModificationException();
		modException.setFailedMods(modFailures);
		throw modException;
	}

	// validate modification properties
	private boolean validateProperty(Property prop){

		String name = prop.getName();
		Serializable value = prop.getValue();
		ModificationResult modResult = prop.getModificationResult();
		String desc = "";
		// All three attributes are required; a null value is rejected here even for update types
		// that ignore the value, such as whole-property removal.
		if(name == null || 
		   value == null || 
		   modResult == null){						
			desc = "Unable to update property, because one of the "+
				   "following property attribute is null: "+
				   "\n name => "+name+
				   "\n value => "+value+
				   "\n modification result => "+modResult;

			if(modResult != null){
				modResult.setSuccess(false);
				modResult.setModificationFailureDescription(desc);
			}
			else{
				// When the Property arrived without a result object, a new ModificationResultImpl
				// is attached, so the caller can still read why it failed.
				ModificationResult result = new ModificationResultImpl();
				result.setSuccess(false);
				result.setModificationFailureDescription(desc);
				prop.setModificationResult(result);
			}
			
			return false;
		}
		else{
			String updateType = modResult.getModificationType();
			if(updateType == null){
				desc += "Update type null, unable to modify a property: "+prop+"\n "+
						"for "+getEntityNameAsString();
				modResult.setSuccess(false);
				modResult.setModificationFailureDescription(desc);
				return false;
			}
			// make sure that update type as valid
			try{
				// Only checks that the type parses as an integer, for example "3" passes and
				// "replace" fails; numbers outside the handled range pass here and are rejected by
				// the default case in modifyProp.
				Integer.parseInt(updateType);
				return true;
			} 
			catch(NumberFormatException e){
				modResult.setSuccess(false);
				desc = " Invalid update type: "+updateType+" Unable to "+
				"modify a property: "+
				prop+"\n "+"for "+getEntityNameAsString();
				
				modResult.setModificationFailureDescription(desc);
				
				return false;
			}
		}
	}

	// modify a particular property and return success or failure
	private synchronized boolean modifyProp(Property prop){
		
		//	make sure that the requested property is present if it is
		//	going to be modified
		String name = prop.getName();
		Serializable value = prop.getValue();
		ModificationResult modResult = prop.getModificationResult();
		String updateType = modResult.getModificationType();
		int updateTypeInt;

		// this should have been validated beforehand
		try{
			// Parsed again because validateProperty keeps only the String, and the switch below
			// needs the number.
			updateTypeInt = Integer.parseInt(updateType);
		}
		catch(NumberFormatException e){
			return false;
		}

		String failureDesc = null;
		
		// A missing property is handled first: the branches below either create an empty container
		// for the switch to fill, finish the modification directly, rewrite the update type, or
		// fail.
		Object toModify =  this.get(name);
		if(toModify == null){
			// if indicated that new property added, we can create it
			if(updateType.equals(ModificationResult.ADD_ELEMENT_TO_LIST) ||
			   updateType.equals(ModificationResult.ADD_ELEMENTS_TO_LIST)){
				// For list additions on a missing property an empty ArrayList is stored first, so
				// cases 1 and 2 below find a List to add to.
				this.set(name,new ArrayList());
				toModify = this.get(name);
			}
			// if indicated that a new table is added, we create it
			else if(updateType.equals(ModificationResult.ADD_ELEMENT_TO_TABLE) || 
					updateType.equals(ModificationResult.ADD_ELEMENTS_TO_TABLE)){
				// Table additions to the ontological types are applied pair by pair through
				// addEntityOntologicalType so the names Vector stays in step, then the method
				// returns without reaching the switch.
				if(name.equals("kaos.core.service.directory.entity-ontological-types")){
					if(!(value instanceof Hashtable)){
						modResult.setSuccess(false);
						failureDesc = " The value of property: "+
							name+" is not a Hashtable with a new "+
							"ontological type and description pair."+
							"  Value:"+value;

						logMessage("\nKAoSEntityDescription.modifyProp:"+
								   failureDesc);

						modResult.setModificationFailureDescription(failureDesc);

						return false;
					}

					// if this is the only point of attempt of a modification
					// perform the modification here and return
					Hashtable newType = (Hashtable)value;
					Enumeration keys = newType.keys();
					while(keys.hasMoreElements()){
						String key = (String)keys.nextElement(); 
						this.addEntityOntologicalType(key,(String)newType.get(key));
					}	
					return true;
				}
				else{
					// Any other table property gets an empty Hashtable first, so the table cases
					// below have a target.
					this.set(name,new Hashtable());
				    toModify = this.get(name);
				}
			}
			// any other modification of a missing physical location,
			// orientation or encompassing place is treated as adding it
			else if(!updateType.equals(ModificationResult.ADD)){
				// A missing location, orientation or encompassing place is created instead of
				// failing, whatever update type was requested, by rewriting the type to ADD before
				// the switch.
				if(name.equals(PhysicalAddressConcepts.hasLocation()) || 
				   name.equals(PhysicalAddressConcepts.hasOrientation()) || 
				   name.equals(PlaceConcepts.isEncompassedBy())){
					updateType = ModificationResult.ADD;
					try{
						updateTypeInt = Integer.parseInt(updateType);
					}
					catch(NumberFormatException e){
						return false;
					}
				}
				// in all other cases return with no success
				else{
				    // Every other non-ADD request on a missing property fails, because there is
				    // nothing to modify.
				    modResult.setSuccess(false);
				    failureDesc = " AgentDescription does not have property: "+
				    	name+". Unable to perform modification: "+updateType;
                    logMessage("\nKAoSEntityDescription.modifyProp: "+
                            failureDesc);
					modResult.setModificationFailureDescription(failureDesc);
					return false;
				}				
			}
		}

		// Dispatches on the numeric update type; each case either breaks to the final success
		// return or records a failure in modResult and returns false.
		switch(updateTypeInt){
		   
		case 0:{// indicates if a new value of a property to be added
			
			// Adding succeeds only for a property that does not exist yet; for the ontological
			// types a Map goes through setEntityOntologicalTypes so the names Vector is built as
			// well.
			if(!this.containsKey(name)){
				if(name.equals("kaos.core.service.directory.entity-ontological-types") &&
				   value instanceof Map)
					this.setEntityOntologicalTypes((Map)value);
				else
					this.set(name,value);
			}
			// inconsistency: insert but property already existing 
			else{
			    modResult.setSuccess(false);
			    failureDesc = "Property: "+name+" already exists, "+
			         "cannot be added! ";
                logMessage("\nKAoSEntityDescription.modifyProp: \n"+
						   failureDesc);
			    modResult.setModificationFailureDescription(failureDesc);
				return false;
			}
		}
		break;
		case 1:{ // indicates a new element to be added 

			// The value is appended as a single element, so a Collection value here becomes one
			// nested element rather than several.
			if(toModify instanceof List){
				List toModifyList = (List)toModify;
				toModifyList.add(value);
			}
		    // inconsistency: adding something to a non-list
			else{
				modResult.setSuccess(false);
				failureDesc = " The value of property: "+
					name+" is not a List. Unable to add "+
				    " element "+value+" to object: "+
				    toModify;
                logMessage("\nKAoSEntityDescription.modifyProp: "+
							   failureDesc);
				modResult.setModificationFailureDescription(failureDesc);
				return false;				
			}
		}
		break;
		case 2:{ // indicates a list of new elements to be added

			// Both sides must fit: the stored property must be a List and the value a Collection,
			// whose elements are appended in the Collection's iteration order.
			if(toModify instanceof List &&
			   value instanceof Collection){
				List toModifyList = (List)toModify;
				Collection valueCol = (Collection)value;
				toModifyList.addAll(valueCol);
			}
			// inconsistency: property or elements to be added are not lists
			else{
				modResult.setSuccess(false);
				failureDesc = " The value of property: "+
					name+" is not a List or new elements "+
				    "to be added are not a Collection.  Value:"+
				    toModify+" Elements to be added: "+value;
                logMessage("\nKAoSEntityDescription.modifyProp:"+
							   failureDesc);
				modResult.setModificationFailureDescription(failureDesc);
				return false;									
			}
		}
		break;
		case 3:{ // indicates that the property values will replace any
			     // existing property values 			
			if(name.equals("kaos.core.service.directory.entity-ontological-types")){
				// Replacing the ontological types goes through the setter so the names Vector is
				// rebuilt to match the new map.
				if(value instanceof Map){
					this.setEntityOntologicalTypes((Map)value);
					return true;
				}
				else{
					modResult.setSuccess(false);
					failureDesc = " The value of property: "+
						name+" is not a Map, so it cannot replace"+
						" existing Map of ontological types and their "+
						"descriptions.  Value:"+
						toModify+" Elements to be added: "+value;
                    logMessage("\nKAoSEntityDescription.modifyProp:"+
								   failureDesc);
					modResult.setModificationFailureDescription(failureDesc);
					return false;	
				}				
			}
			else if(name.equals(PhysicalAddressConcepts.hasLocation()) || 
					name.equals(PhysicalAddressConcepts.hasOrientation()) ||
					name.equals(PlaceConcepts.isEncompassedBy())){
				// for these, the whole property is stored as the value
                this.set(name,prop);
			}
			else{
				// Other names store only the value, whereas the location, orientation and
				// encompassing-place names in the branch above store the whole Property object as
				// the value.
				this.set(name,value);
			}
		}
		break;
		case 4:{ // indicates that a whole property (everything associated
			     // basically the key) is to be removed

			this.remove(name);

			// Removing the ontological types also drops the names Vector so both keys disappear
			// together; a later add recreates both.
			if(name.equals("kaos.core.service.directory.entity-ontological-types")){
				this.remove(ONTOLOGICAL_TYPES_NAMES);
			}
		}
		break;
		case 5:{ // indicates that one of the list elements needs to 
			     // be removed

			if(toModify instanceof List){
				List toModifyList = (List)toModify;
				// List.remove drops the first equal element only, and success is reported whether
				// or not an element was found.
				toModifyList.remove(value);
			}
			// inconsistency: property not list but update type still indicates
			// remove
			else{
				modResult.setSuccess(false);
				failureDesc = " The value of property: "+
					name+" is not a List. Unable to remove"+
				    ": "+value+" from: "+
					toModify;
				logMessage("\nKAoSEntityDescription.modifyProp: "+
						   failureDesc);
				modResult.setModificationFailureDescription(failureDesc);
				return false;				
			}
		}
		break;
		case 6:{ // indicates that a list of elements to be removed

			if(toModify instanceof List &&
			   value instanceof Collection){
				List toModifyList = (List)toModify;
				Collection valueCol = (Collection)value;
				// removeAll drops every element equal to any member of the value, so duplicates in
				// the list are all removed.
				toModifyList.removeAll(valueCol);
			}
			// inconsistency: property not list or elements to be
			// removed are not a collection
			else{
				modResult.setSuccess(false);
				failureDesc = " The value of property: "+
					name+" is not a List or "+
					"elements to be removed are not a Collection.  Value: "+
					toModify+" Elements to be removed: "+value;
				logMessage("\nKAoSEntityDescription.modifyProp: "+
						   failureDesc);
				modResult.setModificationFailureDescription(failureDesc);
				return false;									
			}
		}
		break;
		case 7:{ // hastable of new values to be added
			
			if(toModify instanceof Hashtable){
				Hashtable toModifyTable = (Hashtable)toModify;
				if(value instanceof Hashtable){
					Hashtable newPairs = (Hashtable)value;
					Enumeration keys = newPairs.keys();
					while(keys.hasMoreElements()){
					    String key = (String)keys.nextElement();
						// For ontological types each pair goes through addEntityOntologicalType,
						// which keeps existing descriptions: table {A:"x"} plus {A:"y",B:"z"}
						// gives {A:"x",B:"z"}, while other tables are overwritten to
						// {A:"y",B:"z"}.
						if(name.equals("kaos.core.service.directory.entity-ontological-types")){
							addEntityOntologicalType(key,(String)newPairs.get(key));
						}
						else{
							toModifyTable.put(key,newPairs.get(key));
						}						
					}
				}
				// inconsistency: property hashed to value that is not hashtable
				// value cannot be added
				else{
					modResult.setSuccess(false);
					failureDesc = " The value of property: "+
						name+" is not a Hashtable containing new pairs of "+
						"key->values.  Value: "+value;  
					logMessage("\nKAoSEntityDescription.modifyProp:"+
							   failureDesc);
					modResult.setModificationFailureDescription(failureDesc);
					return false;									
				}
			}
			// inconsistency: object is not hashtable
			else{
				modResult.setSuccess(false);
				failureDesc = " The value of property: "+
					name+" is not a Hashtable. Unable to add "+
				    " element "+value+" to object: "+
					toModify;
				logMessage("\nKAoSEntityDescription.modifyProp: "+
						   failureDesc);
				modResult.setModificationFailureDescription(failureDesc);
				return false;				
			}
		}
		break;
		case 8:{ // hastable of values to be replaced
			
			if(toModify instanceof Hashtable){
				Hashtable toModifyTable = (Hashtable)toModify;
				if(value instanceof Hashtable){
					Hashtable newPairs = (Hashtable)value;
					Enumeration keys = newPairs.keys();
					while(keys.hasMoreElements()){
						String key = (String)keys.nextElement();
						if(name.equals("kaos.core.service.directory.entity-ontological-types")){
							// Existing ontological types are overwritten directly, since their
							// names are already in the Vector; new ones go through
							// addEntityOntologicalType so the Vector gains them. Table {A:"x"}
							// with {A:"y",B:"z"} becomes {A:"y",B:"z"}.
							if(toModifyTable.containsKey(key))
								toModifyTable.put(key,newPairs.get(key));
							else
								addEntityOntologicalType(key,(String)newPairs.get(key));
						}
						else{
							toModifyTable.put(key,newPairs.get(key));
						}						
					}
				}
				// inconsistency: property hashed to value that is not hashtable
				// value cannot be added
				else{
					modResult.setSuccess(false);
					failureDesc = " The value of property: "+
						name+" is not a Hashtable containing new pairs of "+
						"key->values.  Value: "+
						value;  
					logMessage("\nKAoSEntityDescription.modifyProp:"+
							   failureDesc);
					modResult.setModificationFailureDescription(failureDesc);
					return false;									
				}
			}
			// inconsistency: object is not hashtable
			else{
				modResult.setSuccess(false);
				failureDesc = " The value of property: "+
					name+" is not a Hashtable. Unable to add "+
				    " element "+value+" to object: "+
					toModify;
				logMessage("\nKAoSEntityDescription.modifyProp: "+
						   failureDesc);
				modResult.setModificationFailureDescription(failureDesc);
				return false;				
			}
		}
		break;
		case 9:{ // remove a single entry in a hashtable

			if(toModify instanceof Hashtable){
			  Hashtable toModifyTable = (Hashtable)toModify;
			  if(name.equals("kaos.core.service.directory.entity-ontological-types")){
				  // Ontological type removal goes through removeEntityOntologicalType so the names
				  // Vector drops the same name; the value is the key to remove and is cast to
				  // String.
				  this.removeEntityOntologicalType((String)value);
			  }
			  else{
				  toModifyTable.remove(value);
			  }
			}
			// inconsistency: object is not hashtable
			else{
				modResult.setSuccess(false);
				failureDesc = " The value of property: "+
					name+" is not a Hashtable. Unable to remove "+
				    " element "+value+" from object: "+
					toModify;
				logMessage("\nKAoSEntityDescription.modifyProp: "+
						   failureDesc);
				modResult.setModificationFailureDescription(failureDesc);
				return false;								
			}
		}
		break;
		case 10:{ // remove a collection of elements in Hashtable
			
			if(toModify instanceof Hashtable){
				// The value must be a Collection of keys; each key is removed on its own, and keys
				// not present are silently passed over.
				if(value instanceof Collection){
					Hashtable toModifyTable = (Hashtable)toModify;
					Collection toRemoveKeys = (Collection)value;
					Iterator toRemoveKeysIt = toRemoveKeys.iterator();
					while(toRemoveKeysIt.hasNext()){
						Object aKey = toRemoveKeysIt.next();
						if(name.equals("kaos.core.service.directory.entity-ontological-types")){
							this.removeEntityOntologicalType((String)aKey);
						}
						else{
							toModifyTable.remove(aKey);
						}
					}
				}
				// removing properties but the keys to be removed
				// are not a Collection
				else{
					modResult.setSuccess(false);
					failureDesc = " The value of property: "+
						name+" is not a Hashtable. Unable to remove "+
					    " element "+value+" from object: "+
						toModify;
					logMessage("\nKAoSEntityDescription.modifyProp: "+
							   failureDesc);
					modResult.setModificationFailureDescription(failureDesc);
					return false;								
				}
			}
			// removing properties but the object to be removed from
			// is not a Hashtable
			else{
				modResult.setSuccess(false);
				failureDesc = " The value of property: "+
					name+" is not a Hashtable. Unable to remove "+
				    " element "+value+" from object: "+
					toModify;
				logMessage("\nKAoSEntityDescription.modifyProp: "+
						   failureDesc);
				modResult.setModificationFailureDescription(failureDesc);
				return false;								
			}
		}
		break;
				
		default:
            // inconsistency: don't recognize value
            modResult.setSuccess(false);
            // Reached for numbers that parsed but match no case, for example "42" or "-1".
            failureDesc = " The update type for property: "+
            	name+" is invalid. Type: "+updateType+
            	" No update will be performed using the requested property "+
				prop;
            logMessage("\nKAoSEntityDescription.modifyProp: "+
					   failureDesc);
            modResult.setModificationFailureDescription(failureDesc);
		return false;
		}
		
		// successful
		return true;
	}
	
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		// Lists each stored key and its value on its own line, in the order the inherited keys()
		// enumeration yields them; keys are cast to String.
		Enumeration keys = this.keys();
		while(keys.hasMoreElements()){
			String key = (String)keys.nextElement();
			buffer.append(key+": "+this.get(key)+"\n");
		}
		return buffer.toString();
	}

	// **************** protected methods *******

	protected void logMessage(String msg){
        // Writes to standard output; subclasses can override this to send the modification
        // messages elsewhere.
        System.out.println(msg);				
	}

	/**
	 * Called from the constructor, so an override in a subclass runs before that subclass's own
	 * fields are initialised. Writes the local host address, host name and VM identifier from
	 * ExecEnvUtility, the concept mapping name, and sets both flags true.
	 */
	protected void initialize(){
		// assign execution env details
		setHostAddress(ExecEnvUtility.getHostIP());
		// The host name goes through validateURI via setHostName, while the address above is
		// stored as returned.
		setHostName(ExecEnvUtility.getHostName());
		setExecutionEnv(ExecEnvUtility.getVMID());
		setConceptMappingName("KAoS");	
		setIsEntityPolicySubject(true);
		setIsEntityRunning(true);
	}
	

}
