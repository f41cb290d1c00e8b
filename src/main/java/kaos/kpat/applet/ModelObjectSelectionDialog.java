/*
 * Builds a modal dialog that lets the user pick one governable ModelObject from several trees,
 * with one tab for each entry of the given table of tab labels to tree models. The caller
 * constructs it and calls showDlg, which blocks until OK or Cancel hides the dialog. The caller
 * then reads the returned flag, getSelectedModelObject and getComplement. The OK handler reads the
 * tree under the current tab, so _trees and the tabs must stay in the same order.
 */
package kaos.kpat.applet;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import kaos.kpat.models.ModelObject;

/**
 * This dialog will prompt the user for a governable model object to be the
 * subject of an action.  A tabbed pane is used and a separate tree is shown
 * for each of the given tree models.
 */
public class ModelObjectSelectionDialog extends JDialog
{
    /**
     * Starts as CANCEL_SELECTED, so closing the window without a button leaves the cancel result;
     * only an accepted OK pick sets OK_SELECTED.
     */
    private int _selection = CANCEL_SELECTED;
    private ModelObject _modelObject;
    /**
     * JTrees in the same order as the tabs; element i here is the tree in tab i, which the OK
     * handler relies on.
     */
    private Vector _trees;
    private JTabbedPane _tabbedPane;
    private JCheckBox _complementBox;

    public static final int OK_SELECTED = 1;
    public static final int CANCEL_SELECTED = 0;

    /**
     * Lets the anonymous listeners refer to the dialog, since inside them this is the listener.
     */
    private JDialog _thisDlg;

    public ModelObjectSelectionDialog(Hashtable treeModels)
    {
        setModal(true);
        _thisDlg = this;

        // Tab order follows the Hashtable's key order, which is not sorted; each key must be a
        // String and each value a TreeModel, or the casts below fail.
        Iterator treeModelsIt = treeModels.keySet().iterator();

        _tabbedPane = new JTabbedPane();
        _trees = new Vector();

        while (treeModelsIt.hasNext())
        {
            String tabLabel = (String)treeModelsIt.next();
            TreeModel treeModel = (TreeModel)treeModels.get(tabLabel);

            JTree tree = new JTree(treeModel);
            // Only the tab labelled exactly Actor Classes gets its own renderer and no expansion
            // listener; every other tab gets the general renderer and the applet's domain
            // expansion listener.
            if (tabLabel.equals("Actor Classes"))
                tree.setCellRenderer(new ActorClassTreeCellRenderer());
            else
            {
                tree.setCellRenderer(new TreeCellRenderer());
                tree.addTreeExpansionListener(
                    new KPATApplet.DomainTreeExpansionListener());
            }
            tree.setRootVisible(false);
            tree.setShowsRootHandles(true);
            // Adding the tree here and its tab just below, in the same pass, keeps the two indexes
            // aligned.
            _trees.addElement(tree);

            JScrollPane scrollpane = new JScrollPane(tree);
            _tabbedPane.add(tabLabel, scrollpane);
        }

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        getContentPane().setLayout(gbl);

        gbc.anchor = GridBagConstraints.NORTHWEST;
        JLabel label = new JLabel("Please select the subject of the action:");

        JButton okBtn = new JButton("OK");
        JButton cancelBtn = new JButton("Cancel");

        // The button panel shares the GridBagLayout instance with the content pane; constraints
        // are stored per component, so one layout serves both containers.
        JPanel okCancel = new JPanel(gbl);
        gbc.insets = new Insets(5, 0, 5, 5);

        gbl.setConstraints(okBtn, gbc);
        okCancel.add(okBtn);

        // Column 1 puts Cancel to the right of OK.
        gbc.gridx = 1;
        gbc.insets = new Insets(5, 5, 5, 0);
        gbl.setConstraints(cancelBtn, gbc);
        okCancel.add(cancelBtn);

        okBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                JTree tree = (JTree)_trees.elementAt(
                    _tabbedPane.getSelectedIndex());
                if (tree.isSelectionEmpty())
                    JOptionPane.showMessageDialog(_thisDlg,
                        "You must select a node", "Selection empty",
                        JOptionPane.ERROR_MESSAGE);
                else
                {
                    // Assumes the tree models are built from DefaultMutableTreeNode; another node
                    // type makes this cast fail.
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                        tree.getSelectionPath().getLastPathComponent();
                    Object obj = node.getUserObject();

                    boolean governable = false;
                    // Only a ModelObject whose isGovernable is true is accepted: the object is
                    // stored, the result set to OK and the dialog hidden, which returns control to
                    // showDlg. Any other node leaves the dialog open after the error message.
                    if (obj instanceof ModelObject)
                    {
                        ModelObject mo = (ModelObject)node.getUserObject();
                        if (mo.isGovernable())
                        {
                            governable = true;
                            _modelObject = mo;
                            _selection = OK_SELECTED;
                            hide();
                        }
                    }
                    if (!(governable))
                    {
                        JOptionPane.showMessageDialog(_thisDlg,
                            "You must select a governable entity",
                            "Selection empty",
                            JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });

        cancelBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                _selection = CANCEL_SELECTED;
                hide();
            }
        });

        // The gbc object is reused, so each field must be reset here: back to column 0, spanning
        // both columns for the label.
        gbc.gridx = 0;
        gbc.insets = new Insets(13, 13, 5, 13);
        gbc.gridwidth = 2;
        gbl.setConstraints(label, gbc);
        getContentPane().add(label);

        // Only the tabbed pane takes spare width and height when the dialog is resized.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 13, 5, 13);
        gbl.setConstraints(_tabbedPane, gbc);
        getContentPane().add(_tabbedPane);

        // place the complement check box below the tabs
        gbc.gridy = 2;
        // Inherits column 0, width 2 and the insets of the tab row; only fill, weights and anchor
        // are changed below.
        _complementBox = new JCheckBox("Complement of selection");
        gbc.fill = GridBagConstraints.NONE;
        gbc.weighty = 0;
        gbc.weightx = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        getContentPane().add(_complementBox, gbc);

        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridwidth = 1;

        // The button panel goes in column 1 of the bottom row, anchored to the bottom right.
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.gridy = 3;
        gbc.insets = new Insets(5, 5, 13, 13);
        gbl.setConstraints(okCancel, gbc);
        getContentPane().add(okCancel);

        setSize(getContentPane().getPreferredSize());
    }

    public int showDlg()
    {
        // Centering must come before show, because for a modal dialog show blocks until a button
        // calls hide.
        setDialogLocation(_thisDlg);
        show();
        return _selection;
    }

    public void setDialogLocation(JDialog dialog)
    {
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension d = tk.getScreenSize();
        Dimension dd = dialog.getPreferredSize();
        // Uses the preferred size, not the size set in the constructor. Example: on a 1920 by 1080
        // screen with a 400 by 300 dialog, x = 960 - 200 = 760 and y = 540 - 150 = 390.
        int x = (d.width/2) - (dd.width/2);
        int y = (d.height/2) - (dd.height/2);
        dialog.setLocation(x, y);
    }

    public ModelObject getSelectedModelObject()
    {
        // Null until an OK pick is accepted, so check the showDlg result before using it.
        return _modelObject;
    }

    public boolean getComplement()
    {
        // Reports the box state whichever button closed the dialog.
        return _complementBox.isSelected();
    }
}
