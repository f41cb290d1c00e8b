package kaos.core.csi.request;

import java.util.HashMap;

import kaos.core.service.ontology.request.RemoteActionStatusCallback;

/**
 * Receives the requests sent by <code>HashMapRequestManager</code>. The forms with a
 * callback are asynchronous (the feedback goes through the callback); the others
 * return the result of the action.
 */
public interface HashMapRequestReceiver
{
    /**
     * The asynchronous forms return nothing. The action's result or failure reaches the sender
     * only through the callback.
     */
    public void processHashMapRequest(String actionName, HashMap properties, RemoteActionStatusCallback callback);

    public void processHashMapRequest(String actionName, RemoteActionStatusCallback callback);

    /**
     * Blocking form. A failed action is thrown as ActionFailureException instead of going to a
     * callback.
     */
    public Object processHashMapRequest(String actionName, HashMap properties) throws ActionFailureException;

    public Object processHashMapRequest(String actionName) throws ActionFailureException;
}
