/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service.transport;

import javax.agent.TransportMessage;

/** Is handed each message a receiver accepts. */
public interface MessageListener {

    public void receiveMessage(TransportMessage msg);
}
