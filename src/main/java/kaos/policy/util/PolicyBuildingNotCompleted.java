/*
 * Checked exception for incomplete policy building, with optional message.
 */
package kaos.policy.util;

public class PolicyBuildingNotCompleted extends Exception
{
    public PolicyBuildingNotCompleted()
    {
	super();
    }

    public PolicyBuildingNotCompleted( String s)
    {
	super( s);
    }
}
