package kaos.policy.information;

import java.util.Vector;

/**
 * <p>Defines the forwarder interface for a PolicyDBManagerImpl object.</p>
 *
 */
public interface PolicyDBManagerForwarder {

  /**
   * forwards getPolicyInformation method
   * @param policyID String   The policy ID
   * @param name the service name
   * @throws Exception
   */
  public String getPolicyInformation(String policyID, String name) throws Exception;

  /**
   * forwards removePolicyInformation method
   * @param policyID String   The policy ID
   * @param name the service name
   * @throws Exception
   */
  public String removePolicyInformation(String policyID, String name) throws Exception;

  /**
   * forwards setPolicy method
   * @param policyID String   The policy ID
   * @param policy PolicyInformation   The policy Information
   * @param name the service name
   * @throws Exception
   */
  public String setPolicy(String policyID, PolicyInformation policy, String name) throws Exception;

  /**
   * forwards addPolicy method
   * @param policy PolicyInformation   The policy Information
   * @param name the service name
   * @throws Exception
   */
  public String addPolicy(PolicyInformation policy, String name) throws Exception;

  /**
   * forwards getAllPolicies method
   * @param name the service name
   * @throws Exception
   */
  public String getAllPolicies(String name) throws Exception;

  /**
   * forwards removeAllPolicies method
   * @param name the service name
   * @throws Exception
   */
  public String removeAllPolicies(String name) throws Exception;

  /**
   * forwards refreshPolicyComplete method
   * @param policyID String   The policy ID
   * @param name the service name
   * @throws Exception
   */
  public String refreshPolicyComplete(String policyID, String name) throws Exception;

  /**
   * forwards refreshPolicyPartial method
   * @param policyID String   The policy ID
   * @param properties Vector   Properties to refresh
   * @param name the service name
   * @throws Exception
   */
  public String refreshPolicyPartial(String policyID,
                                     Vector properties, String name) throws Exception;

  /**
   * forwards refreshAllPoliciesComplete method
   * @param name the service name
   * @throws Exception
   */
  public String refreshAllPoliciesComplete(String name) throws Exception;

  /**
   * forwards refreshAllPoliciesPartial method
   * @param properties Vector   Properties to refresh
   * @param name the service name
   * @throws Exception
   */
  public String refreshAllPoliciesPartial(Vector properties, String name) throws
      Exception;

  /**
   * forwards refreshSpecifiedPoliciesComplete method
   * @param policyIDs Vector   Vector of polices to refresh
   * @param name the service name
   * @throws Exception
   */
  public String refreshSpecifiedPoliciesComplete(Vector policyIDs, String name) throws
      Exception;
  /**
   * forwards refreshSpecifiedPoliciesPartial method
   * @param policyIDs Vector   Vector of polices to refresh
   * @param properties Vector   Properties to refresh
   * @param name the service name
   * @throws Exception
   */
  public String refreshSpecifiedPoliciesPartial(Vector policyIDs,
                                                Vector properties, String name) throws
      Exception;

}
