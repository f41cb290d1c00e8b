/*
 * Keeps policies keyed by ID, plus a separate set of permanent ones, and merges both into one list
 * sorted by descending priority for getAllPolicies. Adding or removing a keyed policy rebuilds
 * that list. Adding a permanent one does not, so it appears only after the next rebuild or
 * removeAllPolicies. Lookup by ID sees only keyed policies.
 */
package kaos.policy.information;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>PolicyInformationDatabase keeps a list of all the policies.</p>
 */

public class PolicyInformationDatabase implements Serializable {

  /**
   * SerialVersionUID required of all Serializable objects.
   */
  private static final long serialVersionUID = -8871622224424149309L;

  private Hashtable _policies;
  private Vector _policyList;
  private Vector _permanentPolicies;

  public PolicyInformationDatabase() {
    _policies = new Hashtable();
    _policyList = new Vector();
    _permanentPolicies = new Vector();
  }

  public void addPolicy(PolicyInformation ps) {
    String id = ps.getPolicyID();
    _policies.put(id, ps);
    updatePolicyList();
  }

  public void addPermanentPolicy(PolicyInformation pi) {
    _permanentPolicies.addElement(pi);
  }

  private void updatePolicyList(){
    _policyList.clear();
    _policyList.addAll(_permanentPolicies);
    _policyList.addAll(_policies.values());
    //sort the policies in priority order
    Collections.sort(_policyList,new Comparator() {
      public int compare(Object o1,Object o2) {
        int p1 = ( (PolicyInformation) o1).getPriority();
        int p2 = ( (PolicyInformation) o2).getPriority();
        // Higher priority sorts first: priorities 5 and 2 give 2 - 5 = -3, so 5 goes ahead. The
        // sort is stable, so on equal priority permanent policies stay ahead.
        return p2 - p1;
      }
    });
  }

  public void removePolicy(String id) {
    _policies.remove(id);
    updatePolicyList();
  }

  public void changePolicy(PolicyInformation ps) {
    addPolicy(ps);
  }

  public PolicyInformation getPolicy(String id) {
    return (PolicyInformation) _policies.get(id);
  }

  public Enumeration getAllPolicies() {
    return _policyList.elements();
  }

  public void removeAllPolicies(){
    _policies.clear();
    _policyList.clear();
    // Permanent policies survive the clear and are put back in insertion order, without sorting.
    _policyList.addAll(_permanentPolicies);
  }

}
