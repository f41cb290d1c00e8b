package kaos.core.service.util;

import java.util.Calendar;
import java.util.Vector;

import javax.agent.Locator;

import kaos.core.service.ontology.request.RemoteActionStatusCallback;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;

/**
 * The callback a request manager sends with an asynchronous action request. Each feedback
 * onX(time, info) goes back to the requestor as the request "onX"(time, info, request id,
 * sender id), which the requestor's FeedbackReceiver handles.
 */
public class RemoteActionCallbackImpl extends CallbackTransportImpl implements RemoteActionStatusCallback {

    /**
     * @param requestID id of the request this callback reports on
     * @param requestorLocator locator of the requestor
     * @param requestorName name of the requestor
     */
    public RemoteActionCallbackImpl(String requestID, Locator requestorLocator, String requestorName) {
        super(requestorLocator, requestorName);
        // Sent as the third argument of every feedback, so the requestor can match it to its
        // request.
        _requestID = requestID;
    }

    /**
     * @param senderID id of the entity performing the action
     */
    public void setSenderID(String senderID) {
        // Until this is set, the fourth argument of every feedback is null.
        _senderID = senderID;
    }

    public void onAccepted(Calendar time, Object acceptInfo) {
        sendFeedback("onAccepted", time, acceptInfo);
    }

    public void onRefused(Calendar time, Object reason) {
        sendFeedback("onRefused", time, reason);
    }

    public void onStarted(Calendar time, Object startedInfo) {
        sendFeedback("onStarted", time, startedInfo);
    }

    public void onCompleted(Calendar time, Object result) {
        sendFeedback("onCompleted", time, result);
    }

    public void onAborted(Calendar time, Object reason) {
        sendFeedback("onAborted", time, reason);
    }

    /**
     * A feedback that cannot be sent is logged.
     */
    private void sendFeedback(String methodName, Calendar time, Object info) {
        // The order time, info, request id, sender id is part of the call: a
        // MethodCallRequestHandler on the other side picks its method by name and by these
        // argument types in this order.
        Vector args = new Vector(4);
        args.addElement(time);
        args.addElement(info);
        args.addElement(_requestID);
        args.addElement(_senderID);
        // Send failures are only logged, never thrown, so reporting progress does not fail the
        // action itself.
        try {
            sendMsg(new MethodCallRequestMsg(methodName, args));
        } catch (Exception xcp) {
            _logger.logMessage("." + methodName + ": unable to send feedback for request " + _requestID
                               + " to " + getReceiverName(), xcp, 2);
        }
    }

    private String _requestID;
    private String _senderID;

    private static Logger _logger = Logger.getLogger(RemoteActionCallbackImpl.class);
}
