/*
 * Policies live in a Hashtable from id to PolicyMsg. Adding a policy whose id is already present
 * replaces the earlier entry, and removal goes by id alone.
 */
package kaos.policy.management;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import kaos.core.persistence.StateObject;
import kaos.core.util.PolicyMsg;

/**
 * Stores the state of the complete set of policies that this engine is known to have, keyed by policy id.
 */

public class PolicyState implements StateObject, Serializable {
	private static final long serialVersionUID = -213359764205979272L;

	protected Hashtable _policies = new Hashtable();

	public PolicyState() {
	}

	public PolicyState(List policies) {
		setPolicies(policies);
	}
	
	public List getPolicies() {
		// Returns a new Vector, so callers can change it without touching the table; its order is
		// the hashtable's, not the order of insertion.
		return new Vector(_policies.values());
	}
	
	public void setPolicies(List policies) {
		// Clearing first makes this a full replacement rather than a merge.
		_policies.clear();
		addPolicies(policies);
	}
	
	public void addPolicies(List policies) {
  	Iterator it = policies.iterator();
  	while(it.hasNext()) {
			// Every element must be a PolicyMsg or the cast fails, and a null id makes the
			// Hashtable throw.
			PolicyMsg policyMsg = (PolicyMsg)it.next();
			_policies.put(policyMsg.getId(), policyMsg);
  	}
	}
	
	public void changePolicies(List policies) {
  	Iterator it = policies.iterator();
  	while(it.hasNext()) {
			PolicyMsg policyMsg = (PolicyMsg)it.next();
			// This behaves like addPolicies: an id not yet stored is added.
			_policies.put(policyMsg.getId(), policyMsg);
  	}
	}
	
	public void removePolicies(List policies) {
  	Iterator it = policies.iterator();
  	while(it.hasNext()) {
			PolicyMsg policyMsg = (PolicyMsg)it.next();
			// Removing an id that is not stored does nothing.
			_policies.remove(policyMsg.getId());
  	}
	}
}
