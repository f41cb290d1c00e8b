package kaos.kpat.policyTemplates;

import java.io.Serializable;
import java.util.Vector;

import kaos.core.util.PolicySetMsg;

/**
 * 
 * Holds the policies as well as the optional policy set.
 *
 */
public class PolicyTemplateResult implements Serializable
{
	/**
	 * Both fields are serialized with the result, so their contents must be serializable too.
	 */
	public PolicySetMsg _optionalPolicySet;

	public Vector _policies;

	public PolicyTemplateResult(PolicySetMsg optionalPolicySet,
								Vector policies)
	{
		_optionalPolicySet = optionalPolicySet;
		_policies = policies;
	}
	
}
