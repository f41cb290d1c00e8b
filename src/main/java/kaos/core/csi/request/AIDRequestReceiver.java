package kaos.core.csi.request;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.service.ontology.request.RemoteActionStatusCallback;

/**
 * Receives the requests sent by <code>AIDRequestManager</code>. The form with a
 * callback is asynchronous (the feedback goes through the callback); the other
 * returns the result of the action.
 */
public interface AIDRequestReceiver
{
    /**
     * Returns at once. The outcome goes only through the callback, never as an exception.
     */
    public void processAIDRequest(ActionInstanceDescription aid, RemoteActionStatusCallback callback);

    public Object processAIDRequest(ActionInstanceDescription aid) throws ActionFailureException;
}
