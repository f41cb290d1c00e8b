/*
 * Callbacks that receive enumerations of policies that were added, removed or changed.
 */
package kaos.policy.management;

import java.util.Enumeration;

public interface PolicyChangeListener {
	public void policiesAdded(Enumeration newPolicies);
	public void policiesRemoved(Enumeration oldPolicies);
	public void policiesChanged(Enumeration changedPolicies);
}
