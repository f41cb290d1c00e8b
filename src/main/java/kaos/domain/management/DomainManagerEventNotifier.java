package kaos.domain.management;

import javax.agent.service.directory.DirectoryFailure;

/**
 * This interface defines the notifier for sending listeners information about domain events.  Listeners are added and removed.  
 *
 * @see DomainEvent
 * @see DomainManagerEventListener
 */

public interface DomainManagerEventNotifier 
{

	/**
	 * Add a listener for the notifier.
	 */
	public void addEventListener(DomainManagerEventListener listener)throws DirectoryFailure;
	
	
	/**
	 * Remove a listener for the notifier
	 */
	public void removeEventListener(DomainManagerEventListener listener)throws DirectoryFailure;
	
	
}
