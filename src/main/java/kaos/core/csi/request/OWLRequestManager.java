package kaos.core.csi.request;

import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.service.directory.KAoSEntityDescription;

/**
 * Sends requests describing the action in OWL. The methods taking a
 * <code>FeedbackReceiver</code> are asynchronous and return the request ID; the
 * others block and return the result.
 */
public interface OWLRequestManager
{
    /**
     * Asynchronous. Returns the request ID at once, and the result goes to feedbackReceiver. The
     * receiver can be named by ID or by its directory description.
     */
    public String sendOWLRequest(FeedbackReceiver feedbackReceiver, String receiverID, String owlActionDescription)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public String sendOWLRequest(FeedbackReceiver feedbackReceiver, KAoSEntityDescription receiverDesc,
                                 String owlActionDescription)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    /**
     * Blocking. Waits for the action's result. NotLocatableException and TransportFailure cover a
     * receiver that cannot be located or reached.
     */
    public Object sendOWLRequest(String receiverID, String owlActionDescription)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public Object sendOWLRequest(KAoSEntityDescription receiverDesc, String owlActionDescription)
        throws ActionFailureException, NotLocatableException, TransportFailure;
}
