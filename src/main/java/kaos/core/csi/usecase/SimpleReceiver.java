/*
 * Runs a command-line agent that registers its domains and itself with the KAoS directory, then
 * answers each incoming message whose content can be read with an acknowledgement. main parses the
 * options, selects the transport, registers each domain, builds the agent description and calls
 * initialize. initialize binds this object as the transport's message listener and registers the
 * entity. After that the main thread blocks, and all further work happens in receiveMessage, which
 * unwraps the content, logs it and replies through the same transport support.
 */
package kaos.core.csi.usecase;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.TransportMessage;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.transport.MessageListener;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.registration.Registration;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.MsgUtils;

public class SimpleReceiver implements MessageListener {
    
    /**
     * Set by initialize; it supplies the nickname used in acknowledgements and the entity name
     * read by hashCode and equals.
     */
    protected KAoSAgentDescription _agentDescription = null;
    
    /**
     * Used to send replies; it is set in initialize, so receiveMessage depends on initialize
     * having completed.
     */
    protected TransportSupport _transportSupport;;
    

    
     public SimpleReceiver()
    {
        super();
    }
    
    /**
     * The transport is chosen in CSIFactory before the registration and transport services are
     * fetched. The listener is bound before the entity is registered, and exceptions reach main,
     * which then stops.
     */
    public void initialize(String name, KAoSAgentDescription agentDescription, String transportName)
            throws Exception {
        
        CSIFactory.setCurrentTransport(transportName);
        Registration registration = CSIFactory.getRegistration();        
        
        _agentDescription = agentDescription;

        
        _transportSupport = CSIFactory.getTransportSupport();

        _transportSupport.bindMsgListenerToTransport(this,name,_agentDescription);

        registration.registerEntity(_agentDescription, true, false);
        
    	System.out.println("\n   *** SimpleReceiver: registered in KAoS using KAoSAgentDescription:\n "+_agentDescription);

        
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

		System.out.println("\n   *** SimpleReceiver: received transport message:\n"+tmsg);    	
    	
    	// When content is null, the message is logged and dropped, so no acknowledgement is sent
    	// for it.
    	Object msgContent = MsgUtils.unwrapObjectContent(tmsg);
    	
    	if (msgContent == null) {
    		System.out.println("\n   *** SimpleReceiver: \n receiveMessage: could not retrieve the content from: "+tmsg);
    		return;
    	}

    	String senderName = MsgUtils.getSender(tmsg);
    	
    	System.out.println("\n   *** SimpleReceiver: received the following content from "+senderName+": "+msgContent);
    	
    	// Example: with nickname "R" and content "Hi", the reply states that R acknowledges the
    	// message "Hi" as received.
    	String ack = "\n\n   Acknowledgement from "+_agentDescription.getAgentNickname()+" that the message:\n "+msgContent+"\n\n   has been received.";
  
    	try {
    	   // This sendMessageTo overload takes the received message itself instead of a receiver
    	   // description. A send failure is only printed, and the log line below runs either way.
    	   _transportSupport.sendMessageTo(_agentDescription,tmsg,ack);
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	System.out.println("\n   *** SimpleReceiver: sent the following acknowledgement:"+ack);    	    	
    	
    }

    /**
     * Redefine <code>java.lang.Object</code> method
     * <code>equals</code> to require that two
     * <code>SimpleReceiver</code> instances have the same entity
     * name in order to be "equal" Object equality.
     *
     * @return true if the entity names are the same
     */
    public boolean equals(Object obj)  {
	if (obj == this) {
	    return true;
	} else if (!(obj instanceof SimpleReceiver)) {
	    return false;
	} else {
	    // Equality compares hashCode values, so it follows the entity name in _agentDescription.
	    return this.hashCode() == ((SimpleReceiver)obj).hashCode();
	}
    }


    /**
     * Redefine <code>java.lang.Object</code> method
     * <code>hashCode</code> to put all
     * <code>SimpleReceiver</code> objects into a distinct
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
     * -name and -transport are required, and a missing value exits at once. -domains is split on
     * commas and defaults to a single domain when absent.
     */
    public static void main(String[] args) throws Exception
    {
    	String name = null;
    	String transport = null;    	
    	Vector domainNames  = null;
    	
    	if (args.length > 0) {
    		for (int i=0;i<args.length;i++) {
    			if (args[i].equalsIgnoreCase("-name")) {
    				if (i+1 < args.length) {
    					name  = args[i+1];
    					i++;
    				}
    				else {
    					System.out.println("Must specify Entity Name with -name");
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
	    		else if (args[i].equalsIgnoreCase("-domains")) {
	    			if (i+1 < args.length) {
			    		String domainsStr = args[i+1];
				    	domainNames  = new Vector();
				    	// Commas separate the names: "A,B" gives [A, B], and empty tokens are
				    	// skipped.
				    	StringTokenizer tokenizer = new StringTokenizer(domainsStr,",");
				    	while (tokenizer.hasMoreTokens())
				    		domainNames.add(tokenizer.nextToken());
	    			}
	    		}
	    	}

    	}
    	if (name == null) {
	    	System.out.println("\n     *** Must specify Entity Name with -name\n");
	    	return;
	    }
    	
	    if (transport == null) {
	    	System.out.println("\n     *** Must specify  transport with -transport.  Valid transports: corba, grid, tcp.");
	    	return;
	    }
	    
	    if (domainNames == null) {
	    	domainNames = new Vector();
	    	// This default ensures the description always lists at least one domain.
	    	domainNames.add("TestDomain");  // by default
	    	System.out.println(" <>    Warning: No Domain Names specified with -domains, using default: "+domainNames);
	    }

     	System.out.println("\n     <>  Name of entity to receive messages: " + name);
     	System.out.println("\n     <>  Requested transport:                " + transport);
    	System.out.println("\n     <>  Requested domains:                  " + domainNames+"\n");    	
    	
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
    	System.out.println("\n     <>  Obtained registration "+registration+"\n\n");


    	// Tries to register the domains

    	Enumeration domainsEnum = domainNames.elements();
    	
    	// Domains are registered before the description names them. An already registered domain
    	// is only reported, while a directory failure stops the program.
    	while (domainsEnum.hasMoreElements()) {
    		String domainName = (String) domainsEnum.nextElement();

    		System.out.println("\n     <>  Will register domain: "+domainName+"\n");
    		
    		try {
    			registration.registerDomain(domainName);
    		}
    		catch (DirectoryFailure de) {
    			System.out.println("\n   Due to Directory Failure unable to register domain: "+domainName);
    			de.printStackTrace();
    			return;
    		}
    		catch (AlreadyRegisteredException ae) {
    			System.out.println("    The following domain has already been registered: "+domainName);
    		}
    		
    	}

    	
	    KAoSAgentDescription agentDescription = 
			registration.createKAoSAgentDescription(name,
					name,
					domainNames,
					transport,
					null);	    

	    SimpleReceiver usecase = new SimpleReceiver();
	    
	    
	    
	    try {
    	    usecase.initialize(name,agentDescription,transport);
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    	return;
	    }
	    	    
    	System.out.println("\n\n   " + name + " ready to receive messages!\n\n");
    	
	    // The main thread waits on its own monitor with no notify, so main never returns, and
	    // incoming messages are handled in receiveMessage.
	    synchronized (Thread.currentThread()) {
	    	Thread.currentThread().wait();
	    }
    }
    
}
