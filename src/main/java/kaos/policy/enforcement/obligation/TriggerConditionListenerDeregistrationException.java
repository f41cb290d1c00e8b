/*
 * Checked exception signalling that a trigger condition listener could not be deregistered, with
 * an optional message.
 */
package kaos.policy.enforcement.obligation;

public class TriggerConditionListenerDeregistrationException
        extends Exception
{
    public TriggerConditionListenerDeregistrationException()
    {
        super();
    }


    public TriggerConditionListenerDeregistrationException(String message)
    {
        super(message);
    }
}
