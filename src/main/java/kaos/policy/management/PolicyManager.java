package kaos.policy.management;

/**
 * Central repository and decision point for policies.
 */

public interface PolicyManager extends PolicyDirectory {
	/**
	 * Adds listener registration to the PolicyDirectory operations.
	 */
	public void addPolicyChangeListener(PolicyChangeListener listener);
	public void removePolicyChangeListener(PolicyChangeListener listener);
}
