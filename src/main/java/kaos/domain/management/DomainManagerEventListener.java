package kaos.domain.management;

import java.util.Map;

/**
 * This interface defines an object that listens for a domain event.  The listener must have a description of the event it is listening for.
 *
 * @see DomainEvent
 * @see DomainManagerEventNotifier
 */

public interface DomainManagerEventListener
{

	/**
	 * Will be called by the event notifier when a domain event has occurred which matches the event
	 * this listener is listening for.
	 */
	public void receiveDomainEvent(Map desc);

	/**
	 * Used by the event notifier to find out if this listener is listening for a particular event.  If the incoming descripton fits into the listening description, it will return true.
	 */
	public boolean listeningForEvent(Map desc);

	/**
	 * Gives the listener a directory to query, for example for domain membership or structure,
	 * when it matches or handles events.
	 */
	public void initialize(DomainDirectoryService domainDirectory);

}
