/*
 * Stand-in for the reference implementation of the Java Agent Services API (ri): written from its callers in this project;
 * only the members they use.
 */
package ri.service.transport;

import java.util.Hashtable;
import java.util.Vector;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageSender;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NoSuchTransportException;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportException;
import javax.agent.service.transport.TransportFailure;

import ri.service.spi.transport.MessageTransportFactory;

/**
 * Keeps the loaded message transport services by type, in the order they were loaded, and
 * picks the one that understands a locator.
 */
public class BasicTransportSystem {

    /** The key of the MessageTransportFactory's class name in the environment. */
    public static final String FACTORY_CLASS = "transport-factory-class";

    private Vector _types = new Vector();
    private Hashtable _services = new Hashtable();

    public BasicTransportSystem() {
    }

    /**
     * Builds the transport service of the given type with the factory named in env under
     * FACTORY_CLASS, and keeps it (replacing one of the same type).
     *
     * @exception TransportException if the factory cannot be created or cannot build the service
     * @exception TransportFailure if the service fails while starting
     */
    public synchronized void loadTransportService(String type, ServiceProperties env)
	throws TransportException, TransportFailure {
	String name = (String) env.get(FACTORY_CLASS);
	if (name == null)
	    throw new TransportException("no " + FACTORY_CLASS + " for transport " + type);
	MessageTransportFactory factory;
	try {
	    factory = (MessageTransportFactory) Class.forName(name).getDeclaredConstructor().newInstance();
	} catch (Exception e) {
	    TransportException te = new TransportException("cannot create transport factory " + name);
	    te.initCause(e);
	    throw te;
	}
	MessageTransportService mts = factory.getMessageTransportService(env);
	if (mts == null)
	    throw new TransportException(name + " built no transport service for " + type);
	unloadTransportService(type);
	_types.addElement(type);
	_services.put(type, mts);
    }

    /** @return the service that was loaded under type, or null */
    public synchronized Object unloadTransportService(String type) {
	_types.removeElement(type);
	return _services.remove(type);
    }

    public synchronized MessageTransportService[] getMessageTransportServices() throws TransportFailure {
	MessageTransportService[] list = new MessageTransportService[_types.size()];
	for (int i = 0; i < list.length; i++)
	    list[i] = (MessageTransportService) _services.get(_types.elementAt(i));
	return list;
    }

    /** @return the first loaded service that understands l */
    public MessageTransportService getMessageTransportService(Locator l)
	throws NotLocatableException, TransportFailure {
	MessageTransportService[] list = getMessageTransportServices();
	for (int i = 0; i < list.length; i++) {
	    if (list[i].isSupported(l))
		return list[i];
	}
	throw new NotLocatableException("no transport service understands " + l);
    }

    /** @return the first loaded service; env is handed on by newMessageSender/Receiver */
    public MessageTransportService getMessageTransportService(JasBean env)
	throws NotLocatableException, TransportFailure {
	MessageTransportService[] list = getMessageTransportServices();
	if (list.length == 0)
	    throw new NotLocatableException("no transport service is loaded");
	return list[0];
    }

    public MessageSender newMessageSender(JasBean env) throws NotLocatableException, TransportFailure {
	return getMessageTransportService(env).newMessageSender(env);
    }

    public MessageReceiver newMessageReceiver(JasBean env) throws NotLocatableException, TransportFailure {
	return getMessageTransportService(env).newMessageReceiver(env);
    }

    /** Sends msg with the service that understands its receiver. */
    public void sendMessage(TransportMessage msg)
	throws NotLocatableException, NoSuchTransportException, TransportFailure {
	findService(msg.getReceiver()).sendMessage(msg);
    }

    /** Sends msg to l with the service that understands l. */
    public void sendMessage(TransportMessage msg, Locator l)
	throws NotLocatableException, NoSuchTransportException, TransportFailure {
	findService(l).sendMessage(msg, l);
    }

    private MessageTransportService findService(Locator l)
	throws NoSuchTransportException, TransportFailure {
	MessageTransportService[] list = getMessageTransportServices();
	for (int i = 0; i < list.length; i++) {
	    if (list[i].isSupported(l))
		return list[i];
	}
	throw new NoSuchTransportException("no transport service understands " + l);
    }
}
