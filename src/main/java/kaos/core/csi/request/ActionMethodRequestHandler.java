package kaos.core.csi.request;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceFailure;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;

import kaos.core.KAoSLocator;
import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.ontology.request.ActionStatusCallback;
import kaos.core.service.ontology.request.RemoteActionStatusCallback;
import kaos.core.service.util.CallbackTransportImpl;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestHandler;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;

/**
 * Base class of an actor executing the actions requested through a <code>RequestManager</code>.
 * <p>
 * An action is executed by the public method of the subclass named after the local name of
 * the action (e.g. <code>CommunicationAction</code> for
 * <code>...Action.owl#CommunicationAction</code>), with one of these argument lists:
 * <ul>
 *   <li> HashMap requests: <code>(HashMap, ActionStatusCallback)</code> and
 *        <code>(ActionStatusCallback)</code> when the requestor waits for feedback,
 *        <code>(HashMap)</code> and <code>()</code> when it waits for the result;
 *   <li> AID requests: <code>(ActionInstanceDescription[, ActionStatusCallback])</code>;
 *   <li> OWL requests: <code>(String owl[, ActionStatusCallback])</code>.
 * </ul>
 * When <code>bindToPolicyService</code> has been called, the action (performed by this actor,
 * with the request's properties) is first checked against policy.
 * <p>
 * A waiting requestor gets back the result, or an <code>ActionFailureException</code> when the
 * action is forbidden, has no method, or fails. Otherwise the feedback goes through the
 * callback: a forbidden action or one with no method is refused, a failing one aborted.
 */
public class ActionMethodRequestHandler implements RequestReceiver, MessageListener
{
    protected KAoSAgentDescription _agentDescription;
    protected TransportSupport _transportSupport;
    protected MessageTransportService _mts;
    protected Locator _myLocator;
    protected String _transportName;
    protected PolicyChecking _policyChecking;
    protected Logger _logger = Logger.getLogger(this);

    public ActionMethodRequestHandler()
    {
    }

    /**
     * Binds this handler as the listener of the described actor.
     *
     * @param agentDescription - description of the actor, with its KAoS locator
     */
    public void bindToTransport(KAoSAgentDescription agentDescription)
        throws NotLocatableException, TransportFailure
    {
        _agentDescription = agentDescription;
        // Only the first locator is used. It must be a KAoSLocator, whose transport name selects
        // the message transport service.
        _myLocator = agentDescription.getLocators()[0];
        if (!(_myLocator instanceof KAoSLocator)) {
            throw new NotLocatableException("Locator not instance of KAoSLocator: " + _myLocator);
        }
        _transportName = ((KAoSLocator)_myLocator).getTransportName();
        _transportSupport = CSIFactory.getTransportSupport();
        _mts = _transportSupport.getServiceRoot(_transportName).getPreferredMessageTransportService();
        // Bound last, so incoming messages find the fields above already set.
        _transportSupport.bindMsgListenerToTransport(this, agentDescription.getAgentNickname(), agentDescription);
    }

    /**
     * Obtains the policy checking for the transport; requested actions are checked from then on.
     *
     * @param transportName - transport of the policy service
     */
    public void bindToPolicyService(String transportName) throws Exception
    {
        // Changes CSIFactory's current transport, which getPolicyChecking then uses.
        CSIFactory.setCurrentTransport(transportName);
        // From here on every request is checked. Before this call, checkAction lets everything
        // through.
        _policyChecking = CSIFactory.getPolicyChecking();
    }

    /**
     * Runs the request carried by a <code>MethodCallRequestMsg</code> and, for a request that
     * waits for its result, sends the result back to the requestor.
     */
    public void receiveMessage(TransportMessage tmsg)
    {
        Msg msg = MsgUtils.unwrapMsgContent(tmsg);
        if (!(msg instanceof MethodCallRequestMsg)) {
            logMessage(".receiveMessage: not a request, ignored: " + msg, 3);
            return;
        }
        MethodCallRequestMsg request = (MethodCallRequestMsg)msg;
        Vector args = request.getArgs();
        // Missing args become an empty array, so a no-argument method can still match.
        Object[] argObjects = (args == null) ? new Object[0] : args.toArray();
        // Only RequestReceiver methods can be called this way, never other public methods of a
        // subclass.
        Method method = findMethod(RequestReceiver.class, request.getMethodName(), argObjects);
        Object result;
        // An unknown request is answered with a failure result even when it was meant to be
        // asynchronous.
        if (method == null) {
            result = new ActionFailureException("Unknown request: " + request.getMethodName() + " args: " + args);
        }
        else {
            try {
                result = method.invoke(this, argObjects);
            }
            catch (InvocationTargetException ite) {
                // Sends back the exception thrown by the method itself, e.g. an
                // ActionFailureException, rather than the wrapper.
                result = ite.getTargetException();
            }
            catch (Exception e) {
                result = new ActionFailureException("Unable to process request " + request.getMethodName() + ": " + e);
            }
            // asynchronous requests are answered through their callback
            if (method.getReturnType() == Void.TYPE && !(result instanceof Throwable)) {
                return;
            }
        }
        try {
            // Sent with the request's sequence ID so the requestor can pair result and request. A
            // send failure is only logged.
            _transportSupport.sendMessageTo(_myLocator, tmsg.getSender(), _agentDescription.getAgentNickname(),
                                            MsgUtils.getSender(tmsg), "inform",
                                            new MethodCallResultMsg(request.getSequenceId(), result), _transportName);
        }
        catch (Exception e) {
            logMessage(".receiveMessage: unable to send the result of " + request.getMethodName() + " to "
                       + MsgUtils.getSender(tmsg), e, 2);
        }
    }

    public void processHashMapRequest(String actionName, HashMap properties, RemoteActionStatusCallback callback)
    {
        // The properties are used both for the policy check and as the method's argument.
        runWithCallback(actionName, properties, new Object[] {properties}, callback);
    }

    public void processHashMapRequest(String actionName, RemoteActionStatusCallback callback)
    {
        // Policy is checked with no properties, and the method takes only the callback.
        runWithCallback(actionName, null, new Object[0], callback);
    }

    public Object processHashMapRequest(String actionName, HashMap properties) throws ActionFailureException
    {
        return run(actionName, properties, new Object[] {properties});
    }

    public Object processHashMapRequest(String actionName) throws ActionFailureException
    {
        return run(actionName, null, new Object[0]);
    }

    public void processAIDRequest(ActionInstanceDescription aid, RemoteActionStatusCallback callback)
    {
        // The AID's action class names the method. Policy sees only the first value of each
        // property.
        runWithCallback(aid.getActionClassName(), getProperties(aid), new Object[] {aid}, callback);
    }

    public Object processAIDRequest(ActionInstanceDescription aid) throws ActionFailureException
    {
        return run(aid.getActionClassName(), getProperties(aid), new Object[] {aid});
    }

    public void processOWLRequest(String owlActionDescription, RemoteActionStatusCallback callback)
    {
        // An unreadable description gives a null action name. Without policy checking, it is then
        // refused as having no method.
        runWithCallback(getOWLActionClass(owlActionDescription), null, new Object[] {owlActionDescription}, callback);
    }

    public Object processOWLRequest(String owlActionDescription) throws ActionFailureException
    {
        return run(getOWLActionClass(owlActionDescription), null, new Object[] {owlActionDescription});
    }

    /**
     * Checks and runs the action method with the given arguments; returns its result.
     */
    protected Object run(String actionName, HashMap properties, Object[] args) throws ActionFailureException
    {
        // Policy is checked before the method is looked up, so a forbidden action is reported as
        // forbidden even if it has no method.
        checkAction(actionName, properties);
        // Looked up on the runtime class, so subclasses supply the action methods, named by the
        // local name of the action URI.
        Method method = findMethod(this.getClass(), getLocalName(actionName), args);
        if (method == null) {
            throw new ActionFailureException("No method for action: " + actionName);
        }
        try {
            return method.invoke(this, args);
        }
        catch (InvocationTargetException ite) {
            // Only the target exception's text is kept; its type is lost.
            throw new ActionFailureException("Action " + actionName + " failed: " + ite.getTargetException());
        }
        catch (IllegalAccessException iae) {
            throw new ActionFailureException("Action " + actionName + " failed: " + iae);
        }
    }

    /**
     * Checks and runs the action method with the given arguments followed by the callback,
     * which the method uses for its feedback.
     */
    protected void runWithCallback(String actionName, HashMap properties, Object[] args,
                                   RemoteActionStatusCallback callback)
    {
        // Given this actor's transport, locator and nickname before any feedback, so even a
        // refusal can be sent back.
        if (callback instanceof CallbackTransportImpl) {
            ((CallbackTransportImpl)callback).setTransportInfo(_mts, _myLocator, _agentDescription.getAgentNickname());
        }
        // The callback goes last, e.g. {properties} becomes {properties, callback} and matches
        // (HashMap, ActionStatusCallback).
        Object[] callArgs = new Object[args.length + 1];
        System.arraycopy(args, 0, callArgs, 0, args.length);
        callArgs[args.length] = callback;
        try {
            checkAction(actionName, properties);
        }
        catch (ActionFailureException afe) {
            callback.onRefused(new GregorianCalendar(), afe.getMessage());
            return;
        }
        Method method = findMethod(this.getClass(), getLocalName(actionName), callArgs);
        if (method == null) {
            callback.onRefused(new GregorianCalendar(), "No method for action: " + actionName);
            return;
        }
        try {
            // The method reports its own progress through the callback; only its exceptions become
            // onAborted here.
            method.invoke(this, callArgs);
        }
        catch (InvocationTargetException ite) {
            callback.onAborted(new GregorianCalendar(), "Action " + actionName + " failed: " + ite.getTargetException());
        }
        catch (IllegalAccessException iae) {
            callback.onAborted(new GregorianCalendar(), "Action " + actionName + " failed: " + iae);
        }
    }

    /**
     * Checks that policy lets this actor perform the action; nothing is checked before
     * <code>bindToPolicyService</code>.
     */
    protected void checkAction(String actionName, HashMap properties) throws ActionFailureException
    {
        if (_policyChecking == null) {
            return;
        }
        try {
            // No action ID, this actor as performer, and the request's properties (possibly null).
            ActionInstanceDescription aid = new ActionInstanceDescriptionImpl(null, actionName,
                                                                              _agentDescription.getEntityNameAsString(),
                                                                              properties);
            // A normal return means the action is permitted.
            _policyChecking.checkPermission(aid, null);
        }
        catch (KAoSSecurityException kse) {
            throw new ActionFailureException("Policy forbids action " + actionName + ": " + kse.getMessage());
        }
        catch (ServiceFailure sf) {
            // When the policy service fails, the action is denied, not allowed.
            throw new ActionFailureException("Policy service failure, action " + actionName + " not allowed: " + sf);
        }
        catch (Exception e) {
            throw new ActionFailureException("Unable to check action " + actionName + ": " + e);
        }
    }

    /**
     * Returns the public method of the class with the name whose parameters accept the arguments.
     */
    protected Method findMethod(Class cls, String methodName, Object[] args)
    {
        if (methodName == null) {
            return null;
        }
        return MethodCallRequestHandler.findMethod(cls, methodName, args);
    }

    /**
     * The part of an action URI after '#' (or the last '/').
     */
    protected String getLocalName(String actionName)
    {
        if (actionName == null) {
            return null;
        }
        // E.g. "ns/Action.owl#Move" gives "Move", and "a/b/Move" gives "Move". With no separator
        // the index is -1 and the whole name is kept.
        int index = Math.max(actionName.lastIndexOf('#'), actionName.lastIndexOf('/'));
        return actionName.substring(index + 1);
    }

    /**
     * The property URIs of the AID with their first values.
     */
    private HashMap getProperties(ActionInstanceDescription aid)
    {
        HashMap properties = new HashMap();
        Iterator propIt = aid.getProperties().iterator();
        while (propIt.hasNext()) {
            kaos.core.csi.OntPropertyDescription prop = (kaos.core.csi.OntPropertyDescription)propIt.next();
            Iterator valuesIt = prop.getValues().iterator();
            // Keeps only the first value of each property; properties without values are left out.
            if (valuesIt.hasNext()) {
                properties.put(prop.getName(), valuesIt.next());
            }
        }
        return properties;
    }

    /**
     * The class of the first typed individual of the OWL description, or null.
     */
    private String getOWLActionClass(String owlActionDescription)
    {
        try {
            OntModel model = ModelFactory.createOntologyModel();
            model.read(new StringReader(owlActionDescription), null);
            Iterator individuals = model.listIndividuals();
            while (individuals.hasNext()) {
                // Uses the most direct type. The first individual whose type has a URI wins, so
                // anonymous types are skipped.
                Resource type = ((Individual)individuals.next()).getRDFType(true);
                if (type != null && type.getURI() != null) {
                    return type.getURI();
                }
            }
        }
        catch (Exception e) {
            // A parse failure is logged and null is returned instead of an exception.
            logMessage(".getOWLActionClass: unable to read the OWL request:\n" + owlActionDescription, e, 3);
        }
        return null;
    }

    protected void logMessage(String msg, int logLevel)
    {
        if (_logger.isEnabledFor(logLevel)) {
            _logger.logMessage(msg, logLevel);
        }
    }

    protected void logMessage(String msg, Exception e, int logLevel)
    {
        if (_logger.isEnabledFor(logLevel)) {
            _logger.logMessage(msg, e, logLevel);
        }
    }
}
