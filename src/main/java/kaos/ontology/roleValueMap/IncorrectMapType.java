/*
 * Checked exception thrown when a role value map gets an unknown type.
 */
package kaos.ontology.roleValueMap;

public class IncorrectMapType extends Exception
{
    public IncorrectMapType()
    { super(); }
    
    public IncorrectMapType(String s)
    { super(s); }
}
