/*
 * Runs a command-line agent that looks up a named receiver in the KAoS directory, sends it one
 * greeting and then waits, logging any messages it receives. Unlike SimpleGuardedSender, it
 * registers no domains and does not register itself as an entity. main builds a description with
 * no domain list and calls initialize, which binds the listener and obtains the query service.
 * sendMessageTo needs initialize to have run first, because it uses the query and transport
 * services set there.
 */
package kaos.core.csi.usecase;

import javax.agent.TransportMessage;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.SearchException;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.query.QueryRegistration;
import kaos.core.csi.registration.Registration;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.MsgUtils;

public class SimpleSender implements MessageListener {
    
    /**
     * Set by initialize; it is the sending identity and the source of the entity name for hashCode
     * and equals.
     */
    protected KAoSAgentDescription _agentDescription = null;
    
    /**
     * Used both to deliver incoming messages to receiveMessage and to send the greeting.
     */
    protected TransportSupport _transportSupport;
    
    /**
     * Directory query service that sendMessageTo uses to find the receiver's description.
     */
    protected QueryRegistration _query;
    

    public SimpleSender()
    {
        super();
    }
    
    /**
     * main has already called setCurrentTransport with the same name before this runs, so the
     * services fetched here follow that selection.
     */
    public void initialize(String name, KAoSAgentDescription agentDescription, String transportName)
            throws Exception {
        
        _agentDescription = agentDescription;
        
        _transportSupport = CSIFactory.getTransportSupport();

        _transportSupport.bindMsgListenerToTransport(this,name,agentDescription);
        
        CSIFactory.setCurrentTransport(transportName);
        
        _query = CSIFactory.getQueryRegistration();
    }

    /**
     * This method conforms to the
     * <code>MessageListener</code> interface.  It is invoked by the
     * protocol-specific implementation of the KAoS
     * <code>TransportSupport</code> whenever a message arrives for
     * the entity this listener has been bound to the specific
     * registered name of the entity through the
     * <code>bindMsgListenerToTransport</code> method call.
     *
     * @param tmsg the <code>TransportMessage</code> that has been
     * received
     *
     */
    public void receiveMessage(TransportMessage tmsg) {

		System.out.println("\n   *** SimpleSender: received transport message:\n"+tmsg);    	
    	
    	// When no content can be unwrapped, the message is logged whole and the sender is not
    	// read.
    	Object msgContent = MsgUtils.unwrapObjectContent(tmsg);
    	
    	if (msgContent == null) {
    		System.out.println("\n   *** SimpleSender: \n receiveMessage: could not retrieve the content from: "+tmsg);
    		return;
    	}

    	String senderName = MsgUtils.getSender(tmsg);

    	System.out.println("\n   *** SimpleSender: received the following content from "+senderName+": "+msgContent);
    }

    /**
     * Redefine <code>java.lang.Object</code> method
     * <code>equals</code> to require that two
     * <code>SimpleSender</code> instances have the same entity
     * name in order to be "equal" Object equality.
     *
     * @return true if the entity names are the same
     */
    public boolean equals(Object obj)  {
	if (obj == this) {
	    return true;
	} else if (!(obj instanceof SimpleSender)) {
	    return false;
	} else {
	    // Equality compares hashCode values, so it follows the entity name in _agentDescription.
	    return this.hashCode() == ((SimpleSender)obj).hashCode();
	}
    }


    /**
     * Redefine <code>java.lang.Object</code> method
     * <code>hashCode</code> to put all
     * <code>SimpleSender</code> objects into a distinct
     * <code>HashMap</code> for storage if they have different
     * names.
     *
     * @return the <code>hashCode</code> of the <code>String</code> object
     * containing the name of the entity, or <code>super.hashCode()</code> if
     * no name exists.
     */
    public int hashCode() {
	// With a null entity name, this falls back to the identity hash; otherwise it uses the name's
	// String hash.
	return (_agentDescription.getEntityNameAsString() == null) ?
	    super.hashCode() :
	    _agentDescription.getEntityNameAsString().hashCode();
    }

  
    /**
     * Queries the directory on every call with no caching. A receiver that is not found is logged
     * and nothing is sent.
     */
    public void sendMessageTo(String receiverName) throws DirectoryFailure, SearchException, NotLocatableException, TransportFailure {
    	
    	KAoSAgentDescription receiverDesc = _query.getActor(receiverName);
    	
    	System.out.println("\n   *** SimpleSender: Requested description for: "+receiverName+"\n                     Received: \n\n    "+receiverDesc);
    	
    	if (receiverDesc == null) {
    		return;
    	}
    	
        _transportSupport.sendMessageTo(_agentDescription, receiverDesc,"\n\n   Hello World!");
        
    	System.out.println("\n   *** SimpleSender: Sent the following message to "+receiverName+": \n\n   Hello World!");

    }  


    /**
     * -sender, -receiver and -transport are all required, and a flag given without a value exits
     * at once.
     */
    public static void main(String[] args) throws Exception
    {
    	String sender = null;
    	String transport = null;
    	String receiver = null;
    	
    	if (args.length > 0) {
    		for (int i=0;i<args.length;i++) {
    			if (args[i].equalsIgnoreCase("-sender")) {
    				if (i+1 < args.length) {
    					sender = args[i+1];
    					i++;
    				}
    				else {
    					System.out.println("Must specify Entity Name with -sender");
    					System.exit(0);
    				}    				
    			}
    			else
        			if (args[i].equalsIgnoreCase("-receiver")) {
        				if (i+1 < args.length) {
        					receiver = args[i+1];
        					i++;
        				}
        				else {
        					System.out.println("Must specify Receiver Name with -receiver");
        					System.exit(0);
        				}
        				
        			}
    			else
	    			if (args[i].equalsIgnoreCase("-transport")) {
	    				if (i+1 < args.length) {
	    					transport = args[i+1];
	    					i++;
	    				}
	    				else {
        					System.out.println("Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
	    					System.exit(0);
	    				}
	    				
	    			}
    		}
    	}

	    if (sender == null) {
	    	System.out.println("\n     *** Must specify Sender Name with -sender\n");
	    	return;
	    }

	    if (receiver == null) {
	    	System.out.println("\n     *** Must specify Receiver Name with -receiver\n");
	    	return;
	    }

	    if (transport == null) {
	    	System.out.println("\n     *** Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
	    	return;
	    }

    	System.out.println("\n     <>  Sender name                 " + sender);
	    System.out.println("\n     <>  Receiver name               " + receiver);	    
    	System.out.println("\n     <>  Requested transport:        " + transport);
    	
    	
    	Registration registration = null;
    	
    	try {
		CSIFactory.setCurrentTransport(transport);
		registration = CSIFactory.getRegistration();
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		System.out.println("  **** Unable to obtain CSI services: Registration. Exiting...");
    		return;
    	}
    	

	    // The domain list is null because this sender registers no domains.
	    KAoSAgentDescription agentDescription =
			registration.createKAoSAgentDescription(sender,
					sender,
					null,
					transport,
					null);	    

    	SimpleSender usecase = new SimpleSender();
	    
	    try {
	    	usecase.initialize(sender,agentDescription,transport);
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    	return;
	    }
	    
	    // Sends exactly once; any directory or transport exception propagates out of main.
	    usecase.sendMessageTo(receiver);

	    // Waiting on its own monitor keeps main from returning, so replies can still arrive at
	    // receiveMessage.
	    synchronized (Thread.currentThread()) {
	    	Thread.currentThread().wait();
	    }
    }
    
}
