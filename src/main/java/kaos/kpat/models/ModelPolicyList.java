/*
 * Keeps policies in a hash set that takes only iModelPolicy objects; it can deep-copy them and
 * find one by id with a linear scan.
 */
package kaos.kpat.models;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

public class ModelPolicyList extends HashSet implements Serializable {
  /**
   * Other types are reported on standard error and rejected with false; a null argument throws
   * NullPointerException from getClass.
   */
  public boolean add(Object o) {
    if(o instanceof iModelPolicy) {
      return super.add(o);
    } else {
      System.err.println("ModelPolicyList: Error: Can't add object of type " + o.getClass().getName());
      return false;
    }
  }
  public String toString() {
    return new StringBuffer().append("(ModelPolicyList: ").append(super.toString()).append(")").toString();
  }
  public void print() {
    for(Iterator itThis = this.iterator(); itThis.hasNext(); System.out.print(((ModelPolicy)itThis.next()).getName() + ", "))
      ;
    System.out.println();
  }
  /**
   * Each element is cloned, so each copy gets a new id.
   */
  public Object clone() {
    ModelPolicyList result = new ModelPolicyList();
    for(Iterator itMP = iterator(); itMP.hasNext();) {
	ModelPolicy pol = (ModelPolicy)itMP.next();
	result.add(pol.clone());
      }
    return result;
  }

  /**
   * Returns the first policy with an equal id in hash iteration order, or null if none matches.
   */
  public ModelPolicy getPolicy(String policyId) {
    ModelPolicy p = null;
    Iterator it = this.iterator();
    while (it.hasNext()) {
      ModelPolicy mp = (ModelPolicy)it.next();
      if(mp.getID().equals(policyId)) {
	p = mp;
	break;
      }
    }
    return p;
  }
}
