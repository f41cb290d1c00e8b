/*
 * Checked exception for an incorrect ontology policy, with optional message.
 */
package kaos.policy.util;

public class OntologyPolicyIncorrect extends java.lang.Exception
{
    public OntologyPolicyIncorrect()
    {
	super();
    }
    
    public OntologyPolicyIncorrect( String s)
    {
	super( s);
    }

}
