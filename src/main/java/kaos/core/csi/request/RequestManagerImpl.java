package kaos.core.csi.request;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.SearchException;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.query.QueryRegistration;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.core.service.ontology.request.RemoteActionStatusCallback;
import kaos.core.service.util.RemoteActionCallbackImpl;
import kaos.core.util.ExecEnvUtility;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;

/**
 * DESCRIPTION:
 * <p>
 * Provides functionality to send KAoS Requests and to receive Requests.  Also, provides "receiveMessage"
 * functionality to receive transport messages and to dispatch MethodCalls to
 * respond to received requests. <br>
 * <p>
 * KAoS Requests may be sent as Action Instance Descriptions, HashMaps, or
 * OWL instance descriptions.  All of these messages are sent to the
 * receiver as "request" messages.
 * <p>
 * KAoS Requests arrive as <code>MethodCallRequestMsg</code>.  These messages are interpreted
 * and acted upon.
 *<p>
 * SEE ALSO:<br>
 * <p>
 *   
 *   @see RequestManager
 * <p>
**/
public class RequestManagerImpl implements RequestManager, MessageListener, FeedbackReceiver 
{

    /** 
     * Holds a unique instance of this class
     */
    private static final RequestManagerImpl __INSTANCE = new RequestManagerImpl();

    /**
     * Indicates whether the routines in this class have been initialized
     */
    private static boolean __INITIALIZED = false;
    
    /** 
     * Root to the nickname of this requestManager
     */
    private static final String _NICKNAME_ROOT = "CSI-Request-";

    /**
     * Transport service instance
     */
    protected TransportSupport _transport;
    /**
     * Query service instance
     */
    protected QueryRegistration _query;

    /**
     * A hashtable that associates the the action requests from the requests to the FeedbackReceiver 
     * that should be notified when the status of the action changes.
     */
    protected Hashtable _actionRequestors = new Hashtable();

    /**
     * A hashtable that tracks the waiting threads as they wait for the results to be computed
     */
    protected Hashtable _waiters;

    /**
     *  Nickname of this request manager
     */
    protected String _nickname;
    
    /** Name of the transport official transport name as per TransportSupport */
    protected String _transportName;
    
    /** My locator - a generic Locator obtained from the TransportSupport */
    protected Locator _myLocator;
    
    /** 
     * Debug printout support
     */
     private Logger _logger = Logger.getLogger(this);


    /** Interface methods -------------------------------------------- */
    /** Interface methods for RequestManager  ------------------------*/

    /**
     * Create the instance of this factory class for the requested transport.  If such a manager
     * already exists, return it.
     * <p>
     * @param transportName String name of the transport to use.  Must be a transport that is
     *                            supported by <code>TransportSupport</code>.
     * <p>
     * @exception Exception Thrown if the transport name is invalid or initialization fails.
     * <p>
     */
    public static RequestManager getInstance(String transportName) 
      throws Exception
    {
      // Return the existing instance if this class is already initialized
      if (__INITIALIZED) {return __INSTANCE;}

      // Check for valid transport name in the Transport manager
      TransportSupport trMgr = CSIFactory.getTransportSupport();
      // A null or unsupported transport name is rejected before any state is touched, so a failed
      // call leaves the singleton uninitialized and a later call can retry.
      if (transportName == null ||
	  !trMgr.isTransportSupported(transportName)) {
	throw new Exception("RequestManager: transport name is invalid: "+transportName + 
			    "! Please specify valid transport! Valid transport names: " +
			    trMgr.getSupportedTransportsNames()); 
      }
      // Create unique nickname
      __INSTANCE.initialize(transportName, _NICKNAME_ROOT + ExecEnvUtility.getVMID());
      // The flag is set only after initialize succeeds, so a failed binding does not hand out a
      // half-built instance. The check and the set are not synchronized, so concurrent first calls
      // can both run initialize.
      __INITIALIZED = true;
      return __INSTANCE;
    }

    /** Private Constructor! This Constructor *MUST* be private! ----------------------------- */
    private RequestManagerImpl()
    {
      super();
      return;
    }

    /**
     * Sets up data and transport structures for accepting and sending Requests.
     * <p>
     * Takes a nickname to which it will subscribe its MessageListener service for
     * receiving requests.
     * <p>
     */
    private void initialize(String transportName, String nickName)
      throws Exception
    {
      if (_logger.isEnabledFor(4))  
	printDebugString("initialize: received transport name: " + transportName +" nickName: " + nickName,4) ;
      
      _transport = CSIFactory.getTransportSupport();
      _nickname = nickName;
      _transportName = transportName;
      // The locator has to exist before binding, because the same locator is used as the listener
      // address here and as the sender address on every outgoing message.
      _myLocator = _transport.createLocator(_nickname, null, _transportName); 
      _transport = CSIFactory.getTransportSupport();
      _waiters = new Hashtable();

      //Bind message listener to transport
      try{
	// Without this binding no results or feedback callbacks addressed to _nickname would reach
	// receiveMessage, and blocking requests would wait forever.
	_transport.bindMsgListenerToTransport(this, _nickname, _myLocator, _transportName);
	if (_logger.isEnabledFor(4))  
	  printDebugString("initialize: successfully bound my locator to transport. Locator:\n "+_myLocator, 4);
      } catch (Exception e){
	// The exception is rethrown after printing, so getInstance does not mark the instance as
	// initialized.
	e.printStackTrace();
	throw e;
      }
    }


    //-------FeedbackReceiver Methods------Receive feedback for outstanding actions they have requested ----------------------------//

    /**
     * Callback supplied with an action so that the executing agent can inform the requestor when an action is accepted.  
     */
    public void onAccepted(Calendar time, Object acceptInfo, String actionID, String actionExecutorID){

      if (_logger.isEnabledFor(4))  
	printDebugString(".onAccepted: received acceptInfo: " + acceptInfo + "\n For action: " + actionID+
			 "\n From: " + actionExecutorID, 4);
      
      // Accepted and started are intermediate states, so the receiver stays registered and can
      // receive further feedback for the same action ID.
      if (_actionRequestors.containsKey(actionID)){
	FeedbackReceiver receiver = (FeedbackReceiver)_actionRequestors.get(actionID);
	if (_logger.isEnabledFor(4))  
	  printDebugString(".onAccepted: found a receiver for accepted action from action executor: " + actionExecutorID, 4);
	receiver.onAccepted(time, acceptInfo, actionID, actionExecutorID);
      }
    }

    /**
     * Callback supplied with an action so that the executing agent can inform the requestor when an action is refused.
     */
    public void onRefused(Calendar time, Object reason, String actionID, String actionExecutorID){
        
      if (_logger.isEnabledFor(4))  
	printDebugString(".onRefused: received reason for refusal: " + reason + "\n For action: " + actionID + 
				       "\n From: " + actionExecutorID, 4);
      
      if (_actionRequestors.containsKey(actionID)){
	FeedbackReceiver receiver = (FeedbackReceiver)_actionRequestors.get(actionID);

	if (_logger.isEnabledFor(4))  
	  printDebugString(".onRefused: found a receiver for refused action from robot: " + actionExecutorID, 4);
	// Refused, completed and aborted are terminal, so the registration is dropped. On refusal it
	// is removed before the callback runs, whereas completed and aborted remove it afterwards; the
	// registration therefore survives if the receiver's callback throws in those two cases.
	_actionRequestors.remove(actionID);
	receiver.onRefused(time, reason, actionID, actionExecutorID);
      }
    }

    /**
     * Callback supplied with an action so that the executing agent can inform the requestor when an action is completed
     */
    public void onCompleted(Calendar time, Object result, String actionID, String actionExecutorID){

      if (_logger.isEnabledFor(4))  
	printDebugString(".onCompleted: received result: " + result + "\n For action: " + actionID + 
			 "\n From: " + actionExecutorID, 4);
        
      if (_actionRequestors.containsKey(actionID)){
	FeedbackReceiver receiver = (FeedbackReceiver)_actionRequestors.get(actionID);
	if (_logger.isEnabledFor(4))  
	  printDebugString(".onCompleted: found a receiver for action result: " + result +"\n From action executor: " + actionExecutorID, 4);
	// If the receiver's callback throws, the entry is not removed and stays in _actionRequestors.
	receiver.onCompleted(time, result, actionID, actionExecutorID);     
	_actionRequestors.remove(actionID);
      }
    }

    /**
     * Callback supplied with an action so that the executing agent can inform the requestor when an action aborts.
     * The action may be aborted when the communication between the requestor and the executor is broken.
     */
    public void onAborted(Calendar time, Object reason, String actionID, String actionExecutorID){
       
      if (_logger.isEnabledFor(4))  
	printDebugString(".onAborted: received reason: " + reason + "\n For aborting action: " + actionID + 
			 "\n From: " + actionExecutorID, 4);
      
      if (_actionRequestors.containsKey(actionID)){
	FeedbackReceiver receiver = (FeedbackReceiver)_actionRequestors.get(actionID);
	if (_logger.isEnabledFor(4)) 
	  printDebugString(".onAborted: found a receiver for aborted action from: " + actionExecutorID, 4);
	receiver.onAborted(time, reason, actionID, actionExecutorID);  
	_actionRequestors.remove(actionID);
      }
    }
      
    /**
     * Callback supplied with an action so that the executing agent can inform the requestor when an action begins to execute.  
     */
    public void onStarted(Calendar time, Object startedInfo, String actionID, String actionExecutorID){
      if (_logger.isEnabledFor(4))  
	printDebugString(".onStarted: received startedInfo: " + startedInfo + "\n For action: " + actionID +
			 "\n From: " + actionExecutorID, 4);  
	      
      if (_actionRequestors.containsKey(actionID)){
	FeedbackReceiver receiver = (FeedbackReceiver)_actionRequestors.get(actionID);
	if (_logger.isEnabledFor(4))  
	  printDebugString(".onStarted: found a receiver for started action from: " + actionExecutorID, 4);
	receiver.onStarted(time, startedInfo, actionID, actionExecutorID);      
      }
    }

   /**
     * Method to receive transport messages.
     * <p>
     * The message will be one of the following kinds:
     *  <ul>
     *    <li> MethodCallResultMsg - a result of a method call requested earlier by this agent.
     *         In this case, this method satisfies requests if the request was made in a waiting
     *         mode. 
     *    <li> MethodCallRequestMsg - an incoming request message sent to this agent.
     *         In this case, this method dispatches the requested method on this object.
     *  </ul>
     *
     *@param tmsg TransportMessage - a structure which needs to be "unwrapped" to get a Msg
     */
    public void receiveMessage(TransportMessage tmsg){
      	
      // Unwrap msg
      if (_logger.isEnabledFor(4))  
	printDebugString("receiveMessage: Incoming transport message:\n" +  tmsg, 4);
      
      Object msgObject = MsgUtils.unwrapObjectContent(tmsg);
      if (_logger.isEnabledFor(4))  
	printDebugString("receiveMessage: Object content of the message:\n" +  msgObject + "\n", 4);
      
      Msg msgContent = MsgUtils.unwrapMsgContent(tmsg);
      // Incoming requests are dispatched reflectively onto this object; results of this manager's
      // own earlier requests are matched to blocked callers by sequence ID.
      if (msgContent instanceof MethodCallRequestMsg) {
	satisfyRequest((MethodCallRequestMsg)msgContent);
      } else if (msgContent instanceof MethodCallResultMsg) {
	MethodCallResultMsg content = (MethodCallResultMsg)msgContent;
	Object result = content.getResult();
          
	// A null result is replaced by the exception carried in the message, so a remote failure
	// reaches the blocked caller through the same channel as a normal result.
	if (result == null){
	  // Test whether the result is an exception
	  result = content.getException();
	  printDebugString("receiveMessage: MethodCallResultMsg returning exception:\n" + result  +"\n", 4);
	}	
	// Notify waiting threads, if blocked
	if ( _waiters.containsKey(content.getSequenceId()) ) {
	  notifyWaiter(content.getSequenceId(), result);    
	}
      } else {
	printDebugString(".receiveMessage: received message is of unknwon type, not processing: " + msgContent, 3);
      }
    }

    /** 
     * Method for receiving KAoS Status messages
     */
    public void receiveKAoSStatus(String statusMsg, String actionID, String robotID){
       /* Not currently receiving any Status messages! */
    }


    /**
     * Indicates whether this class is equal to another class.
     * @param obj Object to compare with
     * @return boolean <code>true</code> if this class is equal to the other class;
     *    <code>false</code> otherwise
     */
    public boolean equals(Object obj) 
    {
      if (obj == this) 
	{return true;}

      if (obj instanceof RequestManagerImpl) {
	// Equality is decided through hashCode, which comes from the nickname once it is set; two
	// managers with the same nickname compare equal, and so do two unrelated objects whose hash
	// codes happen to collide.
	return hashCode() == ((RequestManagerImpl)obj).hashCode();
      }
      return false;
    }
    
    /** 
     * Returns a hashCode for this request manager
     * @return int Unique (hopefully) hashcode of this object
     */
    public int hashCode()
    {
      // Until initialize sets the nickname, the identity hash is used instead.
      return ((_nickname == null)? super.hashCode() : _nickname.hashCode());
    }


    /** Helper methods */

    /**
     * Attempts to dispatch the requested method on this object.
     * <p>
     * Note: a method of the FeedbackReceiver interface is chosen by name, and its parameter types must accept
     * the request's arguments in order (each argument must be an instance of the
     * corresponding parameter type).
     * <p>
     */
    protected MethodCallResultMsg satisfyRequest(MethodCallRequestMsg requestMsg)
    {
      MethodCallResultMsg resultMsg = null;
      try {
	String methodName = requestMsg.getMethodName();
	Vector args = requestMsg.getArgs();
        
	if (args != null) {
	  Object[] argObjects = new Object[args.size()];
	  for(int i=0; i < args.size(); i++){
	    argObjects[i] = args.elementAt(i);
	  }
	  // Only methods declared in or inherited by FeedbackReceiver can be invoked remotely, so an
	  // incoming request cannot reach arbitrary public methods of this class.
	  Method[] methods=FeedbackReceiver.class.getMethods();
	  boolean found = false;
	  for (int i=0; i < methods.length; i++) {
	    if (methods[i].getName().equals(methodName)) {
	      // check match of parameters with args from request 
	      Class[] parameters = methods[i].getParameterTypes();
	      boolean match = false;
	      // Overloads are resolved by count and by isInstance on each argument, so a null argument
	      // never matches and primitive parameter types never match. The first method that
	      // matches, in reflection order, is the one invoked.
	      if (parameters.length == argObjects.length) {
		match = true;
		for (int j=0; j < parameters.length; j++) {
		  // For example, onAccepted(Calendar, Object, String, String) matches arguments of types
		  // GregorianCalendar, String, String, String, because each argument is an instance of the
		  // corresponding parameter type.
		  if (!parameters[j].isInstance(argObjects[j])) {
		    match = false;
		    break;
		  }
		}
	      }
	      if (match) {
		found = true;
		Object result = methods[i].invoke(this, argObjects);
		resultMsg = new MethodCallResultMsg(requestMsg.getSequenceId(),  result);
		break;
	      }
	    }
	  }
	  if (!found) {
	    throw new NoSuchMethodException(methodName+" args: "+args);
	  }
	} else {
	  // No arguments to be supplied
	  Class[] noargs = null;
	  // A request whose args are null can only target a no-argument method of FeedbackReceiver;
	  // the lookup throws NoSuchMethodException if none exists.
	  Method method = FeedbackReceiver.class.getMethod(methodName, noargs);
                            
	  // Call method and get whatever it returns as a result
	  Object result = method.invoke(this, null);
	    
	  // Create result message
	  resultMsg = new MethodCallResultMsg(requestMsg.getSequenceId(),  result);
	}
      } catch (Exception xcp) {
	// Every failure, including no match and exceptions thrown by the invoked method, is only
	// logged, and the method then returns null. receiveMessage also ignores the returned message,
	// so no reply goes back to the requester.
	_logger.logMessage("", xcp, 2);
      }
      return resultMsg;                
    }

    /**
     * Get a reference to the AgentDescription of of the agent with the given
     * agent name.
     * @param String agentName  The name of the agent to query the Directory Service about.  Full name;
     *     do not use abbreviated forms.
     * @returns Locator A KAoS AgentDescription describing the requested agent.  If the agent is unavailable
     *     from the Directory Service, then the AgentDescription will not be returned.
     * @exception  NotLocatableException  Thrown when no AgentDescription can be found.
     */
    private KAoSAgentDescription getAgentDescription(String agentID)
      throws NotLocatableException
    {
      // Check the validity of agent name
      if (agentID == null) {
	throw new NotLocatableException("Agent ID of the receiver null! ");
      }

      // Initialize the Query Service if it is null
      if (_query == null){  
	try {
	  initQuery();
	}catch (Exception e){
	  e.printStackTrace();
	  throw new NotLocatableException("Unable to obtain a reference to the Query service! cannot obtain locator for: "+ agentID);	  
	}
      }
      
      KAoSAgentDescription desc = null;

      if (_logger.isEnabledFor(4))   printDebugString(".getAgentDescription: received agentID: " + agentID, 4);
    
      // Use the QueryManager to find the agent's Locators
      try {
	// The result can be null when the directory finds nothing; only the four-argument asynchronous
	// hash-map overload checks for null here, and the other callers leave it to
	// validateReceiverDescription to reject it later.
	desc = _query.getActor(agentID);
      } catch (DirectoryFailure de){
	de.printStackTrace();
	throw new NotLocatableException("Unable to obtain locator for: "+ agentID +" due to Directory Failure!");	  
      } catch (SearchException se){
	se.printStackTrace();
	throw new NotLocatableException("Search for locator for agent: " + agentID +"  failed!");
      }    
      return desc;
    }

    /**
     * Initialize the query service
     */
    private void initQuery()
      throws Exception
    {
      // The factory's current transport is switched to this manager's transport before the query
      // service is obtained, which changes global factory state.
      CSIFactory.setCurrentTransport(_transportName);
      _query = CSIFactory.getQueryRegistration();
    }

    /** ***************************************************************************
     * Check whether the receiver description has errors
    */
    private void validateReceiverDescription(KAoSEntityDescription receiverDesc)
      throws NotLocatableException
    {
      // The null check must come first, because the next line dereferences receiverDesc.
      assertNotLocatable(receiverDesc == null, "\n   Receiver's description is null!  Cannot send a request!");
      // check whether the description contains the needed information
      Locator[] receiverLocs = receiverDesc.getLocators();
      // At least one locator is required, because sendRequestMessage always sends to the first
      // one.
      assertNotLocatable(receiverLocs.length == 0, "\n   Receiver's Locators are empty!  Description:\n "+ receiverDesc);
      String receiverName = receiverDesc.getEntityNameAsString();
      assertNotLocatable(receiverName == null, "\n   Receiver's name is null!  Description:\n "+receiverDesc);
    }

    /**
     * Check whether the feedback receiver is null.
     */
    private void validateFeedbackReceiver(FeedbackReceiver feedbackReceiver)
      throws ActionFailureException
    {
      // A null receiver is rejected before any message is sent, so no request goes out without
      // someone to report its status to.
      if (feedbackReceiver == null){
	throw new ActionFailureException("\n   FeedbackReceiver is null!  Will not execute requested action!");
      }
    }

    /**
     * Throw an NotLocatableException with the "msg" if assertion is true.
     */
    public void assertNotLocatable(boolean exp, String msg)
      throws NotLocatableException
    {
      // When exp is true the message is prefixed with "Assert not locatable:" and thrown.
      if (exp) {throw new NotLocatableException("Assert not locatable:\n "+ msg);} 
    }

    //------------------
    // Methods to send requests of different types
    //------------------

    /**
     * Sends a request to the receiver with the given ID to execute the action. Once the receiver accepts, 
     * refuses, completes, aborts or starts executing the action, informs the feedbackReceiver. 
     * Asynchronously sends hashmap-based request.
     * <p>
     * @param	String receiverID name of the service executing the action
     * <p>
     * @param	String actionName name of requested action.  
     *                        Will be translated by the receiver into an action with the same name.  
     *                        Should clearly define what it does and define parameters it will accept.
     *                        Name of the request as translated into the name of the action
     * <p>
     * @param	HashMap<Parameter Name, Parameter Value> parameters The key of each entry is the parameter name
     *                                         (e.g, "preposition")
     *                                         The value is the value of the parameter (e.g, "in")
     * <p>
     * @return  String uniquely defining the request to the FeedbackReceiver and receiver
     * <p>
     * @exception	ActionFailureException Action could not be completed because it could not be
     *                                              executed (e.g., it could not be found in the action
     *                                              library, or it failed during execution.
     * <p>
     * @exception    NotLocatableException Receiver cannot be located.
     * <p>
     * @exception    TransportFailure Transport could not be used due to failure of transport mechanism (e.g., the
     *                                 underlying network failure).
     * <p>
     * @exception    IllegalArgumentException Thrown when the request message is null.
     * <p>
     **/
    public String sendHashMapRequest(FeedbackReceiver feedbackReceiver, String receiverID,  String actionName, 
				   HashMap properties)
      throws ActionFailureException, NotLocatableException,TransportFailure 
    {
      if (_logger.isEnabledFor(4))   
	printDebugString("sendHashMapRequest: received receiverID "+receiverID + "\n   action name: " + actionName + "\n   action properties: " + properties, 4);      
      
      validateFeedbackReceiver(feedbackReceiver);

      KAoSAgentDescription receiverDesc= getAgentDescription(receiverID);

      if (receiverDesc==null){    
	throw new NotLocatableException("Unable to locate the request receiver: " + receiverID);
      }
      
      return sendHashMapRequest(feedbackReceiver, receiverDesc, actionName, properties);
      
    }

    /**
     * Sends a request to the receiver with the given ID to execute the action. Once the receiver accepts, 
     * refuses, completes, aborts or starts executing the action, informs the feedbackReceiver. 
     * Asynchronously sends a hashmap-based request with no parameters.
     *<p>
     */
    public String sendHashMapRequest(FeedbackReceiver feedbackReceiver,String receiverID, String actionName)throws ActionFailureException, NotLocatableException,TransportFailure
    {
      if (_logger.isEnabledFor(4))   
	printDebugString("sendHashMapRequest: received receiverID "+receiverID + "\n   action name: " + actionName, 4);      

      validateFeedbackReceiver(feedbackReceiver);

      KAoSAgentDescription receiverDesc= getAgentDescription(receiverID);
      return sendHashMapRequest(feedbackReceiver, receiverDesc, actionName);
    }

    /**
     * Sends a request to the receiver with the given Locators to execute the action. Once the receiver accepts, 
     * refuses, completes, aborts or starts executing the action, informs the feedbackReceiver. 
     * Asynchronously sends hashmap-based request.
     * <p>
     * @param	KAoSEntityDescription receiverDesc A description of the receiver entity.  The description is needed for 
     *                                        providing information to callbacks.
     * <p>
     * @param	String actionName name of requested action.  
     *                        Will be translated by the receiver into an action with the same name.  
     *                        Should clearly define what it does and define parameters it will accept.
     *                        Name of the request as translated into the name of the action
     * <p>
     * @param	HashMap<Parameter Name, Parameter Value> parameters The key of each entry is the parameter name
     *                                         (e.g, "preposition")
     *                                         The value is the value of the parameter (e.g, "in")
     * <p>
     * @return  String uniquely defining the request to the FeedbackReceiver and receiver
     * <p>
     * @exception	ActionFailureException Action could not be completed because it could not be
     *                                              executed (e.g., it could not be found in the action
     *                                              library, or it failed during execution.
     * <p>
     * @exception    NotLocatableException Receiver cannot be located.
     * <p>
     * @exception    TransportFailure Transport could not be used due to failure of transport mechanism (e.g., the
     *                                 underlying network failure).
     * <p>
     * @exception    IllegalArgumentException Thrown when the request message is null.
     * <p>
     **/
    public String sendHashMapRequest(FeedbackReceiver feedbackReceiver,KAoSEntityDescription receiverDesc, String actionName, 
				   HashMap properties)
      throws ActionFailureException, NotLocatableException,TransportFailure 
    {
      if (_logger.isEnabledFor(4))   
	printDebugString("requestAction: received receiver description: \n" + receiverDesc + "\n  action name: " + actionName + "\n  properties: " + properties, 4);      

      validateFeedbackReceiver(feedbackReceiver);
      
      String requestID;
      // Feedback is looked up in _actionRequestors: its lock is held until the receiver is in, so
      // feedback that arrives before the send returns waits for it.
      synchronized (_actionRequestors) {
        requestID =  sendHashMapBasedReqMsg(receiverDesc, actionName, properties, false);
        _actionRequestors.put(requestID, feedbackReceiver);
      }

      return requestID;
      
    }

    

    /**
     * Sends a request to the receiver with the given Locators to execute the action. Once the receiver accepts, 
     * refuses, completes, aborts or starts executing the action, informs the feedbackReceiver. 
     * Asynchronously sends a hashmap-based request with no parameters.
     *<p>
     */
    public String sendHashMapRequest(FeedbackReceiver feedbackReceiver, KAoSEntityDescription receiverDesc, String actionName)throws ActionFailureException, NotLocatableException,TransportFailure
    {
      if (_logger.isEnabledFor(4))   
	printDebugString("requestAction: received receiver description: \n" + receiverDesc + "\n  action name: " + actionName,4);      

      validateFeedbackReceiver(feedbackReceiver);
      String requestID;
      synchronized (_actionRequestors) {
        requestID =  sendHashMapBasedReqMsg(receiverDesc, actionName, false);
        _actionRequestors.put(requestID, feedbackReceiver);
      }
      return requestID;
    }

    /**
     * Sends a request to the receiver with the given ID to execute the action.  Blocks until the receiver
     * completes, aborts, or aborts executing the action.  Failure of action execution is indicated by returning 
     * an ActionFailureException.  Request is sent as a HashMap-based request.
     * <p>
     * @param	String receiverID name of the service executing the action
     * <p>
     * @param	String actionName name of requested action.  
     *                        Will be translated by the receiver into an action with the same name.  
     *                        Should clearly define what it does and define parameters it will accept.
     *                        Name of the request as translated into the name of the action
     * <p>
     * @param	HashMap<Parameter Name, Parameter Value> parameters The key of each entry is the parameter name
     *                                         (e.g, "preposition")
     *                                         The value is the value of the parameter (e.g, "in")
     * <p>
     * @return Indicator of success or failure (TBD)
     * <p>
     * @exception	ActionFailureException Action could not be completed because it could not be
     *                                              executed (e.g., it could not be found in the action
     *                                              library, or it failed during execution.
     * <p>
     * @exception    NotLocatableException Receiver cannot be located.
     * <p>
     * @exception    TransportFailure Transport could not be used due to failure of transport mechanism (e.g., the
     *                                 underlying network failure).
     * <p>
     * @exception    IllegalArgumentException Thrown when the request message is null.
     * <p>
     **/
    public Object sendHashMapRequest(String receiverID,  String actionName, 
				   HashMap properties)
      throws ActionFailureException, NotLocatableException,TransportFailure 
    {
      if (_logger.isEnabledFor(4))   
	printDebugString("sendHashMapRequest: received receiverID "+receiverID + "\n   action name: " + actionName + "\n   action properties: " + properties, 4);      

      KAoSAgentDescription receiverDesc= getAgentDescription(receiverID);
      return sendHashMapRequest(receiverDesc, actionName, properties);
      
    }

    /**
     * Sends a request to the receiver with the given ID to execute the action.  Blocks until the receiver
     * completes, aborts, or aborts executing the action.  Failure of action execution is indicated by returning 
     * an ActionFailureException.
     *  Request is sent as a HashMap-based request with no parameters.
     *<p>
     */
    public Object sendHashMapRequest(String receiverID, String actionName)throws ActionFailureException, NotLocatableException,TransportFailure
    {
      if (_logger.isEnabledFor(4))   
	printDebugString("sendHashMapRequest: received receiverID "+receiverID + "\n   action name: " + actionName, 4);      

      KAoSAgentDescription receiverDesc= getAgentDescription(receiverID);
      return sendHashMapRequest(receiverDesc, actionName);
    }

    /**
     * Sends a request to the receiver with the given Locators to execute the action.  Blocks until the receiver
     * completes, aborts, or aborts executing the action.  Failure of action execution is indicated by returning 
     * an ActionFailureException.  Request is sent as a HashMap-based request.
     * <p>
     * @param	KAoSEntityDescription receiverDesc A description of the receiver entity.  The description is needed for 
     *                                        providing information to callbacks.
     * <p>
     * @param	String actionName name of requested action.  
     *                        Will be translated by the receiver into an action with the same name.  
     *                        Should clearly define what it does and define parameters it will accept.
     *                        Name of the request as translated into the name of the action
     * <p>
     * @param	HashMap<Parameter Name, Parameter Value> parameters The key of each entry is the parameter name
     *                                         (e.g, "preposition")
     *                                         The value is the value of the parameter (e.g, "in")
     * <p>
     * @return Indicator of success or failure (TBD)
     * <p>
     * @exception	ActionFailureException Action could not be completed because it could not be
     *                                              executed (e.g., it could not be found in the action
     *                                              library, or it failed during execution.
     * <p>
     * @exception    NotLocatableException Receiver cannot be located.
     * <p>
     * @exception    TransportFailure Transport could not be used due to failure of transport mechanism (e.g., the
     *                                 underlying network failure).
     * <p>
     * @exception    IllegalArgumentException Thrown when the request message is null.
     * <p>
     **/
    public Object sendHashMapRequest(KAoSEntityDescription receiverDesc, String actionName, 
				   HashMap properties)
      throws ActionFailureException, NotLocatableException,TransportFailure 
    {

      if (_logger.isEnabledFor(4))   
	printDebugString("sendHashMapRequest: received receiverDesc "+receiverDesc + "\n   action name: " + actionName + "\n   action properties: " + properties, 4);      
      
      // blockCaller=true registers a waiter and omits the status callback, so the receiver is not
      // given the callback argument.
      String requestID =  sendHashMapBasedReqMsg(receiverDesc, actionName, properties, true);
      return getResult(requestID);
      
    }
    
    /**
     * Sends a request to the receiver with the given Locators to execute the action.  Blocks until the receiver
     * completes, aborts, or aborts executing the action.  Failure of action execution is indicated by returning 
     * an ActionFailureException.
     *  Request is sent as a HashMap-based request with no parameters.
     *<p>
     */
    public Object sendHashMapRequest(KAoSEntityDescription receiverDesc, String actionName)throws ActionFailureException, NotLocatableException,TransportFailure
    {
      if (_logger.isEnabledFor(4))   
	printDebugString("sendHashMapRequest: received receiverDesc "+receiverDesc + "\n   action name: " + actionName, 4);      

      String requestID =  sendHashMapBasedReqMsg(receiverDesc, actionName, true);
      return getResult(requestID);
    }




    /**
     * Get the results for the given request.  Waits for result if result already not received.
     */
    private Object getResult(String requestID)
      throws ActionFailureException
    {
      
      // The waiter is always present here, because every blocking send path passes
      // blockCaller=true to sendRequestMessage, which registers it under the same ID that is then
      // handed to this method.
      OperationWaiter waiter = (OperationWaiter)_waiters.get(requestID);
      // Wait for the result and see what the result is
      Object result = waiter.getResult();
      
      if (_logger.isEnabledFor(4))  
	printDebugString(".getResult: checking for result: "+result+" in thread: " + Thread.currentThread(), 4);
      
      // A non-null result means doNotify already ran before this thread got here, so there is no
      // need to wait. A null result is treated as "not yet arrived", which means a remote method
      // that legitimately returns null is only told apart from "pending" by the completed flag
      // inside doWait.
      if (result != null) {
	removeWaiter(requestID);
	if (result instanceof ActionFailureException) {
	  throw (ActionFailureException)result;
	} else {
	  return result;
	}
      }
      // No result has come back yet, so we must wait!   
      if (_logger.isEnabledFor(4))  
	printDebugString(".getResult: result has not come back, will block: " + Thread.currentThread(), 4); 
      try {
	// doWait returns at once if the operation has already completed, so a notify that lands
	// between the check above and this call is not lost.
	waiter.doWait();   // We wait until someone notifies us with a result, then we exit
      } catch (InterruptedException e) {
	// The waiter is removed on interruption as well, so an abandoned request does not stay in
	// _waiters; a late result for it is then dropped by receiveMessage's containsKey check.
	removeWaiter(requestID);
	throw new ActionFailureException (" While waiting for the result of request: "+requestID+
					  " thread interruption has occurred!!");
      }
      // The result has to be read again after waking, because the value read before waiting was
      // null.
      result = waiter.getResult();
      removeWaiter(requestID);   
      // A remote failure comes back as an exception object in place of a result; only
      // ActionFailureException is rethrown, and any other exception type is returned to the caller
      // as an ordinary value.
      if (result instanceof ActionFailureException) {
	throw (ActionFailureException)result;
      } else {
	return result;
      }
    }

    //-------------------------------------------//
    /**
     * Sends a request to the receiver with the given ID to execute the action. Once the receiver accepts, 
     * refuses, completes, aborts or starts executing the action, informs the feedbackReceiver. 
     * Asynchronously sends AID-based request.
     * <p>
     * @param	String receiverID name of the service executing the action
     * <p>
     * @param	ActionInstanceDescription properties ActionInstanceDescription of an ontological action
     *     representing the request
     * <p>
     * @return  String uniquely defining the request to the FeedbackReceiver and receiver
     * <p>
     * @exception	ActionFailureException Action could not be completed because it could not be
     *                                              executed (e.g., it could not be found in the action
     *                                              library, or it failed during execution.
     * <p>
     * @exception    NotLocatableException Receiver cannot be located.
     * <p>
     * @exception    TransportFailure Transport could not be used due to failure of transport mechanism (e.g., the
     *                                 underlying network failure).
     * <p>
     * @exception    IllegalArgumentException Thrown when the request message is null.
     * <p>
     **/
    public String sendAIDRequest(FeedbackReceiver feedbackReceiver, String receiverID, 
				    ActionInstanceDescription aid)
      throws ActionFailureException, NotLocatableException,TransportFailure 
    {
      if (_logger.isEnabledFor(4))   
	printDebugString("sendAIDRequest: received receiverID "+receiverID + "\n   AID: " + aid, 4);      
      
      validateFeedbackReceiver(feedbackReceiver);

      KAoSAgentDescription receiverDesc= getAgentDescription(receiverID);      

      return sendAIDRequest(feedbackReceiver, receiverDesc, aid);
      
    }

    /**
     * Sends a request to the receiver with the given Locators to execute the action. Once the receiver accepts, 
     * refuses, completes, aborts or starts executing the action, informs the feedbackReceiver. 
     * Asynchronously sends AID-based request.
     * <p>
     * @param	KAoSEntityDescription receiverDesc A description of the receiver entity.  The description is needed for 
     *                                        providing information to callbacks.
     * <p>
     * @param	ActionInstanceDescription properties ActionInstanceDescription of an ontological action
     *     representing the request
     * <p>
     * @return  String uniquely defining the request to the FeedbackReceiver and receiver
     * <p>
     * @exception	ActionFailureException Action could not be completed because it could not be
     *                                              executed (e.g., it could not be found in the action
     *                                              library, or it failed during execution.
     * <p>
     * @exception    NotLocatableException Receiver cannot be located.
     * <p>
     * @exception    TransportFailure Transport could not be used due to failure of transport mechanism (e.g., the
     *                                 underlying network failure).
     * <p>
     * @exception    IllegalArgumentException Thrown when the request message is null.
     * <p>
     **/
    public String sendAIDRequest(FeedbackReceiver feedbackReceiver, KAoSEntityDescription receiverDesc, 
				     ActionInstanceDescription aid)
      throws ActionFailureException, NotLocatableException,TransportFailure 
    {
      if (_logger.isEnabledFor(4))   
	printDebugString("sendAIDRequest: received receiver description: \n" + receiverDesc + "\n  aid: " + aid, 4);      
      
      validateFeedbackReceiver(feedbackReceiver);

      String requestID;
      synchronized (_actionRequestors) {
        requestID =  sendAIDBasedReqMsg(receiverDesc, aid, false);
        _actionRequestors.put(requestID, feedbackReceiver);
      }

      return requestID;
      
    }

    /**
     * Sends a request to the receiver with the given ID to execute the action.  Blocks until the receiver
     * completes, aborts, or aborts executing the action.  Failure of action execution is indicated by returning 
     * an ActionFailureException.  Request is sent as an AID-based request.
     * <p>
     * @param	String receiverID name of the service executing the action
     * <p>
     * @param	ActionInstanceDescription properties ActionInstanceDescription of an ontological action
     *     representing the request
     * <p>
     * @return Indicator of success or failure (TBD)
     * <p>
     * @exception	ActionFailureException Action could not be completed because it could not be
     *                                              executed (e.g., it could not be found in the action
     *                                              library, or it failed during execution.
     * <p>
     * @exception    NotLocatableException Receiver cannot be located.
     * <p>
     * @exception    TransportFailure Transport could not be used due to failure of transport mechanism (e.g., the
     *                                 underlying network failure).
     * <p>
     * @exception    IllegalArgumentException Thrown when the request message is null.
     * <p>
     **/
    public Object sendAIDRequest(String receiverID,  ActionInstanceDescription aid)
      throws ActionFailureException, NotLocatableException,TransportFailure 
    {
      if (_logger.isEnabledFor(4))   
	printDebugString("sendAIDRequest: received receiverID "+receiverID + "\n   aid: " + aid, 4);      

      KAoSAgentDescription receiverDesc= getAgentDescription(receiverID);
      return sendAIDRequest(receiverDesc,  aid);
      
    }
    
    /**
     * Sends a request to the receiver with the given Locators to execute the action.  Blocks until the receiver
     * completes, aborts, or aborts executing the action.  Failure of action execution is indicated by returning 
     * an ActionFailureException.  Request is sent as an AID-based request.
     * <p>
     * @param	KAoSEntityDescription receiverDesc A description of the receiver entity.  The description is needed for 
     *                                        providing information to callbacks.
     * <p>
     * @param	ActionInstanceDescription properties ActionInstanceDescription of an ontological action
     *     representing the request
     * <p>
     * @return Indicator of success or failure (TBD)
     * <p>
     * @exception	ActionFailureException Action could not be completed because it could not be
     *                                              executed (e.g., it could not be found in the action
     *                                              library, or it failed during execution.
     * <p>
     * @exception    NotLocatableException Receiver cannot be located.
     * <p>
     * @exception    TransportFailure Transport could not be used due to failure of transport mechanism (e.g., the
     *                                 underlying network failure).
     * <p>
     * @exception    IllegalArgumentException Thrown when the request message is null.
     * <p>
     **/
    public Object sendAIDRequest(KAoSEntityDescription receiverDesc,  ActionInstanceDescription aid)
      throws ActionFailureException, NotLocatableException,TransportFailure 
    {
      if (_logger.isEnabledFor(4))   
	printDebugString("sendAIDRequest: received receiverDesc "+receiverDesc + "\n   aid: " + aid, 4);      
      
      String requestID =  sendAIDBasedReqMsg(receiverDesc, aid, true);
      return getResult(requestID);      
    }

//-------------------------------------------//
    /**
     * Sends a request to the receiver with the given ID to execute the action. Once the receiver accepts, 
     * refuses, completes, aborts or starts executing the action, informs the feedbackReceiver. 
     * Asynchronously sends OWL-based request.
     * <p>
     * @param	String receiverID name of the service executing the action
     * <p>
     * @param	String OWL description of an ontological action
     *     representing the request
     * <p>
     * @return  String uniquely defining the request to the FeedbackReceiver and receiver
     * <p>
     * @exception	ActionFailureException Action could not be completed because it could not be
     *                                              executed (e.g., it could not be found in the action
     *                                              library, or it failed during execution.
     * <p>
     * @exception    NotLocatableException Receiver cannot be located.
     * <p>
     * @exception    TransportFailure Transport could not be used due to failure of transport mechanism (e.g., the
     *                                 underlying network failure).
     * <p>
     * @exception    IllegalArgumentException Thrown when the request message is null.
     * <p>
     **/
    public String sendOWLRequest(FeedbackReceiver feedbackReceiver,String receiverID, String owlActionDescription)
      throws ActionFailureException, NotLocatableException,TransportFailure 
    {
      if (_logger.isEnabledFor(4))   
	printDebugString("sendOWLRequest: received receiverID "+receiverID + "\n   OWL: " + owlActionDescription, 4);      
      
      validateFeedbackReceiver(feedbackReceiver);

      KAoSAgentDescription receiverDesc= getAgentDescription(receiverID);      

      return sendOWLRequest(feedbackReceiver, receiverDesc, owlActionDescription);
      
    }

    /**
     * Sends a request to the receiver with the given Locators to execute the action. Once the receiver accepts, 
     * refuses, completes, aborts or starts executing the action, informs the feedbackReceiver. 
     * Asynchronously sends OWL-based request.
     * <p>
     * @param	KAoSEntityDescription receiverDesc A description of the receiver entity.  The description is needed for 
     *                                        providing information to callbacks.
     * <p>
     * @param	String OWL description of an ontological action
     *     representing the request
     * <p>
     * @return  String uniquely defining the request to the FeedbackReceiver and receiver
     * <p>
     * @exception	ActionFailureException Action could not be completed because it could not be
     *                                              executed (e.g., it could not be found in the action
     *                                              library, or it failed during execution.
     * <p>
     * @exception    NotLocatableException Receiver cannot be located.
     * <p>
     * @exception    TransportFailure Transport could not be used due to failure of transport mechanism (e.g., the
     *                                 underlying network failure).
     * <p>
     * @exception    IllegalArgumentException Thrown when the request message is null.
     * <p>
     **/
    public String sendOWLRequest(FeedbackReceiver feedbackReceiver, KAoSEntityDescription receiverDesc, 
				     String owlActionDescription)
      throws ActionFailureException, NotLocatableException,TransportFailure 
    {
      if (_logger.isEnabledFor(4))   
	printDebugString("sendOWLRequest: received receiver description: \n" + receiverDesc + "\n  OWL Request: " + owlActionDescription, 4);      
      
      validateFeedbackReceiver(feedbackReceiver);

      String requestID;
      synchronized (_actionRequestors) {
        requestID =  sendOWLBasedReqMsg(receiverDesc, owlActionDescription, false);
        _actionRequestors.put(requestID, feedbackReceiver);
      }

      return requestID;
      
    }

    /**
     * Sends a request to the receiver with the given ID to execute the action.  Blocks until the receiver
     * completes, aborts, or aborts executing the action.  Failure of action execution is indicated by returning 
     * an ActionFailureException.  Request is sent as an OWL-based request.
     * <p>
     * @param	String receiverID name of the service executing the action
     * <p>
     * @param	String OWL Request
     *     representing the request
     * <p>
     * @return Indicator of success or failure (TBD)
     * <p>
     * @exception	ActionFailureException Action could not be completed because it could not be
     *                                              executed (e.g., it could not be found in the action
     *                                              library, or it failed during execution.
     * <p>
     * @exception    NotLocatableException Receiver cannot be located.
     * <p>
     * @exception    TransportFailure Transport could not be used due to failure of transport mechanism (e.g., the
     *                                 underlying network failure).
     * <p>
     * @exception    IllegalArgumentException Thrown when the request message is null.
     * <p>
     **/
    public Object sendOWLRequest(String receiverID,  String owlActionDescription)
      throws ActionFailureException, NotLocatableException,TransportFailure 
    {
      if (_logger.isEnabledFor(4))   
	printDebugString("sendOWLRequest: received receiverID "+receiverID + "\n   OWL Request: " + owlActionDescription, 4);      

      KAoSAgentDescription receiverDesc= getAgentDescription(receiverID);
      return sendOWLRequest(receiverDesc,  owlActionDescription);
      
    }
    
    /**
     * Sends a request to the receiver with the given Locators to execute the action.  Blocks until the receiver
     * completes, aborts, or aborts executing the action.  Failure of action execution is indicated by returning 
     * an ActionFailureException.  Request is sent as an OWL-based request.
     * <p>
     * @param	KAoSEntityDescription receiverDesc A description of the receiver entity.  The description is needed for 
     *                                        providing information to callbacks.
     * <p>
     * @param	String OWL description of an ontological action
     *     representing the request
     * <p>
     * @return Indicator of success or failure (TBD)
     * <p>
     * @exception	ActionFailureException Action could not be completed because it could not be
     *                                              executed (e.g., it could not be found in the action
     *                                              library, or it failed during execution.
     * <p>
     * @exception    NotLocatableException Receiver cannot be located.
     * <p>
     * @exception    TransportFailure Transport could not be used due to failure of transport mechanism (e.g., the
     *                                 underlying network failure).
     * <p>
     * @exception    IllegalArgumentException Thrown when the request message is null.
     * <p>
     **/
    public Object sendOWLRequest(KAoSEntityDescription receiverDesc,  String owlActionDescription)
      throws ActionFailureException, NotLocatableException,TransportFailure 
    {
      if (_logger.isEnabledFor(4))   
	printDebugString("sendOWLRequest: received receiverDesc "+receiverDesc + "\n   OWL Request: " + owlActionDescription, 4);      
      
      String requestID =  sendOWLBasedReqMsg(receiverDesc, owlActionDescription, true);
      return getResult(requestID);      
    }


//--------------------------------//
// Send obligation messages
// Obligations are sent as AID-based request messages
//---------------------------
    /**
     * Sends an obligation request to the receiver with the given Locators. 
     * Asynchronously sends AID-based request.
     * <p>
     * @param	KAoSEntityDescription receiverDesc A description of the receiver entity.  The description is needed for 
     *                                        providing information to callbacks.
     * <p>
     * @param  obligationAID Action Instance description of an obligation to be injected into the receiver
     * <p>
     * @param  triggerAID Action Instance description of a change or event that triggered the change
     * <p>
     * @exception	ActionFailureException Action could not be completed because it could not be
     *                                              executed (e.g., it could not be found in the action
     *                                              library, or it failed during execution.
     * <p>
     * @exception    NotLocatableException Receiver cannot be located.
     * <p>
     * @exception    TransportFailure Transport could not be used due to failure of transport mechanism (e.g., the
     *                                 underlying network failure).
     * <p>
     * @exception    IllegalArgumentException Thrown when one of the arguments is null.
     * <p>
     **/
    public void sendObligationRequest(KAoSEntityDescription receiverDesc, ActionInstanceDescription obligationAID, ActionInstanceDescription triggerAID)
      throws ActionFailureException,  NotLocatableException,TransportFailure 
    {
    
      if (_logger.isEnabledFor(4))   
	printDebugString("sendObligationRequest: received:\n\treceiverDesc " + receiverDesc + "\n\tobligationAID: " + obligationAID + 
	                 "\n\ttriggerAID: " + triggerAID,4);      
     
       // For NPEs for null arguments, which may break the factories!
      if ( (receiverDesc == null) || (obligationAID == null) || (triggerAID == null)) {
	printDebugString("sendObligationRequest: one of the arguments is null! \n\treceiverDesc " + receiverDesc + "\n\tobligationAID: " + obligationAID + 
	                 "\n\ttriggerAID: " + triggerAID, 3);    
      throw new IllegalArgumentException();
      }
      
      	MethodCallRequestMsg request = new MethodCallRequestMsg();	
        // The sequence ID is read but not kept, because obligation requests register neither a
        // waiter nor a feedback receiver.
        request.getSequenceId();

	// Assemble arguments for sending to new request method
	Vector args = new Vector(2);
	args.addElement(obligationAID);
	args.addElement(triggerAID);
	
	// Obligations carry exactly two arguments, the obligation and its trigger, and never a
	// callback.
	request.setMethodNameArgs("processObligationRequest", args);
	// blockCaller is false since the request is sent with no callbacks.
	sendRequestMessage(receiverDesc, request, false);
    }

	/**
     * Sends an obligation request to the receiver with the given ID. 
     * Asynchronously sends AID-based request.
     * <p>
     * @param	String  ID of the service that executes the action
     * <p>
     * @param  obligationAID Action Instance description of an obligation to be injected into the receiver
     * <p>
     * @param  triggerAID Action Instance description of a change or event that triggered the change
     * <p>
     * @exception	ActionFailureException Action could not be completed because it could not be
     *                                              executed (e.g., it could not be found in the action
     *                                              library, or it failed during execution.
     * <p>
     * @exception    NotLocatableException Receiver cannot be located.
     * <p>
     * @exception    TransportFailure Transport could not be used due to failure of transport mechanism (e.g., the
     *                                 underlying network failure).
     * <p>
     * @exception    IllegalArgumentException Thrown when one of the arguments is null.
     * <p>
     **/
    public void sendObligationRequest(String receiverID, ActionInstanceDescription obligationAID, ActionInstanceDescription triggerAID)
      throws ActionFailureException,  NotLocatableException,TransportFailure 
    {
    
      if (_logger.isEnabledFor(4))   
	printDebugString("sendObligationRequest: received:\n\treceiverID " + receiverID + "\n\tobligationAID: " + obligationAID + 
	                 "\n\ttriggerAID: " + triggerAID,4);      
      
      // For NPEs for null arguments, which may break the factories!
      if ( (receiverID == null) || (obligationAID == null) || (triggerAID == null)) {
	printDebugString("sendObligationRequest: one of the arguments is null! \n\treceiverID " + receiverID + "\n\tobligationAID: " + obligationAID + 
	                 "\n\ttriggerAID: " + triggerAID, 3);    
	throw new IllegalArgumentException();
      }
      // get the receiverLocators
      KAoSAgentDescription receiverDesc= getAgentDescription(receiverID);      
      sendObligationRequest(receiverDesc, obligationAID, triggerAID);
    }

//----------------------------------------------------------//
// The following set of Methods is used to send requests.
//----------------------------------------------------------//

    /**
     * Takes HashMap-based request and sends it to the receiver with the given Locators for execution. Once the receiver accepts, 
     * refuses, completes, aborts or starts executing the action, informs the feedbackReceiver.
     * <p>
     * @param	KAoSEntityDescription receiverDesc A description of the receiver entity.  The description is needed for 
     *                                        providing information to callbacks.
     * <p>
     * @param	String actionName name of requested action.  
     *                        Will be translated by the receiver into an action with the same name.  
     *                        Should clearly define what it does and define parameters it will accept.
     *                        Name of the request as translated into the name of the action
     * <p>
     * @param	HashMap<Parameter Name, Parameter Value> parameters The key of each entry is the parameter name
     *                                         (e.g, "preposition")
     *                                         The value is the value of the parameter (e.g, "in")
     * <p>
     * @param boolean blockCaller if true, the sendHashMapBasedReqMsg is used as a synchronous method.  Otherwise
     *     it is used as an asynchronous request method
     * <p>
     * @return  String uniquely defining the request to the FeedbackReceiver and receiver
     * <p>
     * @exception	ActionFailureException Action could not be completed because it could not be
     *                                              executed (e.g., it could not be found in the action
     *                                              library, or it failed during execution.
     * <p>
     * @exception    NotLocatableException Receiver cannot be located.
     * <p>
     * @exception    TransportFailure Transport could not be used due to failure of transport mechanism (e.g., the
     *                                 underlying network failure).
     * <p>
     * @exception    IllegalArgumentException Thrown when the request message is null.
     * <p>
     **/
    private String sendHashMapBasedReqMsg(KAoSEntityDescription receiverDesc, 
					  String actionName,
					  HashMap properties, boolean blockCaller)
      throws ActionFailureException, NotLocatableException,TransportFailure 
    {
      if (_logger.isEnabledFor(4))   
	printDebugString("sendHashMapBasedReqMsg: received receiverDesc "+receiverDesc + "\n   action name: " + actionName + "\n   action properties: " + properties, 4);      

      // For NPEs for null arguments, which may break the factories!
      if (actionName == null) {
	printDebugString("requestAction: requested action is null! \n ", 4);    
	throw new IllegalArgumentException();
      }
      
        MethodCallRequestMsg request = new MethodCallRequestMsg();	
        // The callback must carry the same ID that sendRequestMessage returns and that feedback is
        // keyed on in _actionRequestors.
        String requestID = request.getSequenceId();

	// Assemble arguments for sending to new request method
	Vector args = new Vector(3);
	args.addElement(actionName);
	// An absent properties map is sent as an empty HashMap, so the receiver always gets a map in
	// second position.
	if (properties == null) {
	  args.addElement(new HashMap());
	} else {
	  args.addElement(properties);
	}
        // Only asynchronous requests carry a callback as their last argument, so the receiver's
        // argument count differs by one between blocking and asynchronous calls. For example,
        // three arguments here versus two for a blocking call.
        if (!blockCaller){
	  args.addElement(getActionCallback(requestID, receiverDesc));	
	}

	request.setMethodNameArgs("processHashMapRequest", args);

	String result = sendRequestMessage(receiverDesc, request, blockCaller);
      return result;
    }
  
    /**
     * Sends request-based (HashMap) message to the receiver with the given Locators.
     *  Request is sent as a HashMap-based request with no parameters.
     *<p>
     */
    private String sendHashMapBasedReqMsg(KAoSEntityDescription receiverDesc, String actionName, boolean blockCaller)
      throws ActionFailureException, NotLocatableException,TransportFailure
    {
      if (_logger.isEnabledFor(4))   
	printDebugString("sendHashMapBasedReqMsg: received receiverDesc "+receiverDesc + "\n   action name: " + actionName, 4);      

      // For NPEs for null arguments, which may break the factories!
      if (actionName == null) {
	printDebugString("requestAction: requested action is null! \n ", 4);    
	throw new IllegalArgumentException();
      }
      
        MethodCallRequestMsg request = new MethodCallRequestMsg();	
        String requestID = request.getSequenceId();

	// Assemble arguments for sending to new request method
	Vector args = new Vector(2);
	args.addElement(actionName);
        if (!blockCaller){
	  args.addElement(getActionCallback(requestID, receiverDesc));	
	}

	request.setMethodNameArgs("processHashMapRequest", args);

	String result = sendRequestMessage(receiverDesc, request, blockCaller);
      return result;
    }   

    /**
     * Sends a request to the receiver with the given Locators to execute the action. Once the receiver accepts, 
     * refuses, completes, aborts or starts executing the action, informs the feedbackReceiver. 
     * Sends AID-based request.
     * <p>
     * @param	KAoSEntityDescription receiverDesc A description of the receiver entity.  The description is needed for 
     *                                        providing information to callbacks.
     * <p>
     * @param	ActionInstanceDescription properties ActionInstanceDescription of an ontological action
     *     representing the request
     * <p>
     * @return  String uniquely defining the request to the FeedbackReceiver and receiver
     * <p>
     * @param boolean blockCaller if true, the sendAIDBasedReqMsg is used as a synchronous method.  Otherwise
     *     it is used as an asynchronous request method
     * <p>
     * @exception	ActionFailureException Action could not be completed because it could not be
     *                                              executed (e.g., it could not be found in the action
     *                                              library, or it failed during execution.
     * <p>
     * @exception    NotLocatableException Receiver cannot be located.
     * <p>
     * @exception    TransportFailure Transport could not be used due to failure of transport mechanism (e.g., the
     *                                 underlying network failure).
     * <p>
     * @exception    IllegalArgumentException Thrown when the request message is null.
     * <p>
     **/
    private String sendAIDBasedReqMsg(KAoSEntityDescription receiverDesc, 
					  ActionInstanceDescription aid, 
					  boolean blockCaller)
      throws ActionFailureException, NotLocatableException,TransportFailure 
    {
      // For NPEs for null arguments, which may break the factories!
      if (aid == null) {
	printDebugString("sendAIDBasedReqMsg: requested action is null! \n ", 4);    
	throw new IllegalArgumentException();
      }
      
        MethodCallRequestMsg request = new MethodCallRequestMsg();	
        String requestID = request.getSequenceId();

	// Assemble arguments for sending to new request method
	Vector args = new Vector(2);
	args.addElement(aid);
        if (!blockCaller){
	  args.addElement(getActionCallback(requestID, receiverDesc));	
	}

	request.setMethodNameArgs("processAIDRequest", args);

	String result = sendRequestMessage(receiverDesc, request, blockCaller);
      return result;
    }

    /**
     * Takes OWL-based request and sends it to the receiver with the given Locators for execution. Once the receiver accepts, 
     * refuses, completes, aborts or starts executing the action, informs the feedbackReceiver.
     * <p>
     * @param	KAoSEntityDescription receiverDesc A description of the receiver entity.  The description is needed for 
     *                                        providing information to callbacks.
     * <p>
     * @param	String owlRequest String description of an ontological action using OWL 
     *     representing the request
     * <p>
     * @param boolean blockCaller if true, the sendOWLBasedReqMsg is used as a synchronous method.  Otherwise
     *     it is used as an asynchronous request method
     * <p>
     * @return  String uniquely defining the request to the FeedbackReceiver and receiver
     * <p>
     * @exception	ActionFailureException Action could not be completed because it could not be
     *                                              executed (e.g., it could not be found in the action
     *                                              library, or it failed during execution.
     * <p>
     * @exception    NotLocatableException Receiver cannot be located.
     * <p>
     * @exception    TransportFailure Transport could not be used due to failure of transport mechanism (e.g., the
     *                                 underlying network failure).
     * <p>
     * @exception    IllegalArgumentException Thrown when the request message is null.
     * <p>
     **/
    private String sendOWLBasedReqMsg(KAoSEntityDescription receiverDesc, 
					  String owlRequest, 
					  boolean blockCaller)
      throws ActionFailureException, NotLocatableException,TransportFailure 
    {
      if (_logger.isEnabledFor(5))   
	printDebugString("sendOWLBasedReqMsg: received OWL request: "+ owlRequest, 5);      
      // For NPEs for null arguments, which may break the factories!
      if (owlRequest == null) {
	printDebugString("sendOWLBasedReqMsg: requested action is null! \n ", 4);    
	throw new IllegalArgumentException();
      }
      
        MethodCallRequestMsg request = new MethodCallRequestMsg();	
        String requestID = request.getSequenceId();

	// Assemble arguments for sending to new request method
	Vector args = new Vector(2);
	args.addElement(owlRequest);
        if (!blockCaller){
	  args.addElement(getActionCallback(requestID, receiverDesc));	
	}

	request.setMethodNameArgs("processOWLRequest", args);

	String result = sendRequestMessage(receiverDesc, request, blockCaller);
      return result;
    }
    
    
/**
 * Create a remote status callback for monitoring the execution of an action at the request manager's side 
 */
    private RemoteActionStatusCallback getActionCallback(String requestID, KAoSEntityDescription receiverDesc){
        // Create remote callback for sending status of action to this requestor
        RemoteActionCallbackImpl statusCallback = new RemoteActionCallbackImpl(requestID, _myLocator, _nickname);	
	// The sender ID on the callback is the receiver's entity name, which comes back as
	// actionExecutorID in the feedback methods.
	statusCallback.setSenderID(receiverDesc.getEntityNameAsString());
	return statusCallback;
    }



    /** This is the basic method for sending request messages.  It takes all of the request messages
     *  and sends them, so that requests can consistantly be send to executing agents.
     * <p>
     * @param	KAoSEntityDescription receiverDesc A description of the receiver entity.  The description is needed for 
     *                                        providing information to callbacks.
     * <p>
     * @param	MethodCallRequestMsg request a message requesting a method to be invoked on the receiver.
     * <p>
     * @param boolean blockCaller if true, a waiter is registered for the result of the request, so that the
     *     caller can block on it.  Otherwise it is used as an asynchronous request method
     * <p>
     * @return String the ID of the sent request
     * <p>
     * @exception	ActionFailureException Action could not be completed because it could not be
     *                                              executed (e.g., it could not be found in the action
     *                                              library, or it failed during execution.
     * <p>
     * @exception    NotLocatableException Receiver cannot be located.
     * <p>
     * @exception    TransportFailure Transport could not be used due to failure of transport mechanism (e.g., the
     *                                 underlying network failure).
     * <p>
     * @exception    IllegalArgumentException Thrown when the request message is null.  
     * <p>
     **/
    private String	sendRequestMessage(KAoSEntityDescription receiverDesc, MethodCallRequestMsg request, 
				     boolean blockCaller)
      throws ActionFailureException, NotLocatableException,TransportFailure 
    {
      if (_logger.isEnabledFor(4))   
	printDebugString("sendRequestMessage: received receiverDesc "+receiverDesc + "\n   request: " + request, 4);      

      // May throw NotLocatableException
      validateReceiverDescription(receiverDesc);

      // For NPEs for null arguments, which may break the factories!
      if (request == null) {
	printDebugString("sendRequestMessage: requested action is null! \n ", 4);    
	throw new IllegalArgumentException();
      }
      
      String receiverName = receiverDesc.getEntityNameAsString();
      Locator[] receiverLocs = receiverDesc.getLocators();

      // wait for result
      if (blockCaller) {
	OperationWaiter waiter = null;

	// Register waiter before issuing request -- this snychronization prevents race condition
	// of getting result before the waiter is put into the registry        
	// Put the waiter to the same id in the table, for later use
	synchronized(_waiters) {
	  waiter = new OperationWaiter();
	  // The waiter is stored under the request's sequence ID before the message goes out, so a
	  // result that arrives very quickly still finds a waiter in the table; if this ran after the
	  // send, notifyWaiter could find nothing and the caller would block with no one left to wake
	  // it.
	  _waiters.put(request.getSequenceId(), waiter);
	} //synchronized
      }

      // Send message without waiting for the result!
      _transport.sendMessageTo(_myLocator, receiverLocs[0], _nickname, receiverName, "request", request, _transportName);
      
      if (_logger.isEnabledFor(4))   
	printDebugString("sendRequestMessage: message sent!", 4);      
      
      // Return the ID of request as the return value -- this is not a synchronous method!
      return request.getSequenceId();
    }

//-----------------------
// Waiter methods
//-----------------------

      /**
       * Remove the waiter threads from the _waiters hashtable, once the result has come back!
       * Synchronized because we're modfying _waiters
       */
      protected void removeWaiter(String id){
	synchronized(_waiters){_waiters.remove(id);}
      }
      
/**
 * Notifies the thread waiting on the result of the request with the given id
 */
    private void notifyWaiter(String requestID, Object result){
            
      OperationWaiter waiter = (OperationWaiter)_waiters.get(requestID);
      if (waiter != null){
	waiter.doNotify(result);
      }
    }


//----------------------------------------//
// Class to track synchronous requests
//----------------------------------------//

    protected static class OperationWaiter {
        /**
         * Both fields are read and written only under the waiter's monitor, except in getResult,
         * which reads _result without locking.
         */
        private boolean _operationCompleted;
        private Object _result;

        public OperationWaiter() {
            _result = null;
            _operationCompleted = false;
        }

        synchronized void doWait() throws InterruptedException{
	  if (_logger.isEnabledFor(4))  
	    printDebugString("OperationWaiter.doWait: entered! _operationCompleted: "+_operationCompleted, 4);      
            try {
                // The loop guards against spurious wakeups, and because doNotify sets the flag
                // before calling notify, a wakeup without a result simply waits again.
                while (!_operationCompleted) {
                    wait();   // In case of thread interruption will exit abruptly
                }
            }
            catch (InterruptedException e) {
                // If the thread is interrupted before a result arrives, the waiter is marked
                // completed so that a later doNotify returns early and does not overwrite the
                // state of an abandoned wait. If the result had already arrived, the interrupt is
                // swallowed and the result is kept.
                if (!_operationCompleted) {
                    _operationCompleted = true;
                    throw e;
                }
            }
	    if (_logger.isEnabledFor(4))  
	      printDebugString("OperationWaiter.doWait: exiting! "+"\n      _operationCompleted: "+_operationCompleted+"\n     result: "+_result, 4);      
        }

        synchronized void doNotify(Object result) {
	  if(_logger.isEnabledFor(4))  
	    printDebugString(".doNotify: got result: " + result, 4);
	  
	  // Already called back!
	  if (_operationCompleted) {return;}
	  
	  if (_logger.isEnabledFor(4))  
	    printDebugString(".doNotify: just before notifying...", 4);
	  
	  // Got notified!
	  _operationCompleted = true;
	  _result = result;
	  // Only one thread ever waits on a given waiter, so a single notify is enough; the woken
	  // thread resumes only after this synchronized method exits.
	  notify(); // the sleeping thread would still wait to get the control of the object!!! - does not release it!
        }

	/**
	 * Returns the result object, if any.  Returns null if none received yet.
	 */
        Object getResult() {
            // Returns null both before a result arrives and when the remote call returned null.
            return _result;
        }

      /** debug printout methods */
      protected void printDebugString(String msg, int loggerDisplayLevel) {  
	// The class name is prepended directly to the message with no separator.
	_logger.logMessage("**** " + this.getClass().getName() + msg, loggerDisplayLevel);
      }
       
      private Logger _logger = Logger.getLogger(this);
  }


    /**
     * Logs the debug string at the given level.
     */
    protected void printDebugString(String msg, int loggerDisplayLevel) {
      _logger.logMessage(msg, loggerDisplayLevel);
    }

     /** Functionality used mostly for testing ---------------------------------*/

  /** 
   * Creates and initializes a RequestManager.
   * Asks for the transport name to use.
   * <p>
   * A "-name" argument is accepted and printed, but not used to name the manager instance.
   */
  public static void main(String args[]) 
    throws Exception
  {
    String transport=null;
    String name=null;

    // Any argument other than -name and -transport is silently skipped.
    if (args.length > 0) {
      for (int i = 0; i < args.length; i++) {
	if (args[i].equalsIgnoreCase("-name")) {
	  if (i+1 < args.length) {
	    name = args[i+1]; 
	    i++;
	  }else {
	    System.out.println("Must specify name with the -name keyword.");
	    System.exit(0);
	  }
	}else if (args[i].equalsIgnoreCase("-transport")) {
	  if (i+1 < args.length) {
	    transport = args[i+1]; 
	    i++;
	  }else {
	    System.out.println("Must specify transport with the -transport keyword.  Valid transpors: corba, grid, tcp." );
	    System.exit(0);
	  }	    
	}
      }// for (args)
    }
	
    System.out.println("\n     Requested name:      " + name);
    System.out.println("\n     Requested transport: " + transport);
	
    // A missing -transport leaves transport null, which getInstance rejects with an exception.
    RequestManager mgr = RequestManagerImpl.getInstance(transport);
	

    System.out.println("\n Got mgr instance" + mgr +"\n\n");

    // Waits on the current thread's monitor with no notifier, keeping the VM and the bound
    // listener alive so incoming messages can still be handled.
    synchronized(Thread.currentThread()) {Thread.currentThread().wait();}     // Wait forever
    
  } //main

}
