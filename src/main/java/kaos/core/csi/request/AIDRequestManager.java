package kaos.core.csi.request;

import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.service.directory.KAoSEntityDescription;

/**
 * Sends requests describing the action as an <code>ActionInstanceDescription</code>.
 * The methods taking a <code>FeedbackReceiver</code> are asynchronous and return the
 * request ID; the others block and return the result.
 */
public interface AIDRequestManager
{
    /**
     * Returns the request ID at once. The feedback receiver later gets the outcome: accepted,
     * refused, started, completed or aborted.
     */
    public String sendAIDRequest(FeedbackReceiver feedbackReceiver, String receiverID, ActionInstanceDescription aid)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public String sendAIDRequest(FeedbackReceiver feedbackReceiver, KAoSEntityDescription receiverDesc,
                                 ActionInstanceDescription aid)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    /**
     * Blocks until the result arrives. A failed action is thrown as ActionFailureException.
     */
    public Object sendAIDRequest(String receiverID, ActionInstanceDescription aid)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public Object sendAIDRequest(KAoSEntityDescription receiverDesc, ActionInstanceDescription aid)
        throws ActionFailureException, NotLocatableException, TransportFailure;
}
