/*
 * Stand-in for jtp.fol.Variable of the JTP reasoner: written from its callers in this project.
 * Variables are equal when their names are, so bindings can be looked up by the query's variables.
 */
package jtp.fol;

public class Variable
{
    public Variable(String name)
    {
        _name = name;
    }

    /**
     * Returns the name without the leading '?'.
     */
    public String getName()
    {
        return _name;
    }

    public String toString()
    {
        return "?" + _name;
    }

    public boolean equals(Object o)
    {
        return o instanceof Variable && ((Variable)o)._name.equals(_name);
    }

    public int hashCode()
    {
        return _name.hashCode();
    }

    private String _name;
}
