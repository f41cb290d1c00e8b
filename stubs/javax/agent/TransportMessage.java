/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent;

import java.io.Serializable;

/** The envelope a message transport carries: sender, receiver and payload. */
public interface TransportMessage extends Serializable {

    public Locator getSender();

    public void setSender(Locator sender);

    public Locator getReceiver();

    public void setReceiver(Locator receiver);

    public Object getPayload();

    public void setPayload(Object payload);
}
