package kaos.core.csi.registration;

import java.io.Serializable;

/**
 * A KAoS Property is a container for properties.  Properties are 
 * annotated features of entities that have various qualities in the scope
 * of KAoS architecture.  Those qualities include: a human readable name, 
 * a human readable description, a value (Serializable), a scope, and a 
 * ModificationResult.
*/
public interface Property extends Serializable {

  public void setName(String name);

  public String getName();

  public void setModificationResult(ModificationResult result);

  public ModificationResult getModificationResult();

  public void setValue(Serializable value);

  public Serializable getValue();

  public void setDescription(String desc);

  public String getDescription();

  /**
   * PropertyImpl keeps only 0 or 1 and stores 0 for any other value.
   */
  public void setScope(int scope);

  public int getScope();

  /**
   * There is no setter, so the id is fixed when the object is built.
   */
  public String getSequenceId();

  /**
   * This is held apart from getValue; setting one leaves the other unchanged.
   */
  public Serializable getPropertyObject();

  public void setPropertyObject(Serializable newObj);

}
