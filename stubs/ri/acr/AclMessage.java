/*
 * Stand-in for the reference implementation of the Java Agent Services API (ri): written from its callers in this project;
 * only the members they use.
 */
package ri.acr;

import java.io.Serializable;
import java.util.Vector;

/** An ACL message: a performative, a sender, receivers and a content. */
public class AclMessage implements Serializable {

    private String _performative;
    private AcrAgentName _sender;
    private Vector _receivers = new Vector();
    private Object _content;

    public AclMessage(String performative) {
	_performative = performative;
    }

    public AcrAgentName getSender() {
	return _sender;
    }

    public void setSender(AcrAgentName sender) {
	_sender = sender;
    }

    public void addReceiver(AcrAgentName receiver) {
	_receivers.addElement(receiver);
    }

    public AcrAgentName[] getReceivers() {
	AcrAgentName[] receivers = new AcrAgentName[_receivers.size()];
	_receivers.copyInto(receivers);
	return receivers;
    }

    public Object getContent() {
	return _content;
    }

    public void setContent(Object content) {
	_content = content;
    }

    public String toString() {
	return "(" + _performative + " :sender " + _sender + " :receiver " + _receivers
	    + " :content " + _content + ")";
    }
}
