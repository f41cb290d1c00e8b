/*
 * Sends transport messages over TCP by serializing each whole message with Java object
 * serialization and handing the bytes to a CommClient connected to the message's receiver locator.
 * Each sendMessage call first binds to the receiver locator. Binding reuses a client cached in a
 * Hashtable keyed by that locator, or opens a new one and caches it. The locator and client from
 * the most recent bind are kept in fields that getRemoteLocator and sendMessage then use. When a
 * send fails, that client is closed and removed from the cache, so the next send to that locator
 * opens a fresh connection.
 */
package kaos.core.service.transport.tcp;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotBoundException;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.util.Logger;
import kaos.core.util.MsgUtils;

import ri.acr.AcrTransportMessage;

/**
 *
 *  This class implements a Message Sender
 *  that sends messages using TCP.
 *
 */

public class TCPMessageSender implements MessageSender {

    /**
     * Constructor for standard TCPMessageSender
     */
    public TCPMessageSender(MessageTransportService service) {
	// The service is only stored here, to be handed back by getMessageTransportService.
	printDebugString(".TCPMessageSender: creating a new message sender.", 5);
	_transportService = service;  
	_isBound = false;  
    }


    /** 
     * Constructor for standard TCPMessageSender
     */
    public TCPMessageSender() {
	// With this constructor _transportService stays null, so getMessageTransportService returns
	// null.
	printDebugString(".TCPMessageSender: creating a new message sender.", 5);
	_isBound = false;  
    }


    public MessageTransportService getMessageTransportService() throws TransportFailure {
	return _transportService;
    }



    /**
     * Binds LOC as the receiver locator for this message sender.
     * 
     * @param loc
     * @exception NotLocatableException
     * @exception TransportFailure
     */
    public void bindToRemoteLocator(Locator loc)  throws NotLocatableException,
	TransportFailure {
	printDebugString(".bindToRemoteLocator: binding to remote locator.", 5);

	if (loc == null) {
	    throw new TransportFailure("null remote locator!");
	}

	// A locator that is not a TCPLocator fails this cast with a ClassCastException rather than a
	// TransportFailure.
	_tcpLoc = (TCPLocator)loc;  
	String name = _tcpLoc.getName();
	String host = _tcpLoc.getHost();
	String port = _tcpLoc.getPort();
	CommClient cc = null;

	// A client needs both host and port; a locator that has only a name cannot be bound.
	if (host == null || port == null) {
	    throw new TransportFailure("incorrect remote locator!");
	}

	// The client table is created on the first bind, not in the constructors.
	if (_htClients == null) {
	    printDebugString(".bindToRemoteLocator: " +
	    "Initializing _htClients table", 5);
	    _htClients = new Hashtable();
	} 
	// The locator object itself is the lookup key, so an earlier bind to the same locator reuses
	// its open client instead of opening another connection.
	cc = (CommClient) _htClients.get(_tcpLoc);
	if (cc == null) {
	    try {
		printDebugString(".bindToRemoteLocator: " +
		"Establishing new client connection to " +
		host + " on port " + port, 5);
		cc = TCPTransportSystemFactory.getCommHelper().newCommClient();
		// Integer.parseInt throws NumberFormatException for a non-numeric port such as "20a2"; the
		// generic catch below turns that into a TransportFailure.
		cc.init(host, Integer.parseInt(port));
		printDebugString(".bindToRemoteLocator: Adding " +
					 _tcpLoc + " to _htClients", 5);
		// A client is cached only after init succeeds, so a failed connection is never kept in the
		// table.
		_htClients.put(_tcpLoc, cc);
	    }
	    catch (TransportFailure tfe) {
		printDebugString(".bindToRemoteLocator: TransportFailure - " +
					 "Unable to create a comm client", 3);
		// A TransportFailure is rethrown as is, so callers see the original cause and not a
		// wrapped one.
		throw tfe;
	    }
	    catch (Exception xcp) {
		printDebugString(".bindToRemoteLocator: Exception - " +
					 "Unable to create a comm client", 3);
		xcp.printStackTrace();
		throw new TransportFailure("Unable to create a comm client", xcp);
	    }
	}
	printDebugString(".bindToRemoteLocator: bound to " + 
			host + " " + port, 5);
	// From here on, sendMessage writes through this client until the next bind replaces it.
	_cc = cc;
	_isBound = true;
	return;
    }

    
    /**
     * Retrieve the current remote locator.
     *
     * @return the locator
     */
    public Locator getRemoteLocator() throws NotBoundException, TransportFailure {
	// _isBound is false until the first bind gets this far, so an unbound sender throws instead of
	// returning null.
	if (_isBound) {
	    return _tcpLoc;
	}
	else {
	    throw new NotBoundException();
	}
    }

    /**
     * Synchronized because binding and writing both go through the shared _cc field; without the
     * lock, two concurrent sends could write to each other's connection.
     */
    public synchronized void sendMessage(TransportMessage msg)
	throws NotLocatableException, TransportFailure {
	printDebugString(".sendMessage: sending message\n" + msg, 5);
	if (msg == null) {
	    throw new TransportFailure("null message object");
	}
	// Only AcrTransportMessage instances are accepted; any other TransportMessage is rejected
	// before any connection work is done.
	if (!(msg instanceof ri.acr.AcrTransportMessage) ) {
	    throw new TransportFailure("Message to be sent not an instance of " + 
				 "ri.acr.AclTransportMessage.  Unable to " + 
				 "send message. " + msg);
	}

	/* should I check msg param or use header instead? */
	Locator rcvr = msg.getReceiver(); 

	try {
	    // Every bind failure, including the ClassCastException for a non-TCP receiver, reaches the
	    // caller as a TransportFailure.
	    bindToRemoteLocator(rcvr);
	} catch (Exception err) {
	    throw new TransportFailure("Cannot bind to remote locator.", err);
	}

	ByteArrayOutputStream o = new ByteArrayOutputStream();
	byte[] temp = null;
	
	try {
	    ObjectOutput s = new ObjectOutputStream(o);
	    s.writeObject(msg);
	    s.flush();
	    // The stream is closed before toByteArray so that all serialized data has been written
	    // into o.
	    s.close();
	    temp = o.toByteArray();
	}
	catch (Exception e) {
	    printDebugString(".sendMessage: unable to convert message to byte " +
			     "array " + e, 3);
	    e.printStackTrace();
	    throw new TransportFailure("Unable to convert message to byte array", e);
	}

	try {
	    _cc.SendObject(temp);
	} catch (TransportFailure tfe) {
	    printDebugString(".sendMessge: Could not send message. " +
			     "Removing bad connection", 3);
	    // A failure to close is only logged, so the caller still receives the original send
	    // failure.
	    try {
		_cc.close();
	    } catch (Exception xcp2) {
		printDebugString(".sendMessge: Could not close a " +
				 "bad comm client", 3);
	    }
	    // rcvr is the same object that was bound and used as the table key, so this drops the
	    // broken client.
	    _htClients.remove(rcvr);
	    throw tfe;
	}
 
	// The check skips building the message text, which calls msg.toString(), when level 5 logging
	// is off.
	if (_logger.isEnabledFor(5))
	    printDebugString(".sendMessage: sent message\n" + msg, 5);
    }

    
    private void printDebugString(String msg, int loggerDisplayLevel) {
	_logger.logMessage(msg, loggerDisplayLevel);
    }
  


    /**
     * The transport service that created this message sender
     */
    private MessageTransportService _transportService;  

    /**
     * Binding status
     */
    private boolean _isBound;

    /**
     * The last locator provided to this message sender
     */
    private TCPLocator _tcpLoc;

    /**
     * Maps each remote locator to its open CommClient; it is created lazily by
     * bindToRemoteLocator.
     */
    private Hashtable _htClients = null;

    /**
     * Client chosen by the most recent successful bind; sendMessage writes through it.
     */
    private CommClient _cc;
    private Logger _logger = Logger.getLogger(TCPMessageSender.class.getName());
    public static void main(String[] args) {
	TCPMessageSender ms = new TCPMessageSender();
	TCPLocator senderLoc = new TCPLocator();

	senderLoc.setName("sender");
	senderLoc.setHost("testhost.example");
	senderLoc.setPort("2001");


	TCPLocator recvrLoc = new TCPLocator();
	String host = "testhost.example";
	String port = "2002";

	// When any argument is given, both host and port must be given, because args[1] is read too.
	if (args.length > 0) {
	    host = args[0];
	    port = args[1];
	}
	recvrLoc.setName("recvr");
	recvrLoc.setHost(host);
	recvrLoc.setPort(port);


	String msg = "Hello from the sender";
	TransportMessage tm = MsgUtils.wrapObject(
						  senderLoc, recvrLoc, "sender",
						  "recvr", "inform", msg);
	try {
	    System.out.println("sending msg: " + msg);
	    ms.sendMessage(tm);
	    Thread.sleep(1000);
	} catch (Exception e) {}



    }
}
