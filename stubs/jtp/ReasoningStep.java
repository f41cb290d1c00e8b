/*
 * Stand-in for jtp.ReasoningStep of the JTP reasoner: written from its callers in this project.
 * One step is one answer of OWLReasoningContext.ask: its goal (the instantiated query literal, or
 * the query CNFSentence for a conjunction), its sub-proofs and the variable bindings it made.
 */
package jtp;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ReasoningStep
{
    public ReasoningStep(Object goal, List subProofs, Map bindings)
    {
        _goal = goal;
        _subProofs = subProofs == null ? Collections.EMPTY_LIST : subProofs;
        _bindings = bindings == null ? Collections.EMPTY_MAP : bindings;
    }

    public Object getGoal()
    {
        return _goal;
    }

    public List getSubProofs()
    {
        return _subProofs;
    }

    /**
     * Bindings (Variable to value) made by this step itself; read by jtp.rs.RSUtils.
     */
    public Map getBindings()
    {
        return _bindings;
    }

    private Object _goal;
    private List _subProofs;
    private Map _bindings;
}
