package kaos.kpat.applet;

import java.util.List;

import kaos.kpat.models.ModelPolicySet;

/**
 * Any class <TT>implement</TT>ing this interface will be notified of events
 * relating to Policy Set handling.
 */
public interface PolicySetListener
{
    /**
     * Called when a policy set is added.
     */
    public void policySetAdded(ModelPolicySet modelPolicySet);

    /**
     * Called when a Policy Set is changed.
     */
    public void policySetChanged(ModelPolicySet modelPolicySet);

    /**
     * Called when a Policy Set is removed.
     */
    public void policySetRemoved(ModelPolicySet modelPolicySet);

    /**
     * Called when the Policy Set list is refreshed.
     */
    public void policySetsRefreshed(List modelSets);
}
