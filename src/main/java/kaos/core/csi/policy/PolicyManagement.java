package kaos.core.csi.policy;

import java.util.Vector;

import javax.agent.service.ServiceFailure;

import kaos.core.util.PolicyMsg;

/**
 * 
 * Interface PolicyManagement
 *
 */

public interface PolicyManagement
{	
    /**
	 * Adds the policy indicated by policy IRI to the policy server. 
	 * If the policy IRI specifies a new instance of a policy, that policy will be created.
	 * If the policy IRI specifies an existing instance of a policy, all properties of the policy will be replaced with the specified properties.
	 * @param policyIRI
	 * @throws ServiceFailure
	 */
	public void addPolicy(String policyIRI) throws ServiceFailure;
	
	/**
	 * SurgicallyModifies the policy with extant policyID to conform to the OWL document at policyIRI.
	 * If a policy with policyID does not exist, does nothing.
	 * @param policyID
	 * @param policyIRI
	 * @throws ServiceFailure
	 */
	public void modifyPolicy(String policyID, String policyIRI) throws ServiceFailure;
	
	/**
	 * Removes the policy indicated by policyID.
	 * If a policy with policyID does not exist, does nothing.
	 * @param policyID
	 * @throws ServiceFailure
	 */
	public void removePolicy(String policyID) throws ServiceFailure;

    /**
     * Retrieves the policy identified by the given policyID
     * @param policyID
     * @return the policy
     * @throws ServiceFailure
     */
    public PolicyMsg getPolicy(String policyID) throws ServiceFailure;
    
    /**
     * Returns a Vector of PolicyInfo that apply to the provided entity.
     * @param entityID IRI of the entity to which PolicyInfo are sought
     * @return Vector of PolicyInfo
     * @throws ServiceFailure
     */
    public Vector getPoliciesForEntity(String entityID) throws ServiceFailure;

}
