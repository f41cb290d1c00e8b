package kaos.policy.management;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.agent.service.directory.DirectoryFailure;

import kaos.core.util.Msg;
import kaos.policy.deconfliction.PoliciesHarmonizedException;
import kaos.policy.deconfliction.PrecedenceUndeterminedException;
import kaos.policy.util.OntologyPolicyIncorrect;

/**
 * An operation for basic addition and removal of policies from a policy directory. Note that
 * this does not imply anything about how these nodes are notified about changes or policies or
 * how consistent that information needs to be across the nodes.
 */

public interface PolicyDirectory {
  /**
   * The add, remove, change and update operations all declare the same four checked exceptions.
   */
  public void addPolicy(Msg policy) 
  	throws OntologyPolicyIncorrect, 
  		PoliciesHarmonizedException, 
  		PrecedenceUndeterminedException, 
  		DirectoryFailure;
	
  /**
   * The batch add and change methods take a Vector; removePolicies takes a List.
   */
  public void addPolicies(Vector policies) 
  	throws OntologyPolicyIncorrect, 
  		 PoliciesHarmonizedException, 
  		 PrecedenceUndeterminedException, 
  		 DirectoryFailure;

  public void removePolicy(Msg policy)
  	throws OntologyPolicyIncorrect, 
  		 PoliciesHarmonizedException, 
  		 PrecedenceUndeterminedException, 
  		 DirectoryFailure;

  public void removePolicies(List policies)
  	throws OntologyPolicyIncorrect, 
  		 PoliciesHarmonizedException, 
  		 PrecedenceUndeterminedException, 
  		 DirectoryFailure;

  public void changePolicy(Msg policy) 
	 	throws OntologyPolicyIncorrect, 
	 		 PoliciesHarmonizedException, 
	 		 PrecedenceUndeterminedException, 
	 		 DirectoryFailure;

	 public void changePolicies(Vector policies) 
	 	throws OntologyPolicyIncorrect, 
	 		 PoliciesHarmonizedException, 
	 		 PrecedenceUndeterminedException, 
	 		 DirectoryFailure;
	 		 
	 /**
	  * Combines additions, changes and removals in a single call.
	  */
	 public void updatePolicies(List addedPolicies, List changedPolicies, List removedPolicies) 
	 	throws OntologyPolicyIncorrect, 
	 		  PoliciesHarmonizedException, 
	 		 	PrecedenceUndeterminedException, 
	 		 	DirectoryFailure;
	 		 
  public List getPolicies() throws DirectoryFailure;
  public Msg getPolicy(String policyId) throws DirectoryFailure;

  /**
   * getPoliciesForEntity and getApplicablePoliciesForEntity are separate queries that both take an
   * entity name.
   */
  public Vector getPoliciesForEntity(String entityName) throws DirectoryFailure;
  public Map getPoliciesByEntities() throws DirectoryFailure;

  /**
   * Obtains the policies that are applicable to a particular actor.
   * @param entityName an actor
   * @return a vector of policies applicable to this actor.
   */
  public Vector getApplicablePoliciesForEntity(String entityName) throws DirectoryFailure;

  /**
   * Obtains all of the conditional policies in the system.
   * @return a vector of conditional policies
   */
  public Vector getConditionalPolicies() throws DirectoryFailure;

  /**
   * Counterpart of getConditionalPolicies.
   */
  public void setConditionalPolicies(Vector defaultPolicies) throws DirectoryFailure;
  

}
