package kaos.domain.management;

import java.util.Map;

/**
 * This class represents a domain event, such as an exec env starting or stopping, an agent starting or stopping, registering or deregistering, and so on.  These events are sent
 * out to <code>DomainManagerEventListener</code>s using a <code>DomainManagerEventNotifier</code>.  The listeners listen for a particular description.  If the incoming description fits the
 * listening description, the listener is notified.
 *
 * @see DomainManagerEventNotifier
 * @see DomainManagerEventListener
 */

public interface DomainEvent
{

	/**
	 * Listeners compare this map in listeningForEvent, so its keys and values decide which
	 * listeners are notified.
	 */
	public Map getEventDescription();

	public String getEventName();

	public void setEventDescription(Map desc);

	/**
	 * Every event has a unique name, and listeners can use this name to listen for particular events.
	 */
	public void setEventName(String name);

}
