/*
 * Pairs a policy message with the Snapshot taken before the policy, plus a harmonized flag. The
 * constructor extracts the policy, controls, trigger and condition models from the first
 * ONTOLOGY_CONTENT attribute, and the getters return them. Trigger and condition stay null when
 * the container names no class for them.
 */
package kaos.policy.util;

import com.hp.hpl.jena.rdf.model.RDFException;

import java.util.Iterator;
import java.util.Vector;

import jtp.undo.Snapshot;

import kaos.core.util.AttributeMsg;
import kaos.core.util.PolicyMsg;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.policy.information.OntologyConditionContainer;
import kaos.policy.information.OntologyPolicyContainer;

public class OntologyPolicyEntry {
    /**
     * Extraction runs at construction, so the getters return the models immediately; an
     * RDFException from it reaches the caller.
     */
    public OntologyPolicyEntry(PolicyMsg _policyMsg,Snapshot _prePolicyState) throws RDFException {
	myPolicyMsg = _policyMsg;
	prePolicyState = _prePolicyState;
	retriveOntologyPolicy();
    }

    public PolicyMsg getPolicy() {
    	return myPolicyMsg;
    }
    
    public boolean getIsHarmonized() {
    	return isHarmonized;
    }
    
    public void setIsHarmonized(boolean newValueForIsHarmonized) {
    	isHarmonized = newValueForIsHarmonized;
    }

    public SerializableOntModelImpl getOntologyPolicy() {
	return myOntologyPolicy;
    }

    public SerializableOntModelImpl getOntologyControlAction() {
	return myOntologyControlAction;
    }

    public SerializableOntModelImpl getOntologyTriggerAction() {
    	return myOntologyTriggerACtion;
    }
    
    public OntologyConditionContainer getOntologyCondition() {
    	return _myOntologyCondition;
    }
    
    public String getId() {
	return myPolicyMsg.getId();
    }

    public Snapshot prePolicyState() {
	return prePolicyState;
    }

    // retrive Ontology policy from the attributes of myPolicyMsg 
    //   - myOntologyPolicy
    //   - myOntologyControlAction
    //   - myOntologyTriggerACtion
    //   - _myOntologyCondition
    private void retriveOntologyPolicy() throws RDFException {
	Vector myAttributes = myPolicyMsg.getAttributes();
	Iterator myAttributesIterator  =  myAttributes.iterator();
	String myOntologyControlActionClassName = null;
	String myOntologyTriggerActionClassName = null;
	String myOntologyConditionClassName = null;

	// Only the first attribute named ONTOLOGY_CONTENT is read; without one every model field stays
	// null.
	while (myAttributesIterator.hasNext()) {
	    AttributeMsg currentAttributeMsg = (AttributeMsg) myAttributesIterator.next();
	    if (currentAttributeMsg.getName().equals("ONTOLOGY_CONTENT")) {
		// Each model is also passed through a builder in the order its PolicyMsg constructor uses:
		// policy, controls, then the optional trigger and condition.
		KAoSPolicyBuilderImpl myOntologyPolicyBuilder = new KAoSPolicyBuilderImpl();
		OntologyPolicyContainer dpc = (OntologyPolicyContainer) currentAttributeMsg.getValue();

		// policy model
		this.myOntologyPolicy = dpc.getPolicyModel();
		myOntologyPolicyBuilder.readPolicyFromModel(dpc.getPolicyModel());
		
		// control action model
		myOntologyControlActionClassName = dpc.getControlsClassName();
		this.myOntologyControlAction = dpc.getControlActionModel();
		myOntologyPolicyBuilder.readControlActionFromModel(myOntologyControlAction,
								   myOntologyControlActionClassName);
		myOntologyControlActionClassName = null;
		
		// trigger action model
		myOntologyTriggerActionClassName = dpc.getTriggerClassName();
		if(myOntologyTriggerActionClassName != null) {
		    this.myOntologyTriggerACtion = dpc.getTriggerActionModel();
		    myOntologyPolicyBuilder.readTriggerActionFromModel(myOntologyTriggerACtion,
								       myOntologyTriggerActionClassName);
		    myOntologyTriggerActionClassName = null;
		}

		// condition model
		myOntologyConditionClassName = dpc.getConditionClassName();
		if(myOntologyConditionClassName != null) {
		    this._myOntologyCondition = dpc.getCondition();
		    myOntologyPolicyBuilder.readConditionFromConditionContainer(_myOntologyCondition);
		    myOntologyConditionClassName = null;
		}
	
		return;
	    }
	}
    }

    // the actual contents
    private PolicyMsg myPolicyMsg;
    private SerializableOntModelImpl myOntologyPolicy;
    private SerializableOntModelImpl myOntologyControlAction;
    private SerializableOntModelImpl myOntologyTriggerACtion;
    private OntologyConditionContainer _myOntologyCondition;
    private Snapshot  prePolicyState;

    // policy harmonization state
    private boolean isHarmonized = false;
    private String [] harmonizationPolicies;
}
