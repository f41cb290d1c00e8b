package kaos.notification.im;

import com.echomine.jabber.JabberMessageListener;
import com.echomine.net.ConnectionListener;

/**
 * Supplies the listeners that JabberConnect registers on each new session; it calls each getter
 * once per connect.
 */
public interface JabberListenerProvider 
{
	/*
	* @return listener invoked when something related to the connection occurs
	*/
	public abstract ConnectionListener getConnectionListener();
	
	/*
	* @return jabber message listener which is invoked when an error occurs
	*/
	public abstract JabberMessageListener getErrorListener();
	
	/*
	*@return jabber message listener which notifies the status of message 
	*        -- whether it is delivered to destination, composed, etc.
	*/
	public abstract JabberMessageListener getStatusListener();
	
	/*
	* @return jabber message listener which is notified when a 'last activity' iq
	*      message has been received, and which may answer it using
	*	JabberClientService.sendIdleTimeReply
	*/
	public abstract JabberMessageListener getRequestListener();
	
	/*
	* @return jabber message listener which is notified when a roster list 
	*    has been received
	*/
	public abstract JabberMessageListener getRosterListener();
	
	/*
	* @return jabber message listener which is notified when a presence 
	*   message has been received by the client
	*/
	public abstract JabberMessageListener getPresenceListener();
	
	
	/*
	* @return jabber message listener which is notified when a browse 
	*    message has been received.
	*/
	public abstract JabberMessageListener getBrowseListener();
	
	public abstract JabberMessageListener getChatListener();


}
