/*
 * Checked exception signalling that a trigger condition listener could not be registered, with an
 * optional message.
 */
package kaos.policy.enforcement.obligation;

public class TriggerConditionListenerRegistrationException
        extends Exception
{
    public TriggerConditionListenerRegistrationException()
    {
        super();
    }


    public TriggerConditionListenerRegistrationException(String message)
    {
        super(message);
    }
}
