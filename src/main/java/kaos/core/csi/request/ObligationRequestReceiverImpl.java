package kaos.core.csi.request;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.agent.TransportMessage;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.KAoSActorImpl;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;

/**
 * An actor fulfilling the obligations sent to it by <code>ObligationRequestManager</code>:
 * a <code>processObligationRequest(obligationAID, triggerAID)</code> request runs the public
 * method named after the local name of the obligation's action class, with the arguments
 * <code>(ActionInstanceDescription obligation, ActionInstanceDescription trigger)</code>.
 * Any other message is received as by <code>KAoSActorImpl</code>.
 */
public class ObligationRequestReceiverImpl extends KAoSActorImpl
{
    private static final String PROCESS_OBLIGATION_REQUEST = "processObligationRequest";

    /**
     * Creates the actor from command line arguments (-name, -transport, -domains).
     */
    public ObligationRequestReceiverImpl(String[] args) throws Exception
    {
        super(args);
    }

    public void receiveMessage(TransportMessage tmsg)
    {
        Msg msg = MsgUtils.unwrapMsgContent(tmsg);
        if (msg instanceof MethodCallRequestMsg) {
            MethodCallRequestMsg request = (MethodCallRequestMsg)msg;
            Vector args = request.getArgs();
            // Only a call with exactly two ActionInstanceDescription arguments is treated as an
            // obligation. A processObligationRequest call of any other shape falls through to
            // KAoSActorImpl.
            if (PROCESS_OBLIGATION_REQUEST.equals(request.getMethodName()) && args != null && args.size() == 2
                && args.elementAt(0) instanceof ActionInstanceDescription
                && args.elementAt(1) instanceof ActionInstanceDescription) {
                processObligationRequest((ActionInstanceDescription)args.elementAt(0),
                                         (ActionInstanceDescription)args.elementAt(1));
                // The message is handled here and must not also go to the default handling.
                return;
            }
        }
        super.receiveMessage(tmsg);
    }

    /**
     * Runs the method named after the obligation's action class.
     *
     * @param obligationAID - the obligation to be fulfilled
     * @param triggerAID - the action that triggered the obligation
     */
    public void processObligationRequest(ActionInstanceDescription obligationAID, ActionInstanceDescription triggerAID)
    {
        String actionClass = obligationAID.getActionClassName();
        // The method name is the local name after the last '#' or '/'. For example, a class ending
        // in "#Notify" gives "Notify". With neither character, max(-1, -1) + 1 = 0, so the whole
        // name is used.
        String methodName = (actionClass == null) ? null :
            actionClass.substring(Math.max(actionClass.lastIndexOf('#'), actionClass.lastIndexOf('/')) + 1);
        Method method;
        try {
            // getMethod finds public methods only, including inherited ones. A null name (no
            // action class) throws too and ends in the catch below.
            method = this.getClass().getMethod(methodName, new Class[] {ActionInstanceDescription.class,
                                                                        ActionInstanceDescription.class});
        }
        catch (Exception e) {
            logMessage(".processObligationRequest: no method for obligation: " + actionClass, e, 2);
            return;
        }
        try {
            // Failures are only logged and never rethrown. An exception from the obligation method
            // is unwrapped from InvocationTargetException for the log.
            method.invoke(this, new Object[] {obligationAID, triggerAID});
        }
        catch (InvocationTargetException ite) {
            logMessage(".processObligationRequest: obligation " + actionClass + " failed: " + ite.getTargetException(), 2);
        }
        catch (IllegalAccessException iae) {
            logMessage(".processObligationRequest: obligation " + actionClass + " failed", iae, 2);
        }
    }
}
