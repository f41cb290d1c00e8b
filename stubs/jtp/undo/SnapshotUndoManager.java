/*
 * Stand-in for jtp.undo.SnapshotUndoManager of the JTP reasoner: written from its callers in this
 * project. Snapshots copy the reasoning context's told knowledge; reverting puts the copy back.
 */
package jtp.undo;

import javax.swing.undo.UndoManager;

import jtp.context.owl.OWLReasoningContext;

public class SnapshotUndoManager extends UndoManager
{
    public SnapshotUndoManager(OWLReasoningContext context)
    {
        _context = context;
    }

    public Snapshot getSnapshot()
    {
        return new Snapshot(_context.copyToldKnowledge());
    }

    public void revertToSnapshot(Snapshot snapshot)
    {
        _context.restoreToldKnowledge(snapshot.getContent());
    }

    private OWLReasoningContext _context;
}
