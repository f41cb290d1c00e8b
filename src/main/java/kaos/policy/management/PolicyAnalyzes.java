/*
 * Declares queries that take policies by name and ask whether they conflict, overlap or make one
 * another redundant, either as a yes/no test or as a list of the policies involved. The pairwise
 * and union checks can also throw PriorityConditionNotMet.
 */
package kaos.policy.management;

import java.util.List;

import javax.agent.service.directory.DirectoryFailure;

import kaos.policy.util.PriorityConditionNotMet;

/**
 * An interface for operations to reason about policies, including when they overlap, conflict, or are redundant
 */

public interface PolicyAnalyzes {
	/**
	 * Each boolean test here is paired with a finder on the next line that returns the policies
	 * behind the answer.
	 */
	public boolean isPolicyInConflict(String policyName) throws DirectoryFailure;
	public List findConflictingPolicies(String policyName) throws DirectoryFailure;

	public boolean isFullyOverlappedBySecondPolicy(String firstPolicy, String secondPolicy)
							throws PriorityConditionNotMet, DirectoryFailure;
	public boolean isPartiallyOverlappedBySecondPolicy(String firstPolicy, String secondPolicy)
							throws PriorityConditionNotMet, DirectoryFailure;
	/**
	 * Tests the named policy against the policies in the list taken together, not one at a time.
	 */
	public boolean isFullyOverlappedByUnionOfPolicies(String policyName, List policyNames)
							throws PriorityConditionNotMet, DirectoryFailure;

	public boolean isPolicyRedundant(String policyName) throws DirectoryFailure;
	/**
	 * Returns the policies that make the named policy redundant.
	 */
	public List findPoliciesMakingRedundant(String policyName) throws DirectoryFailure;
	
	public boolean isPolicyMakingRedundantSomeOtherPolicy(String policyName) throws DirectoryFailure;
	/**
	 * Returns the other direction: the policies that the named policy makes redundant.
	 */
	public List findPoliciesMadeRedundant(String policyName) throws DirectoryFailure;
	
	public boolean isMadeFullyRedundantBySecond(String firstPolicy, String secondPolicy)
							throws PriorityConditionNotMet, DirectoryFailure;
	public boolean isMadeParitallyRedundantBySecond(String firstPolicy, String secondPolicy)
							throws PriorityConditionNotMet, DirectoryFailure;
	public boolean isMadeFullyRedundantByPolicyUnion(String policyName, List policyNames)
							throws PriorityConditionNotMet, DirectoryFailure;
}
