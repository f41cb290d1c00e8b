package kaos.core.service.transport.tcp;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.util.Logger;
import kaos.core.util.MsgUtils;

import ri.util.MessageQueue;

/**
 *
 *  This class implements a Message Receiver that accepts
 *  serialized transport messages over TCP.
 *
 *  Received messages are passed to every registered MessageListener;
 *  when no listener is registered they are put in the message queue.
 *
 */
public class TCPMessageReceiver implements MessageReceiver, Serializable {

    /** 
     * Constructor for standard TCPMessageReceiver
     */
    public TCPMessageReceiver(MessageTransportService transportService) {
	printDebugString(".TCPMessageReceiver: " + 
			 "creating a new message receiver.", 5);
	_listenerSet = new HashSet();
	_msgQueue = new MessageQueue();
	_receiveMsgLock = new Object();
	_transportService = transportService;
	_commSvr = TCPTransportSystemFactory.getCommHelper().newCommServer(this);
    }

    /** 
     * Constructor for standard TCPMessageReceiver
     */
    public TCPMessageReceiver() {
	printDebugString(".TCPMessageReceiver: " + 
			 "creating a new message receiver.", 5);
	_listenerSet = new HashSet();
	_msgQueue = new MessageQueue();
	_receiveMsgLock = new Object();
	_commSvr = TCPTransportSystemFactory.getCommHelper().newCommServer(this);
    }


    public MessageTransportService getMessageTransportService() throws TransportFailure {
	return _transportService;
    }



    /**
     * Binds this message receiver to the local locator LOC.
     *  
     */
    public synchronized void bindToLocalLocator(Locator loc)
	throws NotLocatableException, TransportFailure {
	printDebugString(".bindToLocalLocator: binding to locator.", 5);
	if (loc == null) {
	    throw new TransportFailure("null local locator!");
	}
	_tcpLoc = (TCPLocator)loc;  
	String host = _tcpLoc.getHost();
	String port = _tcpLoc.getPort();

	if (port == null)
	    _commSvr.init();
	else
	    _commSvr.init(Integer.valueOf(port).intValue());

	((TCPLocator) loc).setHost(_commSvr.getHost() );
	((TCPLocator) loc).setPort(new Integer( _commSvr.getPort() ).toString() ); 

	printDebugString(".bindToLocalLocator: bound to locator: \n" + loc, 4);
    }


    /**
     * Obtains the local locator for the message receiver.
     *
     * @return
     */
    public Locator getLocalLocator() throws TransportFailure {
        if (_tcpLoc != null)
            return _tcpLoc;
        else
            throw new TransportFailure();
    }


    /**
     * Returns (synchronously) the number of messages in the message receiver's queue.
     *
     * @return number of messages in queue.
     */
    public int getNumberOfMessages() throws TransportFailure {
        return _msgQueue.length();
    }
  
    /**
     * Returns (synchronously) the first message in the message queue.
     * If there is no message, this method blocks.
     */
    public TransportMessage getMessage() throws InterruptedException, TransportFailure {
	return (TransportMessage) _msgQueue.dequeue();
    }
    

    /**
     * Returns the first message in the message queue.
     * If there is no message, waits for wait_millis milliseconds and then times out.
     */
    public TransportMessage getMessage(long wait_millis) throws InterruptedException, TransportFailure {
	return (TransportMessage) _msgQueue.dequeue(wait_millis);
    }

    /**
     * Adds a listener to the message receiver.
     *
     * @param ml listener
     */
    public void addMessageListener(MessageListener ml) throws TransportFailure {
	printDebugString(".addMessageListener: adding listener.", 5);
	if (ml == null) return;
	_listenerSet.add(ml);
    }
 
    /**
     * Removes a listener to the message receiver.
     *
     * @param ml
     */
    public void removeMessageListener(MessageListener ml) throws TransportFailure {
	if (ml == null) return;
	_listenerSet.remove(ml);
    }


    public void acceptMessage(byte[] msg) {
	// one delivery at a time, in the order the messages came in
	_deliveries.execute(new ReceiveMessageThread(msg));
    }


    private class ReceiveMessageThread implements Runnable {
	private byte[] _msg;
	public ReceiveMessageThread(byte[] msg) {
	    _msg = msg;
	}
	public void run() {
	    TransportMessage tm = null;
	    if (_msg == null) {
		printDebugString(".acceptMessage: got null bytes", 4);
		return;
	    }
	    synchronized (_receiveMsgLock) {
		try {
		    ByteArrayInputStream bis = new ByteArrayInputStream(_msg);
		    ObjectInputStream is = new ObjectInputStream(bis);
		    is.setObjectInputFilter(MsgUtils.MESSAGE_CLASSES);
		    tm = (TransportMessage) is.readObject(); 
		} 
		catch (Exception e) {
		    printDebugString(".acceptMessage: unable to recreate " +
				     "transport message. " + e, 3);
		    e.printStackTrace();
		    return;
		}
		printDebugString(".acceptMessage: got:\n " + tm, 5);
		
		Iterator it = _listenerSet.iterator();
		if (it.hasNext()) {
		    while (it.hasNext()) {
			((MessageListener) it.next()).receiveMessage(tm);
		    }
		}
		else {
		    _msgQueue.enqueue(tm);
		}
	    }
	}
    }

    private void printDebugString(String msg, int loggerDisplayLevel) {
	_logger.logMessage(msg, loggerDisplayLevel);
    }

    /**
     * The transport service that created this message receiver
     */
    private MessageTransportService _transportService;  

    /**
     * Locator to which this message receiver is bound
     */
    private TCPLocator _tcpLoc;

    /**
     * Message listeners for this message receiver
     */
    private Set _listenerSet;

    /**
     * Message queue for this receiver
     */
    private MessageQueue _msgQueue;


    /** 
     * The server side of the connection
     */
    private CommServer _commSvr;


    private transient Object _receiveMsgLock;

    /**
     * Runs the deliveries one after the other; its thread ends after a second without messages.
     */
    private transient ThreadPoolExecutor _deliveries =
	new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue());

    private Logger _logger = Logger.getLogger(this);

    private static final long serialVersionUID = 953481732863098641L;

    public static void main(String[] args) {
	TransportMessage msg = null;
	TCPMessageReceiver mr = new TCPMessageReceiver();
	TCPLocator loc = new TCPLocator();
	String port = "2002";

	if (args.length > 0) {
	    port = args[0];
	}

	loc.setPort(port);

	try {
	    mr.bindToLocalLocator(loc);
	}
	catch (Exception e) {
	    System.out.println("could not bind to locator");
	}

	boolean done = false;

	while (!done) {
	    try {
		msg = mr.getMessage();
	    }
	    catch (Exception e) {
		    e.printStackTrace();
	    }
	    if (msg != null) {
		System.out.println("received msg with payload = \n" +
				   msg.getPayload());
		done = true;
	    }
	    try {
		Thread.sleep(1000);
	    } catch (Exception e) {}
	}





    }
}
