package kaos.kpat.applet;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicySet;

/**
 * Tree that accepts dropped policies (ModelPolicy.INFO_FLAVOR) and appends them as children of a
 * valid drop target. It also tracks the current lead selection.
 */
public class DropTree extends JTree 
implements TreeSelectionListener, DropTargetListener 
{
	protected TreePath SelectedTreePath = null;
	protected SortableTreeNode SelectedNode = null;
	
    public DropTree(){
    	super();
        addTreeSelectionListener(this);
        // The DropTarget registers itself with this component. No reference is kept because the
        // component holds it.
        new DropTarget(this, this);
    }
    
    public SortableTreeNode getSelectedNode() { return SelectedNode; }

    /*-------------------------------------------------------------------------------------------------------------*/
    /*This method defines what happens with the drop and does rearrange the JTree according to it */
    /*------------------------------------------------------------------------------------------------------------*/
    public void drop(DropTargetDropEvent e){
        try {
	    	Transferable tr = e.getTransferable();
	    	SortableTreeNode newChild=null;
	    	//flavor not supported, reject drop
	    	if (!tr.isDataFlavorSupported(ModelPolicy.INFO_FLAVOR)) {
	    		System.out.println("flavor not supported.");
	    		e.rejectDrop();
	    		return;
	    	}
	    	
	    	System.out.println("policies are OK");
	    	
	    	//extract policy
	    	ModelPolicy childInfo = (ModelPolicy)tr.getTransferData(ModelPolicy.INFO_FLAVOR);
	    	newChild=new SortableTreeNode(childInfo);
	    	
	    	//get drop location info
	    	Point loc = e.getLocation();
	    	TreePath destinationPath = getPathForLocation(loc.x, loc.y);
	    	System.out.println(">>destinationPath: "+destinationPath);
	    	
	    	//get string reflecting any error to be communicated to the user
	    	final String msg = testDropTarget(destinationPath, SelectedTreePath);
	    	System.out.println(">>Msg from testDropTarget: "+msg);
	    	
	    	//if there was an error, reject the drop and alert user
	    	if (msg != null){
	    		System.out.println("test drop msg not null");
	    		e.rejectDrop();
	    		// The dialog is deferred with invokeLater so the drop handler returns first and
	    		// does not block the drag-and-drop operation.
	    		SwingUtilities.invokeLater(new Runnable() {
	    			public void run() {
	    				JFrame frame = new JFrame();
	    				JOptionPane.showMessageDialog(frame, msg, "Error Dialog", JOptionPane.ERROR_MESSAGE);	
	    			}
				});
	    		return;
	    	}
			
	    	//else we found the right parent for the child
	    	System.out.println(destinationPath+":"+destinationPath.getLastPathComponent());
	    	SortableTreeNode newParent = (SortableTreeNode)destinationPath.getLastPathComponent();
	    	System.out.println("<New Parent: "+newParent);

	    	//if the current mouse pointer suggests to process this a copy, set boolean
	    	int action = e.getDropAction();
        
	    	boolean copyAction = (action == DnDConstants.ACTION_COPY);
        
        	// The node is inserted before acceptDrop is called. If the insert throws
        	// IllegalStateException, the drop is rejected instead of accepted.
        	try{
        		//add the new node as a child of the
        		//node where it was dropped
        		addNode(newParent, newChild);
        		if (copyAction) e.acceptDrop(DnDConstants.ACTION_COPY);
        		else e.acceptDrop(DnDConstants.ACTION_MOVE);
        	}//We couldn't add node
        	catch(IllegalStateException ils){
	        	System.out.println("<<<<Reject Drop>>>>");
		        e.rejectDrop();
        	}
	        // dropComplete(true) is reported even when the inner catch has rejected the drop.
	        e.getDropTargetContext().dropComplete(true);
	        
        } catch (IOException io) { 
        	io.printStackTrace(); e.rejectDrop(); 
        } catch (UnsupportedFlavorException ufe) {
        	ufe.printStackTrace();
        	e.rejectDrop(); 
        }
	}
	
    /*----------------------------------------------------------------------------------------------------------*/
    /* This method adds the new node to the drop target */
    /*----------------------------------------------------------------------------------------------------------*/
    public void addNode(SortableTreeNode parent, SortableTreeNode child){
		DefaultTreeModel model = (DefaultTreeModel)this.getModel();
		model.insertNodeInto(child, parent, parent.getChildCount());
    }
    public void dragEnter(DropTargetDragEvent e){}
    public void dragExit(DropTargetEvent e){}

    /*-------------------------------------------------------------------------------------------------------*/
    /* Accepts the drag only over a valid drop location */
    /*-------------------------------------------------------------------------------------------------------*/
    public void dragOver(DropTargetDragEvent e){
        Point cursorLocationBis = e.getLocation();
        TreePath destinationPath = getPathForLocation(cursorLocationBis.x,cursorLocationBis.y);
        final String errorMsg = testDropTarget(destinationPath, SelectedTreePath);
	    if (errorMsg != null) 
                e.rejectDrag();
	    else 
                e.acceptDrag(DnDConstants.ACTION_COPY);
    }

    public void dropActionChanged(DropTargetDragEvent e){}
    public void valueChanged(TreeSelectionEvent evt){
    	SelectedTreePath = evt.getNewLeadSelectionPath();
        if(SelectedTreePath == null) {
            SelectedNode = null;
            return;
        }
        SelectedNode = (SortableTreeNode)SelectedTreePath.getLastPathComponent();
    }

    /*-------------------------------------------------------------------------------------------------------------*/
    /*This method determines the type of trees and what are the operations allowed*/
    /*-------------------------------------------------------------------------------------------------------------*/
    private String testDropTarget(TreePath destination, TreePath dropper){
		DefaultTreeModel model = (DefaultTreeModel)this.getModel();
		// Test destination path
		if (destination==null) return "Invalid drop location.";
		
		// Get last node in destination path
		SortableTreeNode tnode = (SortableTreeNode)destination.getLastPathComponent();
		Object node = tnode.getUserObject();
		
		// Test whether drop location is over an PolicySet
		if (node instanceof ModelPolicySet){	
            // The root is identified by comparing toString values, ignoring case. A non-root
            // policy set with the same display text is refused too.
            if(node.toString().equalsIgnoreCase(model.getRoot().toString()))
                return "<This node does not allow children>";
            else return null;
		} 
		
		//is destination node a ModelPolicy (cannot allow drops below a policy)
		else if (node instanceof ModelPolicy) return "<This node does not allow children>";
		return null;
    }
}
