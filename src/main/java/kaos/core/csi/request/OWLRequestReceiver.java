package kaos.core.csi.request;

import kaos.core.service.ontology.request.RemoteActionStatusCallback;

/**
 * Receives the requests sent by <code>OWLRequestManager</code>. The form with a
 * callback is asynchronous (the feedback goes through the callback); the other
 * returns the result of the action.
 */
public interface OWLRequestReceiver
{
    /**
     * Returns nothing. The outcome, including a failure, is reported only through the callback.
     */
    public void processOWLRequest(String owlActionDescription, RemoteActionStatusCallback callback);

    public Object processOWLRequest(String owlActionDescription) throws ActionFailureException;
}
