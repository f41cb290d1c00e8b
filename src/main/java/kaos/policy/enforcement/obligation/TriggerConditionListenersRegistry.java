package kaos.policy.enforcement.obligation;

import java.util.Vector;

import kaos.policy.information.BasicActionDescription;

/**
 * Registry of TriggerConditionListeners for trigger conditions given as BasicActionDescriptions.
 */

public interface TriggerConditionListenersRegistry
{
    /**
     * Registers a listener for the given trigger condition
     */
    public void registerTriggerConditionListener(BasicActionDescription basicAD,
                                                 TriggerConditionListener listener) 
               throws TriggerConditionListenerRegistrationException;
    /**
     * Deregistration function - removes the trigger condition listener if known
     */
    public void deregisterTriggerConditionListener(TriggerConditionListener listener) 
               throws TriggerConditionListenerDeregistrationException;
    /**
     * Returns the trigger conditions for the given control BasicActionDescription
     */
    public Vector getTriggerConditions(BasicActionDescription controlBasicAD);

}
