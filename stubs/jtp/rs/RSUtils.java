/*
 * Stand-in for jtp.rs.RSUtils of the JTP reasoner: written from its callers in this project.
 */
package jtp.rs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jtp.ReasoningStep;

public class RSUtils
{
    /**
     * Collects the bindings (Variable to value) made by a step and all its sub-proofs.
     * @param into the map to add to, or <code>null</code> for a new one.
     */
    public static Map getRecursiveBindings(ReasoningStep rs, Map into)
    {
        Map bindings = into == null ? new HashMap() : into;
        bindings.putAll(rs.getBindings());
        Iterator it = rs.getSubProofs().iterator();
        while(it.hasNext())
        {
            getRecursiveBindings((ReasoningStep)it.next(), bindings);
        }
        return bindings;
    }
}
