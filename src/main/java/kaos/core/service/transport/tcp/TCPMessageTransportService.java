package kaos.core.service.transport.tcp;

import java.io.Serializable;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.util.Logger;
import kaos.core.util.MsgUtils;

import ri.JasBeanImpl;
import ri.acr.AcrTransportMessage;
import ri.service.boot.BootProperties;

/**
 *
 *  This class implements a TCP Message Transport Service.
 *
 */
public class TCPMessageTransportService implements MessageTransportService, Serializable {

    /**
     * Key wherein this service expects to find the property TRANSPORT_SERVICE_HOST
     */
    public static final String TRANSPORT_SERVICE_HOST = "transport-service-host";

    /**
     * Key wherein this service expects to find the property TRANSPORT_SERVICE_PORT
     */
    public static final String TRANSPORT_SERVICE_PORT = "transport-service-port"; 

    
    /**
     * Keys wherein a service should look for value of 
     * standard properties
     */
    public static final String DIRECTORY_NAME = 
	"javax.agent.service.directory-name";

    public static final String DIRECTORY_HOST = 
	"javax.agent.service.directory-host";

    public static final String DIRECTORY_PORT = 
	"javax.agent.service.directory-port";

    public static final String DIRECTORY_SERVICE_LOCATOR =
	"directory-service-locator";

    public static final String HOST = "host";
    public static final String PORT = "port";
    public static final String NAME = "name";

    /**
     * Constructor for standard TCPMessageTransportService
     */
    public TCPMessageTransportService() throws TransportFailure {
	printDebugString(".TCPMessageTransportService: creating " + 
			 "new mts without env.", 5);
	_tcpSender = newMessageSender();
    }

    /** 
     * Constructor for TCPMessageTransportService
     * initialized by an options property JasBean
     *
     * @param env optional set of properties
     * @exception TransportFailure on any error that might occur
     */
    public TCPMessageTransportService(ServiceProperties env) throws TransportFailure {
	printDebugString(".TCPMessageTransportService: creating " + 
			 "new mts with env:\n" + env + "\n", 5);
	_serviceProps = env;
	String host = (String) _serviceProps.get(TRANSPORT_SERVICE_HOST);
	String port = (String) _serviceProps.get(TRANSPORT_SERVICE_PORT);
	_tcpSender = newMessageSender();
    }
    
    public ServiceProperties getServiceProperties() throws TransportFailure {
        return _serviceProps;
    }

    /**
     * Checks whether TCPMessageTransportService understands a particular locator.
     *
     * @param l the locator
     * @exception TransportFailure on error
     * @return true if the locator is understood
     */
    public boolean isSupported(Locator l) throws TransportFailure {
        // a more sophisticated method could perhaps check for all
        // properties as well - this is more of a min test
        if (l instanceof TCPLocator) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Generates a new <I>local</I> locator.  This method should 
     * probably not be used by Agents.  Instead, use the 
     * <tt>newLocalLocator(JasBean env)</tt> method 
     * with appropriate <tt>env</tt>.
     *
     * This is <b>just</b> the mechanism whereby a specific TRANSPORT SERVICE implements
     * its locator creation design.
     *
     * @return a locator of this service's type
     * @see #newLocalLocator(JasBean)
     */
    public Locator newLocalLocator() throws TransportFailure {
        TCPLocator loc = new TCPLocator();

	String port = null;
	
	if (_serviceProps != null) {
	    port = 
	    (String) _serviceProps.get(TRANSPORT_SERVICE_PORT);
	    if (port != null)
		loc.setPort(port);
	}

	printDebugString(".newLocalLocator: requesting new locator without env.\n" +
			 loc, 4);
	return loc;
    }
    

    /**
     * Generates a new <I>local</I> locator according to
     * options in the env JasBean.
     * 
     * This is <b>just</b> the mechanism whereby a specific TRANSPORT SERVICE implements
     * its locator creation design.
     *
     * @param env optional set of properties
     * @return a new locator
     */
    public Locator newLocalLocator(JasBean env)
	throws TransportFailure {
	printDebugString(".newLocalLocator: requesting new locator with " +
			 "env:\n" + env, 4);
	TCPLocator loc = new TCPLocator();
	String locatorName = (String) env.get("locatorName");

	if (locatorName != null) {
	    // we are looking for a specific locator
	    if (_serviceProps == null) {
		throw new TransportFailure("ServiceProps is null, could not find properties " +
					   "for " + locatorName);
	    }
	    BootProperties locators = (BootProperties) 
		_serviceProps.get("locators");
	    if (locators == null) {
		throw new TransportFailure("could not find locator list in " + 
					   "service properties");
	    }
	    BootProperties locatorProps = (BootProperties) locators.get(locatorName);
	    if (locatorProps == null) {
		throw new TransportFailure("could not find properties for locator " + locatorName);
	    }
	    _logger.logMessage("found properties for locator " + locatorName + ":\n" + 
			       locatorProps, 4);
	    String port = (String) locatorProps.get(PORT);
	    if (port != null) {
		loc.setPort(port);
		String host = (String) locatorProps.get(HOST);
		String name = (String) locatorProps.get(NAME);
		if (host != null) 
		    loc.setHost(host);
		if (name != null)
		    loc.setName(name);
	    }
	    else {
		_logger.logMessage("No port specified for locator " + 
				   locatorName, 3);
	    }
	}
	
	printDebugString(".newLocalLocator: returning locator:\n" + loc, 4);
	return loc;
    }



    /**
     * Creates a new tcp message sender object
     */
    public MessageSender newMessageSender() 
	throws TransportFailure {
	return new TCPMessageSender();
    }


    /**
     * Creates a new tcp message sender object, 
     * initialized according to env
     *
     * @param env optional set of properties
     * @return a new tcp message sender
     */
    public MessageSender newMessageSender(JasBean env)
	throws TransportFailure {
	return newMessageSender();
    }


    /**
     * Creates a new tcp message receiver object
     */
    public MessageReceiver newMessageReceiver() 
	throws TransportFailure {
	return new TCPMessageReceiver(this);
    }


    /**
     * Creates a new tcp message receiver object, 
     * initialized according to env
     *
     * @param env optional set of properties
     * @return a new tcp message receiver
     */
    public MessageReceiver newMessageReceiver(JasBean env)
	throws TransportFailure {
	return new TCPMessageReceiver();
    }


    /**
     * Directly sends a message, using the TCPMessageTransportService
     * 
     * @param msg
     * @exception NotLocatableException
     * @exception TransportFailure
     */
    public void sendMessage(TransportMessage msg)
	throws NotLocatableException, TransportFailure {
	if (msg == null) {
	    throw new TransportFailure("null message variable");
	}
	_tcpSender.sendMessage(msg);
    }

    /**
     * Directly send a message to the locator 
     * given, using the TCPMessageTransportService.
     * The message's receiver becomes that locator, as the sender binds to the receiver.
     * 
     * @param msg
     * @param l
     * @exception NotLocatableException
     * @exception TransportFailure
     */
    public void sendMessage(TransportMessage msg, Locator l)
	throws NotLocatableException, TransportFailure {
	if (msg != null && l != null) {
	    _tcpSender.bindToRemoteLocator(l);
	    msg.setReceiver(l);
	    _tcpSender.sendMessage(msg);
	}
	else {
	    throw new TransportFailure("null message or locator variable");
	}
    }


    /**
     * Creates a new tcp transport message
     *
     * @return transport message
     */
    public TransportMessage createTransportMessage() {
        return new AcrTransportMessage();
    }

    private void printDebugString(String msg, int loggerDisplayLevel) {
	_logger.logMessage(msg, loggerDisplayLevel);
    }

    /**
     * Message sender used by this transport service
     */
    private MessageSender _tcpSender;

    /**
     * The propeties for this transport service
     */
    private ServiceProperties _serviceProps;

    /** 
     * The host associated with this transport service
     */
    private String _tcpHost;


    /** 
     * The port associated with this transport service
     */
    private int _tcpPort;


    private Logger _logger = Logger.getLogger(this);

    public static void main(String[] args) {
	TCPMessageTransportService mts  = null;
	try {
	    mts = new TCPMessageTransportService();
	    System.out.println("created mts");
	} catch (Exception e) {
	    System.out.println("unable to create mts");
	    e.printStackTrace();
	}

	MessageReceiver mr = null;
	Locator loc = null;
	TCPLocator tcpLoc = null;
	JasBeanImpl env = new JasBeanImpl();
	env.set(DIRECTORY_SERVICE_LOCATOR,
		DIRECTORY_SERVICE_LOCATOR);

	try {
	    loc = mts.newLocalLocator(env);
	    tcpLoc = (TCPLocator) loc;
	    tcpLoc.setName("sender");
	    tcpLoc.setHost("testhost.example");
	    tcpLoc.setPort("2002");
	    mr = mts.newMessageReceiver(env);
	    System.out.println("created message receiver");
	} catch (Exception e){
	    System.out.println("failed to create message receiver.");
	    e.printStackTrace();
	}

	TCPMessageListenerTest ml = new TCPMessageListenerTest();
	
	try
	{
	    mr.addMessageListener(ml);
	    mr.bindToLocalLocator(tcpLoc);
	}
	catch (Exception e)
	{
	    System.out.println("could not bind to locator");
	}

	MessageSender ms = null;
	try {
	    ms = mts.newMessageSender();
	    System.out.println("created message sender");
	} catch (Exception e) {
	    System.out.println("failed to create message sender");
	    e.printStackTrace();
	}

	TCPLocator senderLoc = new TCPLocator();



	senderLoc.setName("sender");
	senderLoc.setHost("testhost.example");
	senderLoc.setPort("2001");


	TCPLocator recvrLoc = new TCPLocator();
	String host = "testhost.example";
	String port = "2002";

	if (args.length > 0) {
	    host = args[0];
	    port = args[1];
	}
	recvrLoc.setName("recvr");
	recvrLoc.setHost(host);
	recvrLoc.setPort(port);


	String msg = "Hello from mts sender.";
	TransportMessage tm = MsgUtils.wrapObject(
						  senderLoc, recvrLoc, "sender",
						  "recvr", "inform", msg);
	try {
	    System.out.println("sending msg :" + msg);
	    ms.sendMessage(tm);
	    Thread.sleep(1000);
	} catch (Exception e) {}
	msg = "Goodbye";
	tm = MsgUtils.wrapObject(
				     senderLoc, recvrLoc, "sender",
				     "recvr", "inform", msg);
	try {
	    System.out.println("sending msg :" + msg);
	    ms.sendMessage(tm);
	    Thread.sleep(1000);
	} catch (Exception e) {}
	
	tm = null;
	boolean done = false;

	while (!done) {
	    try {
		tm = mr.getMessage();
	    }
	    catch (Exception e) {
		    e.printStackTrace();
	    }
	    if (tm != null) {
		msg = MsgUtils.unwrapStringContent(tm);
		System.out.println("received message :" + msg);
		if (msg.equals("Goodbye")) {
		    done = true;
		}
	    }
	    try {
		Thread.sleep(1000);
	    } catch (Exception e) {}
	}


    }
}
