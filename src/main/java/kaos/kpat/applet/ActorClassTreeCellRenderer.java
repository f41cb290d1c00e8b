/*
 * Draws each actor class tree cell with the default label look and, when the node holds a
 * ModelObject, sets the cell's tooltip to that object's name.
 */
package kaos.kpat.applet;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import kaos.kpat.models.ModelObject;

class ActorClassTreeCellRenderer extends DefaultTreeCellRenderer {
    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {

        // The superclass call comes first so the text, icon and selection colours are set before
        // the tooltip is added.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                row, hasFocus);

        Object userObject = getUserObject(value);

        if (userObject instanceof ModelObject) {
            ModelObject modelObject = (ModelObject) userObject;
            String tip = modelObject.getName();

            this.setToolTipText(tip);
        }

        return this;
    }

    /**
     * Casts the value to DefaultMutableTreeNode, so a tree with any other node type throws
     * ClassCastException here.
     */
    protected Object getUserObject(Object value) {

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        return node.getUserObject();
    }
}
