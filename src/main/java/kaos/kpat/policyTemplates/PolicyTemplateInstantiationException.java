/*
 * Checked exception thrown when a policy template cannot be found or created by name.
 */
package kaos.kpat.policyTemplates;

public class PolicyTemplateInstantiationException extends Exception
{
	public PolicyTemplateInstantiationException()
	{
		super();
	}

	public PolicyTemplateInstantiationException(String s)
	{
		super(s);
	}

}
