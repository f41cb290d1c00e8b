/*
 * Provides a TransportSystem that forwards every operation to a BasicTransportSystem. When it is
 * built with properties, it names the TCP factory class in those properties and loads the "TCP"
 * transport service through the delegate. If that load fails, the constructor throws. When it is
 * built without properties, nothing is loaded, and calls reach an empty delegate until
 * loadTransportService is called.
 */
package kaos.core.service.transport.tcp;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NoSuchTransportException;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;
import javax.agent.service.transport.TransportSystem;

import ri.service.transport.BasicTransportSystem;

public class TCPTransportSystem implements TransportSystem {

    public static final String TCP = "TCP";
    /**
     * Given as a class name string and placed into the properties under "transport-factory-class"
     * for the delegate to use.
     */
    private static final String TS_FACTORY = "kaos.core.service.transport.tcp.TCPMessageTransportServiceFactory";
    private BasicTransportSystem delegate;
    /**
     * Passing null skips loading, so this instance starts with no transport service.
     */
    public TCPTransportSystem() throws Exception {
	initialize(null);
    }
    public TCPTransportSystem(ServiceProperties env) throws Exception {
	initialize(env);
    }
    private void initialize(ServiceProperties env) throws Exception {
	delegate = new BasicTransportSystem();
	// The set call writes into the caller's own properties object and replaces any factory class
	// the caller put there.
	if (env != null) {
	    // since we are going to try to load the service
	    // we should override the default class tag
	    env.set("transport-factory-class", 
		    TS_FACTORY);
	    if (!loadTransportService(TCP, env)) {
		throw new Exception("Cannot start transport service.");
	    }
	}
    }
    public String getBindingName() {
	return "message-transport-system";
    }
    /**
     * Any exception from the delegate is printed and turned into false, so callers only learn
     * whether loading worked, not why it failed.
     */
    public boolean loadTransportService(String type, ServiceProperties env) {
	try {
	    delegate.loadTransportService(type,env);
	    return true;
	}
	catch (Exception err) {
	    err.printStackTrace();
	    return false;
	}
    }
    /**
     * Returns true only when the delegate handed back a non-null object for the given type.
     */
    public boolean unloadTransportService(String type) {
	Object obj = delegate.unloadTransportService(type);
	return (obj != null);
    }
    public MessageTransportService[] getMessageTransportServices() 
	throws TransportFailure {
	return delegate.getMessageTransportServices();
    }
    public MessageTransportService getMessageTransportService(Locator l) 
	throws NotLocatableException, TransportFailure {
	return delegate.getMessageTransportService(l);
    }
    public MessageTransportService getMessageTransportService(JasBean env) 
	throws NotLocatableException, TransportFailure {
	return delegate.getMessageTransportService(env);
    }
    public MessageSender newMessageSender(JasBean env)  
	throws NotLocatableException, TransportFailure {
	return delegate.newMessageSender(env);
    }
    public MessageReceiver newMessageReceiver(JasBean env)  
	throws NotLocatableException, TransportFailure {
	return delegate.newMessageReceiver(env);
    }
    public void  sendMessage(TransportMessage msg) 
	throws NotLocatableException, NoSuchTransportException, 
	       TransportFailure {
	delegate.sendMessage(msg);
    }
    public void  sendMessage(TransportMessage msg, Locator l) 
	throws NotLocatableException, NoSuchTransportException, 
	       TransportFailure {
	delegate.sendMessage(msg, l);
    }
    /**
     * Always returns null, and setServiceProperties ignores its argument, so this system keeps no
     * properties of its own.
     */
    public ServiceProperties getServiceProperties() {
	return null;
    }
    public void setServiceProperties(ServiceProperties props) {
    }
}
