/*
 * Carries three lists of policies, added, changed and removed, as one serializable PolicyUpdate.
 * The constructor stores the list references it is given without copying them.
 */
package kaos.policy.management;

import java.io.Serializable;
import java.util.List;

/**
 * Notification that represents an incremental update of all policies in the system
 */

public class IncrementalPolicyUpdate implements PolicyUpdate, Serializable {
	private static final long serialVersionUID = -4961611145935657583L;

	public List _addedPolicies;
	public List _changedPolicies;
	public List _removedPolicies;

	public IncrementalPolicyUpdate(List addedPolicies, List changedPolicies, List removedPolicies) {
		_addedPolicies = addedPolicies;
		_changedPolicies = changedPolicies;
		_removedPolicies = removedPolicies;
	}
	
	@Override
	public String toString() {
		// Prints each list on its own line; a null list prints as the text null.
		return "Added policies: " + _addedPolicies + "\n" +
					 "Changed policies: " + _changedPolicies + "\n" +
					 "Removed policies: " + _removedPolicies;		
	}
}
