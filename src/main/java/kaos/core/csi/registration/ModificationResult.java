package kaos.core.csi.registration;

import java.io.Serializable;

/**
 * A ModificationResult describes the results from the attempt to modify a 
 * property in the KAoS system.
*/

public interface ModificationResult extends Serializable {

  /* 
   * Ontology entries for modification types.
   */

  public static final String ADD                      = "0";

  /**
   * Codes are strings compared by equals, so "10" must never be parsed or ordered numerically. A
   * new code must also be added to ModificationResultImpl's list before isUpdateTypeValid will
   * accept it.
   */
  public static final String ADD_ELEMENT_TO_LIST      = "1";

  public static final String ADD_ELEMENTS_TO_LIST     = "2";

  public static final String REPLACE                  = "3";

  public static final String DELETE                   = "4";

  public static final String DELETE_ELEMENT_FROM_LIST = "5";

  public static final String DELETE_ELEMENTS_FROM_LIST= "6";

  public static final String ADD_ELEMENT_TO_TABLE= "7";

  public static final String ADD_ELEMENTS_TO_TABLE= "8";

  public static final String DELETE_ELEMENT_FROM_TABLE= "9";    

  public static final String DELETE_ELEMENTS_FROM_TABLE= "10";


  /**
   * Get the type of modification that was invoked.
   */
  public String getModificationType();

  /**
   * Set the type of modification that was invoked.
   */
  public void setModificationType(String type);


  /**
   * Set the success of the modification.
   */
  public void setSuccess(boolean flag);


  /**
   * Get the success of the modification.
   */
  public boolean isSuccess();


  /**
   * Return a description for a failed modification
   */
  public String getModificationFailureDescription();

  /**
   * Set a description for a failed modification
   */
  public void setModificationFailureDescription(String desc);


  /**
   * Get the error code for a failed modification
   */
  public int getModificationFailureCode();

  /**
   * Set the error code for a failed modification
   */
  public void setModificationFailureCode(int errorCode);  

}
