/*
 * Builds a KAoS policy as a Jena ontology model and packs it into an OntologyPolicyContainer, or
 * rebuilds the builder state from such a container. The policy is one individual of its modality
 * class in _currentPolicy. Its name, description, site of enforcement, priority, time stamp and
 * the class names of the controls, trigger, condition and obligation constraints are datatype
 * property values on that individual. The classes themselves stay in separate builders with
 * role-value-map containers. setPolicyIDAndModalityType must run first, because the setters write
 * to _policyInstance; getPolicy then stamps the time and assembles the container by modality.
 */
package kaos.policy.util;

import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Vector;

import kaos.core.util.AttributeMsg;
import kaos.core.util.Logger;
import kaos.core.util.PolicyMsg;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.util.ValueNotSet;
import kaos.ontology.vocabulary.EntityConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.information.OntologyConditionContainer;
import kaos.policy.information.OntologyPolicyContainer;
import kaos.policy.obligation.ObligationConstraintsBuilder;

public class KAoSPolicyBuilderImpl {

    /**
     * Starts an empty policy: a fresh model and empty role-value-map containers, with no instance
     * until setPolicyIDAndModalityType is called.
     */
    public KAoSPolicyBuilderImpl()
    {
	_currentPolicy = new SerializableOntModelImpl();
	_policyRVMContainer = new KAoSRoleValueMapContainer();
	
	_hasName = null;
	_hasDesc = null;
	_hasSiteOfEnf = null;
	_hasPriority = null;
	_hasTimeStamp = null;
	 
	_controls = null;
	_controlsRVMContainer = new KAoSRoleValueMapContainer();
	
	_trigger = null;
	_triggerRVMContainer = new KAoSRoleValueMapContainer();
	
	_condition = null;
    }
    
    /**
     * Rebuilds the builder from the first attribute named ONTOLOGY_CONTENT, whose value must be an
     * OntologyPolicyContainer. The policy model is read first so the id, modality and property
     * handles are known, then the controls. Trigger, obligation constraints and condition are read
     * only when their class names are non-null. Without such an attribute every field keeps its
     * Java default of null.
     */
    public KAoSPolicyBuilderImpl(PolicyMsg msg) {

	Vector myAttributes = msg.getAttributes();
	Iterator myAttributesIterator  =  myAttributes.iterator();
	while (myAttributesIterator.hasNext()) {
	    AttributeMsg currentAttributeMsg = (AttributeMsg) myAttributesIterator.next();
	    if (currentAttributeMsg.getName().equals("ONTOLOGY_CONTENT")) {

		OntologyPolicyContainer dpc = (OntologyPolicyContainer) currentAttributeMsg.getValue();

		// setup policy 
		readPolicyFromModel( dpc.getPolicyModel());
		_policyRVMContainer = dpc.getPolicyRVM();
		
		// setup control action
		readControlActionFromModel( dpc.getControlActionModel(), dpc.getControlsClassName());
		_controlsRVMContainer = dpc.getControlRVM();
		
		// setup trigger action
		if(dpc.getTriggerClassName() != null) {
		    readTriggerActionFromModel( dpc.getTriggerActionModel(), dpc.getTriggerClassName());
		    _triggerRVMContainer = dpc.getTriggerRVM();
		}
		
		// setup obligation constraints
		if(dpc.getObligationConstraintsClassName() != null) {
		    readObligationConstraintsFromModel( dpc.getObligationConstraintsModel(),
							dpc.getObligationConstraintsClassName());
		}
		
		// setup condition
		if(dpc.getConditionClassName() != null) {
		    readConditionFromConditionContainer(dpc.getCondition());
		    // With a condition present, the policy RVM container taken from the container above is
		    // replaced by the condition builder's own container.
		    _policyRVMContainer = _condition.getConditionRVMContainer();
		}

		// Later ONTOLOGY_CONTENT attributes are ignored.
		return;
	    }
	}
    }
    
    /**
     * Returns to the no-argument constructor's state and also clears id, modality, instance,
     * constraints and every cached property handle. Clearing the handles makes the next setter
     * create its property in the new model instead of reusing a handle from the old one.
     */
    public void resetPolicyBuilding()
    {
	_currentPolicy = new SerializableOntModelImpl();
	_policyRVMContainer = new KAoSRoleValueMapContainer();
	
	_hasName = null;
	_hasDesc = null;
	_hasSiteOfEnf = null;
	_hasPriority = null;
	_hasTimeStamp = null;
	 
	_controls = null;
	_controlsRVMContainer = new KAoSRoleValueMapContainer();
	
	_trigger = null;
	_triggerRVMContainer = new KAoSRoleValueMapContainer();

	_condition = null;

	_policyID = null;
	_modalityType = null;
	_policyInstance = null;
	_obligationConstraints = null;
	_hasObligationConstraint = null;
	_controlProperty = null;
	_triggerProperty = null;
	_conditionProperty = null;
    }

    /**
     * Stamps the instance with the current time in milliseconds as a decimal string, replacing an
     * earlier stamp, then wraps the model by modality. Authorization policies need _controls;
     * obligation policies need _controls and _trigger, and add the obligation constraints and
     * condition when set. Any exception and an unknown modality are logged and give null instead
     * of a container.
     */
    public OntologyPolicyContainer getPolicy() throws PolicyBuildingNotCompleted
    {
	// add time stamp
	if (_hasTimeStamp != null)
	    _policyInstance.setPropertyValue(_hasTimeStamp, null);  
	else 
	    _hasTimeStamp = _currentPolicy.createDatatypeProperty( EntityConcepts.hasTimeStamp());

	Long time = new Long( System.currentTimeMillis());

	try {
	    _policyInstance.addProperty( _hasTimeStamp, time.toString());
	} catch (Exception e) {
	    printDebugString( "Exception " + e, 2);
	    e.printStackTrace();
	    return null;
	}

	try {
	    // A null _modalityType throws here inside the try, so it too ends in the catch and a null
	    // result.
	    if(_modalityType.equals(PolicyConcepts.PosAuthorizationPolicy()) || 
	       _modalityType.equals(PolicyConcepts.NegAuthorizationPolicy())) {
	    
		// create container
		OntologyPolicyContainer ret = new OntologyPolicyContainer( _currentPolicy, 
									   _controls.getClassName(),
									   _controls.getOntClass());
		ret.setPolicyRVM( _policyRVMContainer);
		ret.setControlRVM( _controlsRVMContainer);
		// The condition is optional for both modalities.
		if(_condition != null)
		    ret.setCondition( _condition.getCondition());

		return ret;
	
	    } else if(_modalityType.equals(PolicyConcepts.PosObligationPolicy()) ||
		      _modalityType.equals(PolicyConcepts.NegObligationPolicy())) {
	    
		// create container
		OntologyPolicyContainer ret = new OntologyPolicyContainer( _currentPolicy, 
									   _controls.getClassName(),
									   _controls.getOntClass(),
									   _trigger.getClassName(),
									   _trigger.getOntClass());
		ret.setPolicyRVM( _policyRVMContainer);
		ret.setControlRVM( _controlsRVMContainer);
		ret.setTriggerRVM( _triggerRVMContainer);
		if(_obligationConstraints != null)
		    ret.setObligationConstraints( _obligationConstraints.getOntClass(),
						  _obligationConstraints.getClassName());
		if(_condition != null)
		    ret.setCondition( _condition.getCondition());
		    
		return ret;
	    }
	} catch (Exception e) {
	    printDebugString( "Exception " + e, 2);
	    e.printStackTrace();
	    return null;
	}
	
	printDebugString( "Error! unknown policy modality!", 2);
	return null;
    }

    public String getPolicyAsText() 
    {
	return null;
    }

    /**
     * Parses the stored time stamp string back into a Long. ValueNotSet comes only while the
     * handle was never created, that is before the first getPolicy or a read of a stamped model.
     */
    public Long getUpdateTimeStamp() throws ValueNotSet 
    {
	RDFNode rn;
	String ret = null;

	if( _hasTimeStamp != null) {
	    rn = _policyInstance.getPropertyValue( _hasTimeStamp);
	    ret = rn.toString();
	    return new Long( ret);
        } else {
	    throw new ValueNotSet();
	}
    }

    public void setPolicyIDAndModalityType(String policyID, String modalityType) throws SpecifiedModalityTypeNotExists

    {
	// Once a modality is set, later calls are ignored; changing id or modality needs
	// resetPolicyBuilding first.
	if(_modalityType != null) {
	    printDebugString("policy already exists...", 4);
	    return;
	}

	// An id such as "#P1" becomes "urn:KAoS#P1"; ids without a leading "#" are kept as given.
	if (policyID.startsWith("#")) {
	    policyID = policyID.substring(1);
	    policyID = "urn:KAoS#" + policyID;
	}
	
	// The modality URI becomes a class and the id names its individual. The labels added next mark
	// both, and readPolicy relies on the class label to find the policy again when a model is read
	// back.
	OntClass policyClass = _currentPolicy.createClass(modalityType);
	_policyID = policyID;
	_modalityType = modalityType;
	_policyInstance = _currentPolicy.createIndividual(policyID, policyClass);
	
	// add name information to modality
	policyClass.addLabel("coginst_PolicyClassName", null);
	
	// add name information to individual
	_policyInstance.addLabel("coginst_PolicyInstanceName", null);
	
        // set default name, description and site of enforcement
	setPolicyName("name not set");
	setPolicyDesc( "description not set");
	// The site defaults to "#AnySite"; PolicyNameNotSet cannot arise here because the instance was
	// just created, and any failure is only logged.
	try {
	    setHasSiteOfEnforcement("#AnySite");
	} catch ( Exception e) {
	    if (_logger.isEnabledFor(2))
		_logger.logMessage("setPolicyIDAndModalityType", e, 2);
        }
    }

    public String getPolicyID() throws ValueNotSet
    {
	if(_policyID == null)
	    throw new ValueNotSet();
	else
	    return _policyID;
    }

    public KAoSRoleValueMapContainer getPolicyRVMContainer()
    {
	return _policyRVMContainer;
    }

    public String getModalityType() throws ValueNotSet
    {
	if(_modalityType == null)
	    throw new ValueNotSet();
	else
	    return _modalityType;
    }

    public void setPolicyName(String pName)
    {
	if (pName.startsWith("#")) {
	    pName = pName.substring(1);
	    pName = "urn:KAoS#" + pName;
	}

	// Pattern shared by every setter: the first call creates the property, and later calls clear
	// the old value via setPropertyValue with null before adding, so the instance keeps a single
	// value. The name gets the same "#" rewriting as the id.
	if (_hasName != null) {
	    _policyInstance.setPropertyValue(_hasName, null);  
	} else {
	    // Stored as rdfs:label, the URI readPolicyInstance uses to recognise the name again.
	    _hasName = _currentPolicy.createDatatypeProperty("http://www.w3.org/2000/01/rdf-schema#label");
	}

	try {
	    _policyInstance.addProperty(_hasName, pName);
	} catch (Exception e) {
	    printDebugString("Exception " + e, 4);
	    e.printStackTrace();
	}
    }

    public String getPolicyName() throws ValueNotSet 
    {
	RDFNode rn;
	
	// Returns the label value's string form; throws ValueNotSet until setPolicyName or a read has
	// created the handle.
	if( _hasName != null) {
	    rn = _policyInstance.getPropertyValue( _hasName);
	    return rn.toString();
        } else {
	    throw new ValueNotSet();
	}
    }

    public void  setPolicyDesc( String desc)
    {
	// The description uses rdfs:comment and, unlike the name, gets no "#" rewriting.
	if (_hasDesc != null) 
	    _policyInstance.setPropertyValue( _hasDesc, null);  
	else 
	    _hasDesc = _currentPolicy.createDatatypeProperty("http://www.w3.org/2000/01/rdf-schema#comment");

	try {
	    _policyInstance.addProperty( _hasDesc, desc);
	} catch (Exception e) {
	    printDebugString( "Exception " + e, 4);
	    e.printStackTrace();
	}
    }

    public String getPolicyDesc() throws ValueNotSet
    {
	RDFNode rn;
	
	if( _hasDesc != null) {
	    rn = _policyInstance.getPropertyValue( _hasDesc);
	    return rn.toString();
        } else {
	    throw new ValueNotSet();
	}
    }
    
    
    private void removeLableInfo(OntResource dc)
    {
	dc.removeLabel( null, null);
    }
    
    public void setPriority(int priority) throws PriorityNotValid, PolicyNameNotSet
    {
	// Needs the instance to exist. Zero is accepted and any negative value, e.g. -1, throws
	// PriorityNotValid.
	if( _policyInstance == null) {
	    throw new PolicyNameNotSet();
	}
	
	if(priority < 0) {
	    throw new PriorityNotValid();
	}
	
	if (_hasPriority != null)
	    _policyInstance.setPropertyValue( _hasPriority, null);  
	else 
	    _hasPriority = _currentPolicy.createDatatypeProperty( PolicyConcepts.hasPriority());

	try {
	    // Stored as a decimal string, e.g. 5 as "5", which getPriority parses back.
	    _policyInstance.addProperty(_hasPriority, new Integer(priority).toString());
	} catch (Exception e) {
	    printDebugString( "Exception " + e, 4);
	    e.printStackTrace();
	}
    }
    
    public int getPriority() throws ValueNotSet
    {
	RDFNode rn;
	String ret = null;

	if( _hasPriority != null) {
	    rn = _policyInstance.getPropertyValue( _hasPriority);
	    ret = rn.toString();
	    // A stored value that is not a decimal integer makes this throw NumberFormatException.
	    return new Integer( ret).intValue();
        } else {
	    throw new ValueNotSet();
	}
    }

    
    public void setHasSiteOfEnforcement( String _siteName)
	throws PolicyNameNotSet, SiteOfEnforcementTypeNotExists
    {
	// The site name is stored exactly as given, so "#AnySite" keeps its "#".
	if( _policyInstance == null) {
	    throw new PolicyNameNotSet();
	}
	if(_hasSiteOfEnf != null)
	    _policyInstance.setPropertyValue( _hasSiteOfEnf, null);  
	else 
	    _hasSiteOfEnf = _currentPolicy.createDatatypeProperty( PolicyConcepts.hasSiteOfEnforcement());
	
	try {
	    _policyInstance.addProperty( _hasSiteOfEnf, _siteName);
	} catch (Exception e) {
	    printDebugString( "Exception " + e, 4);
	    e.printStackTrace();
	}
    }

    public String getHasSiteOfEnforcement() throws ValueNotSet
    {
	RDFNode rn;
	String ret = null;

	if( _hasSiteOfEnf != null) {
	    rn = _policyInstance.getPropertyValue( _hasSiteOfEnf);
	    ret = rn.toString();
	    return ret;
        } else {
	    throw new ValueNotSet();
	}
    }
    
    //////////////////////////////////////////////////////////////////////
    //  control action methods
    //////////////////////////////////////////////////////////////////////

    public void setControlsActionClass( KAoSClassBuilderImpl controls)
    {
	// Keeps the builder for getPolicy and records its class name on the instance under the
	// controls property; _policyInstance must already exist.
	_controls = controls;
	
	if (_controlProperty != null)
	    _policyInstance.setPropertyValue( _controlProperty, null);  
	else 
	    _controlProperty = _currentPolicy.createDatatypeProperty( PolicyConcepts.controls());

	try {
	    _policyInstance.addProperty(_controlProperty, controls.getClassName());
	} catch (Exception e) {
	    printDebugString( "Exception " + e, 4);
	    e.printStackTrace();
	}

    }
    
    public KAoSClassBuilderImpl getControlsActionClass ()
    {
	return _controls;
    }

    public void setControlsActionRVMContainer(KAoSRoleValueMapContainer container)
    {
	_controlsRVMContainer = container;
    }

    public KAoSRoleValueMapContainer getControlsActionRVMContainer()
    {
	return _controlsRVMContainer;
    }
    

    //////////////////////////////////////////////////////////////////////
    //  trigger action methods
    //////////////////////////////////////////////////////////////////////
    
    public void setTriggerActionClass( KAoSClassBuilderImpl trigger)
    {
	// Records the trigger class name the same way; getPolicy uses the trigger builder only for
	// obligation modalities.
	_trigger = trigger;
	
	if (_triggerProperty != null)
	    _policyInstance.setPropertyValue( _triggerProperty, null);  
	else 
	    _triggerProperty = _currentPolicy.createDatatypeProperty( PolicyConcepts.trigger());

	try {
	    _policyInstance.addProperty( _triggerProperty, trigger.getClassName());
	} catch (Exception e) {
	    printDebugString( "Exception " + e, 4);
	    e.printStackTrace();
	}

    }

    public KAoSClassBuilderImpl getTriggerActionClass()
    {
	return _trigger;
    }
    
    public KAoSRoleValueMapContainer getTriggerActionRVMContainer()
    {
	return _triggerRVMContainer;
    }

    public void setTriggerActionRVMContainer(KAoSRoleValueMapContainer container)
    {
	_triggerRVMContainer = container;
    }

    //////////////////////////////////////////////////////////////////////
    //  condition methods
    /////////////////////////////////////////////////////////////////////
    
    public void setConditionActionClass( KAoSConditionBuilder condition)
    {
	// Records the condition class name under requiresConditions; getPolicy takes the condition
	// itself from this builder.
	_condition = condition;
	
	if (_conditionProperty != null)
	    _policyInstance.setPropertyValue( _conditionProperty, null);  
	else 
	    _conditionProperty = _currentPolicy.createDatatypeProperty( PolicyConcepts.requiresConditions());

	try {
	    _policyInstance.addProperty( _conditionProperty, condition.getConditionClassName());
	} catch (Exception e) {
	    printDebugString( "Exception " + e, 4);
	    e.printStackTrace();
	}

    }

    public KAoSConditionBuilder getConditionActionClass()
    {
	return  _condition;
    }
    
    public KAoSRoleValueMapContainer getConditionActionRVMContainer()
    {
	// Unlike the other RVM getters this delegates to the condition builder, so a condition must
	// have been set or read first.
	return _condition.getConditionRVMContainer();
    }

    //////////////////////////////////////////////////////////////////////
    //  obligation constraints methods
    //////////////////////////////////////////////////////////////////////
    
    public void setObligationConstraints( ObligationConstraintsBuilder ocb)
    {
	// Records the constraints class name under hasObligationConstraint; getPolicy adds the
	// constraints only for obligation modalities.
	_obligationConstraints = ocb;
	
	if (_hasObligationConstraint != null)
	    _policyInstance.setPropertyValue( _hasObligationConstraint, null);  
	else 
	    _hasObligationConstraint = _currentPolicy.createDatatypeProperty( PolicyConcepts.hasObligationConstraint());

	try {
	    _policyInstance.addProperty( _hasObligationConstraint, ocb.getClassName());
	} catch (Exception e) {
	    printDebugString( "Exception " + e, 4);
	    e.printStackTrace();
	}
    }

    public ObligationConstraintsBuilder getObligationConstraints()
    {
	return _obligationConstraints;
    }

    //////////////////////////////////////////////////////////////////////
    //  miscellaneous methods
    //////////////////////////////////////////////////////////////////////
        
    public void showPolicy()
    {
	// Writes the whole model to standard output as abbreviated RDF/XML, then lets each builder
	// that is set print its class through the logger at level 5. Exceptions are logged and the
	// method returns normally.
	try {
	    printDebugString("\n\n \n\n ### the current policy ", 4);
	    _currentPolicy.write(new OutputStreamWriter( System.out), "RDF/XML-ABBREV");
	    
	    if( _controls != null) {
		printDebugString("\n\n \n\n ### the 'controls' action :",4);
		_controls.showClass( _logger, 5);
	    }

	    if( _trigger != null) {
		printDebugString("\n\n \n\n ### the 'trigger' action :",4);
		_trigger.showClass( _logger, 5);
	    }
	    
	    if( _obligationConstraints != null) {
		printDebugString("\n\n \n\n ### the obligation constraints :",4);
		_obligationConstraints.showClass( _logger, 5);
	    }
	} catch (Exception e) {
	    printDebugString("\n unable to show policy " + e, 4);
	    e.printStackTrace();
	}
    }


    //////////////////////////////////////////////////////////////////////
    //  read the policy/class/trigger/condition from a model
    //////////////////////////////////////////////////////////////////////
    
    public void readPolicyFromModel(SerializableOntModelImpl dm)
    {
	// Adopts the given model as the current policy, then finds the policy individual and
	// reattaches the property handles so later setters replace existing values.
	_currentPolicy = dm;
	readPolicy();
	readPolicyInstance();
    }
    
    private void readPolicy()
    {
	OntClass cls;
	if( _currentPolicy == null)
	    return;
	
	// Scans all classes for the marker label; if several carry it, the last one scanned wins. The
	// labelled class must have an instance, since next() on an empty iterator throws.
	for(Iterator it = _currentPolicy.listClasses(); it.hasNext();) {
	    cls = (OntClass)it.next();
	    if (cls.hasLabel( "coginst_PolicyClassName", null)) {
		_modalityType = cls.getURI(); 
		// only the first instance of the policy class is read
		Iterator it2 = cls.listInstances();
		_policyInstance = (Individual) it2.next() ;
		_policyID  = _policyInstance.getURI();
		printDebugString("****  read modality and policy id " + _modalityType + " " + _policyID,
				 4);
	    }
	}
    }
    
    private void readPolicyInstance()
    {
	if( _policyInstance == null)
	    return;

	try {
	    Property dp;
	    // Caches a handle for each known predicate on the instance, and other predicates are
	    // skipped. Without these handles the getters would throw ValueNotSet, and setters would
	    // add a second value next to the stored one instead of replacing it.
	    StmtIterator sti = _policyInstance.listProperties();
	    Statement s;
	    while(sti.hasNext()) {
		s = sti.nextStatement();
		dp = s.getPredicate();
		if(dp.getURI().equals("http://www.w3.org/2000/01/rdf-schema#label"))
		    _hasName = (DatatypeProperty) dp.as(DatatypeProperty.class); 
		else if(dp.getURI().equals("http://www.w3.org/2000/01/rdf-schema#comment"))
		    _hasDesc = (DatatypeProperty) dp.as(DatatypeProperty.class); 
		else if(dp.getURI().equals( PolicyConcepts.hasPriority()))
		    _hasPriority = (DatatypeProperty) dp.as(DatatypeProperty.class);
		else if(dp.getURI().equals( PolicyConcepts.hasSiteOfEnforcement()))
		    _hasSiteOfEnf = (DatatypeProperty) dp.as(DatatypeProperty.class);
		else if(dp.getURI().equals( EntityConcepts.hasTimeStamp()))
		    _hasTimeStamp = (DatatypeProperty) dp.as(DatatypeProperty.class);
		else if(dp.getURI().equals( PolicyConcepts.hasObligationConstraint()))
		    _hasObligationConstraint = (DatatypeProperty) dp.as(DatatypeProperty.class);
		else if(dp.getURI().equals( PolicyConcepts.controls()))
		    _controlProperty = (DatatypeProperty) dp.as(DatatypeProperty.class);
		else if(dp.getURI().equals( PolicyConcepts.trigger()))
		    _triggerProperty = (DatatypeProperty) dp.as(DatatypeProperty.class);
		else if(dp.getURI().equals( PolicyConcepts.requiresConditions()))
		    _conditionProperty = (DatatypeProperty) dp.as(DatatypeProperty.class);
	    }
	} catch (Exception e) {
	    printDebugString("\n unable to read instance properties from model", 4);
	    e.printStackTrace();
	}
    
    }
    
    public void readControlActionFromModel( SerializableOntModelImpl dm, String classURI)
    {
	// Only the class is read here; its RVM container is set separately by the caller.
	_controls = new KAoSClassBuilderImpl(dm, classURI);
    }
    
    public void readTriggerActionFromModel( SerializableOntModelImpl dm, String classURI)
    {
	_trigger = new KAoSClassBuilderImpl(dm, classURI);
    }

    public void readConditionFromConditionContainer(OntologyConditionContainer occ)
    {
	_condition = new KAoSConditionBuilder();
	_condition.readFromOntologyConditionContainer( occ);
    }

    public void readObligationConstraintsFromModel( SerializableOntModelImpl dm, String classURI)
    {
	_obligationConstraints = new ObligationConstraintsBuilder(dm, classURI);
    }

    // various private data and methods
    private void printDebugString(String msg, int loggerDisplayLevel)
    {      
	// Prefixes the message with "**** " and the class name, joined to msg with no separator.
	_logger.logMessage("**** " + this.getClass().getName() + msg, loggerDisplayLevel);
    }

    /**
     * Model that holds the policy class, its individual and the property definitions.
     */
    private  SerializableOntModelImpl _currentPolicy;

    private  String _policyID;
    private  String _modalityType;

    /**
     * Null until setPolicyIDAndModalityType or readPolicyFromModel supplies it.
     */
    private  Individual _policyInstance;
    private  KAoSRoleValueMapContainer _policyRVMContainer;

    private  KAoSClassBuilderImpl _controls;
    private  KAoSRoleValueMapContainer _controlsRVMContainer;

    private  KAoSClassBuilderImpl _trigger;
    private  KAoSRoleValueMapContainer _triggerRVMContainer;

    private  KAoSConditionBuilder _condition;

    private  ObligationConstraintsBuilder _obligationConstraints;

    /**
     * A null handle means the property was not yet created in this model; the setters use that to
     * choose between creating and replacing.
     */
    private  DatatypeProperty _hasPriority;
    private  DatatypeProperty _hasTimeStamp;

    private  DatatypeProperty _hasName;
    private  DatatypeProperty _hasDesc;
    private  DatatypeProperty _hasSiteOfEnf;

    
    private  DatatypeProperty _hasObligationConstraint;
    private  DatatypeProperty _controlProperty;
    private  DatatypeProperty _triggerProperty;
    private  DatatypeProperty _conditionProperty;

    private Logger _logger = Logger.getLogger(this);
}
