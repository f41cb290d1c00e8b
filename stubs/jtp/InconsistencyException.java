/*
 * Stand-in for jtp.InconsistencyException of the JTP reasoner: written from its callers in this
 * project. The "proof" is the text of Jena's validity report.
 */
package jtp;

/**
 * Thrown when told or loaded knowledge makes the knowledge base inconsistent.
 */
public class InconsistencyException extends ReasoningException
{
    public InconsistencyException(String msg, Object proof)
    {
        super(msg);
        _proof = proof;
    }

    /**
     * Returns the explanation of the inconsistency (the validity report text).
     */
    public Object getProof()
    {
        return _proof;
    }

    private Object _proof;
}
