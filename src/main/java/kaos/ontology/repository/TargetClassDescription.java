/*
 * Describes a target of an action: a role name, the class filling that role, datatype and
 * attribute flags that can only be turned on, and the kind of action property linking it, which
 * defaults to the main one.
 */
package kaos.ontology.repository;

import java.io.Serializable;

public class TargetClassDescription implements Serializable {
    
    public static final String MAIN_ACTION_PROPERTY = "MainActionProperty";
    public static final String SECONDARY_ACTION_PROPERTY = "SecondaryActionProperty";
    public static final String ADDITIONAL_ACTION_PROPERTY = "AdditionalActionProperty";
    private String targetRoleName;
    private String targetClassName;
    private boolean isDatatype = false;
    private boolean isAttributeRelated = false;
    /**
     * Always one of the three constants above, because the setter rejects any other value.
     */
    private String relationToAction = MAIN_ACTION_PROPERTY;
    
    public TargetClassDescription(String _targetRoleName, String _targetClassName)
    {
        targetRoleName = _targetRoleName;
        targetClassName = _targetClassName;
    }
    
    public String getTargetRoleName()
    { return targetRoleName; }
    
    public String getTargetClassName()
    { return targetClassName; }
    
    public void  setDatatypeProperty()
    { isDatatype = true; }
    
    public boolean  isDatatypeProperty()
    { return isDatatype; }
    
    public void setAttributeRelatedProperty()
    { isAttributeRelated = true; }
    
    public boolean  isAttributeRelatedProperty()
    { return isAttributeRelated; }
    
    public void setRelationToActionProperty(String myValue)
    {
    	// Values other than the three constants are ignored and leave the current relation
    	// unchanged; a null value throws NullPointerException from equals.
    	if ((myValue.equals(MAIN_ACTION_PROPERTY)) || (myValue.equals(SECONDARY_ACTION_PROPERTY)) || (myValue.equals(ADDITIONAL_ACTION_PROPERTY)))
    		relationToAction = myValue;
    }
    public String getRelationToActionProperty()
    { return relationToAction; }
}
