package kaos.core.csi.observe;

import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.service.directory.KAoSAgentDescription;

/**
 * 
 * ObserverManager
 * 
 * Registers the observers of a process with observables in other processes
 * over the transport, and hands them the updates the observables send.
 *
 */

public interface ObserverManager
{
	/**
	 * Registers the observer with the observable.
	 * 
	 * @param observer the observer to notify of the updates
	 * @param updateType type of update to observe
	 * @param updateCondition condition on the updates, or null
	 * @param observable description (with a locator) of the observable
	 * @throws NotLocatableException if the observable has no locator or cannot be reached
	 * @throws TransportFailure if the registration cannot be sent
	 */
	public void registerObserver( KAoSObserver observer, String updateType, Object updateCondition,
		KAoSAgentDescription observable )
		throws NotificationException, NotLocatableException, TransportFailure;

	/**
	 * Registers the observer with the observable registered in the directory under the ID.
	 * 
	 * @throws NotLocatableException if the directory has no such observable
	 * @throws NotificationException if the directory cannot be asked
	 */
	public void registerObserver( KAoSObserver observer, String updateType, Object updateCondition,
		String observableID )
		throws NotificationException, NotLocatableException, TransportFailure;

	/**
	 * Deregisters the observer from the observable registered in the directory under the ID.
	 * 
	 * @throws NotLocatableException if the directory has no such observable
	 * @throws NotificationException if the directory cannot be asked
	 */
	public void deregisterObserver( KAoSObserver observer, String updateType, Object updateCondition,
		String observableID )
		throws NotificationException, NotLocatableException, TransportFailure;
}
