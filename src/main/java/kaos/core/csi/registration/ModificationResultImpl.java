/*
 * Holds the outcome of one property modification: a type code, a success flag, a failure
 * description and an error code. Each is set and read through plain accessors, and success stays
 * false and the error code stays 0 until they are set. A static list of the eleven type codes from
 * ModificationResult backs isUpdateTypeValid. setModificationType stores any string without
 * consulting that list, so any check has to be made by the caller.
 */
package kaos.core.csi.registration;

import java.util.ArrayList;
import java.util.List;

/**
 * A ModificationResult describes the results from the attempt to modify a
 * property in the KAoS system.
*/

public class ModificationResultImpl implements ModificationResult {

  private static final long serialVersionUID = 6112619058828806738L;

  private String _type                       ;

  /**
   * Defaults to false, so a result reports failure until setSuccess(true) is called.
   */
  private boolean _success                   = false;

  private String _failureDescription         ;

  private int _errorCode                     = 0;


  /* 
   * List of valid modification types.
   */

  private static List __modificationTypes = new ArrayList();


  /**
   * Matches with String.equals through List.contains, so "3" is valid while "03", " 3" and null
   * are not.
   */
  public static boolean isUpdateTypeValid(String updateType) {
    return __modificationTypes.contains(updateType);
  }

  static {
    // This block runs after the list field's initializer because it comes later in the class, so
    // the list exists before these adds. It runs once, when the class loads.
    __modificationTypes.add(ModificationResult.ADD);
    __modificationTypes.add(ModificationResult.ADD_ELEMENT_TO_LIST);
    __modificationTypes.add(ModificationResult.ADD_ELEMENTS_TO_LIST);
    __modificationTypes.add(ModificationResult.REPLACE);
    __modificationTypes.add(ModificationResult.DELETE);
    __modificationTypes.add(ModificationResult.DELETE_ELEMENT_FROM_LIST);
    __modificationTypes.add(ModificationResult.DELETE_ELEMENTS_FROM_LIST);
    __modificationTypes.add(ModificationResult.ADD_ELEMENT_TO_TABLE);
    __modificationTypes.add(ModificationResult.ADD_ELEMENTS_TO_TABLE);
    __modificationTypes.add(ModificationResult.DELETE_ELEMENT_FROM_TABLE); 
    __modificationTypes.add(ModificationResult.DELETE_ELEMENTS_FROM_TABLE);                      
  }


  public ModificationResultImpl() {
    // Nothing
  }


  /**
   * Get the type of modification that was invoked.
   */
  public String getModificationType() {
    return _type;
  }


  public void setModificationType(String type) {
    _type = type;
  }


  public void setSuccess(boolean flag) {
    _success = flag;
  }


  public boolean isSuccess() {
    return _success;
  }


  /**
   * description
   */
  public String getModificationFailureDescription() {
    return _failureDescription;
  }

  public void setModificationFailureDescription(String desc) {
    _failureDescription = desc;
  }

  /**
   * error code
   */
  public int getModificationFailureCode() {
    return _errorCode;
  }

  public void setModificationFailureCode(int code) {
    _errorCode = code;
  }

  /**
   * Fields that were never set print as "null". A fresh instance shows type null, success false,
   * description null and code 0.
   */
  public String toString(){
    
    StringBuffer buffer = new StringBuffer();
    
    buffer.append("Modification type: "+_type+"\n");
    buffer.append("Modification success: "+_success+"\n");
    buffer.append("Failure description: "+_failureDescription+"\n");
    buffer.append("Error code: "+_errorCode+"\n");
    
    return(buffer.toString());
  }

}
