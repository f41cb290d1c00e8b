package kaos.core.service.util;

import javax.agent.TransportMessage;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.service.directory.KAoSAgentDescription;

/**
 * What a KAoS agent offers to code that uses it for messaging and directory look-ups.
 */
public interface KAoSAgentHelper {

    public TransportMessage createTransportMessage();

    /**
     * @return the id (entity name) under which the agent is registered
     */
    public String getAgentID();

    public KAoSAgentDescription findAgentDescriptionForNickname(String nickname);

    /**
     * agentID is the entity name that getAgentID returns, not the nickname.
     */
    public KAoSAgentDescription findAgentDescriptionForID(String agentID);

    public KAoSAgentDescription getKAoSAgentDescription();

    /**
     * Failures are thrown, not returned, so callers must handle both a missing locator and a
     * failed transport.
     */
    public void sendMessage(TransportMessage message) throws NotLocatableException, TransportFailure;
}
