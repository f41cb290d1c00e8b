/*
 * Shows each template tree node by the name of the ModelPolicyTemplate in its user object, keeping
 * the superclass's icon and selection colors.
 */
package kaos.kpat.applet;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import kaos.kpat.models.ModelPolicyTemplate;

public class TemplateTreeCellRenderer extends DefaultTreeCellRenderer {

	@Override
	public Component getTreeCellRendererComponent(final JTree tree,
			final Object nodeObject,
			final boolean isSelected,
			final boolean isExpanded,
			final boolean isLeaf,
			final int row,
			final boolean hasFocus) {	
		super.getTreeCellRendererComponent(
				tree,
				nodeObject,
				isSelected,
				isExpanded,
				isLeaf,
				row,
				hasFocus);
		// Each node must be a DefaultMutableTreeNode whose user object is a ModelPolicyTemplate or
		// null; a null user object shows empty text.
		ModelPolicyTemplate template = (ModelPolicyTemplate)((DefaultMutableTreeNode)nodeObject).getUserObject();
		if (template == null) {
			setText("");
		}
		else {
			setText(template.getName());
		}
		return this;
	}

}
