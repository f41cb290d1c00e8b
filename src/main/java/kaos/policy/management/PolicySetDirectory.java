/*
 * Declares adding, removing and changing policy sets, one at a time as a Msg or in bulk as a
 * Vector, plus listing them and fetching one by id. Every operation may throw DirectoryFailure.
 */
package kaos.policy.management;

import java.util.List;
import java.util.Vector;

import javax.agent.service.directory.DirectoryFailure;

import kaos.core.util.Msg;
import kaos.core.util.PolicySetMsg;

public interface PolicySetDirectory {
	public void addPolicySet(Msg policySetMsg) throws DirectoryFailure;
	public void addPolicySets(Vector policySetMsg) throws DirectoryFailure;
	public void removePolicySet(Msg policySetMsg) throws DirectoryFailure;
	public void removePolicySets(Vector policy) throws DirectoryFailure;
	public void changePolicySet(Msg policySetMsg) throws DirectoryFailure;
	public void changePolicySets(Vector policies) throws DirectoryFailure;

	public List getPolicySets() throws DirectoryFailure;
	public PolicySetMsg getPolicySet(String policySetId) throws DirectoryFailure;
}
