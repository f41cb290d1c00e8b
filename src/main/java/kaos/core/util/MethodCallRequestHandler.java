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
        _agentDescription = agentDescription;
        CSIFactory.getTransportSupport().bindMsgListenerToTransport(this,
            agentDescription.getAgentNickname(), agentDescription);
    }

    public void receiveMessage(TransportMessage tmsg) {
        Msg content = MsgUtils.unwrapMsgContent(tmsg);
        if (!(content instanceof MethodCallRequestMsg)) {
            _handlerLogger.logMessage(".receiveMessage: unable to handle msgContent: " + content, 3);
            return;
        }
        MethodCallRequestMsg requestMsg = (MethodCallRequestMsg) content;
        _handlerLogger.logMessage(".receiveMessage: \n" + requestMsg, 4);

        MethodCallResultMsg reply = processMessage(requestMsg);

        try {
            requestMsg.getSymbol("NoReply");
            return;
        } catch (SymbolNotFoundException xcp) {
            // a reply is requested
        }
        try {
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
            String methodName = requestMsg.getMethodName();
            Vector args = requestMsg.getArgs();

            if (null != args) {
                Class[] argClasses = new Class[args.size()];
                Object[] argObjects = new Object[args.size()];

                for (int i = 0; i < args.size(); ++i) {
                    argObjects[i] = args.elementAt(i);
                    argClasses[i] = args.elementAt(i) == null ? null : args.elementAt(i).getClass();
                }

                // Loop through the public methods until one has the right name and parameter
                // types that accept the arguments
                Method[] methods = getClass().getMethods();
                boolean foundMethod = false;

                for (int i = 0; i < methods.length; ++i) {
                    if (methods[i].getName().equals(methodName)) {
                        Class[] parameters = methods[i].getParameterTypes();
                        boolean classesMatch = false;

                        if (parameters.length == argClasses.length) {
                            classesMatch = true;
                            for (int j = 0; j < parameters.length; ++j) {
                                if (!accepts(parameters[j], argClasses[j])) {
                                    classesMatch = false;
                                    break;
                                }
                            }
                        }

                        if (classesMatch) {
                            foundMethod = true;
                            Object result = methods[i].invoke(this, argObjects);
                            resultMsg = new MethodCallResultMsg(requestMsg.getSequenceId(), result);
                            break;
                        }
                    }
                }

                if (!foundMethod)
                    throw new NoSuchMethodException(methodName);

            } else {
                // No args, so the method cannot be overloaded
                Object result = getClass().getMethod(methodName).invoke(this);
                resultMsg = new MethodCallResultMsg(requestMsg.getSequenceId(), result);
            }

        } catch (InvocationTargetException inex) {
            // the called method itself threw an exception; pass that exception back
            resultMsg = new MethodCallResultMsg(requestMsg.getSequenceId(), inex.getTargetException());
        } catch (Exception xcp) {
            // an error that did not originate in the target method itself
            resultMsg = new MethodCallResultMsg(requestMsg.getSequenceId(), xcp);
            _handlerLogger.logMessage("Error processing MethodCallRequestMsg", xcp, 2);
        }

        return resultMsg;
    }

    /**
     * A null argument fits any reference parameter; a boxed argument fits its primitive parameter
     * (a Float also a double one, as widening allows).
     */
    private static boolean accepts(Class parameter, Class argClass) {
        if (argClass == null)
            return !parameter.isPrimitive();
        if (!parameter.isPrimitive())
            return parameter.isAssignableFrom(argClass);
        return (parameter == Double.TYPE && (argClass == Double.class || argClass == Float.class))
            || (parameter == Float.TYPE && argClass == Float.class)
            || (parameter == Integer.TYPE && argClass == Integer.class)
            || (parameter == Long.TYPE && argClass == Long.class)
            || (parameter == Boolean.TYPE && argClass == Boolean.class);
    }

    protected KAoSAgentDescription _agentDescription;

    private Logger _handlerLogger = Logger.getLogger(this);
}
