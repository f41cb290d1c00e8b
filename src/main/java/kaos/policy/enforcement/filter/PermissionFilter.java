package kaos.policy.enforcement.filter;

import kaos.core.util.Msg;

/** abstract class used for all kinds of filters (name of the value for symbol)  */
public abstract class PermissionFilter {
	/** The current filter conditions */
	protected Msg currentFilterConditions_;

	/**
	 * Creates a filter with the given initial conditions
	 */
	public PermissionFilter(Msg initialFilterConditions) {
		currentFilterConditions_ = initialFilterConditions;
	}

	/** Does the given message pass the current conditions of this filter? */
	public abstract boolean messagePasses(Msg testMsg);

	/**
	 * Precondition: conditions must already exist, for example from setFilterConditions, because
	 * currentFilterConditions_ is used without a null check.
	 */
	public void addFilterConditions(String conditionName, Object conditionValue) {
		currentFilterConditions_.addSymbol(conditionName, conditionValue);
	}

	/**
	 * Replaces all earlier conditions with a fresh Msg that holds only this one.
	 */
	public void setFilterConditions(String conditionName, Object conditionValue) {
		currentFilterConditions_ = new Msg();
		addFilterConditions(conditionName, conditionValue);
	}
}
