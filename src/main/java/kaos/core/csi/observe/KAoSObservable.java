package kaos.core.csi.observe;

/**
 * 
 * KAoSObservable
 * 
 * Something that can be observed: observers register with it for a type of
 * update (and a condition on the updates) and it notifies them of each
 * update of that type.
 *
 */

public interface KAoSObservable
{
	/**
	 * @param updateType type of update the observer wants
	 * @param updateCondition condition on the updates, or null
	 * @param observer the observer; a RemoteKAoSObserver stands for an observer
	 *        reached over the transport
	 */
	public void registerObserver( String updateType, Object updateCondition, KAoSObserver observer );

	/**
	 * Only the registration made for the same update type with an equal condition is removed; the
	 * observer's other registrations stay.
	 */
	public void deregisterObserver( String updateType, Object updateCondition, KAoSObserver observer );

	/**
	 * Notifies the observers registered for the update type and condition.
	 */
	public void notify( String updateType, Object updateCondition, Object update );
}
