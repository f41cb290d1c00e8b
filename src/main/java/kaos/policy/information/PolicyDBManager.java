package kaos.policy.information;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>Defines interface for a PolicyDBManagerImpl object. PolicyDBManager is
 * a container for PolicyInformation objects.</p>
 */

public interface PolicyDBManager {

  /**
   * Returns the PolicyInformation object for the given policyID
   * @param policyID String   The policy ID
   * @return PolicyInformation   A PolicyInformation object
   */
  public PolicyInformation getPolicyInformation(String policyID);

  /**
   * Removes the PolicyInformation object for the given policyID
   * @param policyID String   The policy ID
   * @return PolicyInformation   A PolicyInformation object, if any.
   */
  public PolicyInformation removePolicyInformation(String policyID);

  /**
   * Sets (or adds) the PolicyInformation object in the Database
   * @param policy PolicyInformation   The PolicyInformation object
   */
  public void setPolicy(PolicyInformation policy);

  /**
   * Adds the PolicyInformation object to the database
   * @param policy PolicyInformation   The PolicyInformation object
   */
  public void addPolicy(PolicyInformation policy);

  /**
   * Returns a list of all policies in the database
   * @return Enumeration   An enumeration of PolicyInformation Objects.
   */
  public Enumeration getAllPolicies();


  /**
   * removes all policies in the database
   */
  public void removeAllPolicies();

  /**
   * refreshes the given policy
   * @param policyID String   The policy ID
   */
  public void refreshPolicyComplete(String policyID);


  /**
   * refreshes the given policy
   * @param policyID String   The policy ID
   * @param properties Vector   Properties to refresh
   */
  public void refreshPolicyPartial(String policyID, Vector properties);

  /**
   * refreshes the all policies
   */
  public void refreshAllPoliciesComplete();


  /**
   * refreshes the all policies
   * @param properties Vector   Properties to refresh
   */
  public void refreshAllPoliciesPartial(Vector properties);

  /**
   * refreshes the given set of policies
   * @param policyIDs Vector   Vector of polices to refresh
   */
  public void refreshSpecifiedPoliciesComplete(Vector policyIDs);

  /**
   * refreshes the given set of policies
   * @param policyIDs Vector   Vector of polices to refresh
   * @param properties Vector   Properties to refresh
   */
  public void refreshSpecifiedPoliciesPartial(Vector policyIDs, Vector properties);

}
