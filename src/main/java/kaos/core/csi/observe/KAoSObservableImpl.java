package kaos.core.csi.observe;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.agent.Locator;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.util.Logger;

/**
 * 
 * KAoSObservableImpl
 * 
 * Keeps the observers of an observable, by update type, with the condition
 * each registered with, and notifies them of updates.  A RemoteKAoSObserver
 * is given the transport of the observable when it registers, so that it
 * can forward the updates to its observer.
 * 
 * A condition that is a Map matches an update whose condition is a Map
 * holding all its entries (an empty Map matches every update); any other
 * condition matches every update of its type.
 *
 */

public class KAoSObservableImpl
	implements KAoSObservable
{
	private static Logger _logger = Logger.getLogger( KAoSObservableImpl.class );

	private MessageTransportService _mts;
	private Locator _locator;
	/**
	 * Passed to every observer as the observableID of each update.
	 */
	private String _name;

	/** updateType -> Vector of ObserverEntry */
	private Hashtable _observers = new Hashtable();

	/**
	 * @param mts MessageTransportService of the observable
	 * @param locator Locator of the observable
	 * @param name name of the observable, passed to the observers as the observable ID
	 */
	public KAoSObservableImpl( MessageTransportService mts, Locator locator, String name )
	{
		_mts = mts;
		_locator = locator;
		_name = name;
	}

	/**
	 * An observer registered before with an equal condition is not registered twice.
	 * 
	 * @see kaos.core.csi.observe.KAoSObservable#registerObserver(java.lang.String, java.lang.Object, kaos.core.csi.observe.KAoSObserver)
	 */
	public void registerObserver( String updateType, Object updateCondition, KAoSObserver observer )
	{
		// Transport info is set before the duplicate check, so registering again also refreshes
		// it.
		if ( observer instanceof RemoteKAoSObserver )
		{
			( (RemoteKAoSObserver) observer ).setTransportInfo( _mts, _locator, _name );
		}
		ObserverEntry entry = new ObserverEntry( observer, updateCondition );
		synchronized ( _observers )
		{
			Vector entries = (Vector) _observers.get( updateType );
			if ( entries == null )
			{
				entries = new Vector();
				_observers.put( updateType, entries );
			}
			// Entries are equal only when both the observer and the condition are equal. One
			// observer may hold several entries with different conditions, and each is notified
			// separately.
			if ( !entries.contains( entry ) )
			{
				entries.addElement( entry );
			}
		}
		_logger.logMessage( ".registerObserver: " + observer.getID() + " registered for " + updateType
				+ " with condition " + updateCondition, 4 );
	}

	/**
	 * @see kaos.core.csi.observe.KAoSObservable#deregisterObserver(java.lang.String, java.lang.Object, kaos.core.csi.observe.KAoSObserver)
	 */
	public void deregisterObserver( String updateType, Object updateCondition, KAoSObserver observer )
	{
		synchronized ( _observers )
		{
			Vector entries = (Vector) _observers.get( updateType );
			if ( entries == null )
			{
				return;
			}
			// The condition must equal the registered one; with a different condition nothing is
			// removed.
			entries.remove( new ObserverEntry( observer, updateCondition ) );
			if ( entries.isEmpty() )
			{
				// Empty lists are dropped, so only update types that still have observers remain
				// as keys.
				_observers.remove( updateType );
			}
		}
		_logger.logMessage( ".deregisterObserver: " + observer.getID() + " deregistered for " + updateType, 4 );
	}

	/**
	 * A failure to notify one observer is logged and the others are still notified.
	 * 
	 * @see kaos.core.csi.observe.KAoSObservable#notify(java.lang.String, java.lang.Object, java.lang.Object)
	 */
	public void notify( String updateType, Object updateCondition, Object update )
	{
		Vector entries;
		synchronized ( _observers )
		{
			entries = (Vector) _observers.get( updateType );
			if ( entries == null )
			{
				return;
			}
			// notify a copy, so observers may (de)register while being notified
			entries = new Vector( entries );
		}
		// Observers are called outside the lock, so a slow observer does not hold up registration.
		// One deregistered meanwhile may still get this update.
		for ( Enumeration en = entries.elements(); en.hasMoreElements(); )
		{
			ObserverEntry entry = (ObserverEntry) en.nextElement();
			if ( !conditionMatches( entry._condition, updateCondition ) )
			{
				continue;
			}
			try {
				entry._observer.update( _name, updateType, updateCondition, update );
			} catch ( Exception xcp ) {
				_logger.logMessage( ".notify: unable to notify observer " + entry._observer.getID()
						+ " of " + updateType, xcp, 2 );
			}
		}
	}

	private static boolean conditionMatches( Object registered, Object updateCondition )
	{
		// A registered condition that is not a Map, including null, matches every update of its
		// type.
		if ( !( registered instanceof Map ) )
		{
			return true;
		}
		Map registeredMap = (Map) registered;
		if ( !( updateCondition instanceof Map ) )
		{
			// An update without a Map condition matches only observers that registered an empty
			// Map.
			return registeredMap.isEmpty();
		}
		Map updateMap = (Map) updateCondition;
		for ( Iterator it = registeredMap.entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry e = (Map.Entry) it.next();
			// For example, a registered {a=1} matches an update condition {a=1, b=2} but not {a=2}
			// or {b=2}.
			if ( !e.getValue().equals( updateMap.get( e.getKey() ) ) )
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * An observer with the condition it registered with.
	 */
	private static class ObserverEntry
	{
		KAoSObserver _observer;
		Object _condition;

		ObserverEntry( KAoSObserver observer, Object condition )
		{
			_observer = observer;
			_condition = condition;
		}

		public boolean equals( Object o )
		{
			if ( !( o instanceof ObserverEntry ) ) return false;
			ObserverEntry other = (ObserverEntry) o;
			return _observer.equals( other._observer ) &&
				( _condition == null ? other._condition == null : _condition.equals( other._condition ) );
		}

		public int hashCode()
		{
			// Hashing on the observer alone stays consistent with equals, since equal entries have
			// equal observers.
			return _observer.hashCode();
		}
	}
}
