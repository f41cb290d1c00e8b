package kaos.kpat.applet;

import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicyList;

/**
 * Any class <TT>implement</TT>ing this interface will be notified of events
 * relating to policy handling.
 */
public interface PolicyListener
{
    /**
     * Called when a policy is added.
     */
    public void policyAdded(ModelPolicy modelPolicy);

    /**
     * Called when a policy is changed.
     */
    public void policyChanged(ModelPolicy modelPolicy);

    /**
     * Called when a policy is removed.
     */
    public void policyRemoved(ModelPolicy modelPolicy);

    /**
     * Called when the policy list is refreshed.
     */
    public void policiesRefreshed(ModelPolicyList modelPolicyList);

}
