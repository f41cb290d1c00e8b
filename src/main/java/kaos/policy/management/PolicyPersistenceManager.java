/*
 * Holds one PolicyState and passes policy additions, removals, changes and full replacements to
 * it. Subclasses implement saveState to write the state out. getState and setState expose that
 * same object, so a state restored through setState becomes the target of later edits.
 */
package kaos.policy.management;

import java.util.List;

import kaos.core.persistence.PersistenceManager;
import kaos.core.persistence.StateObject;

/**
 * A persistence manager that manages the state of the policies of the engine.
 */

public abstract class PolicyPersistenceManager implements PersistenceManager {

  private PolicyState _policyState;

	public PolicyPersistenceManager() {
  	_policyState = new PolicyState();
	}

	public PolicyPersistenceManager(PolicyState policyState) {
		_policyState = policyState;
	}

	public StateObject getState() {
		return _policyState;
	}

	public void setState(StateObject state) {
		// A state of any other type, or null, is ignored and the current state is kept.
		if (state instanceof PolicyState) {
			_policyState = (PolicyState) state;
		}
	}
	
abstract public void saveState();

  public void addPolicies(List policies) {
  	_policyState.addPolicies(policies);
  }

  public void removePolicies(List policies) {
  	_policyState.removePolicies(policies);
  }

  public void changePolicies(List policies) {
  	_policyState.changePolicies(policies);
  }

  public void setPolicies(List policies) {
  	_policyState.setPolicies(policies);
  }
  
  public List getPolicies() {
  	return _policyState.getPolicies();
  }

}
