package kaos.core.service.util;

import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;

import kaos.core.service.boot.KAoSAgent;

/**
 * A KAoS agent that hands every message it receives to a MessageListener, so that an object
 * which is not a KAoSAgent can use an agent's services (see
 * KAoSBootstrapper.instantiateKAoSAgentHelper).
 */
public class KAoSAgentMsgForwarder extends KAoSAgent {

    public KAoSAgentMsgForwarder(MessageListener listener) {
        _listener = listener;
    }

    public void receiveMessage(TransportMessage tmsg) {
        // The listener must not be null. Every message goes to it without any filtering.
        _listener.receiveMessage(tmsg);
    }

    private MessageListener _listener;
}
