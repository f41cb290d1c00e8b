/*
 * Stand-in for the reference implementation of the Java Agent Services API (ri): written from its callers in this project;
 * only the members they use.
 */
package ri.acr;

import javax.agent.Locator;
import javax.agent.TransportMessage;

/** The transport envelope: sender and receiver locators and a payload. */
public class AcrTransportMessage implements TransportMessage {

    private Locator _sender;
    private Locator _receiver;
    private Object _payload;

    public AcrTransportMessage() {
    }

    public Locator getSender() {
	return _sender;
    }

    public void setSender(Locator sender) {
	_sender = sender;
    }

    public Locator getReceiver() {
	return _receiver;
    }

    public void setReceiver(Locator receiver) {
	_receiver = receiver;
    }

    public Object getPayload() {
	return _payload;
    }

    public void setPayload(Object payload) {
	_payload = payload;
    }

    public String toString() {
	return "sender: " + _sender + "\nreceiver: " + _receiver + "\npayload: " + _payload;
    }
}
