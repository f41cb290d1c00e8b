/*
 * Maps the transport names "tcp", "corba" and "grid" to service root classes, loads them by name,
 * and builds agents or message-forwarding helpers on a freshly created root. Both builder methods
 * follow the same order: get the root, make sure a guard exists when guarding is requested, then
 * create and initialize the agent or helper with that root. A new guard is built only when
 * GuardRetriever.getGuard returns null. The grid transport also gets an enforcer factory for its
 * guard and is the only transport that gets a domain manager event listener. The logger is the
 * only shared state.
 */
package kaos.core.service.boot;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.agent.JasBean;
import javax.agent.service.Service;
import javax.agent.service.ServiceRoot;
import javax.agent.service.directory.AgentDirectoryService;
import javax.agent.service.transport.MessageListener;

import kaos.core.csi.extension.classification.InstanceClassifierManager;
import kaos.core.csi.policy.enforcement.EnforcerManager;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.service.util.KAoSAgentHelper;
import kaos.core.service.util.KAoSAgentMsgForwarder;
import kaos.core.util.Logger;
import kaos.domain.management.DomainDirectoryService;
import kaos.domain.management.DomainManagerEventListener;
import kaos.policy.guard.Guard;
import kaos.policy.guard.GuardInstantiationException;
import kaos.policy.guard.GuardRetriever;

/**
 * The class KAoSBootstrapper provides the top level agent initialization and interaction with KAoS policy services for any supported transport.
 * The initialization of agents, agent helpers and associated services are based on transport type.  The supported transports are
 * TCP, CORBA and Grid(CoABS).  KAoSBootstrapper provides methods to instantiate KAoSAgent objects, KAoSAgentHelper objects and theit associated 
 * support services.  It provides method to instantiate policy guard and enforers specific to handling KAoSAgent, KAoSAgentHelper and their communications.
 * It also provide methods to test for the validity of supported transport names, as well as a list of all supported transport types,
 * and many set/get methods for support services and components.
 */
public final class KAoSBootstrapper
{
	/**
	 * Names must match exactly, so "TCP" is rejected. The dispatch methods below test the same
	 * three literals on their own, so adding a name here does not make a transport instantiable.
	 */
	protected static final String[] SUPPORTED_TRANSPORTS = { "tcp", "corba", "grid" };

	/**
	 * The root, factory and listener class names are loaded with Class.forName, so a missing class
	 * shows up at run time as ClassNotFoundException rather than at compile time.
	 */
	private static final String TCP_ROOT_SERVICE = 
		"kaos.core.service.transport.tcp.TCPKAoSServiceRootImpl";
	private static final String CORBA_ROOT_SERVICE = 
		"kaos.core.service.transport.corba.CorbaKAoSServiceRootImpl";
	private static final String COABSGRID_ROOT_SERVICE = 
		"kaos.core.service.transport.grid.GridKAoSServiceRootImpl";

	/**
	 * Used only when building a guard for the "grid" transport; "corba" and "tcp" guards get a
	 * null factory.
	 */
	private static final String COABSGRID_ENFORCER_FACTORY = 
		"edu.uwf.kaos.coabsgrid.GridEnforcerFactory";
	
	/**
	 * Only the "grid" transport has a listener class; every other name makes
	 * instantiateDomainManagerEventListener return null.
	 */
	private static final String COABSGRID_DOMAIN_EVENT_LISTENER = 
		"kaos.domain.management.grid.GridDomainManagerEventListener";


	/**
	 * The class holds only static methods, so it cannot be instantiated.
	 */
	private KAoSBootstrapper(){}

    /** 
     * Checks whether the transport name is supported.
     * @param name The String representing the transport name to test for validity.
     * @return True if this transport is supported, False other wise 
     */
	public static boolean isTransportSupported(String name)
	{
		// A shortcut: equals with a null argument would return false in the loop anyway.
		if (name==null) return false;
		for (int i=0;i<SUPPORTED_TRANSPORTS.length;++i)
		{
			if (SUPPORTED_TRANSPORTS[i].equals(name)) return true;
		}
		return false;
	}
	
    /** 
     * Returns a list of supported transports in a ArrayList instance.  If no transport is supported, and empty ArrayList is returned.
     * @return An instance of A list containing all the supported transports.  If no transport is supported, and empty ArrayList is returned.
     */
	public static List supportedTransports()
	{
		// A new list is built on each call, so callers may change it without touching
		// SUPPORTED_TRANSPORTS. With the current array it is ["tcp", "corba", "grid"] in that
		// order.
		ArrayList transports = new ArrayList(SUPPORTED_TRANSPORTS.length);
		for (int i=0;i<SUPPORTED_TRANSPORTS.length;++i)
		{
			transports.add(SUPPORTED_TRANSPORTS[i]);
		}
		return transports;
	}

	/**
	 * Agent instantiation method.
	 */
	public static synchronized KAoSAgent instantiateKAoSAgent
		(
			JasBean agentInitInfo, String agentClassName, Vector domainNames, 
			String nickname, boolean guarded, boolean useNicknameAsGuid,String transport
		)
	throws Exception
	{
		// Every failure below is logged and rethrown, so this method either returns an initialized
		// agent or throws; it never returns null.
		printDebugString(".instantiateKAoSAgent: Started", 5);

		KAoSAgent agent = null;

		// Checked here because getKAoSServiceRootForTransport calls equals on the name and would
		// throw a NullPointerException instead of this message.
		if (transport==null)
		{
			throw(new Exception("\n *** TRANSPORT MUST BE SPECIFIED!\n *** The valid values are: corba, grid or tcp"));
		}

		KAoSServiceRoot sr = null;
		try
		{
			// Each call creates a new root instance, and that same root is used for the guard and
			// the agent below.
			sr = getKAoSServiceRootForTransport(transport);
		}
		catch (Exception e)
		{
			printDebugString(".instantiateKAoSAgent: Unable to obtain KAoSServiceRoot! Returning... " + e,2);
			throw(e);
		}
		printDebugString(".instantiateKAoSAgent: Transport is: " + transport + "; ServiceRoot acquired ...\n" +"[" + sr + "]\n",4);

		// The guard is not stored or passed to the agent; only the guarded flag reaches
		// initialize. An existing guard from GuardRetriever is reused as it is.
		if (guarded)
		{
			Guard guard = GuardRetriever.getGuard();
			if (guard==null) 
			{
				try
				{
					guard = instantiateGuard(transport, domainNames, sr);
				}
				catch (GuardInstantiationException gie)
				{
					_logger.logMessage(".instantiateKAoSAgent: Unable to instantiate Guard for transport: " + transport + " domain names: " + domainNames,gie,2);
					throw(gie);
				}
				// The fixed concept mapping is applied only to a guard created here, never to a
				// reused one, and the helper path does not set it.
				guard.setConceptMapping("Brahms","HRT-kaos.txt");
			}
		}
		Class agentClass = null;
		try 
		{ 
			// A null class name makes Class.forName throw NullPointerException, which this catch
			// does not handle, so it propagates without the log message.
			agentClass = Class.forName(agentClassName); 
		}
		catch(java.lang.ClassNotFoundException cnfe)
		{ 
			printDebugString(".instantiateKAoSAgent: Unable to find agent class: " 
					  + agentClassName + "!     Check to make sure that class is available.",2);
			throw(cnfe);
		} 

		try 
		{
			// The class needs an accessible no-argument constructor. If it is not a KAoSAgent, the
			// ClassCastException is caught here too, logged together with the nickname, and
			// rethrown.
			agent = (KAoSAgent) (agentClass.newInstance());
		}  
		catch (Exception e) 
		{ 
			printDebugString(".instantiateKAoSAgent:  ERROR CREATING A NEW INSTANCE OF A CLASS: " 
					         + agentClass.getName() + "!!!",2);
			printDebugString(".instantiateKAoSAgent: AGENT NAME: " 
			         + nickname + "!!!",2);
			throw(e);
		}
		try
		{
			// The agent is returned only after initialize succeeds with the root created above.
			agent.initialize
			(sr, agentInitInfo, domainNames, nickname, guarded, useNicknameAsGuid);
			return agent;
		}
		catch (Exception e)
		{
			printDebugString(".instantiateKAoSAgent: Agent initialization failed!  Agent cannot be instantiated!",2);
			throw(e);	
		}	
	}
	
	// Creates and returns a transport-specific instance of an KAoSAgentHelper,
	// along with all the requested infrastructure.
	// Messages received by the helper are forwarded to the given listener.
	public static synchronized KAoSAgentHelper instantiateKAoSAgentHelper
		(
			JasBean agentInitInfo, MessageListener listener, 
			Vector domainNames, String nickname, boolean guarded, 
			String transport
		)
	throws Exception
	{
		KAoSAgentMsgForwarder forwarder = null;

		if (transport==null)
		{
			throw(new Exception("\n *** TRANSPORT MUST BE SPECIFIED!\n *** The valid values are: corba and grid"));
		}

		KAoSServiceRoot sr = null;
		try
		{
			sr = getKAoSServiceRootForTransport(transport);
		}
		catch (Exception e)
		{
			printDebugString(".instantiateKAoSAgentHelper: Unable to obtain KAoSServiceRoot! Returning - " + e,2);
			throw(e);
		}
		printDebugString(".instantiateKAoSAgentHelper: Transport is: " + transport + "\n  ServiceRoot acquired ...\n" +"[" + sr + "]\n",4);

		// Works like the agent path, but a GuardInstantiationException is replaced by a plain
		// Exception that carries only the transport and domain names, and no concept mapping is
		// set.
		if (guarded)
		{

			Guard guard = GuardRetriever.getGuard();
			if (guard==null) 
			{
				try
				{
					guard = instantiateGuard(transport, domainNames, sr);
				}
				catch (GuardInstantiationException gie)
				{
					throw(new Exception("\n *** Unable to instantiate Guard for transport: " + transport + " domain names: " + domainNames));
				}
			}
		}

		// The forwarder is the helper; messages it receives go to the listener. It is always
		// initialized with useNicknameAsGuid set to false.
		forwarder = new KAoSAgentMsgForwarder(listener);

		try
		{
			forwarder.initialize(sr, agentInitInfo, domainNames, nickname, guarded, false);
			return forwarder;
		}
		catch (Exception e)
		{
			printDebugString(".instantiateKAoSAgentHelper: Agent initialization failed!  Agent cannot be instantiated! - " + e,2);
			throw(e);	
		}	
	}
	
/**
 * Shared reflective loader for root classes. A ClassNotFoundException is logged and rethrown;
 * other failures, including a ClassCastException when the class is not a KAoSServiceRoot, are
 * logged with their exception and rethrown.
 */
private static KAoSServiceRoot instantiateKAoSServiceRoot(String rootClassName)
throws Exception
{
	Class serviceRootClass = null;
	KAoSServiceRoot root = null;

        try 
        { 
         	serviceRootClass = Class.forName(rootClassName); 
        }
         catch(java.lang.ClassNotFoundException cnfe)
        { 
            printDebugString(".instantiateKAoSServiceRoot: Unable to find service root class: " 
                      + rootClassName + "!     Check to make sure that this class is available.",2);
            throw(cnfe);
        } 

        try 
        {
            root = (KAoSServiceRoot) (serviceRootClass.newInstance());
            return root; 
        }  
        catch (Exception e) 
        { 
            printDebugString(".instantiateKAoSServiceRoot: ERROR CREATING A NEW INSTANCE OF A CLASS: " 
                                     + serviceRootClass.getName() + " " + e,2);
			throw(e);
        }

}

/**
 * The comparison is case-sensitive, and each call creates a new root. A null name throws
 * NullPointerException from equals, which is why callers check for null first.
 */
public static KAoSServiceRoot getKAoSServiceRootForTransport(String transport)
throws Exception
{
	if (transport.equals("grid"))
	{
		return instantiateKAoSServiceRoot(COABSGRID_ROOT_SERVICE);
	}
	else if (transport.equals("corba"))
	{
		return instantiateKAoSServiceRoot(CORBA_ROOT_SERVICE);
	}
	else if (transport.equals("tcp")) 
	{
		return instantiateKAoSServiceRoot(TCP_ROOT_SERVICE);	
	}
	else
	{
		throw(new Exception("Unknown message transport: " + transport + "\n VALID TRANSPORTS: corba, grid and tcp"));
	}
}

/**
 * Builds its own root through the same dispatch, then succeeds only if that root's directory
 * service is a KAoSAgentDirectoryServiceProxy; any other directory service type causes an
 * exception.
 */
public static KAoSAgentDirectoryServiceProxy getKAoSDirectoryProxyForTransport(String transport)
throws Exception
{
	if (transport==null) throw(new Exception("Transport name null, Unable to obtain Directory Proxy!"));
	KAoSServiceRoot serviceRoot = null;

	if (transport.equals("grid"))
	{
		serviceRoot = instantiateKAoSServiceRoot(COABSGRID_ROOT_SERVICE);
	}
	else if (transport.equals("corba"))
	{
		serviceRoot = instantiateKAoSServiceRoot(CORBA_ROOT_SERVICE);
	}
	else if (transport.equals("tcp")) 
	{
		serviceRoot = instantiateKAoSServiceRoot(TCP_ROOT_SERVICE);	
	}
	else
	{
		throw(new Exception("Unknown message transport: " + transport + "\n VALID TRANSPORTS: corba, grid and tcp"));
	}

	AgentDirectoryService agentDS = serviceRoot.getAgentDirectoryService();
	if (agentDS instanceof KAoSAgentDirectoryServiceProxy) 
		return (KAoSAgentDirectoryServiceProxy)agentDS;
	else
		throw(new Exception("Unable to instantiate directory proxy for transport: " + transport));
}



/**
 * Never throws for a missing or failing class: it prints the stack trace and returns null, so
 * callers must check for null. On success the listener is initialized with the directory before it
 * is returned.
 */
public static DomainManagerEventListener instantiateDomainManagerEventListener(DomainDirectoryService directory, String transportName)
{
	if (transportName.equals("grid"))
	{
		Class dmEventListenerClass = null;
		DomainManagerEventListener listener = null;

		try 
		{ 
			dmEventListenerClass = Class.forName(COABSGRID_DOMAIN_EVENT_LISTENER); 
		}
		 catch(java.lang.ClassNotFoundException cnfe)
		{ 
			printDebugString(".instantiateDomainManagerEventListener: Unable to find DomainManagerEventListener class: " 
				  + COABSGRID_DOMAIN_EVENT_LISTENER + "!     Check to make sure that this class is available.",2);
			cnfe.printStackTrace();
			return null;
		} 
		try 
		{
			listener = (DomainManagerEventListener) (dmEventListenerClass.newInstance());
			listener.initialize(directory);
			return listener; 
		}  
		catch (Exception e) 
		{ 
			printDebugString(".instantiateDomainManagerEventListener: ERROR CREATING A NEW INSTANCE OF A CLASS: " 
				                     + dmEventListenerClass.getName(),2);
			e.printStackTrace();
			return null;
		}
	}
	else
	{
		printDebugString(".instantiateDomainManagerEventListener: DomainManagerEventListener NOT IMLEMENTED for the requested transport type:  " 
						  + transportName,2);
		return null;
	}
}
	
// Returns the classifier service of the policy service root, or null if it is unavailable
public static InstanceClassifierManager getInstanceClassifierFactory()
{
	ServiceRoot root = null;
	try { root = SystemBooter.getPolicyServiceRoot(); }
	catch (Exception e) { e.printStackTrace(); return null; }

	if (root==null) return null;
	
	// The instanceof test is also false when getService returns null, so a missing service yields
	// null rather than an exception.
	Service ontService = root.getService("classifier-service");
	
	if (ontService instanceof InstanceClassifierManager)
	{
		return(InstanceClassifierManager) ontService;
	}
	
	return null;
}

	/**
	 * Same load-then-instantiate pattern as instantiateKAoSServiceRoot, and its log messages use
	 * that method's label. A class that is not an EnforcerManager fails the cast and is rethrown.
	 */
	private static EnforcerManager instantiateEnforcerFactory(String factoryClassName)
	throws Exception
	{
		Class factoryClass = null;
		EnforcerManager factory = null;

	        try 
	        { 
	         	factoryClass = Class.forName(factoryClassName); 
	        }
	         catch(java.lang.ClassNotFoundException cnfe)
	        { 
	            printDebugString(".instantiateKAoSServiceRoot: Unable to find  factory class: " 
	                      + factoryClassName + "!     Check to make sure that this class is available.",2);
	            throw(cnfe);
	        } 

	        try 
	        {
	            factory = (EnforcerManager) (factoryClass.newInstance());
	            return factory; 
	        }  
	        catch (Exception e) 
	        { 
	            printDebugString(".instantiateKAoSServiceRoot: ERROR CREATING A NEW INSTANCE OF A CLASS: " 
	                                     + factoryClass.getName() + "!!!",2);
				throw(e);
	        }
	}

	/**
	 * Creates a separate root just for the guard. Any failure, including the NullPointerException
	 * from a null transport, becomes a GuardInstantiationException.
	 */
	public static Guard instantiateGuard(String transport, Vector domainNames)
	throws GuardInstantiationException
	{
		KAoSServiceRoot sr = null;
		try
		{
			sr = getKAoSServiceRootForTransport(transport);
		}
		catch (Exception e)
		{
			printDebugString(".instantiateGuard: Unable to obtain KAoSServiceRoot for transport: " + transport + " Returning - " + e,2);
			throw(new GuardInstantiationException("\n  *** Unable to obtain KAoSServiceRoot for transport: " + transport + " Guard initialization failed!... "));
		}

		return instantiateGuard(transport, domainNames, sr);

	}

	/**
	 * An unknown transport matches no branch and leaves guard null, which the check below turns
	 * into a GuardInstantiationException. So a non-null guard is always returned or an exception
	 * is thrown.
	 */
	public static Guard instantiateGuard(String transport, Vector domainNames, KAoSServiceRoot sr)
	throws GuardInstantiationException
	{
		Guard guard = null;

		if (transport.equals("grid"))
		{
			EnforcerManager factory = null;
			try
			{
				factory = instantiateEnforcerFactory(COABSGRID_ENFORCER_FACTORY);
			}
			catch (Exception e)
			{
				// The original exception is not kept; only this message reaches the caller.
				throw(new GuardInstantiationException(" Unable to create EnforcerFactory for Grid enforcers!"));
			}
			guard = GuardRetriever.instantiateGuard("", domainNames, sr, factory, null);
		}
		else if (transport.equals("corba"))
		{
			guard = GuardRetriever.instantiateGuard("", domainNames, sr, null, null);
		}
		else if (transport.equals("tcp"))
		{
			guard = GuardRetriever.instantiateGuard("", domainNames, sr, null, null);
		}

		if (guard==null) throw(new GuardInstantiationException("Unable to obtain guard for transport: " + transport + " Domain names: " + domainNames + "  Returning..."));
		else printDebugString(".instantiateGuard: Guard successfully initialized for:\n   transport: " + transport + "\n",4);
			return guard;
	}

	/**
	 * The level is passed unchanged to the logger; this class uses 2 for errors and 4 or 5 for
	 * progress messages.
	 */
	protected static void printDebugString(String msg, int loggerDisplayLevel)
	{
		_logger.logMessage("**** KAoSBootstrapper \n                " + msg, loggerDisplayLevel);
	}
	
	/**
	 * Initialized during class initialization, before any static method can run, so placing it
	 * last is harmless.
	 */
	private static Logger _logger = Logger.getLogger(KAoSBootstrapper.class);
}
