/*
 * Declares how to send an obligation, with the action that triggered it, to the actor that must
 * fulfil it; both forms return nothing, so no result of the obligation comes back through these
 * calls.
 */
package kaos.core.csi.request;

import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.service.directory.KAoSEntityDescription;

/**
 * Sends obligations to the actors that must fulfil them, together with the
 * action that triggered them.
 */
public interface ObligationRequestManager
{
    /**
     * Addresses the receiver by its directory description; the obligation's action class decides
     * which method the receiver runs.
     */
    public void sendObligationRequest(KAoSEntityDescription receiverDesc, ActionInstanceDescription obligationAID,
                                      ActionInstanceDescription triggerAID)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    /**
     * Sends the same request, addressed by the receiver's ID instead.
     */
    public void sendObligationRequest(String receiverID, ActionInstanceDescription obligationAID,
                                      ActionInstanceDescription triggerAID)
        throws ActionFailureException, NotLocatableException, TransportFailure;
}
