package kaos.policy.management;

import java.io.Serializable;
import java.util.List;

/**
 * Notification that represents a full update of all policies in the system
 */

public class FullPolicyUpdate implements PolicyUpdate, Serializable {
	private static final long serialVersionUID = -1020596287354774531L;

	/**
	 * Holds the list exactly as passed to the constructor.
	 */
	public List _currentPolicies;

	public FullPolicyUpdate(List currentPolicies) {
		_currentPolicies = currentPolicies;
	}
	
	@Override
	public String toString() {
		return "Current policies: " + _currentPolicies;		
	}
}
