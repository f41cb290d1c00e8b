package kaos.kpat.applet;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node of the KPAT trees. Children keep the order in which they are added: the domain tree
 * relies on "Running Entities", then the subdomains, then "Virtual Entities".
 */
public class SortableTreeNode extends DefaultMutableTreeNode {

    /**
     * The tree shows the user object through its toString.
     */
    public SortableTreeNode(Object userObject) {
	super(userObject);
    }
}
