/*
 * Wraps a PolicySetMsg and reads the id, name, description and policy ids straight from it, so the
 * wrapper keeps no copies of its own. Sets sort by name and transfer as one data flavor that
 * yields the wrapper itself.
 */
package kaos.kpat.models;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import kaos.core.util.PolicySetMsg;

/** Model wrapper around a PolicySetMsg **/
public class ModelPolicySet implements iModelPolicySet, Serializable, Cloneable, Comparable, Transferable {
  // Wrapped message, returned unchanged by toPolicySetMsg()
  public PolicySetMsg _policySetMsg;

  public ModelPolicySet(PolicySetMsg psm) {
    	_policySetMsg = psm;
  }

  /**
   * The clone wraps the same message object, so both share its state.
   */
  public Object clone() {
    ModelPolicySet result = new ModelPolicySet(_policySetMsg);
    return result;
  }

  public PolicySetMsg toPolicySetMsg() {
    return _policySetMsg;
  }

  public String getSetId() {
    return _policySetMsg.getId();
  }

  public String getDescription() {
    return _policySetMsg.getDescription();
  }

  public String getName() {
    return _policySetMsg.getName();
  }

  public String toString() {
    return _policySetMsg.getName();
  }

  public Vector getPolicyIDs(){
      return _policySetMsg.getPoliciesIDs();
  }

  /**
   * Sorts by name; any object that is not a ModelPolicySet compares as equal.
   */
  public int compareTo(Object o) {
    if((o instanceof ModelPolicySet)) {
      ModelPolicySet modelObj = (ModelPolicySet)o;
      return toString().compareTo(modelObj.toString());
    } else {
      return 0;
    }
  }

  public boolean isDataFlavorSupported(DataFlavor df) {
    return df.equals(INFO_FLAVOR);
  }

  /**
   * Returns this wrapper itself; any other flavor raises UnsupportedFlavorException.
   */
  public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException {
    if(df.equals(INFO_FLAVOR)) {
      return this;
    }
    else {
      throw new UnsupportedFlavorException(df);
    }
  }

  public DataFlavor[] getTransferDataFlavors() {
    return flavors;
  }

  private String	_id;
  private String	_name;
  private String	_description;


  /**
   * Its representation class is ModelPolicySet, and both transfer methods match it with equals.
   */
  public static final DataFlavor INFO_FLAVOR =
      new DataFlavor(kaos.kpat.models.ModelPolicySet.class, "ModelPolicySet");

  static DataFlavor flavors[] = {INFO_FLAVOR};
}
