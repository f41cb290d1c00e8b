package kaos.core.csi.observe;

import java.io.Serializable;
import java.util.Vector;

import javax.agent.Locator;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.service.util.CallbackTransportImpl;
import kaos.core.service.util.CallbackTransportInfo;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.Msg;

/**
 * 
 * RemoteKAoSObserverImpl
 *
 */

public class RemoteKAoSObserverImpl
	implements RemoteKAoSObserver
{
	private static final long serialVersionUID = 2472901642708194051L;
	
	protected String _observerID; 

	protected static Logger _logger = Logger.getLogger( RemoteKAoSObserverImpl.class.getName() );

	private CallbackTransportImpl 		_callback;

	/**
	 * @param	receiverLocator ObserverManagementService Locator
	 * 
	 * @param 	receiverName name under which ObserverManagementService is registered
	 * 
	 * @param	observerId observer to be notified when an update occurs for an observable
	 */
	public RemoteKAoSObserverImpl( Locator receiverLocator, String receiverName, String observerId ) 
	{
		// Sending goes through this callback, which holds the receiver's locator and name; its
		// sender side is supplied later by setTransportInfo.
		_callback   = new CallbackTransportImpl( receiverLocator, receiverName );

		_observerID = observerId;
	}

	/**
	 * Forwards the update to the remote observer as an "update" method call request
	 * carrying the observable ID, update type, update condition and update.
	 *
	 * @param observableID ID of the observable that has been updated
	 * @param updateType type of update that occurred
	 * @param updateCondition condition associated with this update
	 * @param update Object that is used for communicating update to an Observer
	 * @throws NotificationException 
	 * 
	 */
	public void update( String 	observableID,      
						String 	updateType,        
						Object 	updateCondition,   
						Object 	update
						)
		throws NotificationException
	{
		// check that the necessary fields are not null, 
		// the updateCondition is allowed to be null
		if ( (observableID == null) || (updateType == null) || (update == null) )
		{
			// A null observable ID, update type or update is only printed to standard output and
			// dropped. Nothing is thrown, so the caller sees no failure.
			System.out.println("\n  RemoteKAoSObserver.update: One of the arguments is null: "+ 
				"\n updateType"+  updateType +		
				" update value: " + update +
				"\n   observable id: " + observableID  + 
				"\n    Unable to forward update!");
			return; 
		}

		// check that the update is serializable
		if ( !(update instanceof Serializable) ) 
		{
			// A non-serializable update is also dropped without an exception. It would be carried
			// inside the message, so it must be Serializable.
			System.out.println("\n RemoteKAoSObserver.update: "+ 
				" received update is not Serializable: " + update + 
				"\n    Unable to foward the update to observer!  " 
					+ _observerID 
					);
			return; 
		}

		// create the request for the RemoteObserver
		MethodCallRequestMsg request = new MethodCallRequestMsg();

		// The receiving "update" call depends on this positional order: observableID, updateType,
		// updateCondition, update.
		Vector 	args = new Vector( 4 );

		args.addElement( observableID );     // Object
		args.addElement( updateType );       // String
		if ( updateCondition == null )          
		{
			// A null condition is replaced by the marker "no-condition", so the third argument is
			// never null.
			updateCondition = new String("no-condition");
		}
		args.addElement( updateCondition );  // Object
		args.addElement( (Serializable) update );         // Object

		request.setMethodNameArgs("update", args);

		try {
			// Both transport exceptions are rewrapped as NotificationException with only the
			// original message text. The original exception is not attached as the cause.
			sendMessageObj( request );  // send and handle any exceptions
		} catch (TransportFailure e)
		{
			throw new NotificationException( "Problem notifying: " +
						   e.getMessage() );
		}
		catch (NotLocatableException  e)
		{
			throw new NotificationException( "Problem notifying: " +
						   e.getMessage() );
		}
		return;	
	}

	/**
	 * 
	 * 
	 * @see kaos.core.csi.observe.KAoSObserver#getID()
	 */
	public String getID()
	{
		return _observerID;
	}


	/**
	 * used to set transport info for communicating with 
	 * KAoSObserverManagementService via MessageTransportService
	 * 
	 * @param msgTransportService	MessageTransportService to be used to communicated 
	 * 								with ObserverManagementService
	 * 
	 * @param senderLocator			senderLocator to be used to communicated 
	 * 								with ObserverManagementService
	 * 
	 * @param senderName			Sender name to be used to communicated 
	 * 								with ObserverManagementService
	 */
	public void setTransportInfo(
			MessageTransportService msgTransportService,  
			Locator senderLocator, 
			String senderName)
	{
		_callback.setTransportInfo( msgTransportService, senderLocator, senderName);
	}

	
	
	/**
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals( Object o )
	{
		// sanity check
		if ( o == this ) return true;

		if ( !( o instanceof RemoteKAoSObserver ) )
		{
			return false;
		}

		RemoteKAoSObserver remoteO = (RemoteKAoSObserver) o;

		// Any RemoteKAoSObserver with the same ID and an equal callback counts as equal, whatever
		// its class. A null _observerID makes this throw NullPointerException.
		return _observerID.equals( remoteO.getID() ) &&
			_callback.equals( remoteO.getTransportCallback() );
	} 

	
	/**
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode( )
	{
		if ( _callback == null ) 
		{
			return 252645135;
		}
		// Uses the same two fields as equals, so equal observers hash alike. For example, two
		// observers built with the same ID and equal callbacks land in the same hash bucket.
		return _observerID.hashCode() + _callback.hashCode();
	}


	/**
	 * Method used to get the transport information associated with the 
	 *   KAoSObserver object.
	 *   NOTE!  Should only be used to get information by a KAoSObserverManagementService
	 *          service!!
	 *     
	 * @return CallbackTransportInfo object containing ObserverManagementService Locator 
	 *         and ServiceName ObserverManagementService Name
	 */
	public CallbackTransportInfo getTransportCallback( )
	{
		// Returns the live callback, not a copy. Callers share its transport state, including what
		// setTransportInfo set.
		return _callback;
	}

	
	/**
	 *  
	 * @see java.lang.Object#toString()
	 */
	public String toString( )
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("Remote Observer ID: " + _observerID + "\n");
		buffer.append("Remote Observer Locator: " + _callback.getReceiverLocator() + "\n");
		buffer.append("Remote Observer Name: " + _callback.getReceiverName() + "\n");

		return buffer.toString();
	}


	/**
	 * sends message transport callback.
	 * 
	 * @param msg Msg to send to the receiver described in
	 * this services transport callback.
	 * 
	 * @throws TransportFailure
	 * 		if the message could not be sent
	 * @throws NotLocatableException
	 * 		if the receiver cannot be located
	 */
	protected void sendMessageObj( Msg msg ) 
		throws TransportFailure, NotLocatableException
	{
		try {
			_callback.sendMsg( msg );

		} catch (TransportFailure e) {
			// Both checked exceptions are rethrown unchanged. Runtime exceptions from sendMsg
			// propagate as well.
			throw e;
		} catch (NotLocatableException e) {
			throw e;
		}
	}

	/**
	 * Something more for the log file
	 * 
	 * @param msg text of message to log
	 */
	protected  void logMessage( String msg )
	{
		System.out.println( msg );
	}


	/**
	 * Something more for the log file
	 * 
	 * @param msg text of message to log
	 * @param e	Exception to be logged
	 */
	protected  void logMessage( String msg, Exception e )
	{	
		System.out.println( msg );
		e.printStackTrace();
	}
}
