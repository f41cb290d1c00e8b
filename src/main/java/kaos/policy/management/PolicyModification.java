package kaos.policy.management;

import java.util.List;

import javax.agent.service.directory.DirectoryFailure;

/**
 * An interface for operations that modify policies in various ways.
 */

public interface PolicyModification {
  /**
   * Change the priority of a policy.
   * @param policyId the ID of the policy
   * @param priority the new priority for the policy.
   */
  public void changedPriority(String policyId, int priority) throws DirectoryFailure;

  /**
   * Takes two policies and "harmonizes" them.
   * @param policyId the id of the first policy
   * @param otherPolicyId the second policy id
   * @return a list of policy ids.
   */
  public List harmonizePolicy(String policyId, String otherPolicyId) throws DirectoryFailure;


  /**
   * Splits an obligation policy using the given trigger.
   * @param obligationPolicyId the id of the obligation policy
   * @param trigger the trigger
   * @return a list of policy ids.
   */
  public List splitPolicy(String obligationPolicyId, String trigger) throws DirectoryFailure;

}
