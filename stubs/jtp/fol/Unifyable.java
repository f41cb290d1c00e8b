/*
 * Stand-in for jtp.fol.Unifyable of the JTP reasoner: written from its callers in this project.
 */
package jtp.fol;

import java.util.Collection;

public interface Unifyable
{
    /**
     * Adds the variables occurring in this object to <code>vars</code> (a new set when
     * <code>null</code>) and returns that collection.
     */
    Collection getVariables(Collection vars);
}
