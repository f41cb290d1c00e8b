/*
 * Lets the user assemble an action instance description and hands it to callers through getAID.
 * The constructor fixes the actor from the entity id, or else lets an ActorButton choose it.
 * Choosing an actor reloads the action box, and selecting an action shows that action's
 * properties. getAID works only after both an actor and an action are chosen. Every description it
 * returns goes into one static cache shared by all panels. Recall lists that cache and writes the
 * chosen entry back through setAID, which repeats the same actor-then-action steps.
 */
package kaos.policy.enforcement.test;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.util.SubjectMsg;
import kaos.kpat.applet.ClassBuilderUtils;
import kaos.kpat.applet.JenaListCellRenderer;
import kaos.ontology.management.KAoSOntologyQueryService;
import kaos.ontology.management.OntologyRepositoryService;
import kaos.ontology.repository.ActionClassDescription;
import kaos.policy.information.OntologyInterfaces;
import kaos.policy.query.PolicyDisclosure;
import kaos.xmlschema.repository.XMLRepository;

/**
 * Panel in which the user describes an action instance: the actor (fixed by the entity id, or
 * chosen from the domain and actor class trees), one of the actions that actor can perform, and
 * the values of the action's properties. getAID builds the description; every description built
 * is kept in a cache shared by all panels (and saved with the KPAT configuration), from which
 * "Recall" fills the panel again.
 */
public class ActionInstanceDescriptionPanel extends JPanel
{
    /**
     * Grows by one entry for each successful getAID call, repeats included, and setCachedAIDs
     * replaces it wholesale; being static, it is shared by every panel in the process.
     */
    private static Vector _cachedAIDs = new Vector();

    private KAoSOntologyQueryService _ontologyQueryService;
    private String _entityId;
    /**
     * Stays null when an entity id fixes the actor, which is why getActor and setAID test
     * _entityId before touching it.
     */
    private ActorButton _actorButton;
    private JComboBox _actionBox;
    private ClassBuilderUtils.ActionInstancePropertiesPanel _propertiesPanel;
    /**
     * Null when the four-argument constructor is used, so setAction must check it.
     */
    private DefaultListModel _allowListModel;
    private JFrame _parent;

    public ActionInstanceDescriptionPanel(KAoSOntologyQueryService ontologyQueryService,
                                          OntologyRepositoryService ontologyRepositoryService,
                                          XMLRepository xmlRepository,
                                          OntologyInterfaces ontologyInterfaces,
                                          String entityId,
                                          Hashtable treeModels,
                                          PolicyDisclosure guard,
                                          JFrame parent)
    {
        // Passes null for the list model and combo box, so no value-query list is kept in step.
        this(ontologyQueryService, ontologyRepositoryService, xmlRepository, ontologyInterfaces,
             entityId, treeModels, guard, parent, null, null);
    }

    /**
     * With a list model and combo box, the properties the user asks values for (the list) and
     * the action's properties used nowhere yet (the combo box) are kept in step with the table.
     */
    public ActionInstanceDescriptionPanel(KAoSOntologyQueryService ontologyQueryService,
                                          OntologyRepositoryService ontologyRepositoryService,
                                          XMLRepository xmlRepository,
                                          OntologyInterfaces ontologyInterfaces,
                                          String entityId,
                                          Hashtable treeModels,
                                          PolicyDisclosure guard,
                                          JFrame parent,
                                          DefaultListModel allowListModel,
                                          JComboBox allowListBox)
    {
        super(new GridBagLayout());
        _ontologyQueryService = ontologyQueryService;
        _entityId = entityId;
        _parent = parent;
        _allowListModel = allowListModel;

        _propertiesPanel =
            new ClassBuilderUtils.ActionInstancePropertiesPanel(ontologyQueryService,
                                                                ontologyRepositoryService,
                                                                xmlRepository,
                                                                ontologyInterfaces,
                                                                allowListModel,
                                                                allowListBox);
        _propertiesPanel.setBorder(new TitledBorder(" Action Properties "));

        _actionBox = new JComboBox();
        _actionBox.setRenderer(new ClassBuilderUtils.ActionCellRenderer());
        // An item listener fires for both the deselected and the newly selected item, so filtering
        // on SELECTED makes setAction run once per change.
        _actionBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie)
                {
                    if (ie.getStateChange() == ItemEvent.SELECTED)
                    {
                        setAction();
                    }
                }
            });

        Component actorComponent;
        if (_entityId != null)
        {
            // The label shows the short name and the tooltip the full id; actions are loaded at
            // once because this actor can never change.
            JLabel actorLbl = new JLabel(JenaListCellRenderer.getShortName(_entityId));
            actorLbl.setToolTipText(_entityId);
            actorComponent = actorLbl;
            loadActions(_entityId);
        }
        else
        {
            _actorButton = new ActorButton(treeModels);
            actorComponent = _actorButton;
            // A JLabel placeholder is not an ActionClassDescription, so getAID rejects it until a
            // real action is loaded.
            _actionBox.addItem(new JLabel("[no actor selected]"));
        }

        JButton recallBtn = new JButton("Recall...");
        recallBtn.setToolTipText(" Fill in an action instance description used before ");
        recallBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae)
                {
                    doRecallBtnClicked();
                }
            });

        // The one constraints object is reused for all three rows, so each setting carries over
        // until changed; only the actor component and the action box stretch horizontally.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 0, 0, 5);
        add(new JLabel("Actor:"), gbc);
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(actorComponent, gbc);
        gbc.gridx = 2;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        add(recallBtn, gbc);

        // Row 1's label inherits weightx 0 and fill NONE from the Recall button's settings.
        gbc.gridx = 0;
        gbc.gridy = 1;
        add(new JLabel("Action:"), gbc);
        gbc.gridx = 1;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(_actionBox, gbc);

        // The properties panel spans all three columns and takes all the extra vertical space,
        // since it is the only component with weighty set.
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 3;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(5, 0, 0, 0);
        add(_propertiesPanel, gbc);
    }

    /**
     * Builds the description of the action instance from the panel and adds it to the cache.
     *
     * @throws Exception naming what is missing when the description is incomplete
     */
    public ActionInstanceDescription getAID()
        throws Exception
    {
        // The checks run actor first, then action, then the properties panel, so the message names
        // the first missing piece.
        String actor = getActor();
        if (actor == null)
        {
            throw new Exception("Please select the actor of the action");
        }
        if (!(_actionBox.getSelectedItem() instanceof ActionClassDescription))
        {
            throw new Exception("Please select an action");
        }
        ActionInstanceDescription aid = _propertiesPanel.getAID(actor);
        if (aid == null)
        {
            throw new Exception("The action instance description could not be built");
        }
        // Only descriptions that passed every check reach the cache.
        _cachedAIDs.addElement(aid);
        return aid;
    }

    public static Enumeration getCachedAIDs()
    {
        return _cachedAIDs.elements();
    }

    public static void setCachedAIDs(List aids)
    {
        // The list is copied into a new Vector, so later changes to the caller's list do not reach
        // the cache.
        _cachedAIDs = new Vector(aids);
    }

    private String getActor()
    {
        // A fixed entity id always wins over the button, which does not exist in that case.
        if (_entityId != null)
        {
            return _entityId;
        }
        SubjectMsg subject = _actorButton.getSubject();
        return (subject == null) ? null : subject.getId();
    }

    /**
     * Fills the action box with the actions the actor can perform, sorted by short name, behind a
     * "Select..." placeholder. A failed lookup is printed and leaves only the placeholder.
     */
    private void loadActions(String actor)
    {
        // When the placeholder is added to the emptied box, the box selects it, so the listener
        // calls setAction and the properties panel is cleared before the new actions arrive.
        _actionBox.removeAllItems();
        _actionBox.addItem(new JLabel("Select..."));
        try
        {
            // Copied into a Vector so the result can be sorted in place whatever collection type
            // the query service returns.
            Vector actions = new Vector(_ontologyQueryService.getActions(actor));
            Collections.sort(actions, new ClassBuilderUtils.ACDCollator());
            for (Iterator it = actions.iterator(); it.hasNext(); )
            {
                _actionBox.addItem(it.next());
            }
        }
        catch (Exception xcp)
        {
            // On failure only the placeholder remains, so getAID keeps refusing until another
            // actor is chosen.
            xcp.printStackTrace();
        }
    }

    /**
     * Shows the properties of the selected action. The properties chosen for value queries belong
     * to the previous action, so they are dropped first.
     */
    private void setAction()
    {
        if (_allowListModel != null)
        {
            // Cleared before the new action is shown, so stale property names never mix with the
            // new action's properties.
            _allowListModel.removeAllElements();
        }
        Object selected = _actionBox.getSelectedItem();
        if (selected instanceof ActionClassDescription)
        {
            _propertiesPanel.setAction((ActionClassDescription) selected);
        }
        else
        {
            // A placeholder was selected, so the panel is emptied rather than left showing the
            // previous action.
            _propertiesPanel.setAction(null);
        }
    }

    private void doRecallBtnClicked()
    {
        if (_cachedAIDs.isEmpty())
        {
            JOptionPane.showMessageDialog(this,
                                          "No action instance descriptions have been used yet",
                                          "Recall",
                                          JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The combo box takes the cache vector as its data and starts with its first entry
        // selected, so pressing OK without choosing recalls the oldest description.
        JComboBox aidBox = new JComboBox(_cachedAIDs);
        aidBox.setRenderer(new AIDCellRenderer());
        // The dialog centres on the parent frame when one was given, otherwise on this panel.
        int choice = JOptionPane.showConfirmDialog(_parent != null ? (Component) _parent : this,
                                                   aidBox,
                                                   "Recall action instance description",
                                                   JOptionPane.OK_CANCEL_OPTION);
        // Cancel or closing the dialog leaves the panel unchanged.
        if (choice == JOptionPane.OK_OPTION && aidBox.getSelectedItem() != null)
        {
            setAID((ActionInstanceDescription) aidBox.getSelectedItem());
        }
    }

    /**
     * Fills the panel from the description: its actor (unless the actor is fixed), its action
     * and its property values.
     */
    private void setAID(ActionInstanceDescription aid)
    {
        if (_entityId == null)
        {
            // Setting the subject goes through ActorButton.setSubject, which reloads the action
            // box; the search below depends on that having happened first. The subject is created
            // with type "Agent".
            _actorButton.setSubject(new SubjectMsg(aid.getActor(),
                                                   JenaListCellRenderer.getShortName(aid.getActor()),
                                                   "Agent"));
        }
        // Actions are matched by class name; the placeholder at index 0 is skipped by the
        // instanceof test.
        for (int i = 0; i < _actionBox.getItemCount(); i++)
        {
            Object item = _actionBox.getItemAt(i);
            if (item instanceof ActionClassDescription &&
                ((ActionClassDescription) item).getActionClassName().equals(aid.getActionClassName()))
            {
                // Selecting the index fires the listener, so setAction shows the action's
                // properties before setProperties fills in their values; reversing the two steps
                // would let setAction discard the values.
                _actionBox.setSelectedIndex(i);
                Set properties = aid.getProperties();
                _propertiesPanel.setProperties(properties);
                return;
            }
        }
        // Reached when the loaded actions do not include the recalled one, including when loading
        // them failed.
        JOptionPane.showMessageDialog(this,
                                      "The actor cannot perform " + aid.getActionClassName(),
                                      "Recall",
                                      JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Subject button whose choice becomes the actor; choosing an actor reloads the actions.
     */
    private class ActorButton extends ClassBuilderUtils.SubjectButton
    {
        public ActorButton(Hashtable treeModels)
        {
            super(treeModels);
        }

        /**
         * The superclass call comes first so that getActor already sees the new subject while the
         * actions load.
         */
        public void setSubject(SubjectMsg subject)
        {
            super.setSubject(subject);
            if (subject == null)
            {
                // With no subject, the box resets to its placeholder, which the listener turns
                // into an empty properties panel.
                _actionBox.removeAllItems();
                _actionBox.addItem(new JLabel("[no actor selected]"));
            }
            else
            {
                loadActions(subject.getId());
            }
        }
    }

    /**
     * Shows a cached description as "actor: action", in short names.
     */
    private static class AIDCellRenderer extends DefaultListCellRenderer
    {
        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus)
        {
            // Any other value, such as a null during rendering, falls through to the default text.
            if (value instanceof ActionInstanceDescription)
            {
                ActionInstanceDescription aid = (ActionInstanceDescription) value;
                value = JenaListCellRenderer.getShortName(aid.getActor()) + ": " +
                    JenaListCellRenderer.getShortName(aid.getActionClassName());
            }
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }
}
