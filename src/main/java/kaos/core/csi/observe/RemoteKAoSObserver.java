package kaos.core.csi.observe;

import java.io.Serializable;

import javax.agent.Locator;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.service.util.CallbackTransportInfo;

/**
 * 
 * RemoteKAoSObserver
 * 
 * Stands at the observable for an observer in another process: it is sent
 * to the observable when the observer registers, and forwards each update
 * over the transport to the ObserverManager of the observer.
 *
 */

public interface RemoteKAoSObserver extends KAoSObserver, Serializable
{
	/**
	 * Set by the observable when the observer registers: how the observable
	 * sends the updates.
	 *
	 * @param msgTransportService MessageTransportService of the observable
	 * @param senderLocator Locator of the observable
	 * @param senderName name of the observable
	 */
	public void setTransportInfo( MessageTransportService msgTransportService, Locator senderLocator, String senderName );

	/**
	 * @return the Locator and name of the ObserverManager the updates are sent to
	 */
	public CallbackTransportInfo getTransportCallback();
}
