package kaos.core.csi.observe;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.CSIFactory;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;

import ri.JasBeanImpl;

/**
 * 
 * ObserverManagerImpl
 * 
 * The ObserverManager of one transport in this process.  It has its own
 * locator: an observer is registered with an observable by sending it a
 * "registerObserver" request that carries a RemoteKAoSObserverImpl pointing
 * back to this locator, and the observable's updates come back as "update"
 * requests, which are handed to every local observer registered for the
 * type of the update.
 *
 */

public class ObserverManagerImpl
	implements ObserverManager, MessageListener
{
	/** Name under which the manager receives the updates */
	public static final String NAME = "ObserverManager";

	private static Logger _logger = Logger.getLogger( ObserverManagerImpl.class );

	/** transport name -> ObserverManagerImpl */
	private static Hashtable __instances = new Hashtable();

	private String _transportName;
	private MessageTransportService _mts;
	private Locator _locator;

	/** Registrations of the local observers */
	private Vector _registrations = new Vector();

	/**
	 * @param transportName name of the transport, e.g. "tcp"
	 * @return the ObserverManager of the transport in this process, created on the first call
	 * @throws Exception if the transport cannot be set up
	 */
	public static synchronized ObserverManager getInstance( String transportName ) throws Exception
	{
		// One manager per transport name. The lock on the class makes this get-then-put atomic, so
		// no two managers are ever built for one transport.
		ObserverManagerImpl manager = (ObserverManagerImpl) __instances.get( transportName );
		if ( manager == null )
		{
			manager = new ObserverManagerImpl( transportName );
			__instances.put( transportName, manager );
		}
		return manager;
	}

	/**
	 * Throws if the transport has no service root or no message transport service. getInstance
	 * then stores nothing, so a later call tries again.
	 */
	private ObserverManagerImpl( String transportName ) throws Exception
	{
		_transportName = transportName;
		KAoSServiceRoot sr = CSIFactory.getTransportSupport().getServiceRoot( transportName );
		if ( sr == null )
		{
			throw new Exception( "No service root for transport " + transportName );
		}
		_mts = sr.getPreferredMessageTransportService();
		if ( _mts == null )
		{
			throw new Exception( "No message transport service for transport " + transportName );
		}
		JasBeanImpl env = new JasBeanImpl();
		env.set( KAoSConstants.NAME, NAME );
		// Every RemoteKAoSObserverImpl sent out points back to this locator, so updates for all
		// local observers of this transport arrive here.
		_locator = _mts.newLocalLocator( env );
		MessageReceiver rcvr = _mts.newMessageReceiver( env );
		// The listener is added before the receiver is bound, so messages reaching the locator
		// already have a listener.
		rcvr.addMessageListener( this );
		rcvr.bindToLocalLocator( _locator );
		_logger.logMessage( ".ObserverManagerImpl: receiving updates at " + _locator, 4 );
	}

	/**
	 * @see kaos.core.csi.observe.ObserverManager#registerObserver(kaos.core.csi.observe.KAoSObserver, java.lang.String, java.lang.Object, kaos.core.service.directory.KAoSAgentDescription)
	 */
	public void registerObserver( KAoSObserver observer, String updateType, Object updateCondition,
		KAoSAgentDescription observable )
		throws NotificationException, NotLocatableException, TransportFailure
	{
		// Recorded before the request is sent, so it stays even if sending throws. An equal
		// registration (same observer, exact same type) is never added twice.
		Registration registration = new Registration( observer, updateType );
		if ( !_registrations.contains( registration ) )
		{
			_registrations.addElement( registration );
		}
		sendRequest( "registerObserver", observer, updateType, updateCondition, observable );
	}

	/**
	 * @see kaos.core.csi.observe.ObserverManager#registerObserver(kaos.core.csi.observe.KAoSObserver, java.lang.String, java.lang.Object, java.lang.String)
	 */
	public void registerObserver( KAoSObserver observer, String updateType, Object updateCondition,
		String observableID )
		throws NotificationException, NotLocatableException, TransportFailure
	{
		// The directory lookup comes first, so a lookup failure throws before anything is recorded
		// locally.
		registerObserver( observer, updateType, updateCondition, findObservable( observableID ) );
	}

	/**
	 * The observer keeps getting updates of the type from other observables it
	 * is registered with.
	 * 
	 * @see kaos.core.csi.observe.ObserverManager#deregisterObserver(kaos.core.csi.observe.KAoSObserver, java.lang.String, java.lang.Object, java.lang.String)
	 */
	public void deregisterObserver( KAoSObserver observer, String updateType, Object updateCondition,
		String observableID )
		throws NotificationException, NotLocatableException, TransportFailure
	{
		// Only the observable is told; _registrations is left unchanged.
		sendRequest( "deregisterObserver", observer, updateType, updateCondition, findObservable( observableID ) );
	}

	/**
	 * Receives the "update" requests of the observables.
	 * 
	 * @see javax.agent.service.transport.MessageListener#receiveMessage(javax.agent.TransportMessage)
	 */
	public void receiveMessage( TransportMessage msg )
	{
		Msg content = MsgUtils.unwrapMsgContent( msg );
		if ( !( content instanceof MethodCallRequestMsg ) ||
			 !"update".equals( ( (MethodCallRequestMsg) content ).getMethodName() ) )
		{
			_logger.logMessage( ".receiveMessage: ignoring " + content, 4 );
			return;
		}
		Vector args = ( (MethodCallRequestMsg) content ).getArgs();
		// An update carries exactly four args: observable ID, type, condition, update. Anything
		// else is logged and dropped.
		if ( args == null || args.size() != 4 )
		{
			_logger.logMessage( ".receiveMessage: update request has invalid args " + args, 2 );
			return;
		}
		String observableID = (String) args.elementAt( 0 );
		String updateType = (String) args.elementAt( 1 );
		Object updateCondition = args.elementAt( 2 );
		Object update = args.elementAt( 3 );

		// each observer is told once, however many registrations match
		Vector notified = new Vector();
		// Iterates over a snapshot, so registrations added while observers are being notified
		// don't change this pass.
		Vector registrations = new Vector( _registrations );
		for ( Enumeration en = registrations.elements(); en.hasMoreElements(); )
		{
			Registration registration = (Registration) en.nextElement();
			// Types match ignoring case, but Registration.equals compares them exactly. "Foo" and
			// "foo" are kept as two registrations, and both match either type.
			if ( !registration._updateType.equalsIgnoreCase( updateType ) ||
				 notified.contains( registration._observer ) )
			{
				continue;
			}
			// Marked before the call, so an observer that throws is not tried again through
			// another matching registration.
			notified.addElement( registration._observer );
			// A failing observer is logged, and the remaining observers are still notified.
			try {
				registration._observer.update( observableID, updateType, updateCondition, update );
			} catch ( Exception xcp ) {
				_logger.logMessage( ".receiveMessage: unable to notify observer "
						+ registration._observer.getID() + " of " + updateType, xcp, 2 );
			}
		}
	}

	/**
	 * Sends a request on the observable, with a RemoteKAoSObserverImpl for the
	 * observer; no reply is requested.
	 */
	private void sendRequest( String methodName, KAoSObserver observer, String updateType,
		Object updateCondition, KAoSAgentDescription observable )
		throws NotLocatableException, TransportFailure
	{
		Locator[] locators = observable.getLocators();
		// Only the first locator is used.
		if ( locators == null || locators.length == 0 )
		{
			throw new NotLocatableException( "No locator for observable " + observable.getEntityNameAsString() );
		}
		// The observable sends its updates back through this: this manager's locator and NAME,
		// plus the observer's ID.
		RemoteKAoSObserverImpl remoteObserver = new RemoteKAoSObserverImpl( _locator, NAME, observer.getID() );
		// The observable's method gets type, condition and remote observer, in that order.
		Vector args = new Vector( 3 );
		args.addElement( updateType );
		// as for the updates, a null condition is sent as "no-condition"
		args.addElement( updateCondition == null ? "no-condition" : updateCondition );
		args.addElement( remoteObserver );
		MethodCallRequestMsg request = new MethodCallRequestMsg( methodName, args );
		// No reply is requested, so a refusal at the observable is never reported here; only send
		// failures throw.
		request.setIsReplyRequested( false );

		TransportMessage tm = MsgUtils.wrapObject( _locator, locators[0], NAME,
				observable.getEntityNameAsString(), "request", request );
		_mts.sendMessage( tm );
		_logger.logMessage( "." + methodName + ": sent for " + observer.getID() + " and " + updateType
				+ " to " + observable.getEntityNameAsString(), 4 );
	}

	/**
	 * @return the description the directory holds for the ID
	 */
	private KAoSAgentDescription findObservable( String observableID )
		throws NotificationException, NotLocatableException
	{
		KAoSAgentDescription desc;
		try {
			desc = KAoSBootstrapper.getKAoSDirectoryProxyForTransport( _transportName )
				.getAgentDescriptionForAgentID( observableID );
		} catch ( Exception xcp ) {
			// Any failure to reach the directory becomes a NotificationException. A null answer
			// becomes NotLocatableException below.
			throw new NotificationException( "Unable to look up observable " + observableID
					+ " in the directory: " + xcp.getMessage() );
		}
		if ( desc == null )
		{
			throw new NotLocatableException( "Observable " + observableID + " is not registered in the directory" );
		}
		return desc;
	}

	/**
	 * A local observer registered for a type of update.
	 */
	private static class Registration
	{
		KAoSObserver _observer;
		String _updateType;

		Registration( KAoSObserver observer, String updateType )
		{
			_observer = observer;
			_updateType = updateType;
		}

		/**
		 * Equal when the observer is equal and the type matches exactly, with case counted.
		 * Observer and type must not be null.
		 */
		public boolean equals( Object o )
		{
			if ( !( o instanceof Registration ) ) return false;
			Registration other = (Registration) o;
			return _observer.equals( other._observer ) && _updateType.equals( other._updateType );
		}

		public int hashCode()
		{
			// A sum of both hashes, consistent with equals.
			return _observer.hashCode() + _updateType.hashCode();
		}
	}
}
