/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service.transport;

import javax.agent.Locator;
import javax.agent.TransportMessage;

/** Sends messages to a remote locator. */
public interface MessageSender {

    public MessageTransportService getMessageTransportService() throws TransportFailure;

    public void bindToRemoteLocator(Locator loc) throws NotLocatableException, TransportFailure;

    public Locator getRemoteLocator() throws NotBoundException, TransportFailure;

    public void sendMessage(TransportMessage msg) throws NotLocatableException, TransportFailure;
}
