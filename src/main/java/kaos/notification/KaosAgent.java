package kaos.notification;

import java.util.Vector;

import javax.agent.AgentName;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AgentDirectoryService;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.naming.AgentNamingService;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.TransportSystem;

import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.service.transport.tcp.TCPLocator;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MsgUtils;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.GroupConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.guard.Guard;
import kaos.policy.guard.GuardRetriever;

import ri.JasBeanImpl;
import ri.acr.AclMessage;
import ri.acr.AcrAgentName;

/**
 * Agent bootstrap: initialize() picks the transport, registerWithKaos() acquires the service root,
 * registers domain and agent, and attaches a Guard. Messages arrive through receiveMessage().
 */
public class KaosAgent implements MessageListener 
{
	// KAoS Service Root Object
    protected KAoSServiceRoot _sr = null;

	// Agent naming service object, allocated once we have inited SR
	protected AgentNamingService _ans = null;

	// Agent name acquired from naming service object
	protected AgentName _agentName = null;

	// Message transport service object
	protected MessageTransportService _mts = null;

	// Agent directory (yellow pages) service object
	protected AgentDirectoryService _ads = null;

    // KAoS-specific agent directory (yellow pages)
    protected KAoSAgentDirectoryServiceProxy _kadsp = null; 

    // Agent description
    protected KAoSAgentDescription _agentDesc = null;

    // Agent "nickname" - convenience name for a name lookup
    protected String _agentNickname = null;

    // Logger
    protected Logger _logger = null;

    // Indicates whether agent has been properly KAoS-enabled
    protected boolean _kaosEnabled = false;

    // Agent's guard
    protected Guard _guard = null;

    protected String _domainName = null;

	protected Locator _lctr = null;

    // Messaging transport
    protected int _msgTransport = -1;

 	public static final int CORBA_TRANSPORT = 0;

    public static final int COABSGRID_TRANSPORT = 1;

    public static final int TCP_TRANSPORT = 2;

    public static final String TRANSPORT_PROPERTY_KEY = "agent.msgtransport";

    /**
     * Needs at least domain name and agent nickname; the transport comes from the
     * agent.msgtransport system property.
     */
    public static void main(String[] args) {
   	  	
    	KaosAgent ka = new KaosAgent();

     	ka.start(args);
    }

    /**
     * With fewer than two arguments nothing happens, not even an error. A third argument is read
     * as the parent domain but initialize() does not store it.
     */
    public void start(final String[] args) {
    	
    	String domainName = "";
    	String agentName = "";
    	String parentDomainName = "";
    	    	
    	if (args.length >= 3) 
    		parentDomainName = args[2];
    		
		if (args.length >= 2)   		
    	{
    		domainName = args[0];
    		agentName = args[1];
    		
    		try 
    		{
    			initialize(domainName, agentName, parentDomainName);
    			
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}	
    }
    
    /**
	  * Accessor for agent's domain
	  *
	  * @return String name of domain
	  */
	public String getDomainName() {
		return _domainName;
	}
	
    public void initialize(String domainName, String agentNickname,
    					   String parentDomainName) throws Exception 
	{
		// obtain logger
		_logger = Logger.getLogger( this );

		// save domain name
		this._domainName = domainName;

		// save agent nickname
		_agentNickname = agentNickname;
		
		// Determine messaging transport mechanism
		String transport = System.getProperty(TRANSPORT_PROPERTY_KEY);
		// Throws NullPointerException when agent.msgtransport is unset, because equals is called
		// on the property value. Values are case-sensitive.
		if ( transport.equals( "corba" ) ) { _msgTransport = CORBA_TRANSPORT; }
		else if ( transport.equals( "grid" ) ) { _msgTransport = COABSGRID_TRANSPORT; }
		else if ( transport.equals( "tcp" ) ) { _msgTransport = TCP_TRANSPORT; }
		else throw new Exception( "Unknown message transport" );
		logMessage( "Transport is " + transport, 4 );
    }
 
	/**
	 * Attempt to register with KAoS.
	 */
	public void registerWithKaos() throws Exception 
	{
		// Attempt to obtain Service Root for the selected transport
		try {
			_sr = KAoSBootstrapper.getKAoSServiceRootForTransport( System.getProperty( TRANSPORT_PROPERTY_KEY ) );
		} catch( Exception e ) {
			logMessage( "\n  *** Unable to obtain KAoSServiceRoot. ", e, 2 );
			logMessage( "\n  *** KAOS HAS NOT BEEN ENABLED. ", 2 );
			_kaosEnabled = false;
			
			return;

    	} //end catch (trying to acquire SR)

		// Reached only if the root was built. A failure here leaves _kaosEnabled false and skips
		// everything below.
		logMessage("ServiceRoot acquired ...\n[" + _sr + "]\n", 4);

		// initialize SR; register agent with directory service, etc
		initializeServiceRoot();
		    	    	
		// Register the defined domain
		registerDomain( _domainName, null );

		// Obtain Guard from Guard Service 		
		_guard = GuardRetriever.getGuard();
		// The retriever is asked first. A new guard is instantiated only when none exists and the
		// transport is not grid.
		if ( _guard == null ) {
			// If Guard not there, create one
			java.util.Vector domainList = new Vector();
			domainList.add( _domainName );
			
			// Don't at this point try to instantiate a guard
			// if we are talking via gridmsg.
			if ( _msgTransport != COABSGRID_TRANSPORT )
				_guard = GuardRetriever.instantiateGuard( System.getProperty( KAoSConstants.GUARD_NAME ), domainList, _sr, null, null );
			
			// Returning here leaves _kaosEnabled false, and the agent is never registered with any
			// guard.
			if ( _guard == null ) {
				System.out.println( "    *** Unable to obtain Guard.  Terminating..." );
				return;
			}
		}
		logMessage("    Guard successfully initialized! \n", 4);
		
		// Register agent with Guard
		_guard.newAgent( _agentDesc, null /* no supervisory Guard */ );
		logMessage("AgentDescription registered with KAoSAgentDirectoryService.\n", 4);
				
		// Set agent enabled
		_kaosEnabled = true;
	}
	
	/**
	 * Register a new PolicyScope (domain) model.
	 */
	private int registerDomain( String domainName, String parentName ) {
	
		DefaultDomainDescription domainDesc = new DefaultDomainDescription();
		DomainDescription desc = (DomainDescription) domainDesc;

		// Hardcode domain name and parent name
		desc.setDomainName( domainName );
		// A null parent leaves the description without a parent, so the domain is registered as
		// top-level.
		if ( parentName != null ) desc.setParentName( parentName );

		// Hardcode modality
		desc.setModality( PolicyConcepts.PosAuthorizationPolicy() );

		// Hardcode priority
		int priority = 1;
		desc.setPriority( String.valueOf( priority ) );
		
		// First check whether the domain has already been
		// registered.  If so, just return.
		boolean registered = false;
		AgentDescription query = (AgentDescription) desc;
		// If the name lookup throws, registered stays false and registration is attempted anyway.
		try {
			Vector existingDomainNames = _kadsp.getDomainNames();
			if ( existingDomainNames != null && existingDomainNames.contains( desc.getDomainName() ) ) {
				registered = true;
			}
		} catch( Exception err ) {
			err.printStackTrace();
		}		
		
		if ( registered ) return 0;

		// Otherwise, create actor class for domain, and go ahead and
		// register this scope file
		try {
			String domainLocalName = desc.getDomainName();
			// Keeps only the text after the first '#'. For example "urn:KAoS#Lab" becomes "Lab",
			// giving class "MembersOfDomainLab".
			if ( domainLocalName.indexOf( '#' ) != -1 )
				domainLocalName = domainLocalName.substring( domainLocalName.indexOf( '#') + 1 );
			String className = "MembersOfDomain" + domainLocalName;
			System.out.println( className );
			KAoSClassBuilderImpl kcb = new KAoSClassBuilderImpl( className );
			kcb.addBaseClass( ActorConcepts.Actor() );
			kcb.addRequiredValueOnProperty( GroupConcepts.isDomainMemberOf(),
					 					    desc.getDomainName() );
			kcb.getOntClass();
			kcb.showClass( _logger, 5 );
			// The actor class must reach the directory before the domain itself is registered
			// below; a failure is logged and registration still goes ahead.
			_kadsp.loadOntology( kcb.getOntClass(), false );
		} catch( Exception xcp ) {
			logMessage( "Error creating actor class for domain", xcp, 2 );
		}

		// Print name of selected modality and register the domain
		try {
			System.out.println( "\n #### selected modality " + desc.getModality() );
			_ads.register( (AgentDescription) desc );
		} catch( Exception xcp ) { 
			xcp.printStackTrace();
		}

		return 0;
	}
	
	/**
	 * Compares this object to the specified object.  The result is true
	 * if and only if the argument is a <code>KaosAgent</code>
	 * with the same hash code as this object. 
	 */
	public boolean equals( Object obj )
	{
		if ( obj == this ) return true;

		if ( ! (obj instanceof KaosAgent) ) return false;

		// Two agents are equal when their hash codes match. This means equal agent names once
		// acquired, or identity-based hashes before that.
		return this.hashCode() == ((KaosAgent)obj).hashCode();
	}

	public int hashCode( )
	{
		// The value changes once _agentName is set, so an agent stored in a hash collection before
		// registration cannot be found afterwards.
		return ( _agentName == null ) ? super.hashCode() : _agentName.hashCode();
	}

    /**
     * Initializes all the agent-level services provided by the service root.
     */
    private void initializeServiceRoot( ) throws Exception
    {
		_ans = acquireAgentNamingService();
		logMessage("AgentNamingService acquired ...\n[" + _ans + "]\n", 4);

		_agentName = acquireAgentName();
		logMessage("AgentName acquired from AgentNamingService ...\n" + _agentName + "\n", 4);

	    // allocate new MessageTransportService
		_mts = acquireMessageTransportService();

		logMessage("MessageTransportService acquired ...\n[" + _mts + "]\n", 4);

		Locator locator = bindToMessageTransportService();
		logMessage("Agent Locator bound to MessageTransportService ...\n" + locator + "\n", 4);

	    // acquire agent directory service
		_ads = acquireAgentDirectoryService();
		// Assumes the root's directory service is the KAoS proxy; any other class throws
		// ClassCastException.
		_kadsp = (KAoSAgentDirectoryServiceProxy) _ads;
		logMessage("AgentDirectoryService acquired ...\n[" + _ads + "]\n", 4);

		_agentDesc = getAgentDescription();
		logMessage("AgentDescription created ...\n" + _agentDesc + "\n", 4);
    }

    /**
     * Each acquire* method asserts it runs once, so calling registerWithKaos() twice throws.
     */
    private AgentNamingService acquireAgentNamingService( ) throws Exception
	{
		assertTrue( _ans == null, "AgentNamingService previously acquired." );
		_ans = _sr.getAgentNamingService();
		return _ans;
    }

      private AgentName acquireAgentName( ) throws Exception
    {
		assertTrue( _agentName == null, "AgentName previously acquired." );

	// For now, we don't know the agent's name, so we just hardwire
	// a name based on the nickname
		_agentName = new AcrAgentName( "urn:KAoS" + "#" + _agentNickname );

		return _agentName;
    }	

    private MessageTransportService acquireMessageTransportService( ) throws Exception
    {
		assertTrue( _mts == null, "MessageTransportService previously acquired." );
		TransportSystem ts = _sr.getTransportSystem();
		MessageTransportService[] list = ts.getMessageTransportServices();
		// With no services available _mts becomes null, and the later newLocalLocator call throws
		// NullPointerException.
		_mts = ( list.length == 0 ) ? null : list[0];
		return _mts;
    }
    
    private Locator bindToMessageTransportService() throws Exception
    {
		if ( _mts == null )
			acquireMessageTransportService();

		// Create property variables needed on newLocalLocator() call
		JasBeanImpl env = new JasBeanImpl();

		// The two transports expect the nickname under different keys. For corba no name is set.
		if ( _msgTransport == COABSGRID_TRANSPORT )
			env.set( KAoSConstants.NAME, _agentNickname );
		else if ( _msgTransport == TCP_TRANSPORT ) 
			env.set( "agent-name", _agentNickname );

		// Establish local locator
		_lctr = _mts.newLocalLocator( env );

		// Set up agent as a message receiver
		MessageReceiver rcvr = _mts.newMessageReceiver( env );
		// The listener is attached before binding, so messages that arrive right after binding
		// still reach receiveMessage().
		rcvr.addMessageListener( this );
		rcvr.bindToLocalLocator( _lctr );

		// Return locator
		return _lctr;
   }

    private AgentDirectoryService acquireAgentDirectoryService( )
        throws Exception
    {
	assertTrue( _ads == null, "AgentDirectoryService previously acquired." );
	_ads = _sr.getAgentDirectoryService();
	return _ads;
    }

    /**
     * Returns the agent's description.
     */
    protected KAoSAgentDescription getAgentDescription( )
    {
		AgentDescription adesc = _ads.createAgentDescription();
		DefaultKAoSAgentDescription desc = (DefaultKAoSAgentDescription) adesc;

		desc.setAgentName( _agentName );
		desc.setAgentNickname( _agentNickname );

		// Set locators (only for the TCP transport)
 		if ( _msgTransport == TCP_TRANSPORT )
 		{
 			TCPLocator clctr = (TCPLocator) _lctr;
 			TCPLocator corLocator = new TCPLocator();
 			corLocator.setHost( clctr.getHost() );
 			corLocator.setName( clctr.getName() );
 			corLocator.setPort( clctr.getPort() );
 			desc.addLocator( corLocator );
 		}

		// Indicate what domain agent is in
		desc.addDomainName( _domainName );

		return desc;
    }

    public KAoSAgentDirectoryServiceProxy getDirectoryService() { return _kadsp; }

    protected void removeAgent( ) 
    {
		logMessage( "Removing Agent from Guard.", 4 );

		try {
	    	if ( _guard != null )
				_guard.removeAgent( _agentDesc );
		} catch( NotRegisteredException e ) {
			logMessage( "Error removing agent", e, 2 );
		} catch( DirectoryFailure e ) {
			logMessage( "Error removing agent", e, 2 );
		}

		
    }

    public void receiveMessage( TransportMessage tmsg )
	{
		printTransportMessage( tmsg );

		AclMessage acrAclMsg = MsgUtils.getAclMessage( tmsg );

		AcrAgentName msender;
	
		if ( acrAclMsg == null )
			msender = new AcrAgentName( "UNKNOWN" );
		else	
		    msender = (AcrAgentName) acrAclMsg.getSender();

		logMessage( "Received message from: " + msender, 4 );

		// Sender and own name match only when the message came from this agent itself.
		if ( msender.equals( _agentName ) )
		{
	    	logMessage( " received acknowledgement ", 4 );
		}
	}

		/**
	 * Sends a message to the agent with the specified name
	 */
	public void sendMessageTo( String receiverName, Object message )
	{
	    logMessage( "\n\nAgent.sendMessageTo: receiverName: " + receiverName + "\n  message: " + message, 4 );
	// Search for receiver using directory service
	    DefaultKAoSAgentDescription desc = 
		(DefaultKAoSAgentDescription) _ads.createAgentDescription();
    // Search by the receiver's nickname
	    desc.setAgentNickname( receiverName );

    // do search for receiver
    AgentDescription[] searchList = null;
    try {
    	// A search limit of 1 means that if several agents share the nickname, only one of them is
    	// used.
    	searchList = _ads.search( (AgentDescription) desc, 1 );
    } catch( Exception err ) {
		logMessage( "Error searching for agent", err, 2 );
    }

    // if no match then return without sending anything
    if ( searchList == null || searchList.length == 0 ) {
    	logMessage( "\n\nAgent.sendMessageTo: did not receive any results for agent search: " + desc, 4 );
		return;
    }
    AgentDescription result = searchList[0]; // should be only one

    // get receiver's name
    AgentName agtName = result.getAgentName();

    // Get receiver's locator
    Locator[] agtLocs = result.getLocators();

    // send message
    if ( agtLocs.length == 0 ) {
    	logMessage( "\n\n Agent.sendMessageTo: returned result does not containe locators: " + result, 4 );
		return;
    }

	//
	// send message
	//
	String thisAgentName = ((AcrAgentName)_agentName).getName();
        // Only the first locator is tried; there is no fallback to the others.
        TransportMessage tMsg = MsgUtils.wrapObject( _lctr, agtLocs[0], 
						      thisAgentName, receiverName, "inform", message );
	
	// send message
	if ( tMsg != null )
	    {
		try
		    {
			MessageSender sender = _mts.newMessageSender();
			sender.sendMessage( tMsg );
			}
		    catch( Exception e )
			{
			logMessage( "Error sending message " + tMsg, e, 2 );
			}
	    }
    }

    protected void assertTrue( boolean exp, String msg )
        throws Exception
    {
        if ( ! exp )
            throw new Exception( "Assert [~true]: " + msg );
    }

    protected void assertFalse( boolean exp, String msg )
    	throws Exception
    {
    	if ( exp )
            throw new Exception( "Assert [~false]: " + msg );
    }

    private boolean verifyRegistration( )
       {
         AgentDescription query = getAgentDescription();

         try
            {
            AgentDescription[] searchList = 
               _ads.search( query, 1 );

            // A search that returns null throws here and is caught, so the method reports false.
            return ( searchList.length == 0 ) ? false : true;
            }
         catch ( Exception err )
            {
            err.printStackTrace();
            }

         return false;
       }

    protected void printTransportMessage( TransportMessage tmsg )
	{
	    System.out.println( "\n   *****   Incoming transport message:\n" + tmsg );
	}

    /**
     * Convenience method for logging a message.
     *
     * @param msg    message to log
     * @param logLevel level / priority of message
     */
    protected void logMessage( String msg, int logLevel )
	{
	    // Both overloads need initialize() to have set _logger first; before that they throw
	    // NullPointerException.
	    if ( _logger.isEnabledFor( logLevel ) )
			_logger.logMessage( msg, logLevel );
	}

    /**
     * Convenience method for logging a message and exception.
     *
     * @param msg    message to log
     * @param t      exception to log
     * @param logLevel level / priority of message
     */
    protected void logMessage( String msg, Throwable t, int logLevel )
	{
	    if ( _logger.isEnabledFor( logLevel ) )
			_logger.logMessage( msg, t, logLevel );
	}
}
