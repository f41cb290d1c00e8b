/*
 * Stand-in for jtp.fol.Literal of the JTP reasoner: written from its callers in this project.
 * A triple (p s o) is the literal with relation p and arguments [s, o]; a (holds p s o) literal
 * has the relation "holds" and the arguments [p, s, o].
 */
package jtp.fol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class Literal
{
    public Literal(Object relation, List args)
    {
        _relation = relation;
        _args = new Args(args);
    }

    public Object getRelation()
    {
        return _relation;
    }

    /**
     * Returns the arguments; the list is also <code>Unifyable</code>.
     */
    public List getArgs()
    {
        return _args;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("(").append(_relation);
        Iterator it = _args.iterator();
        while(it.hasNext())
        {
            sb.append(' ').append(it.next());
        }
        return sb.append(')').toString();
    }

    private static class Args extends ArrayList implements Unifyable
    {
        Args(List args)
        {
            super(args);
        }

        public Collection getVariables(Collection vars)
        {
            Collection result = vars == null ? new HashSet() : vars;
            Iterator it = iterator();
            while(it.hasNext())
            {
                Object arg = it.next();
                if(arg instanceof Variable)
                {
                    result.add(arg);
                }
            }
            return result;
        }
    }

    private Object _relation;
    private Args _args;
}
