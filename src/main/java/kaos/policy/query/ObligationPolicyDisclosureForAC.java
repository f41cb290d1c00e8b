package kaos.policy.query;

import java.util.Vector;

import javax.agent.service.ServiceFailure;

/**
 * The class that extends this interface has to implement
 * the following methods (remoted):
 * <ul>
 * <li> public Vector <code>getAbsoluteObligationsForTriggerConditionForAC</code> (String actionName)
 * </ul>
 */
public interface ObligationPolicyDisclosureForAC {

    /**
     * This method takes a contextFree action name as an argument. It is called by the AC
     */
    public Vector getAbsoluteObligationsForTriggerConditionForAC(String actionName)
    throws javax.agent.service.ServiceFailure;
}
