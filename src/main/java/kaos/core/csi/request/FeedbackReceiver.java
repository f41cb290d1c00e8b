package kaos.core.csi.request;

import java.util.Calendar;

/**
 * Receives the feedback on an action requested through a <code>RequestManager</code>:
 * the executor accepts, refuses, starts, completes or aborts it.
 */
public interface FeedbackReceiver
{
    /**
     * The action has been accepted by its executor.
     */
    public void onAccepted(Calendar time, Object acceptInfo, String actionID, String actionExecutorID);

    /**
     * The action has been refused by its executor.
     */
    public void onRefused(Calendar time, Object reason, String actionID, String actionExecutorID);

    /**
     * The action has been completed by its executor.
     */
    public void onCompleted(Calendar time, Object result, String actionID, String actionExecutorID);

    /**
     * The action has been aborted.
     */
    public void onAborted(Calendar time, Object reason, String actionID, String actionExecutorID);

    /**
     * The executor has started the action.
     */
    public void onStarted(Calendar time, Object startedInfo, String actionID, String actionExecutorID);

    /**
     * Receives a KAoS status message on an action.
     */
    public void receiveKAoSStatus(String statusMsg, String actionID, String robotID);
}
