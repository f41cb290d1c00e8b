package kaos.core.service.boot;

import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.agent.AgentName;
import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceFailure;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AgentDirectoryService;
import javax.agent.service.naming.AgentNamingService;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.core.service.util.KAoSAgentHelper;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.policy.guard.ActionPermission;
import kaos.policy.guard.Guard;
import kaos.policy.guard.GuardRetriever;

import ri.JasBeanImpl;
import ri.acr.AcrAgentName;

public class KAoSAgent implements MessageListener, KAoSAgentHelper
{
// Agent Creation fields
  protected AgentName _name;
  protected Locator _lctr;

// Services used by Agent
  protected AgentNamingService _agentNamingService;
  protected AgentDirectoryService _agentDirectoryService;
  protected MessageTransportService _messageTransportService;
  protected KAoSServiceRoot _serviceRoot;

// AgentDescription used for AgentDirectory Registration
  protected String _agentNickname;
  protected KAoSAgentDescription _agentDescription;
  
// Logger for debugging and tracing
  protected Logger _logger = Logger.getLogger(this);

//******************************************************************************************
  /**
   * Implements MessageListener interface for registering with MessageReceiver.
   * <BR>
   * Prints the incoming TransportMessage.
   * <p>
   */
  public void receiveMessage(TransportMessage tmsg)
  {
    printTransportMessage(tmsg);
  }

  /**
   * Two KAoSAgents are equal if their hash codes are equal.
   */
  public boolean equals(Object obj)
  {
    if (obj == this) return true;
    if (!(obj instanceof KAoSAgent)) return false;
    // Equality is by hash code only: two agents holding equal AgentNames are equal, and before a
    // name is acquired the identity hash is compared instead.
    return (this.hashCode() == ((KAoSAgent) obj).hashCode());
  }

  /**
   * Overrides default hashcode behavior to use the hashCode of the
   * AgentName, if one has been acquired.
   */
  public int hashCode()
  {
    // The hash changes once acquireAgentName sets _name, so an agent stored in a hash-based
    // collection before naming cannot be found there after.
    return ((_name == null) ? super.hashCode() : _name.hashCode());
  }

  /**
   * Acquires AgentNamingService from AgentServiceRoot for later access to service
   *  (and all KAoS domain services)
   *
   * @return returns non-null AgentNamingService if one is bound to AgentServiceRoot
   * @throws Exception if AgentNamingService previously acquired.
   */
  public AgentNamingService acquireAgentNamingService() throws Exception
  {
   // Each acquire method may run only once per agent. Because initialize acquires every service
   // itself, calling any acquire method beforehand makes initialize throw.
   assertTrue (_agentNamingService == null, "AgentNamingService previously acquired.");
   _agentNamingService = _serviceRoot.getAgentNamingService();
   return _agentNamingService;
  }

  /**
   * Acquires AgentDirectoryService from AgentServiceRoot for later access
   *  to all KAoS domain services
   *
   * @return returns non-null AgentDirectoryService if one is bound to AgentServiceRoot
   * @throws Exception if AgentDirectoryService previously acquired.
   */
  public AgentDirectoryService acquireAgentDirectoryService() throws Exception
  {
   assertTrue (_agentDirectoryService == null, "AgentDirectoryService previously acquired.");
   _agentDirectoryService = _serviceRoot.getAgentDirectoryService();
   return _agentDirectoryService;
  }

  /**
   * Acquires MessageTransportService from AgentServiceRoot for later access to
   *  message transport needed by the Agent and all KAoS domain services
   *
   * @return returns MessageTransportService if one is bound to AgentServiceRoot
   * @throws Exception if MessageTransportService was previously acquired.
   */
  public MessageTransportService acquireMessageTransportService() throws Exception
  {
   assertTrue (_messageTransportService == null, "MessageTransportService previously acquired.");
   _messageTransportService = _serviceRoot.getPreferredMessageTransportService();
   return _messageTransportService;
  }

  /**
   * Initializes Agent Locator, sets itself as MessageListener, and binds Locator to 
   * MessageTransportService service as MessageReceiver
   *
   * @param env Optional JasBean of environment properties for Locator/MessageTransportSrv
   * @return Locator for Agent that has been bound as MessageReceiver to MessageTransportService
   * @throws Exception 
   *   if InitParams to Locator invalid, if null MessageTransportService, or
   *   if Locator has already been bound.
   */
  public Locator bindToMessageTransportService(JasBean env) throws Exception
  {
  // If no MessageTransportService previously acquired, try to acquire one
    if (_messageTransportService == null) {
      // Transport is acquired lazily here, so this method also works on an agent that has not been
      // through initialize, provided _serviceRoot is set.
      acquireMessageTransportService();
    }
    MessageReceiver rcvr;
    // A null env selects the service's default locator and receiver; otherwise both are built from
    // the same env so they match.
    if (env == null) {
      _lctr = _messageTransportService.newLocalLocator();
      rcvr = _messageTransportService.newMessageReceiver();
    } else {
      _lctr = _messageTransportService.newLocalLocator(env);
      rcvr = _messageTransportService.newMessageReceiver(env);
    }
    // The listener is attached before the receiver is bound, so the receiver already delivers to
    // receiveMessage when the locator becomes live.
    rcvr.addMessageListener(this);
    rcvr.bindToLocalLocator(_lctr);
    return _lctr;
  }

  /**
   * Creates AgentName, either from the nickname or using the AgentNamingService
   *  generator.
   *
   * @param useNicknameAsGuid - non-JASpec requirement for AgentName, rather than GUID, use
   *   name of Agent for debugging purposes
   * @return AgentName created from the nickname or by AgentNamingService
   * @throws Exception if AgentName has been previously acquired
   */
  public AgentName acquireAgentName(boolean useNicknameAsGuid)
   throws Exception
  {
    assertTrue (_name == null, "AgentName previously acquired.");
    if (useNicknameAsGuid) {
      // The nickname is used verbatim, e.g. nickname "agent1" gives "urn:KAoS#agent1"; a null
      // nickname yields "urn:KAoS#null".
      _name = new AcrAgentName("urn:KAoS#"+_agentNickname);
    } else {
      if (_agentNamingService == null) {
        acquireAgentNamingService();
      }
      // If the naming service is unavailable, _name stays null and null is returned without an
      // exception.
      if (_agentNamingService != null) {
        _name = _agentNamingService.createAgentName();
      }
    }
    return _name;
  }

  /**
   * Establishes non-null KAoSAgentDescription from Agent name, nickname, domain names
   *  and previously bound locator.  Called by intialization for use in registering
   *  this Agent as an AgentDescription in the KAoSAgentDirectoryService.
   *
   * @param domainNames - list of domain names that the Agent is part of
   * @return KAoSAgentDescription made up of name, nickname, locator and domain names
   */
  protected KAoSAgentDescription establishAgentDescription(Vector domainNames)
  {
    DefaultKAoSAgentDescription desc = new DefaultKAoSAgentDescription();
    desc.setAgentName (_name);
    desc.setAgentNickname (_agentNickname);
    // The locator must already be bound; the description kept is the one returned by the service
    // root, not desc, and it must be a KAoSAgentDescription.
    KAoSEntityDescription edesc = _serviceRoot.setLocatorForDescription (desc, _lctr);
    _agentDescription = (KAoSAgentDescription) edesc;
    // domainNames must be non-null and hold only Strings; an empty Vector leaves the description
    // with no domains.
    Enumeration names = domainNames.elements();
    while (names.hasMoreElements())
    {
      String name = (String) names.nextElement();
      _agentDescription.addDomainName(name);
    }
    return _agentDescription;
  }
  
  /**
   * Initializes the Agent: acquires AgentName, Locator and services, then
   *  creates and registers KAoSAgentDescription with KAoSAgentDirectoryService
   * <P>
   *
   * @param sr - service factory for KAoS entities
   * @param agentInitInfo contains AgentName, message transport and security settings
   * @param domainNames - List of security domain names that the Agent is part of
   * @param nickname - user-specified non-JAS string used for debugging and locator identification
   * @param guarded - indicator that the Agent should use Guard if registered as guarded or not
   * @param useNicknameAsGuid - non-JASpec requirement for AgentName, rather than GUID, use
   *   name of Agent for debugging purposes
   * @throws Exception
   */
  public void initialize(KAoSServiceRoot sr, JasBean agentInitInfo, Vector domainNames, 
      String nickname, boolean guarded, boolean useNicknameAsGuid) 
  	throws Exception
  {
    // Order matters: the naming service precedes the name, transport precedes binding, binding
    // precedes the description (it needs _lctr), and the directory precedes registration.
    _serviceRoot = sr;

    _agentNickname = nickname;
    acquireAgentNamingService();
    logMessage ("AgentNamingService acquired ...\n[" +
      _agentNamingService + "]\n", 4);

  // Get AgentName from AgentNamingService
    acquireAgentName(useNicknameAsGuid);
    logMessage ("AgentName acquired from AgentNamingService ...\n" +
      _name + "\n", 4);

  // acquire transport service
    acquireMessageTransportService();
    logMessage ("MessageTransportService acquired ...\n[" +
      _messageTransportService + "]\n", 4);

  // bind locator for transport
    if (agentInitInfo == null) agentInitInfo = new JasBeanImpl();
      // The caller's JasBean is modified. When AGENT_NAME is missing, NAME and AGENT_NAME are both
      // set to the nickname; when AGENT_NAME is present, NAME is left as supplied.
      if (!agentInitInfo.containsKey (KAoSConstants.AGENT_NAME)) {
        agentInitInfo.set (KAoSConstants.NAME, _agentNickname);
        agentInitInfo.set (KAoSConstants.AGENT_NAME, _agentNickname);
      }

      Locator lctr = bindToMessageTransportService(agentInitInfo);
      logMessage ("Agent Locator bound to MessageTransportService ...\n" +
      	lctr + "\n", 4);

  // Try to get AgentDirectoryService from AgentServiceRoot and register AgentDescription
    acquireAgentDirectoryService();
    logMessage ("AgentDirectoryService acquired ...\n[" +
      _agentDirectoryService + "]\n", 4);

    KAoSAgentDescription adesc =
      establishAgentDescription(domainNames);
    logMessage ("AgentDescription created ...\n" +
      _agentDescription + "\n", 4);

    // A guarded agent is registered through the Guard rather than directly with the directory
    // service.
    if (guarded) {
      Guard guard = GuardRetriever.getGuard();
      guard.newAgent (adesc, null);
    } else {
      _agentDirectoryService.register (adesc);
    }
    logMessage ("AgentDescription registered with KAoSAgentDirectoryService.\n", 4);

    // A failed verification is only logged at level 2; initialize still completes normally.
    if (!verifyRegistration()) logMessage ("\n *** Cannot verify " + _name + " registration...", 2);
  }  
  
  public void checkPermission(String action, HashMap properties) throws KAoSSecurityException, NullPointerException, 
  ServiceFailure
  {
  	Guard guard = GuardRetriever.getGuard();
  	// With no Guard the action is refused by throwing NullPointerException, so callers treat a
  	// missing Guard as a denial.
  	if (guard == null){
  		logMessage("\n\n    Guard is not available!  Permission not checked for the following action:\n     "+
    			action+"\n     "+properties, 3);
    	throw new NullPointerException("Action is not permitted! Guard is not available for action: " + action);
  	}

    ActionInstanceDescription aid;
    try {
      // Requires initialize to have set _agentDescription. Every request uses the fixed id "myId".
      aid = new ActionInstanceDescriptionImpl("myId", action, _agentDescription.getEntityNameAsString());
    } catch (java.net.URISyntaxException e){
  	  e.printStackTrace();
  	  // A malformed action is reported as IllegalArgumentException instead of the checked
  	  // URISyntaxException.
  	  throw new IllegalArgumentException("Action is not permitted! Malformed action: " + action);
    }
    // Null properties means the action is checked with no properties. Keys and values must be
    // Strings; each key becomes one property holding one value.
    if (properties != null){
  	  Iterator it = properties.keySet().iterator();
  	  while (it.hasNext()){
  	  	String property = (String)it.next();
  	  	String value = (String)properties.get(property);
  	    OntPropertyDescriptionImpl tid;
    	try {
     	  tid = new OntPropertyDescriptionImpl(property);
  	    } catch (java.net.URISyntaxException e){
     	  e.printStackTrace();
 	      throw new IllegalArgumentException("Action is not permitted! Malformed property: " + property);
    	}
    	tid.addValue(value);
   	  	aid.addProperty(tid);
  	  }
    }
  	// Exceptions from the Guard are logged with the action and its properties, then rethrown
  	// unchanged.
  	try {
  	  guard.checkPermission(new ActionPermission(_agentDescription.getEntityNameAsString(),aid), null);
  	} catch (KAoSSecurityException se) {
  	  logMessage ("checkPermission:  \n Action is not permitted!  Security check failed!\n\taction: "+aid.getActionClassName()+"\n"+
                          "\ttargets: "+aid.getProperties(), 3);
		throw se;
  	} catch (NullPointerException ne) {
  	  logMessage ("checkPermission:  \n Action is not permitted!  Action specification not complete!\n\taction: "
  	  + aid.getActionClassName()+"\n"+"\ttarget: "+aid.getProperties(), 3);
		throw ne;
  	} catch (ServiceFailure sf) {
  	  logMessage ("checkPermission:  \n Action is not permitted! Security service failed!\n\taction: "
  	  + aid.getActionClassName()+"\n"+"\ttarget: "+aid.getProperties(), 3);
		throw sf;
	 }
  }
  
//*****************************************************************************************
// KAoSAgentHelper Methods
  
  public TransportMessage createTransportMessage()
  {
    // Needs transport acquired first, by initialize or bindToMessageTransportService.
    return _messageTransportService.createTransportMessage();
  }

  public String getAgentID()    
  {
	return _agentDescription.getEntityNameAsString();
  }
  
  public KAoSAgentDescription findAgentDescriptionForNickname(String nickname)
  {
  //Send query for target Agent to KAoSAgentDirectoryService agent
    AgentDescription query = _agentDirectoryService.createAgentDescription();
    // Assumes the directory service creates DefaultKAoSAgentDescription instances; any other type
    // throws ClassCastException here.
    DefaultKAoSAgentDescription desc = (DefaultKAoSAgentDescription) query;
    desc.setAgentNickname(nickname);
    logMessage (".findAgentDescriptionForNickname: Created search query for Agent "+nickname+"\n"+desc, 4);
    AgentDescription[] searchList = null;
    // Search failure and an empty result both return null, so callers cannot tell them apart.
    try {
      searchList = _agentDirectoryService.search(desc);
    } catch (Exception e) {
  	  e.printStackTrace();
  	  return null;
    }
    
    if (searchList == null || searchList.length == 0)
    {
      logMessage (".findAgentDescriptionForNickname: \n   Did not find agent descriptions for requested agent: "+nickname,
                   3);
      return null;
    }
      
    logMessage (".findAgentDescriptionForNickname: \n   Found the following "+searchList.length+
                " descriptions for: "+nickname+" returning "+searchList[0], 4);
    // Only the first match is returned even when several agents share the nickname; a non-KAoS
    // first match yields null.
    if (searchList[0] instanceof KAoSAgentDescription) {
      KAoSAgentDescription kAgentDesc = (KAoSAgentDescription) searchList[0];
      return kAgentDesc;
    }
    return null;
  }
 
  
  public KAoSAgentDescription findAgentDescriptionForID(String agentID)
  {
    // The cast lies outside the try, so a directory service of another type throws
    // ClassCastException to the caller instead of returning null.
    KAoSAgentDirectoryServiceProxy kDirService = (KAoSAgentDirectoryServiceProxy)_agentDirectoryService;
  	KAoSAgentDescription result = null;
  	try {
  		result = kDirService.getAgentDescriptionForAgentID(agentID);
  		return result;
  	} catch (Exception e) {
  		e.printStackTrace();
  		return null;
  	}
  }
  
  
  public KAoSAgentDescription getKAoSAgentDescription(){
  	return _agentDescription;
  }
    
  public void sendMessage(TransportMessage message)
    throws NotLocatableException, TransportFailure
  {
    _messageTransportService.sendMessage(message);
  }

//*****************************************************************************************

// Debugging and Utility Methods

/**
 * Utility method for throwing exceptions if assert condition is not true
 *
 * @param exp - result of expression to test
 * @param msg - string describing the assertion
 * @throws Exception if !exp
 */
  protected void assertTrue (boolean exp, String msg) throws Exception 
  {
    if (!exp) throw new Exception ("Assert [~true]: " + msg);
  }

/**
 * Utility method for throwing exceptions if assert condition is false
 *
 * @param exp - result of expression to test
 * @param msg - string describing the assertion
 * @throws Exception if !exp
 */
  protected void assertFalse (boolean exp, String msg) throws Exception 
  {
    if (!exp) throw new Exception ("Assert [~false]: " + msg);
  }

  /**
   * Looks the agent up by both name and nickname.
   */
  protected boolean verifyRegistration ()
  {
  // Create AgentDescription query
    DefaultKAoSAgentDescription query = new DefaultKAoSAgentDescription();
    query.setAgentName(_name);
    query.setAgentNickname(_agentNickname);

  // Search for Agent using KAoSAgentDirectoryService API
    try {
      // A null result makes the length check throw; the catch then turns that into false.
      AgentDescription[] searchList = _agentDirectoryService.search(query, 1);
      if (searchList.length != 0) return true;
    } catch (Exception err) {
      err.printStackTrace();
    }
    return false;
  }
  
/**
 * Utility method for method receiveMessage(TransportMessage) for printing TransportMessage.
 *
 * @param tmsg TransportMessage received by the method receiveMessage
 */
  protected void printTransportMessage (TransportMessage tmsg)
  {
    System.out.println("\n   *****   Incoming transport message:\n" + tmsg);
  }


  /**
   * Calls instance of logger.logMessage
   *
   * @param msg - string message
   * @param logLevel - int logging level of logger instance
   */
  protected void logMessage (String msg, int logLevel)
  {
	  // The level check is done here, but callers still build the message string whatever the
	  // level.
	  if (_logger.isEnabledFor(logLevel)) {
	    _logger.logMessage(msg, logLevel);
	  }
	}
  
  /**
   * Calls instance of logger.logMessage
   *
   * @param msg - string message
   * @param e - displayable exception
   * @param logLevel - int logging level of logger instance
   */
  protected void logMessage (String msg, Exception e, int logLevel)
	{
	  if (_logger.isEnabledFor(logLevel)) {
	    _logger.logMessage(msg, e,  logLevel);
	  }
	}

//*****************************************************************************************

/**
 * Utility method for basic Agent execution steps for acquiring security
 * services and registering this Agent with a security domain.  Reads input
 * arguments "name" and "transport" from command line for use in
 * initialization steps.
 * 
 * @param args String[] from command line
 */
  public static void main(String[] args) throws Exception
  {
  // Get Agent Name and transport from command line
    String name = null;
    String transport = null;
  
    if (args.length > 0) {
      for (int i=0; i<args.length;i++)
      {
        // Flags are case-insensitive and other arguments are ignored. A flag without a value
        // prints a message and exits with status 0.
        if (args[i].equalsIgnoreCase("-name") ) {
          if (i+1 < args.length) {
            name = args[i+1];
            ++i;
          } else {
            System.out.println ("Must specify Agent Name with -name");
            System.exit(0);
          }
        } else if (args[i].equalsIgnoreCase("-transport") ) {
          if (i+1 < args.length) {
            transport = args[i+1];
            ++i;
          } else {
            System.out.println ("Must specify Agent transport with -transport");            
            System.exit(0);
          }
        }
      }
    }

    // The agent joins the single domain "TestDomain".
    Vector names = new Vector(1); 
    names.add("TestDomain"); 

    String msg =
      "\nJAS Use Case I"
      + " : "
      + name 
      + " is using transport: "
      + transport
      + " It starts, registers and waits for messages\n"
      + "===================================================================\n";
    System.out.println (msg);

  // Instantiate and register the Agent
    try{ 
      KAoSBootstrapper.instantiateKAoSAgent(null, "kaos.core.service.boot.KAoSAgent", names, name, false, true, transport);
    } catch (Exception e){
  	  e.printStackTrace();
  	  return;
    }

    System.out.println ("\n " + name + " waiting for incoming messages ...");
    // Parks the main thread on its own monitor indefinitely; nothing here notifies it, so the
    // process stays up to receive messages.
    synchronized (Thread.currentThread()) { Thread.currentThread().wait(); }
  }
  
 
	
}
