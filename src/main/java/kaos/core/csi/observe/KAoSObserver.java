package kaos.core.csi.observe;

/**
 * 
 * KAoSObserver
 * 
 * An observer of one or more KAoSObservables: it registers with an
 * observable for a type of update and is then told of each such update.
 *
 */

public interface KAoSObserver
{
	/**
	 * Called by an observable when an update this observer registered for occurs.
	 *
	 * @param observableID ID of the observable that has been updated
	 * @param updateType type of update that occurred
	 * @param updateCondition condition associated with this update
	 * @param update Object that is used for communicating update to an Observer
	 * @throws NotificationException if the observer cannot be notified
	 */
	public void update( String observableID, String updateType, Object updateCondition, Object update )
		throws NotificationException;

	/**
	 * @return the ID of this observer
	 */
	public String getID();
}
