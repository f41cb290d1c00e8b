/*
 * Stand-in for jtp.ReasoningStepIterator of the JTP reasoner: written from its callers in this
 * project; it walks over the answers OWLReasoningContext.ask computed.
 */
package jtp;

import java.util.Iterator;
import java.util.List;

public class ReasoningStepIterator
{
    public ReasoningStepIterator(List steps)
    {
        _steps = steps.iterator();
    }

    /**
     * Returns the next answer, or <code>null</code> when there are no more.
     */
    public ReasoningStep next()
    {
        return _steps.hasNext() ? (ReasoningStep)_steps.next() : null;
    }

    private Iterator _steps;
}
