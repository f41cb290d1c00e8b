/*
 * Stand-in for jtp.fol.Clause of the JTP reasoner: written from its callers in this project.
 * A disjunction of literals.
 */
package jtp.fol;

import java.util.List;

public class Clause
{
    public Clause(List literals)
    {
        _literals = literals;
    }

    public List literals()
    {
        return _literals;
    }

    private List _literals;
}
