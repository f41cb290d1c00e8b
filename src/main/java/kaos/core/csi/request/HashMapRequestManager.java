/*
 * Eight overloads of sendHashMapRequest cover each combination of three choices: a feedback
 * receiver or a blocking call, a receiver named by ID or given as a description, and a properties
 * map or none.
 */
package kaos.core.csi.request;

import java.util.HashMap;

import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.service.directory.KAoSEntityDescription;

/**
 * Sends requests naming the action and its parameters as a <code>HashMap</code>
 * (parameter name to value). The methods taking a <code>FeedbackReceiver</code>
 * are asynchronous and return the request ID; the others block and return the result.
 */
public interface HashMapRequestManager
{
    /**
     * The feedback arrives through the receiver's onAccepted, onStarted, onCompleted, onRefused or
     * onAborted methods, each of which also carries an action ID and the executor's ID.
     */
    public String sendHashMapRequest(FeedbackReceiver feedbackReceiver, String receiverID, String actionName,
                                     HashMap properties)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    /**
     * With no map, an ActionMethodRequestHandler receiver calls the action method with the status
     * callback as its only argument.
     */
    public String sendHashMapRequest(FeedbackReceiver feedbackReceiver, String receiverID, String actionName)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    /**
     * Takes the receiver's description directly instead of its ID.
     */
    public String sendHashMapRequest(FeedbackReceiver feedbackReceiver, KAoSEntityDescription receiverDesc,
                                     String actionName, HashMap properties)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public String sendHashMapRequest(FeedbackReceiver feedbackReceiver, KAoSEntityDescription receiverDesc,
                                     String actionName)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    /**
     * On an ActionMethodRequestHandler receiver, the map is the action method's only argument, and
     * that method's return value is the result.
     */
    public Object sendHashMapRequest(String receiverID, String actionName, HashMap properties)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    /**
     * With no map, the action method on an ActionMethodRequestHandler receiver takes no arguments.
     */
    public Object sendHashMapRequest(String receiverID, String actionName)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public Object sendHashMapRequest(KAoSEntityDescription receiverDesc, String actionName, HashMap properties)
        throws ActionFailureException, NotLocatableException, TransportFailure;

    public Object sendHashMapRequest(KAoSEntityDescription receiverDesc, String actionName)
        throws ActionFailureException, NotLocatableException, TransportFailure;
}
