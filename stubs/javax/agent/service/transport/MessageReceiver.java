/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service.transport;

import javax.agent.Locator;
import javax.agent.TransportMessage;

/** Accepts the messages sent to a local locator. */
public interface MessageReceiver {

    public MessageTransportService getMessageTransportService() throws TransportFailure;

    public void bindToLocalLocator(Locator loc) throws NotLocatableException, TransportFailure;

    public Locator getLocalLocator() throws TransportFailure;

    public int getNumberOfMessages() throws TransportFailure;

    /** Blocks until a message is there. */
    public TransportMessage getMessage() throws InterruptedException, TransportFailure;

    /** Waits at most waitMillis; null when no message came. */
    public TransportMessage getMessage(long waitMillis) throws InterruptedException, TransportFailure;

    public void addMessageListener(MessageListener ml) throws TransportFailure;

    public void removeMessageListener(MessageListener ml) throws TransportFailure;
}
