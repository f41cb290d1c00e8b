/*
 * Stand-in for jtp.undo.Snapshot of the JTP reasoner: written from its callers in this project.
 * An opaque token holding a copy of the told (base) knowledge at the time it was taken.
 */
package jtp.undo;

import com.hp.hpl.jena.rdf.model.Model;

public class Snapshot
{
    public Snapshot(Model content)
    {
        _content = content;
    }

    public Model getContent()
    {
        return _content;
    }

    private Model _content;
}
