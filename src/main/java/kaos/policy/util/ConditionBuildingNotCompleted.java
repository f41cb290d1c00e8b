package kaos.policy.util;

/**
 * This exception occurs when the condition-building process is not completed before returning
 * the condition.
 *
 */

public class ConditionBuildingNotCompleted extends Exception {

    /**
     * getCondition wraps any failure in this exception. When the cause has no message, the cause's
     * class name is used as the message instead.
     */
    public ConditionBuildingNotCompleted() {
        super();
    }
    public ConditionBuildingNotCompleted(String message) {
        super(message);
    }

}
