/*
 * Stand-in for jtp.ReasoningException of the JTP reasoner: written from its callers in this
 * project; the reasoning itself is done by Jena's OWL Micro reasoner (see
 * jtp.context.owl.OWLReasoningContext).
 */
package jtp;

/**
 * Thrown when the reasoning context cannot read, tell or answer something.
 */
public class ReasoningException extends Exception
{
    public ReasoningException(String msg)
    {
        super(msg);
    }
}
