/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service.transport;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.Service;
import javax.agent.service.ServiceProperties;

/** Holds the message transport services of a platform, one per transport type. */
public interface TransportSystem extends Service {

    public String getBindingName();

    /** Loads the transport service of the given type, built as env says. */
    public boolean loadTransportService(String type, ServiceProperties env);

    public boolean unloadTransportService(String type);

    public MessageTransportService[] getMessageTransportServices() throws TransportFailure;

    public MessageTransportService getMessageTransportService(Locator l)
	throws NotLocatableException, TransportFailure;

    public MessageTransportService getMessageTransportService(JasBean env)
	throws NotLocatableException, TransportFailure;

    public MessageSender newMessageSender(JasBean env) throws NotLocatableException, TransportFailure;

    public MessageReceiver newMessageReceiver(JasBean env) throws NotLocatableException, TransportFailure;

    public void sendMessage(TransportMessage msg)
	throws NotLocatableException, NoSuchTransportException, TransportFailure;

    public void sendMessage(TransportMessage msg, Locator l)
	throws NotLocatableException, NoSuchTransportException, TransportFailure;
}
