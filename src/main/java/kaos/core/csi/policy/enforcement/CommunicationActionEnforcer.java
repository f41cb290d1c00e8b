package kaos.core.csi.policy.enforcement;

import javax.agent.service.ServiceFailure;

import kaos.core.csi.policy.KAoSSecurityException;

/**
 * Enforcer for sending a CommunicationAction. The throws clause sets three outcomes: a refused
 * permission raises KAoSSecurityException, a missing actor ID raises NullPointerException, and an
 * unusable policy service raises ServiceFailure. A normal return means the send may proceed.
 */
public interface CommunicationActionEnforcer extends Enforcer
{
    /**
     * Check if the main endpoint (agent sending request for a particular transport, for example) has permission to:
     *       1) be the SENDER of a CommunicationAction with the specified RECEIVER for the specified transport
     *       2) send a CommunicationAction carrying MESSAGE with the specified RECEIVER for the specified transport
     *       3) send a CommunicationAction carrying MESSAGE to PARTNER using the specified transport
     *
     * @param endpointAgentID - represents the ID of the actor with respect to which the permission will be checked
     * @param destination - represents the ID of the actor (host) to which the permission to send will be checked
     * @param carriesMessage - message the may be carried in the communication
     * @param hasPartner - receiver.  one may check for ability to carry a message to a receiver irrespective of the transport
     * @param messageProtocol - transport or communication mechamism name (such as AFIPA agentcities, etc.)
     */
    public void authorizeCommunicationAction (String endpointAgentID,
                                              String destination,
                                              String carriesMessage,
                                              String hasPartner,
                                              String messageProtocol)
        throws KAoSSecurityException, NullPointerException, ServiceFailure;
}
