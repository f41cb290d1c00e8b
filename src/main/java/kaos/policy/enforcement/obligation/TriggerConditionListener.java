package kaos.policy.enforcement.obligation;

import kaos.policy.information.BasicActionDescription;

/**
 * Notified when a BasicActionDescription that forms a trigger condition is updated
 */
public interface TriggerConditionListener {
    /**
     * Receives the updated BasicActionDescription that forms the trigger condition.
     */
    public void updateTriggerCondition(BasicActionDescription triggerConditionsUpdate);
}
