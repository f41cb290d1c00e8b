/*
 * Stand-in for jtp.fol.CNFSentence of the JTP reasoner: written from its callers in this project.
 * A conjunction of clauses; the goal of a query's answers.
 */
package jtp.fol;

import java.util.List;

public class CNFSentence
{
    public CNFSentence(List clauses)
    {
        _clauses = clauses;
    }

    public List clauses()
    {
        return _clauses;
    }

    private List _clauses;
}
