package kaos.kpat.applet;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * List whose selected entry can be dragged (copy or move) when it is Transferable, as the
 * policies are; the policy set tree is the drop target.
 */
public class DragList extends JList implements DragGestureListener {
    private DragSource _dragSource;

    public DragList(ListModel model) {
	super(model);
	_dragSource = new DragSource();
	// This list is its own gesture listener, for both copy and move gestures.
	_dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
    }

    public void dragGestureRecognized(DragGestureEvent e) {
	Object selected = getSelectedValue();
	// An empty selection or an entry that is not Transferable starts no drag.
	if (selected instanceof Transferable) {
	    // The adapter ignores every drag-source event; the list does nothing when the drag ends.
	    _dragSource.startDrag(e, DragSource.DefaultMoveDrop, (Transferable)selected, new DragSourceAdapter() {});
	}
    }
}
