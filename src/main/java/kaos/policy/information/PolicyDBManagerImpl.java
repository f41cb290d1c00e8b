package kaos.policy.information;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.ontology.vocabulary.ActionConcepts;

/**
 * <p>Implementation of the PolicyDBManager.
 * PolicyDBManagerImpl is a container for PolicyInformation objects.</p>
 *
 */

public class PolicyDBManagerImpl
    implements PolicyDBManager {

  /**
   * Rule: every policy stored under its ID here is also in exactly one of the two vectors. Both
   * vectors are kept sorted with the highest priority first.
   */
  private Hashtable _policies;
  private Vector _obligationPolicies;
  private Vector _authorizationPolicies;
  /**
   * Sorts by descending priority. For priorities 5 and 2, compare gives 2 - 5 = -3, so the
   * priority 5 policy comes first.
   */
  private Comparator _priorityComparator = new Comparator() {
    public int compare(Object o1, Object o2) {
      int p1 = ( (PolicyInformation) o1).getPriority();
      int p2 = ( (PolicyInformation) o2).getPriority();
      return p2 - p1;
    }
  };
  private OntologyInterfaces _ont;

  public PolicyDBManagerImpl() {
    _policies = new Hashtable();
    _obligationPolicies = new Vector();
    _authorizationPolicies = new Vector();
  }

  public void setDirProxy(KAoSAgentDirectoryServiceProxy dcomm) {
    // Must be called before any partial or complete refresh, since those look up class instances
    // through this reference.
    _ont = dcomm;
  }

  /**
   * Returns the PolicyInformation object for the given policyID
   * @param policyID String   The policy ID
   * @return PolicyInformation   A PolicyInformation object
   */
  public PolicyInformation getPolicyInformation(String policyID) {
    return (PolicyInformation) _policies.get(policyID);
  }

  /**
   * Removes the PolicyInformation object for the given policyID
   * @param policyID String   The policy ID
   * @return PolicyInformation   A PolicyInformation object, if any.
   */
  public PolicyInformation removePolicyInformation(String policyID) {
    // Removes from both vectors because the modality is not checked again here. Removing from a
    // vector that does not hold the policy has no effect.
    PolicyInformation pi = (PolicyInformation) _policies.remove(policyID);
    if (pi != null){
      _authorizationPolicies.remove(pi);
      _obligationPolicies.remove(pi);
    }
    return pi;
  }

  /**
   * Sets (or adds) the PolicyInformation object in the Database
   * @param policy PolicyInformation   The PolicyInformation object
   */
  public void setPolicy(PolicyInformation policy) {
    // Identical to addPolicy, which already replaces any policy with the same ID.
    addPolicy(policy);
  }

  /**
   * Adds the PolicyInformation object to the database
   * @param policy PolicyInformation   The PolicyInformation object
   */
  public void addPolicy(PolicyInformation policy) {

    String policyID = policy.getPolicyID();
    // Dropping the old entry first keeps a replaced policy from appearing twice in the sorted
    // vectors, even when its modality has changed.
    PolicyInformation oldPI = (PolicyInformation) _policies.remove(policyID);
    if (oldPI != null){
      _authorizationPolicies.remove(oldPI);
      _obligationPolicies.remove(oldPI);
    }
    _policies.put(policyID, policy);
    String mod = policy.getModality();
    // The modality must not be null. Any modality containing "Obligation" goes to the obligation
    // list; every other modality counts as authorization.
    if (mod.indexOf("Obligation") >= 0) {
      _obligationPolicies.add(policy);
      // Re-sorted on each add. Collections.sort is stable, so policies of equal priority stay in
      // the order they were added.
      Collections.sort(_obligationPolicies, _priorityComparator);
    }
    else {
      _authorizationPolicies.add(policy);
      Collections.sort(_authorizationPolicies, _priorityComparator);
    }

  }

  /**
   * Returns a list of all policies in the database
   * @return Enumeration   An enumeration of PolicyInformation Objects.
   */
  public Enumeration getAllPolicies() {
    // Hashtable order, not priority order.
    return _policies.elements();
  }

  /**
   * Returns a list of all authorization policies sorted in priority order
   * @return Enumeration   An enumeration of PolicyInformation Objects.
   */
  public Enumeration getSortedAuthorizationPolicies() {
    return _authorizationPolicies.elements();
  }

  /**
   * Returns a list of all obligation policies sorted in priority order
   * @return Enumeration   An enumeration of PolicyInformation Objects.
   */
  public Enumeration getSortedObligationPolicies() {
    return _obligationPolicies.elements();
  }


  /**
   * removes all policies in the database
   */
  public void removeAllPolicies() {
    // Fresh collections replace the old ones, so enumerations handed out earlier keep walking the
    // old contents.
    _policies = new Hashtable();
    _obligationPolicies = new Vector();
    _authorizationPolicies = new Vector();
  }

  /**
   * refreshes the given policy
   * @param policyID String   The policy ID
   */
  public void refreshPolicyComplete(String policyID) {

    // An unknown ID is ignored without error.
    PolicyInformation pol = (PolicyInformation) _policies.get(policyID);

    // Couldn't find a policy corresponding to the givn policyID
    if (pol == null) {
      return;
    }

    //Get the actual controls specification
    BasicActionDescription bad = pol.getControlsAction();

    // Pull out the action property and remove it from the specification
    KAoSProperty action = bad.getProperty(ActionConcepts.Action());
    // The action property is taken out so its name is left off the list below, then added back
    // before the partial refresh.
    bad.removeProperty(ActionConcepts.Action());

    // Enumeration of the remaining properties
    Enumeration myEnum = bad.getAllProperties();

    // Vector to keep the properties
    Vector properties = new Vector();

    // Insert the properties in the vector
    while (myEnum.hasMoreElements()) {
      KAoSProperty prop = (KAoSProperty) myEnum.nextElement();
      properties.addElement(prop);
    }

    // add the action property
    bad.addProperty(action);

    // refresh the policy -- note specify just these properties
    refreshPolicyPartial(policyID, properties);

  }

  /**
   * refreshes the given policy
   * @param policyID String   The policy ID
   * @param properties Vector   Properties to refresh
   */
  public void refreshPolicyPartial(String policyID, Vector properties) {

    PolicyInformation pol = (PolicyInformation) _policies.get(policyID);

    // Couldn't find a policy corresponding to the givn policyID
    if (pol == null) {
      return;
    }

    pol.getControlsAction();

    // Go over all the properties one after another
    for (int i = 0; i < properties.size(); i++) {

      // Find the appropriate kaos property
      KAoSProperty prop = (KAoSProperty) properties.elementAt(i);

      // className -- if any
      String className = null;

      // instances of class -- if any
      Set insts = null;

      try {

        // get the range class if any
        className = prop.getClassName();
        if (className == null) {
          // A property without a range class keeps its current instances.
          continue; // no range hence nothing to refresh
        }
        // A property with a range class gets that class's current instances. For a complement
        // these are the excluded ones, as KAoSProperty holds them.
        insts = _ont.getInstancesOf(className);
      }
      catch (Exception e) {
        // One failed lookup ends the whole refresh. Properties already handled keep their new
        // ranges, and later ones are left untouched.
        e.printStackTrace();
        return;
      }

      // refresh the property range
      prop.removeAllInstances();
      // The range is replaced, not merged with the old instances.
      prop.addMultipleInstances(insts);

    } // end of for

  }

  /**
   * refreshes the all policies
   */
  public void refreshAllPoliciesComplete() {
    // Refreshing does not add or remove policies, so walking the live key set is unaffected.
    Enumeration ids = _policies.keys();
    while (ids.hasMoreElements()) {
      String id = (String) ids.nextElement();
      refreshPolicyComplete(id);
    }

  }

  /**
   * refreshes the all policies
   * @param properties Vector   Properties to refresh
   */
  public void refreshAllPoliciesPartial(Vector properties) {
    Enumeration ids = _policies.keys();
    while (ids.hasMoreElements()) {
      String id = (String) ids.nextElement();
      refreshPolicyPartial(id, properties);
    }

  }

  /**
   * refreshes the given set of policies
   * @param policyIDs Vector   Vector of polices to refresh
   */
  public void refreshSpecifiedPoliciesComplete(Vector policyIDs) {

    for (int i = 0; i < policyIDs.size(); i++) {
      String id = (String) policyIDs.elementAt(i);
      refreshPolicyComplete(id);
    }
  }
  /**
   * refreshes the given set of policies
   * @param policyIDs Vector   Vector of polices to refresh
   * @param properties Vector   Properties to refresh
   */
  public void refreshSpecifiedPoliciesPartial(Vector policyIDs,
                                              Vector properties) {

    for (int i = 0; i < policyIDs.size(); i++) {
      String id = (String) policyIDs.elementAt(i);
      refreshPolicyPartial(id, properties);
    }

  }

  public void updateSubpropertiesOfProperty(String propName, Collection subProps){
	  // The update is sent to every stored policy, whatever its modality.
	  Enumeration pols = _policies.elements();
	  while (pols.hasMoreElements()){
		  PolicyInformation pi = (PolicyInformation) pols.nextElement();
		  pi.updateSubpropertiesOfProperty(propName,subProps);
	  }   
  }
  
  public void updateInstanceOfClass(String className, Collection instances){
	  Enumeration pols = _policies.elements();
	  while (pols.hasMoreElements()){
		  PolicyInformation pi = (PolicyInformation) pols.nextElement();
		  pi.updateInstancesOfClass(className,instances);
	  }   
  }
  
  public void updateActionSubclasses(String className, Collection subclasses){
	  Enumeration pols = _policies.elements();
	  while (pols.hasMoreElements()){
		  PolicyInformation pi = (PolicyInformation) pols.nextElement();
		  pi.updateActionSubclasses(className,subclasses);
	  }   
  }
  
  
  public List getPropretiesOfInterest(){
	  // Results are concatenated without removing duplicates, so an item appears once per policy
	  // that reports it.
	  ArrayList ret = new ArrayList();
	  Enumeration pols = _policies.elements();
	  while (pols.hasMoreElements()){
		  PolicyInformation pi = (PolicyInformation) pols.nextElement();
		  ret.addAll(pi.getPropretiesOfInterest());
	  }    
	  return ret;
  }
  
  public List getClassRangesOfInterest(){
	  ArrayList ret = new ArrayList();
	  Enumeration pols = _policies.elements();
	  while (pols.hasMoreElements()){
		  PolicyInformation pi = (PolicyInformation) pols.nextElement();
		  ret.addAll(pi.getClassRangesOfInterest());
	  }   
	  return ret;
  }
  
  public List getActionSubclassesOfInterest(){
	  ArrayList ret = new ArrayList();
	  Enumeration pols = _policies.elements();
	  while (pols.hasMoreElements()){
		  PolicyInformation pi = (PolicyInformation) pols.nextElement();
		  ret.addAll(pi.getActionSubclassesOfInterest());
	  }
	  return ret;
  }
  

}
