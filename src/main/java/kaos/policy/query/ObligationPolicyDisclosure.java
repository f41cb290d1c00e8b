package kaos.policy.query;

import java.util.Vector;

import javax.agent.service.ServiceFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.policy.ObligationViolationException;

/**
 * The class that extends this interface has to implement
 * the following methods (remoted):
 * <ul>
 * <li> public Vector <code>getObligationsForTriggerCondition</code> (ActionInstanceDescription input)
 * </ul>
 */
public interface ObligationPolicyDisclosure {
    /**
     * Returns the obligations after the <code>input</code> action has been performed.
     * The <code>input</code> is an ActionInstanceDescription: it describes the performed action (subject, action and its resource).
     */
    public Vector getObligationsForTriggerCondition(ActionInstanceDescription input)
    throws ObligationViolationException, javax.agent.service.ServiceFailure;

}
