/*
 * Stand-in for jtp.fol.SubstUtils of the JTP reasoner: written from its callers in this project.
 * The stand-in's answer literals are already instantiated, so dereferencing copies the literal.
 */
package jtp.fol;

import java.util.ArrayList;

public class SubstUtils
{
    public static Literal deReferenceLiteral(Literal lit)
    {
        return new Literal(lit.getRelation(), new ArrayList(lit.getArgs()));
    }
}
