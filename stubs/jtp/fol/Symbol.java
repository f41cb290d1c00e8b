/*
 * Stand-in for jtp.fol.Symbol of the JTP reasoner: written from its callers in this project.
 * A symbol prints as namespace + local name, so names pass through
 * OntologyRepository.convertStringToJTPFormat/convertJTPFormatToString unchanged; the namespace
 * "#" (used for names without a namespace) prints as nothing.
 */
package jtp.fol;

public class Symbol
{
    private Symbol(String local, String ns)
    {
        _name = ("#".equals(ns) || ns == null ? "" : ns) + local;
    }

    public static Symbol newSymbol(String local, String ns)
    {
        return new Symbol(local, ns);
    }

    public String toString()
    {
        return _name;
    }

    public boolean equals(Object o)
    {
        return o instanceof Symbol && ((Symbol)o)._name.equals(_name);
    }

    public int hashCode()
    {
        return _name.hashCode();
    }

    private String _name;
}
