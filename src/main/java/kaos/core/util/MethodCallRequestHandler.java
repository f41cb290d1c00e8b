package kaos.core.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.CSIFactory;
import kaos.core.service.directory.KAoSAgentDescription;

/**
 * Server side of MethodCallProxy: an entity that extends this class receives
 * MethodCallRequestMsgs at the locator of its agent description, calls its own public method
 * named in each request with the request's arguments, and replies with a MethodCallResultMsg
 * holding the method's return value or the exception it raised. A request carrying the symbol
 * "NoReply" gets no reply.
 */
public class MethodCallRequestHandler implements MessageListener {

    /**
     * Binds this handler, as a message listener, to the first locator of the description.
     */
    protected void bindToTransport(KAoSAgentDescription agentDescription)
        throws NotLocatableException, TransportFailure {
        // Stored before binding, since receiveMessage sends replies through it and a message may
        // arrive as soon as the listener is bound.
        _agentDescription = agentDescription;
        CSIFactory.getTransportSupport().bindMsgListenerToTransport(this,
            agentDescription.getAgentNickname(), agentDescription);
    }

    public void receiveMessage(TransportMessage tmsg) {
        // Null when the payload is not a Msg; null fails the instanceof test below and is only
        // logged.
        Msg content = MsgUtils.unwrapMsgContent(tmsg);
        if (!(content instanceof MethodCallRequestMsg)) {
            _handlerLogger.logMessage(".receiveMessage: unable to handle msgContent: " + content, 3);
            return;
        }
        MethodCallRequestMsg requestMsg = (MethodCallRequestMsg) content;
        _handlerLogger.logMessage(".receiveMessage: \n" + requestMsg, 4);

        // The method runs even when no reply is wanted, so a no-reply request still takes effect.
        MethodCallResultMsg reply = processMessage(requestMsg);

        // getSymbol throws when the symbol is absent, so reaching the return means "NoReply" is
        // set; its value is ignored.
        try {
            requestMsg.getSymbol("NoReply");
            return;
        } catch (SymbolNotFoundException xcp) {
            // a reply is requested
        }
        try {
            // A send failure is only logged; the caller then gets no result for this sequence id.
            CSIFactory.getTransportSupport().sendMessageTo(_agentDescription, tmsg, reply);
        } catch (Exception xcp) {
            _handlerLogger.logMessage(".receiveMessage: unable to send the reply to " + tmsg.getSender(), xcp, 2);
        }
    }

    /**
     * Invokes the public method of this object named in the request, with the request's arguments.
     * @param requestMsg the request naming the method and its arguments
     * @return a result message holding the method's return value, or the exception that occurred
     */
    private MethodCallResultMsg processMessage(MethodCallRequestMsg requestMsg) {

        MethodCallResultMsg resultMsg = null;

        try {
            // Any public method of this object, inherited ones such as those of Object included,
            // can be named by a request.
            Object result = invoke(this, requestMsg.getMethodName(), requestMsg.getArgs());
            resultMsg = new MethodCallResultMsg(requestMsg.getSequenceId(), result);
        } catch (InvocationTargetException inex) {
            // the called method itself threw an exception; pass that exception back
            resultMsg = new MethodCallResultMsg(requestMsg.getSequenceId(), inex.getTargetException());
        } catch (Exception xcp) {
            // an error that did not originate in the target method itself
            resultMsg = new MethodCallResultMsg(requestMsg.getSequenceId(), xcp);
            // Only these errors are logged; an exception thrown by the target method goes back
            // without logging.
            _handlerLogger.logMessage("Error processing MethodCallRequestMsg", xcp, 2);
        }

        // Never null: every path above sets a result.
        return resultMsg;
    }

    /**
     * Runs the target's public method of that name whose parameter types accept the arguments
     * (no arguments when args is null).
     * @throws NoSuchMethodException when no such method accepts the arguments
     * @throws InvocationTargetException when the method itself throws
     */
    public static Object invoke(Object target, String methodName, Vector args) throws Exception {
        // A null argument vector calls a method without parameters.
        Object[] argObjects = (args == null) ? new Object[0] : args.toArray();
        // Looked up on the runtime class, so public methods a subclass adds are reachable.
        Method method = findMethod(target.getClass(), methodName, argObjects);
        if (method == null)
            throw new NoSuchMethodException(methodName);
        // An exception thrown by the method, checked or not, arrives wrapped in
        // InvocationTargetException.
        return method.invoke(target, argObjects);
    }

    /**
     * Returns the public method of the class with that name whose parameter types accept the
     * arguments, or null.
     */
    public static Method findMethod(Class cls, String methodName, Object[] args) {
        // getMethods returns the methods in no fixed order, so when several overloads accept the
        // arguments, as foo(Object) and foo(String) both accept a String, which one is chosen is
        // not fixed.
        Method[] methods = cls.getMethods();
        for (int i = 0; i < methods.length; ++i) {
            Class[] parameters = methods[i].getParameterTypes();
            // Only name and parameter count are filtered here; the types are checked below.
            if (!methods[i].getName().equals(methodName) || parameters.length != args.length)
                continue;
            boolean classesMatch = true;
            // Stops at the first argument that does not fit; a null argument has no class and is
            // decided by the parameter alone.
            for (int j = 0; j < parameters.length && classesMatch; ++j)
                classesMatch = accepts(parameters[j], args[j] == null ? null : args[j].getClass());
            if (classesMatch)
                return methods[i];
        }
        return null;
    }

    /**
     * A null argument fits any reference parameter; a boxed argument fits its primitive parameter
     * (a Float also a double one, as widening allows).
     */
    private static boolean accepts(Class parameter, Class argClass) {
        // Null cannot be unboxed into a primitive, so only reference parameters accept it.
        if (argClass == null)
            return !parameter.isPrimitive();
        // A reference parameter accepts subclasses and implementations, for example a String for
        // an Object.
        if (!parameter.isPrimitive())
            return parameter.isAssignableFrom(argClass);
        // Method.invoke could widen an Integer to long, but only these pairs pass here; Float to
        // double is the one widening allowed.
        return (parameter == Double.TYPE && (argClass == Double.class || argClass == Float.class))
            || (parameter == Float.TYPE && argClass == Float.class)
            || (parameter == Integer.TYPE && argClass == Integer.class)
            || (parameter == Long.TYPE && argClass == Long.class)
            || (parameter == Boolean.TYPE && argClass == Boolean.class)
            || (parameter == Short.TYPE && argClass == Short.class)
            || (parameter == Byte.TYPE && argClass == Byte.class)
            || (parameter == Character.TYPE && argClass == Character.class);
    }

    protected KAoSAgentDescription _agentDescription;

    /**
     * Named after the runtime class, since getLogger is given this instance.
     */
    private Logger _handlerLogger = Logger.getLogger(this);
}
