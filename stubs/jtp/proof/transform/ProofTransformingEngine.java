/*
 * Stand-in for jtp.proof.transform.ProofTransformingEngine of the JTP reasoner: written from its
 * callers in this project. The stand-in's proofs are already readable text (Jena validity
 * reports), so transforming returns them as they are.
 */
package jtp.proof.transform;

public class ProofTransformingEngine
{
    public Object transform(Object proof)
    {
        return proof;
    }
}
