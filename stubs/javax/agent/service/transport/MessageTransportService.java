/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service.transport;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceProperties;

/** One kind of transport (for example TCP): its locators, senders, receivers and messages. */
public interface MessageTransportService {

    public ServiceProperties getServiceProperties() throws TransportFailure;

    /** @return true when this transport understands the locator */
    public boolean isSupported(Locator l) throws TransportFailure;

    public Locator newLocalLocator() throws TransportFailure;

    public Locator newLocalLocator(JasBean env) throws TransportFailure;

    public MessageSender newMessageSender() throws TransportFailure;

    public MessageSender newMessageSender(JasBean env) throws TransportFailure;

    public MessageReceiver newMessageReceiver() throws TransportFailure;

    public MessageReceiver newMessageReceiver(JasBean env) throws TransportFailure;

    public void sendMessage(TransportMessage msg) throws NotLocatableException, TransportFailure;

    public void sendMessage(TransportMessage msg, Locator l) throws NotLocatableException, TransportFailure;

    public TransportMessage createTransportMessage();
}
