/*
 * Shows a tree whose root, Policy, holds three analysis categories: conflicting, making redundant
 * and overlapped by. Each category starts with a placeholder child so it can be expanded. The
 * constructor builds the GUI, and init must then supply the tunnel client, the applet and the
 * policies tab that the expansion listener uses. Expanding a category queries the tunnel client
 * about the policy selected in the policies tab. The listener appends a node for each returned
 * policy ID, resolved through the applet's policy list, and then removes the children that were
 * there before.
 */
package kaos.kpat.applet;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;

import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicyList;
import kaos.kpat.tabs.PoliciesTab;
import kaos.kpat.tunnel.TunnelClient;

/**
 * Displays the analysis of the policies.
 */
public class PolicyAnalysisPanel extends JPanel
{
    /**
     * Last result of each category's query, a list of policy ID strings; each field is overwritten
     * when its category is expanded.
     */
    protected List _conflList;
    protected List _makeRedList;
    protected List _policiesMadeRedundant;
    protected JTree _policyTree;
    protected TunnelClient _tunnelClient;

    protected DefaultListModel _listModel;

    /**
     * The model shown in _policyTree; the expansion listener inserts and removes nodes through it
     * so the tree is told of each change.
     */
    protected DefaultTreeModel _defTreeModel;

    protected KPATApplet _applet;

    /**
     * Source of the selected policy. It is set only by init, so init must run before any category
     * is expanded.
     */
    private PoliciesTab _policiesTab;

    public PolicyAnalysisPanel ()
    {
        createGUI();
    }

    public void init (TunnelClient tunnelClient, KPATApplet applet,
        PoliciesTab policiesTab)
    {
        _applet = applet;
        _tunnelClient = tunnelClient;
        _policiesTab = policiesTab;
    }

    /**
     * These strings become the category nodes under the root in this order. They must match the
     * names compared in getInitAnalysisTreeModel and treeExpanded.
     */
    protected Vector getVector()
    {
        Vector v = new Vector();

        v.addElement("Conflicting");
        v.addElement("Making Redundant");
        v.addElement("Overlapped By");

        return v;
    }

    protected void createGUI()
    {
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(new GridBagLayout());
        setBorder(new TitledBorder(new EtchedBorder(), " Policy Analysis ",
                                   TitledBorder.LEFT,
                                   TitledBorder.TOP ));
        _defTreeModel = getInitAnalysisTreeModel();

        _policyTree = new JTree(_defTreeModel);
        JScrollPane scrollPaneTree = new JScrollPane();
        scrollPaneTree.getViewport().add(_policyTree);

        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 0; gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets( 5, 5, 5, 5 );
        add(scrollPaneTree, gbc);

        // open the policy tree root
        _policyTree.expandRow(0);
        // make the root visible
        _policyTree.setRootVisible(true);

        // add the expansion listener for policy analysis
        _policyTree.addTreeExpansionListener(new PolicyTreeExpansionListener());
        _policyTree.addTreeSelectionListener(new TreeSelectionListener()
            {
                public void valueChanged(TreeSelectionEvent e)
                {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                    _policyTree.getLastSelectedPathComponent();

                    // The last selected path component is null when the selection is cleared.
                    if (node == null) return;

                    node.getUserObject();
                }
            });

    }

    // to initialize the tree
    public DefaultTreeModel getInitAnalysisTreeModel()
    {
        // The root is labelled Policy. Each category gets one placeholder child, so it shows as
        // expandable before any query has run.
        SortableTreeNode pNode = new SortableTreeNode("Policy");
        DefaultTreeModel defTreeModel = new DefaultTreeModel(pNode);
        JTree  policyTree = new JTree(defTreeModel);
        defTreeModel.setRoot(pNode);
        Vector metVector = getVector();
        Enumeration e = metVector.elements();
        while (e.hasMoreElements())
        {
            String str = (String)e.nextElement();
            SortableTreeNode node = new SortableTreeNode(str);
            // Appended at the current child count, so the categories keep the order of getVector.
            defTreeModel.insertNodeInto(node,pNode, pNode.getChildCount());

            if (str.equals("Conflicting"))
            {
                // placeholder entry
                ArrayList conflList = new ArrayList();
                // treeExpanded counts this placeholder among the old children, so the first real
                // expansion removes it.
                conflList.add("policy list");

                // insert the new node into the treeModel
                Iterator it = conflList.iterator();
                while (it.hasNext())
                {
                    String polStr = (String)it.next();
                    SortableTreeNode node2 = new SortableTreeNode(polStr);
                    policyTree.setCellRenderer(
                        new PolicyTreeCellRenderer(Color.red));
                    defTreeModel.insertNodeInto(
                        node2,node, node.getChildCount());
                }
            }
            else if (str.equals("Making Redundant"))
            {
                // placeholder entry
                ArrayList makeRedList = new ArrayList();
                makeRedList.add("policy list");

                Iterator it = makeRedList.iterator();
                while (it.hasNext())
                {
                    String polStr1 = (String)it.next();
                    SortableTreeNode node3 = new SortableTreeNode(polStr1);
                    policyTree.setCellRenderer(
                        new PolicyTreeCellRenderer(Color.green));
                    defTreeModel.insertNodeInto(
                        node3,node, node.getChildCount());
                }
            }
            else if (str.equals("Overlapped By"))
            {
                // placeholder entry
                ArrayList policiesMadeRedundant = new ArrayList();
                policiesMadeRedundant.add("policy list");

                Iterator it = policiesMadeRedundant.iterator();
                while (it.hasNext())
                {
                    String polStr2 = (String)it.next();
                    SortableTreeNode node4 = new SortableTreeNode(polStr2);
                    policyTree.setCellRenderer(
                        new PolicyTreeCellRenderer(Color.blue));
                    defTreeModel.insertNodeInto(
                        node4,node, node.getChildCount());
                }
            }
        }
        return defTreeModel;
    }

    private class PolicyTreeExpansionListener implements TreeExpansionListener
    {
        /**
         * The selected-policy check runs before the node is examined, so expanding the root with
         * no policy selected also shows the message.
         */
        public void treeExpanded(TreeExpansionEvent event)
        {
            // get the selectedPolicy
            ModelPolicy selectedPolicy = _policiesTab.getSelectedPolicy();
            if (selectedPolicy == null)
            {
                JOptionPane.showMessageDialog(_applet,
                    "Please select a Policy",
                    "Error Message",
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
            String policyId = selectedPolicy.getID();
            System.out.println(">>>>Selected PolicyID: " + policyId);
            ModelPolicyList polListModel = _applet.getPolicies();
            System.out.println(">>>>polListModel: " + polListModel);

            // The string of the expanded node's user object picks the query. The root and result
            // rows match no branch, so their expansion changes nothing here.
            SortableTreeNode node =
                (SortableTreeNode)event.getPath().getLastPathComponent();
            System.out.println(">>>>SortableTreeNode node selected: " + node);
            Object obj = node.getUserObject();

            if (obj.toString().equals("Conflicting"))
            {
                try
                {
                    System.out.println("->_conflList: " +
                        _tunnelClient.findConflictingPolicies(policyId));
                    // The result is read as a list of policy ID strings; a thrown exception is
                    // logged and treated as an empty result.
                    _conflList = _tunnelClient.findConflictingPolicies(policyId);
                    System.out.println("->_conflList: " + _conflList);
                }
                catch(Exception e)
                {
                    System.out.println("->DirectoryFailure: " + e.toString());
                    _conflList = new ArrayList();
                }

                // A failed query leaves _conflList empty, so no old results are shown; it is null
                // only when the query itself returns null.
                if (_conflList == null)
                {
                    System.out.println("-->The conflict list is null");
                    return;
                }

                // Counted before inserting, so removeOldResults drops exactly the children present
                // before this expansion. Example: a placeholder plus two returned IDs gives three
                // children with oldCount 1, and only the placeholder is removed.
                int oldCount = node.getChildCount();
                Iterator it = _conflList.iterator();
                while (it.hasNext())
                {
                    String polId = (String)it.next();
                    // The ID is resolved in the applet's current policy list, and the node holds
                    // the ModelPolicy rather than the ID string.
                    ModelPolicy modPolicy = polListModel.getPolicy(polId);

                    SortableTreeNode pNode = new SortableTreeNode(modPolicy);
                    _defTreeModel.insertNodeInto(pNode, node,
                                             node.getChildCount());
                    // A JTree has a single renderer, so this colours every row red, not just this
                    // category, until another branch sets its own.
                    _policyTree.setCellRenderer(
                        new PolicyTreeCellRenderer(Color.red));
                    // Reattaches the model only if it was replaced, and keeps the root row
                    // expanded and visible.
                    if (_policyTree.getModel() != _defTreeModel) _policyTree.setModel(_defTreeModel);
                    _policyTree.expandRow(0);
                    _policyTree.setRootVisible(true);

                }
                removeOldResults(node, oldCount);
            }
            else if (obj.toString().equals("Making Redundant"))
            {
                int oldCount = node.getChildCount();
                try
                {
                    _makeRedList = _tunnelClient.findPoliciesMakingRedundant(
                        policyId);
                }
                catch(Exception ex)
                {
                    System.out.println("->DirectoryFailure: " + ex.toString());
                    // Here a failure gives null. The null case still reaches removeOldResults,
                    // which clears the old results and puts the placeholder back.
                    _makeRedList = null;
                }

                if (_makeRedList == null)
                {
                    System.out.println("<The list of redundant " +
                        "policies is NULL>");
                }
                else
                {
                    Iterator it = _makeRedList.iterator();
                    while (it.hasNext())
                    {
                        String pId = (String)it.next();
                        ModelPolicy modPolicy = polListModel.getPolicy(pId);

                        SortableTreeNode pNode = new SortableTreeNode(modPolicy);
                        _defTreeModel.insertNodeInto(pNode, node,
                                                 node.getChildCount());
                        _policyTree.setCellRenderer(
                            new PolicyTreeCellRenderer(Color.green));
                        if (_policyTree.getModel() != _defTreeModel) _policyTree.setModel(_defTreeModel);
                        _policyTree.expandRow(0);
                        _policyTree.setRootVisible(true);
                    }
                }
                removeOldResults(node, oldCount);
            }
            else if (obj.toString().equals("Overlapped By"))
            {
                int oldCount = node.getChildCount();
                try
                {
                    _policiesMadeRedundant = _tunnelClient.findPoliciesMadeRedundant(policyId);
                }
                catch(Exception exe)
                {
                    System.out.println("->DirectoryFailure: " + exe.toString());
                    _policiesMadeRedundant = null;
                }

                if(_policiesMadeRedundant == null)
                {
                    System.out.println("<The list of overlapped policies is NULL>");
                }
                else
                {
                    Iterator it = _policiesMadeRedundant.iterator();
                    while (it.hasNext())
                    {
                        String poId = (String)it.next();
                        try
                        {
                            // Full overlap is tested first, so the full Dot.gif icon wins over
                            // HalfDot.gif; both images are loaded relative to this class's
                            // package.
                            if (_tunnelClient.isFullyOverlappedBySecondPolicy(policyId, poId))
                            {
                                ImageIcon icon =
                                    new ImageIcon(getClass().getResource("Dot.gif"));
                                _policyTree.setCellRenderer(new IconTreeCellRenderer(icon));
                            }
                            else if (_tunnelClient.isPartiallyOverlappedBySecondPolicy(policyId, poId))
                            {
                                ImageIcon icon =
                                    new ImageIcon(getClass().getResource("HalfDot.gif"));
                                _policyTree.setCellRenderer(new IconTreeCellRenderer(icon));
                            }
                        }
                        catch(Exception e)
                        {
                            // A failed overlap check is only printed, and the policy is still
                            // added below.
                            e.printStackTrace();
                        }

                        ModelPolicy modPolicy = polListModel.getPolicy(poId);

                        SortableTreeNode pNode = new SortableTreeNode(modPolicy);
                        _defTreeModel.insertNodeInto(pNode, node, node.getChildCount());
                        _policyTree.setCellRenderer(new PolicyTreeCellRenderer(Color.blue));
                        if (_policyTree.getModel() != _defTreeModel) _policyTree.setModel(_defTreeModel);
                        _policyTree.expandRow(0);
                        _policyTree.setRootVisible(true);
                    }
                }
                removeOldResults(node, oldCount);
            }
        }

        /**
         * Removes the first oldCount children of the category node, the results of an earlier
         * expansion; when nothing is left the placeholder goes back, so the node can be expanded
         * again.
         */
        private void removeOldResults(SortableTreeNode node, int oldCount)
        {
            // The old children sit in front of the new ones, so always taking index 0 works.
            // Example: with oldCount 2 and children A, B, C, D, two passes remove A and then B,
            // leaving C and D.
            while (oldCount-- > 0)
            {
                _defTreeModel.removeNodeFromParent(
                    (SortableTreeNode)node.getChildAt(0));
            }
            // An empty query result leaves no children; the placeholder keeps the category
            // expandable for another try.
            if (node.getChildCount() == 0)
            {
                _defTreeModel.insertNodeInto(
                    new SortableTreeNode("policy list"), node, 0);
            }
        }

        /**
         * Collapsing does nothing, so results stay until the next expansion replaces them.
         */
        public void treeCollapsed(TreeExpansionEvent event) {}
    }

    // cell renderer
    private class PolicyTreeCellRenderer extends DefaultTreeCellRenderer
    {
        /**
         * Foreground colour applied to every row this renderer paints.
         */
        protected Color _color;

        public PolicyTreeCellRenderer(Color color)
        {
            _color = color;
        }

        public Component getTreeCellRendererComponent(
            JTree tree,
            Object nodeObject,
            boolean isSelected,
            boolean isExpanded,
            boolean isLeaf,
            int row,
            boolean hasFocus)
        {
            // Default rendering comes first, then the foreground is forced to the stored colour
            // for every row, selected or not.
            Component component =
                super.getTreeCellRendererComponent(
                    tree,
                    nodeObject,
                    isSelected,
                    isExpanded,
                    isLeaf,
                    row,
                    hasFocus);
            ((JLabel)component).setForeground(_color);

            return component;
        }
    }

    private class IconTreeCellRenderer extends DefaultTreeCellRenderer
    {
        protected ImageIcon _icon;

        public IconTreeCellRenderer(ImageIcon icon)
        {
            _icon = icon;
        }

        public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean isSelected,
            boolean isExpanded,
            boolean isLeaf,
            int row,
            boolean hasFocus)
        {
            Component component =
                super.getTreeCellRendererComponent(
                    tree,
                    value,
                    isSelected,
                    isExpanded,
                    isLeaf,
                    row,
                    hasFocus);

            // The stored icon is set only when the cell value itself is an ImageIcon; any other
            // value keeps the icon chosen by the superclass.
            if (value != null && value instanceof ImageIcon)
            {
                ((JLabel)component).setIcon(_icon);
            }
            return component;
        }
    }
}
