/*
 * Builds a Swing editor for one EditablePolicyTemplate: a name field and description area on top,
 * and below them a composition panel of template-component editors and a panel showing
 * subtemplates. User edits flow one way into the template: typing calls setName/setDescription,
 * and the two panels call the template's add and remove methods without first changing their own
 * children. The screen is then brought in line through the EditablePolicyTemplateListener
 * callbacks, which this class forwards to the matching panel. editTemplate must be called before
 * any editing, since the edit handlers and getResult read the shared _template field.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.PolicyTemplateFactory;
import kaos.kpat.policyTemplates.TemplateBuildingNotCompleted;
import kaos.kpat.policyTemplates.TemplateComponentReference;
import kaos.kpat.policyTemplates.TemplateComponentValue;
import kaos.kpat.tunnel.TunnelClient;

/**
 * Editor for the PolicyTemplate.
 */
public class PolicyTemplateEditor
        extends JPanel
        implements DocumentListener, EditablePolicyTemplateListener {
    private JTextField _nameFld;
    private JTextArea _descriptionArea;
    private TemplateCompositionPanel _templateCompositionPanel;
    private SubtemplateDisplayPanel _subtemplateDisplayPanel;
    /**
     * Template being edited; null until editTemplate is called. Both inner panels read and mutate
     * it directly.
     */
    private EditablePolicyTemplate _template;

    // passed in parameters
    private PolicyTemplateFactory _factory;
    /**
     * Handed to each new subtemplate's initialize call, together with _subjectTreeModels and
     * _factory, when the user adds one.
     */
    private TunnelClient _tunnelClient;
    private Hashtable _subjectTreeModels;

    public PolicyTemplateEditor(PolicyTemplateFactory factory,
                                TunnelClient tunnelClient,
                                Hashtable subjectTreeModels) {
        // _factory has to be stored before SubtemplateDisplayPanel is constructed below, because
        // that panel's constructor reads it to list the available template names.
        this._factory = factory;
        this._tunnelClient = tunnelClient;
        this._subjectTreeModels = subjectTreeModels;
        // template name
        JLabel nameLbl = new JLabel("Template Name:");
        _nameFld = new JTextField();
        // Changes to either document go to insertUpdate/removeUpdate, which copy the full text
        // into the template.
        _nameFld.getDocument().addDocumentListener(this);
        // template description
        JLabel descriptionLbl = new JLabel("Description:");
        _descriptionArea = new JTextArea();
        _descriptionArea.setLineWrap(true);
        _descriptionArea.getDocument().addDocumentListener(this);
        JScrollPane descriptionAreaSP = new JScrollPane(_descriptionArea);
        // template composition
        _templateCompositionPanel = new TemplateCompositionPanel();
        // subtemplates
        _subtemplateDisplayPanel = new SubtemplateDisplayPanel();
        _subtemplateDisplayPanel.setBorder(new TitledBorder("Subtemplates"));

        // layout everything
        setLayout(new BorderLayout());
        // One layout variable and one constraints object are reused across the rows; each
        // setConstraints call stores a copy, so changing gbc afterwards does not alter constraints
        // already given to earlier components.
        GridBagLayout gbl;
        GridBagConstraints gbc;
        {
            // name and description
            JPanel nameAndDescription = new JPanel();
            gbl = new GridBagLayout();
            nameAndDescription.setLayout(gbl);
            // name
            gbc = new GridBagConstraints();
            gbc.anchor = GridBagConstraints.EAST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.insets = new Insets(2, 2, 2, 2);
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.weightx = 0;
            gbc.weighty = 0;
            nameAndDescription.add(nameLbl);
            gbl.setConstraints(nameLbl, gbc);
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridx = 1;
            // Only the name field takes the row's extra width; the label in column 0 keeps weightx
            // 0.
            gbc.weightx = 1;
            nameAndDescription.add(_nameFld);
            gbl.setConstraints(_nameFld, gbc);
            // description
            gbc.anchor = GridBagConstraints.EAST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridx = 0;
            gbc.gridy = 1;
            gbc.weightx = 0;
            nameAndDescription.add(descriptionLbl);
            gbl.setConstraints(descriptionLbl, gbc);
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.gridx = 1;
            gbc.weightx = 1;
            // Weighty 1 gives the description row any spare height in this panel, while the name
            // row stays at its preferred height.
            gbc.weighty = 1;
            nameAndDescription.add(descriptionAreaSP);
            gbl.setConstraints(descriptionAreaSP, gbc);

            // editing panel
            JPanel editingPanel = new JPanel();
            gbl = new GridBagLayout();
            editingPanel.setLayout(gbl);
            gbc = new GridBagConstraints();
            // composition
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridheight = 1;
            gbc.gridwidth = 1;
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.insets = new Insets(2, 2, 2, 2);
            gbc.ipadx = 0;
            gbc.ipady = 0;
            gbc.weightx = 1;
            // Both rows of the editing panel get weightx and weighty 1, so the composition and
            // subtemplate panels split spare space evenly; only gridy changes for the second row.
            gbc.weighty = 1;
            editingPanel.add(_templateCompositionPanel);
            gbl.setConstraints(_templateCompositionPanel, gbc);
            // subtemplates
            gbc.gridy = 1;
            editingPanel.add(_subtemplateDisplayPanel);
            gbl.setConstraints(_subtemplateDisplayPanel, gbc);

            // everything else
            add(nameAndDescription, BorderLayout.NORTH);
            add(editingPanel);
        }
    }

    /**
     * Loads a template into the editor: calls createPolicy(null), registers this editor as
     * listener, then rebuilds both panels and fills the text fields from the template's current
     * state.
     */
    public void editTemplate(EditablePolicyTemplate template) {
        this._template = template;
        try {
            // Any exception from createPolicy is only printed; loading continues with whatever
            // state the template has.
            this._template.createPolicy(null);
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }
        // From here the template's change notifications reach this editor's change methods.
        this._template.addListener(this);

        this._templateCompositionPanel.setComponents(_template.getTemplateComponents());
        this._subtemplateDisplayPanel.setSubtemplates(_template.getSubtemplates());
        // _template is assigned above before these setText calls, because the document events they
        // fire go to insertUpdate, which writes the text back through _template.
        this._nameFld.setText(_template.getName());
        this._descriptionArea.setText(_template.getDescription());
    }

    /**
     * Returns the template only when it passes validation: a non-empty name, and for every
     * TemplateComponentReference a non-blank label and at least one binding. The first failed
     * check throws TemplateBuildingNotCompleted with a message meant for the user.
     */
    public EditablePolicyTemplate getResult()
            throws TemplateBuildingNotCompleted {
        if (_template.getName() == null ||
            _template.getName().length() == 0) {
            throw new TemplateBuildingNotCompleted("Please enter a name for the template");
        }
        // check each TCR for it's correctness
        Iterator it = _template.getTemplateComponents().iterator();
        while (it.hasNext()) {
            Object o = it.next();
            // Only TemplateComponentReference entries are checked; other component kinds pass
            // unexamined.
            if (!(o instanceof TemplateComponentReference)) {
                continue;
            }
            TemplateComponentReference tcr = (TemplateComponentReference) o;
            // Trimming makes a label of only spaces count as missing, so "  " fails just like "".
            if (tcr.getLabel().trim().length() == 0) {
                throw new TemplateBuildingNotCompleted("Please ensure all of the components have a label");
            }
            if (tcr.getBindings().size() == 0) {
                throw new TemplateBuildingNotCompleted("There are no bindings for component '" +
                                                       tcr.getLabel() + "'");
            }
        }
        // record our current state with all subtemplates
        try {
            // A failure while saving subtemplate state is printed but does not stop the template
            // from being returned.
            _template.saveSubtemplateState();
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }
        return _template;
    }

    /**
     * The equality check stops a loop: setText fires document events that call setName again,
     * which would notify this method with the same text.
     */
    public void changeInName(String name) {
        // update our display
        if (!name.equals(_nameFld.getText())) {
            _nameFld.setText(name);
        }
    }

    /**
     * Same guard as changeInName, applied to the description area.
     */
    public void changeInDescription(String description) {
        // update our display
        if (!description.equals(_descriptionArea.getText())) {
            _descriptionArea.setText(description);
        }
    }

    /**
     * These callbacks forward the template's changes to the panel that shows them; user actions in
     * the panels only call the template, and the display follows from these calls.
     */
    public void changeAddedTemplateComponent(TemplateComponent tempComp) {
        _templateCompositionPanel.changeAddedTemplateComponent(tempComp);
    }

    public void changeAddedTemplateComponent(int index, TemplateComponent tempComp) {
        _templateCompositionPanel.changeAddedTemplateComponent(index, tempComp);
    }

    public void changeRemovedTemplateComponent(TemplateComponent tempComp) {
        _templateCompositionPanel.changeRemovedTemplateComponent(tempComp);
    }

    public void changeAddedSubtemplate(PolicyTemplate template) {
        _subtemplateDisplayPanel.changeAddedSubtemplate(template);
    }

    public void changeRemovedSubtemplate(PolicyTemplate template) {
        _subtemplateDisplayPanel.changeRemovedSubtemplate(template);
    }

    /**
     * Reads the whole document text rather than the inserted fragment, and picks name or
     * description by comparing document identity with the two fields.
     */
    public void insertUpdate(DocumentEvent e) {
        Document d = e.getDocument();
        String text = getDocumentText(d);

        // update the current name/description
        if (d == _nameFld.getDocument()) {
            _template.setName(text);
        } else if (d == _descriptionArea.getDocument()) {
            _template.setDescription(text);
        }
    }

    /**
     * Removals are handled the same way, so the template always receives the complete current
     * text.
     */
    public void removeUpdate(DocumentEvent e) {
        insertUpdate(e);
    }

    public void changedUpdate(DocumentEvent e) {
        // not called for plain text components
    }

    /**
     * Reading from 0 for getLength characters spans exactly the document, so a
     * BadLocationException is treated as an internal error and rethrown unchecked.
     */
    private String getDocumentText(Document d) {
        try {
            return d.getText(0, d.getLength());
        } catch (BadLocationException e) {
            throw new RuntimeException("Problem in implementation of getDocumentText.  Debug it.");
        }
    }

    /**
     * Finds a key by its value with a linear scan, returning the first key whose mapped value
     * equals the given one, or null when none matches. value must be non-null, since equals is
     * called on it; with a HashMap, which of several equal-valued keys is found is unspecified.
     */
    private static Object reverseGet(Map map, Object value) {
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            if (value.equals(map.get(key))) {
                return key;
            }
        }
        return null;
    }

    /**
     * Panel in charge of the composition of this PolicyTemplate Editor.
     */
    public class TemplateCompositionPanel extends JPanel implements ActionListener {
        /**
         * JLabel renders this HTML as a multi-line hint; it is the only child while the panel is
         * in its initial state.
         */
        private static final String NO_COMPONENTS = "<html>Help:<br>Right click to open a menu.<br>Double click to perform the action associated with the first menu item.</html>";
        /**
         * Created with the add-only menu and switched between the menu arrays as the panel moves
         * between empty, editing and preview states.
         */
        private PopupMenuController _popupMenuController;
        /**
         * True while the panel holds only the help label instead of the spacer/editor sequence;
         * the add callbacks use it to clear that label before the first editor is shown.
         */
        private boolean isInInitialState = true;

        // keys are TemplateComponents, values are their editors
        private Map _TCtoEditor = new HashMap();

        public TemplateCompositionPanel() {
            _popupMenuController =
                    new PopupMenuController(this, this, ADD_ONLY_MENU);
        }

        /**
         * Replace the current list of components with the passed in list.
         */
        public void setComponents(List components) {
            // Children alternate spacer, editor, spacer, ... and end with a spacer, so n
            // components give 2n+1 children and component k's editor sits at child 2k+1; for n = 2
            // that is [S, E0, S, E1, S]. The index arithmetic in addTC, removeTC, swapTC and
            // Spacer relies on this shape.
            removeAll();
            _TCtoEditor.clear();
            // An empty list shows the help label and the add-only menu instead of a lone spacer.
            if (components.size() == 0) {
                add(new JLabel(NO_COMPONENTS));
                _popupMenuController.setMenuItems(ADD_ONLY_MENU);
                isInInitialState = true;
                return;
            }
            // else we have at least one component
            _popupMenuController.setMenuItems(MENU_ITEMS);
            isInInitialState = false;
            add(new Spacer());
            Iterator it = components.iterator();
            while (it.hasNext()) {
                TemplateComponent tc = (TemplateComponent) it.next();
                Component editor = tc.getEditor();
                _TCtoEditor.put(tc, editor);
                add(editor);
                add(new Spacer());
            }
        }

        /**
         * Swap a template component from an editor with another TC.
         */
        public void swapTC(Component oldEditor, TemplateComponent newTC) {
            // oldEditor sits at child 2k+1, so halving gives k, e.g. child 3 gives component 1;
            // the new component is then requested at that same position.
            int index = getIndexOf(oldEditor);
            index = index / 2;
            removeTC(index);
            addTC(index, newTC);
        }

        /**
         * Asks the template to add the component; its editor is cached in _TCtoEditor now so the
         * add callback reuses it instead of creating another, but it is placed on screen only when
         * that callback arrives.
         */
        public void addTC(int index, TemplateComponent temp) {
            Component editor = temp.getEditor();
            _TCtoEditor.put(temp, editor);
            editor.requestFocusInWindow();
            // add the TC to the template
            if (index > (getComponentCount() / 2)) {
                // add at end
                _template.addTemplateComponent(temp);
            } else {
                // With n components getComponentCount()/2 is n, so any index above n is treated as
                // an append and 0..n as an insert position.
                _template.addTemplateComponent(index, temp);
            }
        }

        /**
         * Takes the editor at child 2k+1, maps it back to its component through _TCtoEditor and
         * asks the template to remove it; the children themselves are dropped later by
         * changeRemovedTemplateComponent.
         */
        public void removeTC(int index) {
            // get the appropriate TC from the map
            Component editor = getComponent(2 * index + 1);
            TemplateComponent tc = (TemplateComponent) reverseGet(_TCtoEditor, editor);
            // perform the removing on the actual policy template
            _template.removeTemplateComponent(tc);
        }

        public void changeAddedTemplateComponent(TemplateComponent tempComp) {
            // get the editor
            Component editor = (Component) _TCtoEditor.get(tempComp);
            // A cached editor from addTC is reused; otherwise one is created and cached so a later
            // removal can find it.
            if (editor == null) {
                editor = tempComp.getEditor();
                _TCtoEditor.put(tempComp, editor);
            }
            // add to the component
            if (isInInitialState) {
                // Leaving the initial state replaces the help label with a full spacer, editor,
                // spacer sequence and switches to the full menu.
                removeAll();
                add(new Spacer());
                add(editor);
                add(new Spacer());
                _popupMenuController.setMenuItems(MENU_ITEMS);
                isInInitialState = false;
            } else {
                // Appending keeps the sequence shape: one editor plus the spacer after it.
                add(editor);
                add(new Spacer());
            }
            revalidate();
            repaint();
        }

        public void changeAddedTemplateComponent(int index, TemplateComponent tempComp) {
            // In the initial state there is nothing to insert between, so the index is ignored and
            // the component is appended.
            if (isInInitialState) {
                changeAddedTemplateComponent(tempComp);
                return;
            }

            // get the editor
            Component editor = (Component) _TCtoEditor.get(tempComp);
            if (editor == null) {
                editor = tempComp.getEditor();
                _TCtoEditor.put(tempComp, editor);
            }
            // add the component
            int i = 2 * index + 1;
            // Both adds use child i = 2k+1, so the editor pushes the new spacer right: inserting
            // at k = 1 into [S, E0, S, E1, S] gives [S, E0, S, Enew, S, E1, S], keeping the new
            // editor at 2k+1.
            add(new Spacer(), i);
            add(editor, i);
            revalidate();
            repaint();
        }

        /**
         * Drops the component's editor and the spacer that follows it; the editor must be in
         * _TCtoEditor and among the children, or getIndexOf fails.
         */
        public void changeRemovedTemplateComponent(TemplateComponent tempComp) {
            // get the editor
            Component editor = (Component) _TCtoEditor.get(tempComp);

            int index = getIndexOf(editor);
            // After the first remove the following spacer shifts into the same index, so removing
            // that index twice takes the editor and its right-hand spacer.
            remove(index);
            remove(index);
            _TCtoEditor.remove(tempComp);
            revalidate();
            repaint();
        }

        /**
         * Handles the panel's popup menu: add appends an undetermined component, remove all
         * empties the template, preview swaps the editors for display components, and edit swaps
         * them back.
         */
        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            if ("add".equals(command)) {
                // count/2 + 1 is always above count/2, so addTC takes its append branch; e.g. 5
                // children mean two components and give index 3.
                int index = getComponentCount() / 2 + 1;
                addTC(index, new UndeterminedTC());
            } else if ("remove all".equals(command)) {
                // remove all TCs from the template
                // remove all of the components right now
                while (getComponentCount() > 1) {
                    // Each pass asks the template to remove its first component; the loop relies
                    // on the resulting removal callback dropping an editor and a spacer each time
                    // until only the leading spacer remains, which removeAll below then clears.
                    removeTC(0);
                }
                // clean up the rest
                removeAll();
                add(new JLabel(NO_COMPONENTS));
                _popupMenuController.setMenuItems(ADD_ONLY_MENU);
                isInInitialState = true;
            } else if ("preview".equals(command)) {
                // make the new "display" version
                savedEditors = getComponents();
                removeAll();
                Iterator it = _template.getTemplateComponents().iterator();
                while (it.hasNext()) {
                    TemplateComponent tc = (TemplateComponent) it.next();
                    // Display components are built fresh from the template's current list, with no
                    // spacers between them.
                    add(tc.getDisplayComponent(_template));
                }
                revalidate();
                repaint();

                _popupMenuController.setMenuItems(PREVIEW_MENU_ITEMS);
            } else if ("edit".equals(command)) {
                removeAll();
                for (int i = 0; i < savedEditors.length; i++) {
                    // Restores the saved children in their old order; preview must have run first,
                    // since savedEditors is null until then.
                    add(savedEditors[i]);
                }
                revalidate();
                repaint();

                _popupMenuController.setMenuItems(MENU_ITEMS);
            }
        }

        private Component[] savedEditors;

        /**
         * Linear search for a child by identity; a component that is not a child runs the index
         * past the end, where getComponent throws ArrayIndexOutOfBoundsException.
         */
        public int getIndexOf(Component comp) {
            int i = 0;
            while (getComponent(i) != comp) {
                i++;
            }
            return i;
        }

        /**
         * Class which represents the line between each element of the
         * TCBuilder's sequence to allow for adding/remove a TC.
         */
        private class Spacer extends JComponent
                implements ActionListener, MouseListener {
            /**
             * Preferred spacer size in pixels.
             */
            private static final int SPACER_WIDTH = 10;
            private static final int SPACER_HEIGHT = 17;

            private JPopupMenu _popup;
            private JMenuItem[] _items;

            Spacer() {
                this(SPACER_WIDTH, SPACER_HEIGHT);
            }

            /**
             * Each spacer owns its popup and three menu items, built from SPACER_MENU_ITEMS in
             * that order, which maybeShowPopup depends on.
             */
            Spacer(int width, int height) {
                // set up the visuals
                Border border = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
                setBorder(border);
                setPreferredSize(new Dimension(width, height));
                addMouseListener(this);

                // set up the popup menu
                _popup = new JPopupMenu();
                _items = new JMenuItem[SPACER_MENU_ITEMS.length];
                for (int i = 0; i < _items.length; i++) {
                    _items[i] = new JMenuItem(SPACER_MENU_ITEMS[i]);
                    _items[i].addActionListener(this);
                    _popup.add(_items[i]);
                }
            }

            /**
             * The spacer's child position 2k is halved to k, the gap before component k: add
             * inserts at k, "<- remove" removes component k-1 on its left and "remove ->" removes
             * component k on its right. E.g. the spacer at child 4 inserts at 2, or removes
             * component 1 or 2.
             */
            public void actionPerformed(ActionEvent e) {
                String command = e.getActionCommand();
                int index = TemplateCompositionPanel.this.getIndexOf(this);
                if ("add".equals(command)) {
                    TemplateCompositionPanel.this.addTC(index / 2, new UndeterminedTC());
                } else if ("<- remove".equals(command)) {
                    TemplateCompositionPanel.this.removeTC((index / 2) - 1);
                } else if ("remove ->".equals(command)) {
                    TemplateCompositionPanel.this.removeTC(index / 2);
                }
                TemplateCompositionPanel.this.revalidate();
                TemplateCompositionPanel.this.repaint();
            }

            /**
             * The popup trigger is checked on press, release and click because platforms differ on
             * which mouse event is the trigger.
             */
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }

            public void mouseClicked(MouseEvent e) {
                maybeShowPopup(e);
            }

            public void mouseEntered(MouseEvent e) {
                // do nothing
            }

            public void mouseExited(MouseEvent e) {
                // do nothing
            }

            /**
             * Rebuilds the menu each time: if an earlier call removed items, all three are put
             * back, then "remove ->" (item 2) is dropped for the last spacer and "<- remove" (item
             * 1) for the first, item 2 going first so index 1 still names "<- remove". A
             * non-trigger double click instead runs item 0, which is add.
             */
            private void maybeShowPopup(MouseEvent e) {
                // make sure the popup has everything in it
                if (_popup.getComponentCount() < _items.length) {
                    _popup.removeAll();
                    for (int i = 0; i < _items.length; i++) {
                        _popup.add(_items[i]);
                    }
                }
                // see if it's at the end
                if (TemplateCompositionPanel.this.getIndexOf(this) ==
                    (TemplateCompositionPanel.this.getComponentCount() - 1)) {
                    // if so, we have to remove the "remove ->" item
                    _popup.remove(2);
                }
                // is this the first spacer?
                if (TemplateCompositionPanel.this.getIndexOf(this) == 0) {
                    // then drop the "<- remove" item
                    _popup.remove(1);
                }
                if (e.isPopupTrigger()) {
                    // show the popup
                    _popup.show(e.getComponent(), e.getX(), e.getY());
                } else {
                    // if we click twice, perform the most relevant event
                    // this will act like a double click.
                    if (e.getID() == MouseEvent.MOUSE_CLICKED &&
                        e.getClickCount() > 1) {
                        if (_popup != null && _popup.getComponentCount() > 0) {
                            // click on the first menu item
                            JMenuItem item = (JMenuItem) _popup.getComponent(0);
                            // doClick shows the item pressed for 100 milliseconds and then fires
                            // its action, as a user click would.
                            item.doClick(100);
                        }
                    }
                }
            }
        }
    }

    // the menu items we use
    private static final String[] ADD_ONLY_MENU = new String[]{"add"};
    /**
     * Full panel menu, used once at least one component exists.
     */
    private static final String[] MENU_ITEMS =
            new String[]{"add", "preview", "remove all"};
    private static final String[] PREVIEW_MENU_ITEMS = new String[]{"edit"};
    /**
     * Order matters: maybeShowPopup removes entries by positions 1 and 2.
     */
    private static final String[] SPACER_MENU_ITEMS = new String[]{"add", "<- remove", "remove ->"};

    /**
     * Shows the template's subtemplates: a single subtemplate is placed directly in
     * _subtemplatePanel, two or more are moved into a tabbed pane. Its actions end in calls on the
     * template, and the display changes in changeAddedSubtemplate and changeRemovedSubtemplate.
     */
    private class SubtemplateDisplayPanel extends JPanel
            implements ActionListener {
        private JButton _addBtn;
        private JButton _removeBtn;
        private JPanel _subtemplatePanel;
        private JTabbedPane _subtemplateTabs;
        /**
         * Lists the factory's template names as they were when this panel was built; nothing in
         * this class refreshes it later.
         */
        private JPopupMenu _subTemplateSelectionPopup;

        // maps each subtemplate to its display component
        private Map _PTtoSubtemplateComponent = new HashMap();

        public SubtemplateDisplayPanel() {
            super(new BorderLayout());

            // display the subtemplates
            _subtemplatePanel = new JPanel(new BorderLayout());
            _subtemplateTabs = new JTabbedPane();

            // initialize our buttons
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            _addBtn = new JButton("add");
            _addBtn.setActionCommand("add");
            _addBtn.addActionListener(this);
            // Remove starts disabled while nothing is shown, because getSelectedComponent reads
            // child 0 of the subtemplate panel.
            _removeBtn = new JButton("remove");
            _removeBtn.setActionCommand("remove");
            _removeBtn.addActionListener(this);
            // we can't remove anything yet
            _removeBtn.setEnabled(false);
            buttonPanel.add(_addBtn);
            buttonPanel.add(_removeBtn);

            // add to our display
            add(_subtemplatePanel);
            add(buttonPanel, BorderLayout.SOUTH);

            // set up the subTemplateSelectionPopup
            _subTemplateSelectionPopup = new JPopupMenu();
            Iterator it = _factory.getPolicyTemplateNames().iterator();
            while (it.hasNext()) {
                String name = (String) it.next();
                JMenuItem item = new JMenuItem(name);
                // The prefix keeps template choices apart from the plain add and remove commands
                // in actionPerformed, and lets the name be cut back out after it.
                item.setActionCommand(PolicyTemplateEditor.addTemplateSelectionPrefix + name);
                item.addActionListener(this);
                _subTemplateSelectionPopup.add(item);
            }
        }

        /**
         * Clears the tabs, the panel and the map, then re-adds each subtemplate through the same
         * path used for change notifications, so the single-versus-tabs choice is made the same
         * way.
         */
        public void setSubtemplates(List subtemplates) {
            _subtemplateTabs.removeAll();
            _subtemplatePanel.removeAll();
            _PTtoSubtemplateComponent.clear();
            Iterator it = subtemplates.iterator();
            PolicyTemplate temp;
            while (it.hasNext()) {
                temp = (PolicyTemplate) it.next();
                changeAddedSubtemplate(temp);
            }
        }

        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            if ("add".equals(command)) {
                _subTemplateSelectionPopup.show(_addBtn, 0, 0);
            } else if ("remove".equals(command)) {
                // determine which component is currently shown
                Object display = getSelectedComponent();
                // The shown component is mapped back to its subtemplate, which the template is
                // asked to remove; the display updates through changeRemovedSubtemplate.
                Object temp = reverseGet(_PTtoSubtemplateComponent, display);
                _template.removeSubtemplate((PolicyTemplate) temp);
            } else if (command.startsWith(addTemplateSelectionPrefix)) {
                // see which template was added
                String templateName = command.substring(addTemplateSelectionPrefix.length());
                try {
                    // The new subtemplate is initialized with the editor's tunnel client, subject
                    // tree models and factory, and given createPolicy(null) before the template
                    // adopts it; an exception is printed, and one thrown before addSubtemplate
                    // means the subtemplate is not added.
                    PolicyTemplate temp = _factory.newPolicyTemplate(templateName);
                    temp.initialize(_tunnelClient, _subjectTreeModels, _factory);
                    temp.createPolicy(null);
                    _template.addSubtemplate(temp);
                } catch (Exception xcp) {
                    xcp.printStackTrace();
                }
            }
        }

        /**
         * Returns the subtemplate display in view: the panel's only child when one subtemplate
         * exists, or the selected tab's component when the tabbed pane is showing.
         */
        private Component getSelectedComponent() {
            Component comp = _subtemplatePanel.getComponent(0);
            if (comp == _subtemplateTabs) {
                // several templates are shown in tabs, so get the currently selected one
                comp = _subtemplateTabs.getSelectedComponent();
            } // otherwise we are already pointing to the component that is displayed
            return comp;
        }

        /**
         * size counts subtemplates after the put: 1 shows the display directly, 2 moves the
         * earlier one into a tab beside the new one, 3 or more just add a tab. The newest tab is
         * selected each time, at index size - 1.
         */
        public void changeAddedSubtemplate(PolicyTemplate template) {
            Component display = template.getDisplayComponent();
            _PTtoSubtemplateComponent.put(template, display);
            int size = _PTtoSubtemplateComponent.size();
            if (size < 2) {
                _subtemplatePanel.add(display);
                // allow remove
                _removeBtn.setEnabled(true);
                _subtemplatePanel.revalidate();
                _subtemplatePanel.repaint();
            } else {
                if (size == 2) {
                    // we need to switch from displaying a component to
                    // using the tabbed pane.
                    _subtemplatePanel.removeAll();
                    _subtemplatePanel.add(_subtemplateTabs);    // add the tabbed component

                    // now add the old component to the tabbed pane
                    Iterator it = _PTtoSubtemplateComponent.keySet().iterator();
                    // HashMap key order is unrelated to insertion, so the first key may be the new
                    // template; in that case the next key is the earlier one.
                    PolicyTemplate first = (PolicyTemplate) it.next();
                    if (first == template) {
                        // double check
                        first = (PolicyTemplate) it.next();
                    }

                    Component firstDisplay = (Component) _PTtoSubtemplateComponent.get(first);
                    // The earlier display moves from _subtemplatePanel, cleared above, into tab 0
                    // and the new display becomes tab 1.
                    _subtemplateTabs.add(firstDisplay, first.getName());

                    // add the new component
                    _subtemplateTabs.add(display, template.getName());
                    _subtemplateTabs.setSelectedIndex(size - 1);
                } else {
                    _subtemplateTabs.add(display, template.getName());

                    _subtemplateTabs.setSelectedIndex(size - 1);
                }
            }
        }

        /**
         * size counts the subtemplates left: 0 clears the panel and disables remove, 1 moves the
         * remaining display out of the tabs back into the panel, and more just drop the removed
         * tab.
         */
        public void changeRemovedSubtemplate(PolicyTemplate template) {
            Component display = (Component) _PTtoSubtemplateComponent.get(template);
            _PTtoSubtemplateComponent.remove(template);
            int size = _PTtoSubtemplateComponent.size();

            if (size < 1) {
                // we have no subtemplates to display
                _subtemplatePanel.removeAll();

                _subtemplatePanel.revalidate();
                _subtemplatePanel.repaint();

                // disable removing
                _removeBtn.setEnabled(false);
            } else if (size == 1) {
                // we need to switch from the tabbed panel over to a single
                // component
                _subtemplateTabs.removeAll();
                _subtemplatePanel.removeAll();
                // With one entry left, the map's only value is the display to show.
                Component firstDisplay = (Component) _PTtoSubtemplateComponent.values().iterator().next();
                _subtemplatePanel.add(firstDisplay);
                _subtemplatePanel.revalidate();
                _subtemplatePanel.repaint();
            } else {
                // remove the component from the panel
                _subtemplateTabs.remove(display);
                _subtemplateTabs.revalidate();
                _subtemplateTabs.repaint();
            }
        }
    }

    /**
     * Five fixed TestTCV values built once when the class loads, with strings value0 through
     * value4.
     */
    private static List testTCVs;

    static {
        testTCVs = new ArrayList();
        for (int i = 0; i < 5; i++) {
            testTCVs.add(new TestTCV(i));
        }
    }

    /**
     * Minimal TemplateComponentValue whose user-friendly string is fixed at construction, e.g. id
     * 3 gives "value3".
     */
    private static class TestTCV implements TemplateComponentValue {
        private String _ufs;

        TestTCV(int id) {
            _ufs = "value" + id;
        }

        public String getUserFriendlyString() {
            return _ufs;
        }
    }

    /**
     * actionPerformed tests commands for this prefix and strips its length to recover the template
     * name.
     */
    private static final String addTemplateSelectionPrefix = ":addTemplate ";
}
