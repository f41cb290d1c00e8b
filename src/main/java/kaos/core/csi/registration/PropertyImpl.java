package kaos.core.csi.registration;

import java.io.Serializable;
import java.rmi.dgc.VMID;

/**
 * A KAoS Property is a container for properties.  Properties are 
 * annotated features of entities that have various qualities in the scope
 * of KAoS architecture.  Those qualities include: a human readable name, 
 * a human readable description, a value (Serializable), a scope, and a 
 * ModificationResult.
*/
public class PropertyImpl implements Property {

  /**
   * Changing this value makes previously serialized properties fail to deserialize.
   */
  private static final long serialVersionUID = 1155439233679521374L;

  protected String _name;

  protected String _description;

  protected ModificationResult _modResult;

  protected int _scope;

  protected Serializable _value;

  // Optional object holding the property's data directly.
  protected Serializable _propertyObj;

  /**
   * This field is not transient, so a deserialized copy carries the same id as its source.
   */
  private String _id;


  /**
   * Constructor
   */
  public PropertyImpl() {
    // Every other field starts null, with scope 0.
    initID();
  }


  public PropertyImpl(String name, String desc, ModificationResult result,
      int scope, Serializable value) {
    // The fields already default to null, so a null argument leaves the field null. It also never
    // overwrites an earlier value.
    if (name != null) {
      _name = name;
    }
    if (desc != null) {
      _description = desc;
    }
    if (result != null) {
      _modResult = result;
    }
    if (value != null) {
      _value = value;
    }
    // Routed through setScope so an out-of-range scope becomes 0 instead of being stored.
    setScope(scope);
    initID();
  }


  public void setName(String name) {
    _name = name;
  }


  public String getName() {
    return _name;
  }


  public void setModificationResult(ModificationResult result) {
    _modResult = result;
  }


  public ModificationResult getModificationResult() {
    return _modResult;
  }


  public void setValue(Serializable value) {
    _value = value;
  }


  public Serializable getValue() {
    return _value;
  }


  public void setDescription(String desc) {
    _description = desc;
  }


  public String getDescription() {
    return _description;
  }


  public void setScope(int scope) {
    // Only scopes 0 and 1 are valid; anything else falls back to 0.
    if (scope == 0 || scope == 1) {
      _scope = scope;
    } else {
      _scope = 0;
    }
  }


  public int getScope() {
    return _scope;
  }

  
  public String getSequenceId(){
    return _id;
  }


  public Serializable getPropertyObject() {
    return _propertyObj;
  }


  public void setPropertyObject(Serializable property) {
    _propertyObj = property;
  }
  
  
  public String toString(){
    
    StringBuffer buffer = new StringBuffer();
    
    buffer.append("\nName: "+_name+"\n");
    buffer.append("Value: "+_value+"\n");
    buffer.append("Description: "+_description+"\n");
    buffer.append("PropertyObject: "+_propertyObj+"\n");
    buffer.append("Scope: "+_scope+"\n");
    buffer.append("ModificationResult: "+_modResult+"\n");
    
    return(buffer.toString());
  }
  
  

  // Private methods

  private void initID() {
    // Each construction gets a new VMID, so two properties with equal contents still have
    // different sequence ids.
    this._id = new VMID().toString();
  }

}
