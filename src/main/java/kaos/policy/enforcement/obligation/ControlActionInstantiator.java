package kaos.policy.enforcement.obligation;

import kaos.core.csi.ActionInstanceDescription;
import kaos.policy.information.BasicActionDescription;
import kaos.policy.information.PolicyInformation;

/**
 *<p>Provides the service of filling in the instantiations of the role
 * of the controlled action of an obligation. In order to do this, it
 * relies on the linear order among placeholder binding variables
 * and the target roles of the controlling action.</p>
 *
 *<p>The implementation of this service must pick up the values of
 * placeholder binding variables from the ActionInstanceDescription
 * associated with the triggering action. It then must look up these values in
 * the role-value maps associated with the obligation policy to find which
 * of the controlled action roles they bind to.</p>
 *
 */

public interface ControlActionInstantiator {
    
    /**
     * Takes as parameter a BasicActionDescription corresponding to an
     * obligation policy and an
     * ActionInstanceDescription corresponding to the triggering action of
     * the policy and returns an ActionInstanceDescription corresponding
     * to the controlled action. If the obligation is not fulfilled, a
     * ViolatedObligationDescription describing the violation is returned.
     * For detailed spec's of this method, see explanation from the top
     * of this file and/or the class that implements it. 
     */
    public ActionInstanceDescription instantiate(BasicActionDescription controlBasicAD, ActionInstanceDescription triggerAID);

/**
     * A version of instantiate() that takes the whole policy, so that its
     * role-value maps can be used as well.
     */
    public ActionInstanceDescription instantiate(PolicyInformation controlPolicy, ActionInstanceDescription triggerAID);
}
