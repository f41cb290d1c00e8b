package kaos.policy.state;

import java.util.ArrayList;

import kaos.core.csi.extension.KAoSExtensionComponent;

/**
 * Records a chosen set of properties. getCurrentState returns an Object snapshot whose type is
 * left to the implementation.
 */
public interface KAoSStateRecorderComponent extends KAoSExtensionComponent {

	/**
	 * add a property to record
	 * @param prop property to record
	 */
	public void addPropertyToRecord(String prop);

	/**
	 * add properties to record
	 * @param properties properties to record
	 */
	public void addPropertiesToRecord(ArrayList properties);

	/**
	 * remove a property to record
	 * @param prop property to remove
	 */
	public void removePropertyToRecord(String prop);

	/**
	 * remove properties to record
	 * @param properties properties to remove
	 */
	public void removePropertiesToRecord(ArrayList properties);

	/**
	 * take a snapshot of the current state
	 * @return description of current state
	 */
	public Object getCurrentState();

}
