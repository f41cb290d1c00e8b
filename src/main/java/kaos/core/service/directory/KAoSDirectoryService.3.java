package kaos.core.service.directory;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.agent.AgentName;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.NoSuchTransportException;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;
import javax.agent.service.transport.TransportSystem;
import kaos.core.csi.observe.KAoSObservable;
import kaos.core.csi.observe.KAoSObserver;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.MethodCallStatusMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;
import kaos.domain.management.DomainManagerEventListener;
import kaos.domain.management.DomainManagerEventNotifier;
import kaos.policy.guard.GuardSynchronization;
import kaos.policy.information.OntologyInterfaces;
import kaos.xmlschema.repository.XMLRepository;
import ri.acr.AclMessage;
import ri.acr.AcrAgentName;

public class KAoSDirectoryService 
    implements
        MessageListener, 
        DirectoryService,
        DomainManagerEventNotifier, 
        OntologyInterfaces,
        XMLRepository,
        DirectoryEventNotifier,
        KAoSObservable,
        KAoSObserver,
        GuardSynchronization{

    
    /** To store agent description by name */
    private TableBasedKAoSDirectory _tableRepository ;

    /** To store agent description by name */
    private OntologyBasedKAoSDirectory _ontologyRepository ;
    
    /** Nickname */
    protected String _nickName = "NoNickname";
    
    /** AgentName */
    protected AgentName _name;
    
    /** TransportSystem */
    protected TransportSystem _transportSystem;
    
    /** Table to keep info on methods currently invoked by remote requesters */
    private Hashtable _invocationTable = new Hashtable();

    /**
     * Gates every use of the ontology repository and the guards' cache.
     */
    private boolean _useJTP =  true;
    
    /** My locator */
    protected Locator         _locator;
    
    private Vector _domainEventListeners; 
    
    private Vector _directoryEventListeners = new Vector();
    
    private Logger _logger = Logger.getLogger(this);

    /**
     * Thread that applies updates forwarded from elsewhere; deregister and modify compare against
     * it to avoid re-broadcasting.
     */
    private Thread _updateThread;

    /**
     * Handles one incoming transport message on its own thread. Replies, if any, go back to the
     * message's sender locator.
     */
    private class ReceiveMessageThread extends Thread{
    	private TransportMessage _msg;
    	
    	public ReceiveMessageThread(TransportMessage msg){
    		_msg = msg;
    	}
    	
        public void run(){
            /* Get the sender and message content */
        	AclMessage acrAclMsg = MsgUtils.getAclMessage(_msg);
	    	AcrAgentName newReceiver;
	    	if(acrAclMsg == null){
	    		// With no readable ACL message, replies are addressed to an empty agent name, not
	    		// null.
	    		newReceiver = new AcrAgentName("");
	    	}else{
		    	newReceiver = acrAclMsg.getSender();
		    	if (newReceiver == null) {
		    		newReceiver = new AcrAgentName("");
		    	}
	    	}
	    	
            Locator senderLocator = _msg.getSender();
            Msg msgContent = MsgUtils.unwrapMsgContent(_msg);
            
            // Only method call requests are executed. Result messages are dropped, logged only
            // when they carry an exception. Any other content is logged and ignored.
            if (!(msgContent instanceof MethodCallRequestMsg)){
            	if (msgContent instanceof MethodCallResultMsg){
            		MethodCallResultMsg resultMsg = (MethodCallResultMsg) msgContent;
            		if (resultMsg.getException()!=null)
            			printDebugString(".receiveMessage: MethodCallResultMsg contains exception:"+msgContent,2);
            	} else 
            		printDebugString(".receiveMessage: unable to handle msgContent:"+ msgContent, 2);
            	return;
            }
            MethodCallRequestMsg content = (MethodCallRequestMsg)msgContent;
            String methodName = content.getMethodName();
            
            // Calls to the same method name run one at a time: a thread waits here while another
            // invocation of that name is in progress. Calls to different names run concurrently.
            synchronized (_invocationTable) {
            	while (_invocationTable.containsKey(methodName)){
            		try{
            			// An interrupt is only logged. The loop checks the table again and keeps
            			// waiting.
            			_invocationTable.wait();
            		} catch (InterruptedException xcp){
            			_logger.logMessage("receiveMessage thread inturrupted", xcp, 2);
            		}
            	}
            	// The entry records who asked and the sequence id, so sendStatusUpdate can reach
            	// the requester while the call runs.
            	_invocationTable.put(methodName,new InvocationInfo(senderLocator, newReceiver, content.getSequenceId()));
			}
            printDebugString(".receiveMessage: \n" + content, 4);
            MethodCallResultMsg reply = processMessage(content);
            
            // The entry is removed and waiters are woken before the reply goes out, so the next
            // queued call of this method can start during the send.
            synchronized(_invocationTable){
            	_invocationTable.remove(methodName);
            	_invocationTable.notifyAll();
            }
            // When processMessage returns null, no reply is sent.
            if (reply == null) return;
            
            printDebugString(".receiveMessage:  ******* SENDING REPLY MESSAGE \n" + reply, 4);
                    
            TransportMessage transMsg = MsgUtils.wrapObject(_locator, senderLocator, new
                    AcrAgentName(_nickName), newReceiver, "request", reply);

            // This only logs which inputs were null; the send below is still attempted.
            if (transMsg == null){
    	    	printDebugString("sender == null?"+(senderLocator== null), 4);
    	    	printDebugString("receiver == null?"+(_locator==null), 4);
    	    	printDebugString("nickname == null?"+(_nickName==null), 4);
            }
            	
            try{
                _transportSystem.sendMessage(transMsg);
            }catch (NoSuchTransportException e1) {
                _logger.logMessage(".receiveMessage: " +
		    "Error: Requested transport is not available.  "
		    + senderLocator.getAddress(), e1, 2);
            }
            catch (TransportFailure e2) {
                _logger.logMessage(".receiveMessage: " +
		    "Error: Requested transport failed.  "
		    + senderLocator.getAddress(), e2, 2);
            }
            catch (NotLocatableException e3) {                    
                _logger.logMessage(".receiveMessage: " +
		    "Error: message transport service unable to locate address "
		    + senderLocator.getAddress(), e3, 2);
            }
        }            	
    }
    
    /**
     * Send a status update message to the requestor of that method
     * @param methodName Method to update state about
     * @param status String representing the current status of a long running job
     */
    public void sendStatusUpdate(String methodName, String status){
        // An entry exists only while a remotely requested call of this method is running, so local
        // calls find nothing.
        InvocationInfo info = (InvocationInfo)_invocationTable.get(methodName);
    	
        if (info != null){
            MethodCallStatusMsg statusMsg =
                new MethodCallStatusMsg(info.getSequenceId(), status);
            
            TransportMessage transMsg = MsgUtils.wrapObject(
                _locator, info.getLocator(), 
                new AcrAgentName(_nickName), info.getNickname(), "request", statusMsg);
            try{
                _transportSystem.sendMessage(transMsg);
            }catch (NoSuchTransportException e1) {
        		_logger.logMessage(".sendStatusUpdate: " +
        	    	    "Error: Requested transport is not available.  "
        	    	    + info.getLocator().getAddress(), e1, 2);
            } catch (TransportFailure e2) {
        		_logger.logMessage(".sendStatusUpdate: " +
                "Error: Requested transport failed.  "
		    + info.getLocator().getAddress(), e2, 2);
            } catch (NotLocatableException e3) {                 
                _logger.logMessage(".sendStatusUpdate: " +
		    "Error: message transport service unable to locate address "
		    + info.getLocator().getAddress(), e3, 2);
            }
        } else {
            printDebugString(".sendStatusUpdate: This not an error, this is just an info "+ 
				" - no invocation found for method " + methodName + 
				", probably the method was called localy", 4);
        }    	
    }
    
    /**
     * Inner class used to hold information about the invocation associated with
     * each method mame
     */
    private class InvocationInfo{
            private Locator _locator;
            private AcrAgentName  _nickname;
            private String        _sequenceId;
            
        public InvocationInfo(Locator locator, AcrAgentName nickname, String sequenceId){
            _locator    = locator;
            _nickname   = nickname;
            _sequenceId = sequenceId; 
        }
        
        public Locator getLocator(){
            return _locator;
        }
        
        public AcrAgentName getNickname(){
            return _nickname;
        }
        
        public String getSequenceId(){
            return _sequenceId;
        }
    }    
    
	
    /**
     * Compare the two directory services by their corresponding agent names
     * @param obj the Object to compare with this class
     * @return boolean true if the object is equal to this DS; false otherwise
     */
    public boolean equals(Object obj){
    	if (obj == this)
	    return true;

    	// Equality reduces to equal hash codes: the agent name's hash when a name is set,
    	// otherwise the identity hash.
    	if (! (obj instanceof DirectoryService))
	    return false;
    	DirectoryService ds = (DirectoryService) obj;
    	return this.hashCode() == ds.hashCode();
    }
    /**
     * Get the hashcode for this class
     * @return int the hashcode
     */
    public int hashCode(){
		return _name == null ? super.hashCode() : _name.hashCode();
    }
    
    
    
    public ServiceProperties getServiceProperties()
    	throws ServiceException, ServiceFailure
    {
        // No properties are kept; the setter below ignores its argument.
        return null;
    }
    
    public void setServiceProperties(ServiceProperties props)
    throws ServiceException, ServiceFailure
    {
    }    
    
    /**
     * Create an empty agent description 
     * @return AgentDescription
     */
    public AgentDescription createAgentDescription(){
        return new DefaultKAoSEntityDescription();
    }
    
    
    /**
     * Deregister an AgentDescription from the repository
     * @param desc AgentDescription 
     * @throws NotRegisteredException if description is not in repository
     * @throws DirectoryFailure if deregister fails
     */    
    public synchronized void deregister(AgentDescription desc)
    	throws NotRegisteredException, DirectoryFailure
    {
        printDebugString(".deregister: received description " + desc, 4);

    	// Descriptions of any other type are logged and ignored; no exception is thrown.
    	if (!(desc instanceof KAoSEntityDescription) && !(desc instanceof DomainDescription)){
            printDebugString(
	    ".deregister: agent description not an instance of KAoSEntityDescription or DomainDescription."
	    +"  Deregister fails.", 2);
    		return;
    	}
    	
    	/* Remove the description from the repositories */
    	_tableRepository.deregister(desc);
   
    	// The ontology repository and the guards' cache are updated only when _useJTP is set. The
    	// table repository is always updated.
    	if (_useJTP){
	    	_ontologyRepository.deregister(desc);
	    	updateInstancesInGuardsCache(desc);
    	}
    	
    	// Directory listeners get the description under AGENT_DESCRIPTION_SYMBOL.
    	Hashtable eventDesc = new Hashtable(1);
    	eventDesc.put(KAoSConstants.AGENT_DESCRIPTION_SYMBOL, desc);
    	notifyEventListeners(new DirectoryEvent("Deregistration", _nickName, eventDesc));
    	
    	// Changes applied on _updateThread are not broadcast again through notify. Only changes
    	// that start here are sent out.
    	boolean isForwardedUpdate = Thread.currentThread() == _updateThread;
    	if (!isForwardedUpdate){
			Hashtable updateCondition = new Hashtable();
			// The update condition maps AGENT_LIST to itself, plus every key and value of the
			// description.
			updateCondition.put(KAoSConstants.AGENT_LIST, KAoSConstants.AGENT_LIST);
			Enumeration keys = desc.keys();
			while (keys.hasMoreElements()){
				String key = (String)keys.nextElement();
				updateCondition.put(key,desc.get(key));
			}
			notify(KAoSConstants.DEREGISTRATION_UPDATE, updateCondition, desc);
    	}
    	
        // Domain manager listeners are optional; when none are set, deregistration stops after the
        // notifications above.
        if (_domainEventListeners == null) return;
    	
    	Hashtable event = new Hashtable(2);
				
        /* Send Event to Domain Managers */
        if (desc instanceof KAoSAgentDescription){ 
			event.put(KAoSConstants.EVENT_NAME, KAoSConstants.AGENT_DEREGISTRATION);
		} else if (desc instanceof DomainDescription){ 	
			event.put(KAoSConstants.EVENT_NAME, KAoSConstants.DOMAIN_DEREGISTRATION);
		} else {
			// Entity descriptions that are neither agents nor domains get no domain manager event.
			return;
		}
		event.put(KAoSConstants.EVENT_DESCRIPTION, desc);

		for (int i =0; i < _domainEventListeners.size(); i++){
    	    DomainManagerEventListener listener =  
				((DomainManagerEventListener) 
    	            (_domainEventListeners.elementAt(i)));
    	    
    	    // Each listener decides for itself whether it wants the event.
    	    if (listener.listeningForEvent(event)){
    	    	listener.receiveDomainEvent(event);
    	    }
    	}    	
    }
    
    private void notifyEventListeners(DirectoryEvent event){
    	// Listeners are called synchronously on the caller's thread, inside the synchronized
    	// deregister.
    	Iterator it = _directoryEventListeners.iterator();
    	while (it.hasNext()){
			DirectoryEventListener listener = (DirectoryEventListener)it.next();
			if (listener.isListeningForEvent(event)){
				listener.receiveDirectoryEvent(event);
			}
    	}
    }
    
    
    /**
     * Modify an AgentDescription in the repository
     * @param desc AgentDescription 
     * @throws NotRegisteredException if entity specified by desc is not in repository
     * @throws DirectoryFailure if failure occurs during modify
     *
     * Bugs: Should send DomainManagerEvents
     */    
    public synchronized void modify(AgentDescription desc)
    	throws NotRegisteredException, DirectoryFailure
    {
    	printDebugString(".modify: received description " + desc, 4);
    	
    	if (!(desc instanceof KAoSEntityDescription) && !(desc instanceof DomainDescription)){
    		printDebugString(".modify: agent description not an instance of KAoSEntityDescription or " +
                            "DomainDescription.  Modify fails.", 2);
		    return;
    	}
    	
    	_tableRepository.modify(desc);
    	
    	if(_useJTP)
        	_ontologyRepository.modify(desc);
    	
    	// Only domain descriptions are pushed to guards and broadcast. Other types stop after the
    	// repository update.
    	if  (!(desc instanceof DomainDescription)) return;
    	
        
        /* Send domain modification message to guards */
        DomainDescription domainDesc = (DomainDescription)desc;
        
        String domainName = domainDesc.getDomainName();
        Vector guardDescV = getGuardDescriptionsForEntity(domainName);
        
        if(_logger.isEnabledFor(4))
            _logger.logMessage(".modify: received guard descriptions to send domain updates:\n\t" + guardDescV, 4);
        
        // With no guards for the domain, the method returns here, so the REGISTRATION_UPDATE
        // broadcast at the end is skipped too.
        if (guardDescV == null || guardDescV.isEmpty()) return;
        
        Vector args = new Vector(1);
        args.addElement(desc);
            
        /* Modification request to the guards; no reply is expected */
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg("modify", args);
        requestMsg.setIsReplyRequested(false);
            
        Iterator guardDescIt = guardDescV.iterator();
        
        //loop through these 
        while(guardDescIt.hasNext()){
            KAoSEntityDescription guardDesc = (KAoSEntityDescription) guardDescIt.next(); 
            Locator[] locators = guardDesc.getLocators();
            
            //try the locators in turn until one send succeeds
	    for(int i = 0; i< locators.length; i++){ 
	        TransportMessage outgoingMessage = MsgUtils.wrapObject(_locator, locators[i], 
	           _nickName, guardDesc.getEntityNameAsString(),"request",requestMsg);
	        
	        if(outgoingMessage == null){
	            if(_logger.isEnabledFor(4))
	                _logger.logMessage(".modify:  unable to create TransportMessage to guard described by:\n "
	                	+ guardDesc + 
                        "\n\t  The following update will not be sent via locator: \n"+ 
	                	locators[i] + "\n\tUpdate:\n\t" + requestMsg,  4);    	    
	        }else{
	            try{
	                _transportSystem.sendMessage(outgoingMessage);
	                if(_logger.isEnabledFor(4))
	                	_logger.logMessage( ".modify: sent domain modification request:\n\t" 
	                            + requestMsg 
	                    		+ "\n\tto guard: " + guardDesc.getEntityNameAsString(),
		                               4);
	                break;
	            }catch(NoSuchTransportException e1){
	                _logger.logMessage( "modify: " +
	                        "domain modification request:\n\t"+ requestMsg +
	                        "\n\t cannot be sent to guard." +
	                        " Transport requested by following locator is not available!   "
	                        + locators[i].getAddress(), e1, 3);
	            }catch(TransportFailure e2){
	                _logger.logMessage( "modify: " +
	                        "domain modification request:\n\t" + requestMsg +
	                        "\n\t cannot be sent to guard." +
	                        "  Requested transport failed.  "
	                        + locators[i].getAddress(), e2, 3);
	            } catch(NotLocatableException e3){                    
	                _logger.logMessage("modify: " +
	        	    "domain modification request:\n\t" + requestMsg +
	        	    "\n\t cannot be sent to guard." +
	        	    "  Message transport service unable to locate address "
	        	    + locators[i].getAddress(), e3,3);
	            }
	        }	        
	    }	        
	}   
        
				// Reached only for a domain description with at least one guard, and never on
				// _updateThread.
				if (Thread.currentThread() == _updateThread) return;	
				
				Hashtable updateCondition = new Hashtable();
			
				updateCondition.put(KAoSConstants.AGENT_LIST, KAoSConstants.AGENT_LIST);
				Enumeration keys = desc.keys();
				while (keys.hasMoreElements()){
				    String key = (String)keys.nextElement();
				    updateCondition.put(key,desc.get(key));
				}
				notify(KAoSConstants.REGISTRATION_UPDATE, updateCondition, desc);				
    }
    
    
    /**
     * Attempt to register a copy of the agent description.
     * @param desc AgentDescriptor
     * @throws AlreadyRegisteredException if the description is already registered
     * @throws DirectoryFailure if the registration fails
     */
    public void register(AgentDescription desc)
        throws AlreadyRegisteredException, DirectoryFailure{
        // Registration by this overload always passes false for the second argument.
        register(desc, false);
    }
        
}
