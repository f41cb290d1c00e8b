/*
 * Holds one ontology property: its URI name, a set of string values, and for some values an
 * attached description, such as a nested instance description built while reading an object
 * property. Values and descriptions share the value string as key, so setting a description also
 * adds its value and removing a value drops its description. Cloning copies both collections and
 * deep-copies only the nested instance descriptions.
 */
package kaos.core.csi;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kaos.ontology.vocabulary.ActionStatusConcepts;

/**
 * This class implements the OntPropertyDescription interface
 */
public class OntPropertyDescriptionImpl 
    implements OntPropertyDescription, Cloneable, Serializable {

    public static final String OBLIGATION_VIOLATION_PROPERTY_NAME = ActionStatusConcepts.hasReasonForUnfulfillment(); 

	/**
	 * Builds a property named by OBLIGATION_VIOLATION_PROPERTY_NAME that holds the given reason as
	 * its one value.
	 */
	public static OntPropertyDescription createObligationViolationProperty(String reason) {
        
		OntPropertyDescription violatedObligationProp = null;
        
        try {
			 violatedObligationProp = new OntPropertyDescriptionImpl(OBLIGATION_VIOLATION_PROPERTY_NAME);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
        
		violatedObligationProp.addValue(reason);
		
		return violatedObligationProp;
	}

    private static final long serialVersionUID = 1944343282020579753L;
    private String myName;
    private Set myValues;
    private Map myValueDesc;

    /**
     * The name must parse as a URI or URISyntaxException is thrown before any field is set; the
     * parsed URI is only a check and is not kept.
     */
    public OntPropertyDescriptionImpl(String name) throws URISyntaxException{
    	URI propertyUri = new URI(name);
        myName = name;
        myValues = new HashSet();
        // A Hashtable rejects null keys and values, so a null value or null description passed to
        // setValueDescForValue throws NullPointerException.
        myValueDesc = new Hashtable();
    }

    public void addValue(String value) {
 		myValues.add(value);
    }
    
    /**
     * Adding the value first keeps every described value in the value set; an earlier description
     * for the same value is replaced.
     */
    public void setValueDescForValue(String value, Object desc) {
 		if (!myValues.contains(value))
 			addValue(value);
 		myValueDesc.put(value,desc);
    }

    public String getName() {
        return myName;
    }
    
    /**
     * Returns the live set, not a copy, so values added through it get no description entry.
     */
    public Set getValues() {
        return myValues;
    }
    
    public Object getValueDescForValue(String value) {
        return myValueDesc.get(value);
    }

    /**
     * An unknown value is ignored; a known one loses its description as well, so no description
     * outlives its value.
     */
    public void removeValue(String value) {
        if (!myValues.contains(value))
            return;
        myValueDesc.remove(value);
        myValues.remove(value);
    }
    
    public void removeValueDescForValue(String value) {
        myValueDesc.remove(value);
    }

    
    public Object clone() {
        OntPropertyDescriptionImpl myClone = null;
        try {
            myClone = (OntPropertyDescriptionImpl)super.clone();
        }
        catch(CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }

        //the clone gets its own collections so changes don't affect this instance
        myClone.myValues = new HashSet(myValues);
        // The Hashtable copy shares every description object with this property; the loop below
        // swaps in clones of nested instance descriptions, so only other kinds of description stay
        // shared.
        myClone.myValueDesc = new Hashtable(myValueDesc);

        Iterator it = myValueDesc.keySet().iterator();
        while(it.hasNext()) {
        	String currentPropertyWithDescription = (String)it.next();
            //clone only propertyWithDescription, ignore the rest
            Object currentPropertyDescription = myValueDesc.get(currentPropertyWithDescription);
            if (currentPropertyDescription instanceof OntInstanceDescriptionImpl)
            	myClone.setValueDescForValue(currentPropertyWithDescription, 
            			(((OntInstanceDescriptionImpl)currentPropertyDescription).clone()));
        }

        return myClone;
    }

    public boolean equals(Object obj) {
        if (obj instanceof OntPropertyDescriptionImpl) {
            OntPropertyDescriptionImpl other = 
                (OntPropertyDescriptionImpl) obj;
            
            other.myName.equals(myName);
            other.myValues.equals(myValues);
            other.myValueDesc.equals(myValueDesc);
            return other.myName.equals(myName) &&
            other.myValues.equals(myValues) &&
            other.myValueDesc.equals(myValueDesc);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return myName.hashCode() & myValues.hashCode() & myValueDesc.hashCode();
    }
    
    public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\n\tOntology Property Description:");
		buffer.append("\n\t\tname: " + getName());
		buffer.append("\n\t\tvalueDesc: " + myValueDesc);
		buffer.append("\n\t\tvalues: " + getValues());
		return buffer.toString();
    }

}
