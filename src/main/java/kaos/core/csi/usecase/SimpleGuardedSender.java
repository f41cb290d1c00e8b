/*
 * Runs a command-line agent that registers its domains and itself with the KAoS directory, then
 * sends a fixed greeting to a named receiver every five seconds over the chosen transport. main
 * parses the options, selects the transport in CSIFactory, registers each domain, builds the agent
 * description and calls initialize. initialize binds this object as the message listener, obtains
 * the query service, registers the entity and creates the receiver cache. sendMessageTo must run
 * only after initialize, because it reads the query service, the transport support and the cache
 * that initialize sets. Messages that arrive through the transport reach receiveMessage, which
 * only logs them.
 */
package kaos.core.csi.usecase;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.TransportMessage;
import javax.agent.service.directory.AlreadyRegisteredException;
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

public class SimpleGuardedSender implements MessageListener {
    
    /**
     * Set by initialize; hashCode and equals read its entity name, so they need initialize to have
     * run first.
     */
    protected KAoSAgentDescription _agentDescription = null;
    
    /**
     * Used for both directions: the listener binding in initialize delivers incoming messages, and
     * sendMessageTo sends through it.
     */
    protected TransportSupport _transportSupport;
    
    /**
     * Directory query service that sendMessageTo uses to resolve a receiver name into its
     * description.
     */
    protected QueryRegistration _query;
    
    
    /**
     * Maps receiver name to description, so the repeated sends in main's loop query the directory
     * only once for each name that is found.
     */
    private Hashtable _receiverDescriptions;
    

    public SimpleGuardedSender()
    {
        super();
    }
    
    /**
     * The transport is selected in CSIFactory before any service is fetched from it. Any exception
     * propagates, and main then stops.
     */
    public void initialize(String name, KAoSAgentDescription agentDescription, String transportName)
            throws Exception {
        
        CSIFactory.setCurrentTransport(transportName);
        Registration registration = CSIFactory.getRegistration();
        
        
        _agentDescription = agentDescription;

        
        _transportSupport = CSIFactory.getTransportSupport();

        _transportSupport.bindMsgListenerToTransport(this,name,agentDescription);

        
        _query = CSIFactory.getQueryRegistration();
        
        registration.registerEntity(_agentDescription, true, false);
        
          
        // The cache is created last, so if an earlier step throws, it stays null.
        _receiverDescriptions = new Hashtable();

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

		System.out.println("\n   *** SimpleGuardedSender: received transport message:\n"+tmsg);    	
    	


    	// Content is unwrapped first; when nothing can be extracted, the message is logged whole
    	// and the sender is never read.
    	Object msgContent = MsgUtils.unwrapObjectContent(tmsg);
    	
    	if (msgContent == null) {
    		System.out.println("\n   *** SimpleGuardedSender: \n receiveMessage: could not retrieve the content from: "+tmsg);
    		return;
    	}

        
    	String senderName = MsgUtils.getSender(tmsg);

    	System.out.println("\n   *** SimpleGuardedSender: received the following content from "+senderName+": "+msgContent);
    }

    /**
     * Redefine <code>java.lang.Object</code> method
     * <code>equals</code> to require that two
     * <code>SimpleGuardedSender</code> instances have the same entity
     * name in order to be "equal" Object equality.
     *
     * @return true if the entity names are the same
     */
    public boolean equals(Object obj)  {
	if (obj == this) {
	    return true;
	} else if (!(obj instanceof SimpleGuardedSender)) {
	    return false;
	} else {
	    // Equality is decided by comparing hashCode values, so it follows the entity name held in
	    // _agentDescription.
	    return this.hashCode() == ((SimpleGuardedSender)obj).hashCode();
	}
    }


    /**
     * Redefine <code>java.lang.Object</code> method
     * <code>hashCode</code> to put all
     * <code>SimpleGuardedSender</code> objects into a distinct
     * <code>HashMap</code> for storage if they have different
     * names.
     *
     * @return the <code>hashCode</code> of the <code>String</code> object
     * containing the name of the entity, or <code>super.hashCode()</code> if
     * no name exists.
     */
    public int hashCode() {
	// With a null entity name, this falls back to the identity hash; otherwise instances with the
	// same name hash alike.
	return (_agentDescription.getEntityNameAsString() == null) ?
	    super.hashCode() :
	    _agentDescription.getEntityNameAsString().hashCode();
    }

  
    /**
     * Resolves the receiver from the cache or the directory, then sends a fixed greeting from this
     * agent. An unknown receiver is logged and skipped without throwing.
     */
    public void sendMessageTo(String receiverName) throws DirectoryFailure, SearchException, NotLocatableException, TransportFailure {
    	    	KAoSAgentDescription receiverDesc = null;
	
    	// Example: the first call for "B" misses here and queries the directory. If "B" is found,
    	// every later call for "B" takes this branch and skips the directory.
    	if (_receiverDescriptions.containsKey(receiverName)) {
    		receiverDesc = (KAoSAgentDescription) _receiverDescriptions.get(receiverName);
    	}
    	
    	else {
    		receiverDesc = _query.getActor(receiverName);
    		// Hashtable rejects null values, so only found descriptions are cached
    		if (receiverDesc != null) {
    			_receiverDescriptions.put(receiverName, receiverDesc);
    		}
    	}
    	

    	System.out.println("\n   *** SimpleGuardedSender: Requested description for: "+receiverName+"\n                  Received: \n\n    "+receiverDesc);
    	
    	// A receiver that was not found was never cached, so each five-second retry from main
    	// queries the directory again.
    	if (receiverDesc == null) {
    		return;
    	}
    	
        _transportSupport.sendMessageTo(_agentDescription, receiverDesc,"\n\n   Hello World!");
        
    	System.out.println("\n   *** SimpleGuardedSender: Sent the following message to "+receiverName+": \n\n   Hello World!");

    }  


    /**
     * Options are read in pairs. A missing value for -sender, -receiver or -transport exits at
     * once, while -domains splits its value into a list.
     */
    public static void main(String[] args) throws Exception
    {
    	String sender = null;
    	String transport = null;
    	String receiver = null;
    	Vector domainNames  = null;
    	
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
    			else if (args[i].equalsIgnoreCase("-domains")) {
    				if (i+1 < args.length) {
			    		String domainsStr = args[i+1];
				    	domainNames  = new Vector();
				    	// Commas separate the names: "A,B" gives [A, B], and StringTokenizer drops
				    	// empty tokens such as the one in "A,,B".
				    	StringTokenizer tokenizer = new StringTokenizer(domainsStr,",");
				    	while (tokenizer.hasMoreTokens())
				    		domainNames.add(tokenizer.nextToken());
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
	    
	    // Without -domains, a single default domain is used, so the description always lists at
	    // least one.
	    if (domainNames == null) {
	    	domainNames = new Vector();
	    	domainNames.add("SenderDomain");  // by default
	    	System.out.println(" <>    Warning: No Domain Names specified with -domains, using default: "+domainNames);
	    }

    	System.out.println("\n     <>  Sender name                 " + sender);
	    System.out.println("\n     <>  Receiver name               " + receiver);
    	System.out.println("\n     <>  Requested transport:        " + transport);
    	System.out.println("\n     <>  Requested domains:          " + domainNames+"\n");
    	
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


    	// Tries to register the domains

    	Enumeration domainsEnum = domainNames.elements();
    	
    	// Each domain is registered before the agent description names it. A domain that is
    	// already registered is only reported, but a directory failure stops the program.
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
    	

	    // The sender name fills both of the first two arguments; the last argument is passed as
	    // null.
	    KAoSAgentDescription agentDescription =
			registration.createKAoSAgentDescription(sender,
					sender,
					domainNames,
					transport,
					null);	    

		SimpleGuardedSender usecase = new SimpleGuardedSender();

	    try {
	    	usecase.initialize(sender,agentDescription,transport);
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    	return;
	    }

	    // Sends forever at five-second intervals. Exceptions from sendMessageTo are not caught
	    // here, so a directory or transport failure ends main.
	    while (true) {
	    	usecase.sendMessageTo(receiver);
	    	try {
	    		Thread.currentThread().sleep(5000);
	    		
	    	} catch (Exception e1) {
	    		e1.printStackTrace();
	    		synchronized (Thread.currentThread()) {	    			
	    			Thread.currentThread().wait();
	    		}
	    		return;
	    	}	
	    }
    }
    
}
