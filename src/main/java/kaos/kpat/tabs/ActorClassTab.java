package kaos.kpat.tabs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

import kaos.kpat.applet.ClassBuilderUtils;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.applet.SortableTreeNode;
import kaos.kpat.models.iModelObject;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.vocabulary.ActorConcepts;

/**
 * A panel in the applet for viewing actor classes and the policies set on them.
 * 
 * The left side is the actor class tree, where a new actor class (a subclass of Actor) can be
 * defined; the right side shows the selected class and its policies.
 * 
 * @see kaos.kpat.tabs.ActorInfoPanel
 */
public class ActorClassTab
    extends ActorInfoPanel
    implements TabPanel
{

    /**  Constructor. */
    public ActorClassTab() {
        // Builds every component at construction, so getDisplayComponent returns a complete split
        // pane before initialize runs. The tree scroll pane stays empty until initialize.
        buildGUI();
    }

    /**
     * initialises from the applet and the client server tunnel.
     * 
     * @param kpat  the Applet that created this inner panel.
     * @param tunnelClient  the client server tunnel.
     */
    public void initialize(KPATApplet kpat, TunnelClient tunnelClient) {
        super.initialize(kpat, tunnelClient);

        // The tree exists only from here on. Until initialize has run, _actorClassTree is null and
        // no selection listener is attached.
        _actorClassTree = kpat.newActorClassTree();
        // Single selection is needed because the listener reads only the last selected node. Any
        // other selected nodes would be silently ignored.
        _actorClassTree.getSelectionModel().setSelectionMode(
                            TreeSelectionModel.SINGLE_TREE_SELECTION);
        _actorClassTree.addTreeSelectionListener(
            new TreeSelectionListenerForActorClass());
        _actorClassTree.setRootVisible(true);
        _actorClassTree.setShowsRootHandles(true);
        // Places the tree in the scroll pane that buildLeftPanel left empty. The split pane built
        // in the constructor then shows it without being rebuilt.
        _actorClassTreeSP.getViewport().setView(_actorClassTree);
        _newActorClassBtn.setEnabled(true);
    }

    public Component getDisplayComponent() {
        return _splitPane;
    }

    public String getName() {
        return "Actor Classes";
    }

    private void buildGUI() {
        buildLeftPanel();
        _rightPanel = buildActorInfoPanel();

        _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // Gives the tree side 300 pixels at first; the user can drag the divider.
        _splitPane.setDividerLocation(300);
        _splitPane.setLeftComponent(_leftPanel);
        _splitPane.setRightComponent(_rightPanel);

        // No class is selected yet, so the policy controls start off. The selection listener turns
        // them on for a governable class.
        enableGovernableControls(false);
        enablePolicyDescArea(false);
    }

    private void buildLeftPanel() {
        _actorClassTreeSP = new JScrollPane();

        // Enabled once the tunnel is there, in initialize.
        _newActorClassBtn = new JButton("New Actor Class...");
        _newActorClassBtn.setEnabled(false);
        _newActorClassBtn.setToolTipText(" Define a new subclass of Actor ");
        _newActorClassBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                doNewActorClass();
            }
        });

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(5,5,5,5);
        buttonPanel.add(_newActorClassBtn, gbc);

        _leftPanel = new JPanel(new BorderLayout());
        _leftPanel.add(_actorClassTreeSP, BorderLayout.CENTER);
        _leftPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Lets the user define the class with the class dialog and loads it into the directory's
     * ontology; the applet then lists it as an actor class.
     */
    private void doNewActorClass() {
        ClassBuilderUtils.EditClassDialog dlg =
            new ClassBuilderUtils.EditClassDialog(_frame, _tunnelClient, ActorConcepts.Actor());
        dlg.setTitle("New actor class");
        // Cancel or closing the dialog returns without touching the applet.
        if (dlg.showDlg() != ClassBuilderUtils.EditClassDialog.OK_SELECTED) {
            return;
        }
        // A failure while reading the result or adding the class is shown in a dialog. It is not
        // thrown out of the button's action handler.
        try {
            KAoSClassBuilderImpl result = dlg.getResult();
            _kpat.addActorClass(result.getClassName(), result.getOntClass());
        } catch (Exception xcp) {
            _kpat.showException("Error adding an actor class", xcp);
        }
    }

    private class TreeSelectionListenerForActorClass implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent e) {
            // The selection is null when it is cleared. Every node in this tree must be a
            // SortableTreeNode, or the cast throws ClassCastException.
            currentNode_ = (SortableTreeNode)_actorClassTree.getLastSelectedPathComponent();
            // The root and any node whose user object is not an iModelObject fall to the else
            // branch.
            if (currentNode_ != null && !currentNode_.isRoot()
                && currentNode_.getUserObject() instanceof iModelObject) {
                iModelObject obj = (iModelObject)currentNode_.getUserObject();
                currentPolicyList_ = obj.getPolicies();
                enableGovernableControls(obj.isGovernable());
                // The description area is switched off on every change of class.
                enablePolicyDescArea(false);
                policyTableUpdate(currentNode_);
                updatePolicyPane(currentNode_);
            }
            else {
                // The root is only a label: no policies can be set on it.
                currentPolicyList_ = null;
                enableGovernableControls(false);
                enablePolicyDescArea(false);
                // A fresh childless node stands in for "nothing selected", so the policy table is
                // refilled from an empty node.
                policyTableUpdate(new SortableTreeNode("whatever"));
                updatePolicyPane(null);
            }
        }
    }

    private JTree _actorClassTree;
    private JScrollPane _actorClassTreeSP;
    private JButton _newActorClassBtn;
    private JPanel _leftPanel;
    private JPanel _rightPanel;
    private JSplitPane _splitPane;
}
