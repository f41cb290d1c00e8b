package kaos.kpat.applet;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.util.Logger;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.management.KAoSOntologyQueryService;
import kaos.ontology.management.OntologyRepositoryService;
import kaos.ontology.repository.ActionClassDescription;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.policy.information.OntologyInterfaces;
import kaos.xmlschema.repository.XMLRepository;

public abstract class ClassBuilderUtils {
    
    public static class MenuItemCellRenderer extends DefaultListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            // The list model must hold only JMenuItem objects. The item's text is rendered instead
            // of the item itself, and a disabled item is drawn disabled.
            JMenuItem item = (JMenuItem) value;
            Component c = super.getListCellRendererComponent(list, item.getText(),
                    index, isSelected, cellHasFocus);
            c.setEnabled(item.isEnabled());
            return c;
        }
    }
    /**
     * Ordering compares short names from JTPListCellRenderer.getShortName, so entries from
     * different namespaces sort by their local part.
     */
    public static class JTPStringCollator extends Collator {
        private Collator _collator;
        public JTPStringCollator() {
            _collator = Collator.getInstance();
        }
        public int compare(String s1, String s2) {
            s1 = JTPListCellRenderer.getShortName(s1);
            s2 = JTPListCellRenderer.getShortName(s2);
            return _collator.compare(s1, s2);
        }
        public CollationKey getCollationKey(String s) {
            return _collator.getCollationKey(s);
        }
        public int hashCode() {
            return _collator.hashCode();
        }
    }
    /**
     * Class used to create a menu item list for the scrollable menu
     */
    public static class MenuItemScrollPane extends JScrollPane {
        public MenuItemScrollPane(Vector menuItems, final ScrollableMenu menu) {
            _menu = menu;
            JList list = new JList(menuItems);
            list.setCellRenderer(new MenuItemCellRenderer());
            list.setBackground(menu.getBackground());
            list.addMouseMotionListener(new MouseMotionAdapter() {
                // The selection follows the pointer so the list behaves like a menu.
                // locationToIndex returns the nearest cell and gives -1 only for an empty list.
                public void mouseMoved(MouseEvent me) {
                    JList list = (JList) me.getSource();
                    int i = list.locationToIndex(me.getPoint());
                    if (i < 0) {
                        list.clearSelection();
                    }
                    else {
                        list.setSelectedIndex(i);
                    }
                }
            });
            list.addMouseListener(new MouseAdapter() {
                // Leaving the list clears the hover selection so no item stays highlighted.
                public void mouseExited(MouseEvent me) {
                    JList list = (JList) me.getSource();
                    list.clearSelection();
                }
                public void mouseClicked(MouseEvent me) {
                    JList list = (JList) me.getSource();
                    int i = list.locationToIndex(me.getPoint());
                    if (i >= 0) {
                        JMenuItem item = (JMenuItem) list.getModel().getElementAt(i);
                        // doClick fires the item's own action listeners. The menu is told
                        // afterwards so it reacts only once the action has run.
                        item.doClick();
                        _menu.itemWasSelected();
                    }
                }
            });
            setViewportView(list);
        }
        private ScrollableMenu _menu;
    }
    /**
     * The logger is static and shared by checkXMLName and both dialogs.
     */
    private static Logger _logger = Logger.getLogger(ClassBuilderUtils.class);

    /**
     * Dialog for creating/editing an ontological class
     */
    public static class EditClassDialog extends JDialog {

        public EditClassDialog(Frame frame, TunnelClient tunnelClient,
                String baseClass) {
            // The single TunnelClient is passed as the query service, the repository service and
            // the XML repository, so it has to implement all three types.
            this(frame, tunnelClient, tunnelClient, tunnelClient, baseClass, null);
        }

        public EditClassDialog(Frame frame,
                KAoSOntologyQueryService ontologyQueryService,
                OntologyRepositoryService ontologyRepositoryService,
                XMLRepository xmlRepository, String baseClass) {
            this(frame, ontologyQueryService, ontologyRepositoryService,
                    xmlRepository, baseClass, null);
        }

        public EditClassDialog(Frame frame, TunnelClient tunnelClient,
                String baseClass, KAoSClassBuilderImpl classBuilder) {
            this(frame, tunnelClient, tunnelClient, tunnelClient,
                    baseClass, classBuilder);
        }

        public EditClassDialog(Frame frame,
                KAoSOntologyQueryService ontologyQueryService,
                OntologyRepositoryService ontologyRepositoryService,
                XMLRepository xmlRepository,
                String baseClass, KAoSClassBuilderImpl classBuilder) {
            super(frame, true);
            if (classBuilder == null) {
                setTitle("New Class");
            }
            else {
                setTitle("Edit Class");
            }
            _ontQueryServ = ontologyQueryService;
            _ontReposServ = ontologyRepositoryService;
            _xmlRepository = xmlRepository;

            getContentPane().setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            JLabel classNameLbl = new JLabel("Class name:");
            JLabel baseClassLbl = new JLabel("Base class:");
            JLabel propertiesLbl = new JLabel("Properties:");
            _classNameFld = new JTextField();
            Vector baseClassList = new Vector();
            try {
                Set subclasses = _ontReposServ.getSubClassesOf(baseClass);
                Iterator it = subclasses.iterator();
                while (it.hasNext()) {
                    baseClassList.addElement(it.next());
                }
            } catch (Exception xcp) {
                xcp.printStackTrace();
            }
            // Sorting happens before the "Select..." label is added, because
            // Collator.compare(Object, Object) casts both arguments to String and would throw on
            // the JLabel. Inserting the label afterwards also keeps it at index 0, which every
            // "index <= 0" check relies on.
            Collections.sort(baseClassList, new JTPStringCollator());
            baseClassList.insertElementAt(new JLabel("Select..."), 0);
            _baseClassBox = new JComboBox(baseClassList);
            _baseClassBox.setRenderer(new JenaListCellRenderer());
            // The listener uses _propertiesPanel, which is created further down. The combo box
            // must not change selection before that assignment.
            _baseClassBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    // Index 0 is the "Select..." placeholder and -1 means nothing is selected, so
                    // both clear the panel's base class. Only real entries reach the String cast.
                    if (_baseClassBox.getSelectedIndex() <= 0) {
                        _propertiesPanel.setBaseClass(null);
                    }
                    else {
                        _propertiesPanel.setBaseClass(
                        (String) _baseClassBox.getSelectedItem());
                    }
                }
            });

            _propertiesPanel = new ClassPropertiesPanel(_ontQueryServ,
                    _ontReposServ, _xmlRepository);

            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(13, 13, 0, 0);
            gbc.gridx = 0;
            // Rows use spaced gridy values (10, 20, 30, 40, 50). GridBagLayout only orders them,
            // and the gaps leave room to insert rows.
            gbc.gridy = 10;
            getContentPane().add(classNameLbl, gbc);
            gbc.gridy = 20;
            gbc.insets = new Insets(5, 13, 0, 0);
            getContentPane().add(baseClassLbl, gbc);
            gbc.gridy = 30;
            getContentPane().add(propertiesLbl, gbc);
            // The same constraints object is reused, so every field set earlier (anchor, insets)
            // carries over into the column-1 components unless it is overwritten.
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(13, 5, 0, 13);
            gbc.weightx = 1.0f;
            gbc.gridx = 1;
            gbc.gridy = 10;
            getContentPane().add(_classNameFld, gbc);
            gbc.gridy = 20;
            gbc.insets = new Insets(5, 5, 0, 13);
            getContentPane().add(_baseClassBox, gbc);
            gbc.gridy = 40;
            gbc.fill = GridBagConstraints.BOTH;
            // Only the properties panel gets weighty, so it takes all extra height when the dialog
            // is resized. gridwidth 2 makes it span both columns.
            gbc.weighty = 1.0f;
            gbc.gridx = 0;
            gbc.insets = new Insets(5, 13, 0, 13);
            gbc.gridwidth = 2;
            getContentPane().add(_propertiesPanel, gbc);

            JPanel okCancel = new JPanel(new GridBagLayout());
            JButton okBtn = new JButton("OK");
            okBtn.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    doOKBtnPressed();
                }
            });
            JButton cancelBtn = new JButton("Cancel");
            cancelBtn.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    _selection = CANCEL_SELECTED;
                    hide();
                }
            });
            // Fresh constraints are used for the button panel so that fill and weights from the
            // main layout do not stretch the buttons.
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            okCancel.add(okBtn, gbc);
            gbc.gridx = 1;
            gbc.insets = new Insets(0, 5, 0, 0);
            okCancel.add(cancelBtn, gbc);
            gbc.gridx = 0;
            // The button panel sits alone in the bottom row, aligned to the lower right corner.
            gbc.anchor = GridBagConstraints.SOUTHEAST;
            gbc.gridwidth = 2;
            gbc.gridy = 50;
            gbc.insets = new Insets(5, 13, 13, 13);
            getContentPane().add(okCancel, gbc);

            if (classBuilder == null) {
                setTitle("New Class");
            }
            else {
                setTitle("Edit Class");
                try {
                    _classNameFld.setText(
                    JenaListCellRenderer.getShortName(classBuilder.getClassName()));
                    // For a non-editable combo box, setSelectedItem selects only an item that is
                    // already in the list, so a base class outside the subclass list leaves the
                    // previous selection. A change fires the item listener, which calls the panel,
                    // so _propertiesPanel must already exist.
                    _baseClassBox.setSelectedItem(
                    classBuilder.getImmediateBaseClass());
                    // Properties are loaded after the base class is selected, so whatever the item
                    // listener passes to the panel happens first.
                    _propertiesPanel.setProperties(classBuilder);
                } catch (Exception xcp) {
                    xcp.printStackTrace();
                }
            }
            pack();
        }

        /**
         * Shows the dialog and captures the input.  The <code>show</code> method
         * blocks (i.e., is modal), so the return value will be set by the time
         * this returns.
         */
        public int showDlg() {
            // The dialog is modal, so show blocks until an OK or Cancel handler hides it.
            show();
            return _selection;
        }

        /**
         * The checks run in order: empty name, name syntax, uniqueness among properties, instances
         * and classes in the namespace, and base class chosen. The first failure is shown and the
         * dialog stays open. _result is set only when all pass.
         */
        private void doOKBtnPressed() {
            String className = _classNameFld.getText().trim();
            String errMsg = null;
            if (className.length() == 0) {
                errMsg = "Please enter a name for the class";
            }
            else {
                errMsg = checkXMLName(className);
            }
            if (errMsg == null) { // Check that name is unique
                // The set is built only on the first OK press and reused afterwards, so names
                // added to the ontology while the dialog is open are not seen. If a query throws,
                // the set keeps whatever was added before the failure and is not refilled.
                if (_classNames == null) {
                    _classNames = new HashSet();
                    try {
                        String nameSpace = "urn:KAoS#";
                        // This drops the trailing '#': "urn:KAoS#" has 9 characters, so
                        // substring(0, 8) queries the namespace "urn:KAoS".
                        nameSpace = nameSpace.substring(0,
                                nameSpace.length() - 1);
                        _classNames.addAll(
                                _ontReposServ.getPropertiesDefInNamespace(nameSpace));
                        _classNames.addAll(
                                _ontReposServ.getInstancesDefInNamespace(nameSpace));
                        _classNames.addAll(
                                _ontReposServ.getClassesDefInNamespace(nameSpace));
                    } catch (Exception xcp) {
                        xcp.printStackTrace();
                    }
                }
                // The lookup set is filled from the namespace query but compared against the full
                // "urn:KAoS#" + name. For example, "Foo" is checked as "urn:KAoS#Foo".
                String s = "urn:KAoS#" + className;
                if (_classNames.contains(s)) {
                    errMsg = "The given name is already in use, please enter " +
                    "a different name";
                }
                else if (_baseClassBox.getSelectedIndex() <= 0) {
                    errMsg = "Please select a base class";
                }
                else {
                    // _result stays null until this point, so getResult returns null after a
                    // cancel.
                    _result = _propertiesPanel.getResult(className);
                    _selection = OK_SELECTED;
                    hide();
                }
            }
            if (errMsg != null) {
                JOptionPane.showMessageDialog(this, errMsg,
                        "Class Building Not Completed",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }

        /**
         * Returns the result of a successfull dialog session.  Note that this
         * is not an instance of an ontological class, but is the description
         * of an ontological class that can be used to build an ontological class.
         */
        public KAoSClassBuilderImpl getResult() {
            return _result;
        }
        /**
         * The default is CANCEL_SELECTED, so closing the window any way other than a successful OK
         * makes showDlg report a cancel.
         */
        private int _selection = CANCEL_SELECTED;

        public static final int OK_SELECTED = 1;
        public static final int CANCEL_SELECTED = 2;

        /**
         * The text field for entering the name of the class
         */
        private JTextField _classNameFld;

        /**
         * The selection box for entering the base class of the newly created
         * class
         */
        private JComboBox _baseClassBox;

        /**
         * Panel that allows the user to set properties of the new class
         */
        private ClassPropertiesPanel _propertiesPanel;

        /**
         * Ontology Query service for looking up properties
         */
        private KAoSOntologyQueryService _ontQueryServ;

        /**
         * Ontology repository service for looking up base classes and property
         * names
         */
        private OntologyRepositoryService _ontReposServ;

        /**
         * The XML repository.
         */
        private XMLRepository _xmlRepository;

        /**
         * The result of a successful dialog session
         */
        private KAoSClassBuilderImpl _result;

        /**
         * Used to lookup names that already identify something defined in the
         * ontologies.  Filled on demand.
         */
        private HashSet _classNames;
    }

    /**
     * Checks if a string is a URI or, failing that, a name made of a letter or
     * underscore followed by letters, digits, dashes, underscores and periods.
     * Returns an error message, or null if the name is acceptable.
     */
    public static String checkXMLName(String name) {
        // errMsg != null indicates an error
        String errMsg = null;
        // Check that the name is URI
        try {
            // Any string that parses as a URI is accepted as it stands, and that includes plain
            // words like "Foo" (a relative URI). The "xml" prefix and character rules below apply
            // only to strings that fail URI parsing, such as "my class" with its space.
            new URI(name);
        }
        catch (URISyntaxException e) {
            _logger.logMessage("This is not URI " + name, 4);
            // Check that name is does not start with xml or XML
            if (name.toLowerCase().startsWith("xml")) { // bad prefix
                errMsg = "The name must not begin with 'xml' or 'XML' or " +
                "any combination";
            }
            else {
                // Check that name fits in the pattern <LetterOrUnderscore><StarNameChar>
                char c = name.charAt(0);
                if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') ||
                        c == '_') {
                    for (int i = 1; i < name.length(); i++) {
                        c = name.charAt(i);
                        if (!(('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') ||
                                c == '_' || ('0' <= c && c <= '9') ||
                                c == '-' || c == '.')) {
                            errMsg = "The name has gto be a correct URI if not " +
                            "it can only contain letters, digits, dashes, " +
                            "underscores, and periods";
                            // The method returns on the first character outside the allowed set,
                            // so only one message is reported.
                            return errMsg;
                        }
                    }
                }
                else {
                    errMsg = "The name must begin with a letter or an " +
                    "underscore";
                }
            }
            return errMsg;
        }

        return errMsg;

    }

    /**
     * This dialog builds or edits an ontology instance. It has the same layout and validation as
     * EditClassDialog but uses an InstancePropertiesPanel.
     */
    public static class EditInstanceDialog extends JDialog {

        public EditInstanceDialog(Frame frame, TunnelClient tunnelClient,
                String baseClass) {
            this(frame, tunnelClient, tunnelClient, tunnelClient, baseClass);
        }

        public EditInstanceDialog(Frame frame,
                KAoSOntologyQueryService ontologyQueryService,
                OntologyRepositoryService ontologyRepositoryService,
                XMLRepository xmlRepository, String baseClass) {
            this(frame,
                    ontologyQueryService,
                    ontologyRepositoryService,
                    xmlRepository, baseClass, null);
        }

        public EditInstanceDialog(Frame frame,
                KAoSOntologyQueryService ontologyQueryService,
                OntologyRepositoryService ontologyRepositoryService,
                XMLRepository xmlRepository, String baseClass,
                OntInstanceDescription instanceBuilder) {
            // The title is fixed at "New Instance" whether or not an existing instance is passed
            // in.
            super(frame, "New Instance", true);
            _ontQueryServ = ontologyQueryService;
            _ontReposServ = ontologyRepositoryService;
            _xmlRepository = xmlRepository;

            getContentPane().setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            JLabel instanceNameLbl = new JLabel("Instance name:");
            JLabel baseClassLbl = new JLabel("Base class:");
            JLabel propertiesLbl = new JLabel("Properties:");
            _instanceNameFld = new JTextField();
            Vector baseClassList = new Vector();
            try {
                Set subclasses = _ontReposServ.getSubClassesOf(baseClass);
                Iterator it = subclasses.iterator();
                while (it.hasNext()) {
                    baseClassList.addElement(it.next());
                }
            } catch (Exception xcp) {
                xcp.printStackTrace();
            }
            Collections.sort(baseClassList, new JTPStringCollator());
            baseClassList.insertElementAt(new JLabel("Select..."), 0);
            _baseClassBox = new JComboBox(baseClassList);
            _baseClassBox.setRenderer(new JenaListCellRenderer());
            _baseClassBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    if (_baseClassBox.getSelectedIndex() <= 0) {
                        _propertiesPanel.setBaseClass(null);
                    }
                    else {
                        _propertiesPanel.setBaseClass(
                        (String) _baseClassBox.getSelectedItem());
                    }
                }
            });

            _propertiesPanel = new InstancePropertiesPanel(_ontQueryServ,
                    _ontReposServ, _xmlRepository);

            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(13, 13, 0, 0);
            gbc.gridx = 0;
            gbc.gridy = 10;
            getContentPane().add(instanceNameLbl, gbc);
            gbc.gridy = 20;
            gbc.insets = new Insets(5, 13, 0, 0);
            getContentPane().add(baseClassLbl, gbc);
            gbc.gridy = 30;
            getContentPane().add(propertiesLbl, gbc);
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(13, 5, 0, 13);
            gbc.weightx = 1.0f;
            gbc.gridx = 1;
            gbc.gridy = 10;
            getContentPane().add(_instanceNameFld, gbc);
            gbc.gridy = 20;
            gbc.insets = new Insets(5, 5, 0, 13);
            getContentPane().add(_baseClassBox, gbc);
            gbc.gridy = 40;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.weighty = 1.0f;
            gbc.gridx = 0;
            gbc.insets = new Insets(5, 13, 0, 13);
            gbc.gridwidth = 2;
            getContentPane().add(_propertiesPanel, gbc);

            JPanel okCancel = new JPanel(new GridBagLayout());
            JButton okBtn = new JButton("OK");
            okBtn.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    doOKBtnPressed();
                }
            });
            JButton cancelBtn = new JButton("Cancel");
            cancelBtn.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    _selection = CANCEL_SELECTED;
                    hide();
                }
            });
            gbc = new GridBagConstraints();
            gbc.gridx = 0;
            okCancel.add(okBtn, gbc);
            gbc.gridx = 1;
            gbc.insets = new Insets(0, 5, 0, 0);
            okCancel.add(cancelBtn, gbc);
            gbc.gridx = 0;
            gbc.anchor = GridBagConstraints.SOUTHEAST;
            gbc.gridwidth = 2;
            gbc.gridy = 50;
            gbc.insets = new Insets(5, 13, 13, 13);
            getContentPane().add(okCancel, gbc);

            // A null instanceBuilder leaves the form empty for a new instance.
            if (instanceBuilder != null) {
                try {
                    _instanceNameFld.setText(
                    JenaListCellRenderer.getShortName(instanceBuilder.getName()));
                    _baseClassBox.setSelectedItem(
                    instanceBuilder.getTypes().toArray()[0]);
                    _propertiesPanel.setProperties(instanceBuilder);
                } catch (Exception xcp) {
                    xcp.printStackTrace();
                }
            }
            pack();
        }

        /**
         * Shows the dialog and captures the input.  The <code>show</code> method
         * blocks (i.e., is modal), so the return value will be set by the time
         * this returns.
         */
        public int showDlg() {
            // The dialog is modal, so show blocks until an OK or Cancel handler hides it.
            show();
            return _selection;
        }

        /**
         * The checks mirror the class dialog: empty name, syntax, uniqueness, then base class. Any
         * failure keeps the dialog open.
         */
        private void doOKBtnPressed() {
            String instanceName = _instanceNameFld.getText().trim();
            String errMsg = null;
            if (instanceName.length() == 0) {
                errMsg = "Please enter a name for the instance";
            }
            else {
                errMsg = checkXMLName(instanceName);
            }
            if (errMsg == null) { // Check that name is unique
                if (_instanceNames == null) {
                    _instanceNames = new HashSet();
                    try {
                        String nameSpace = "urn:KAoS#";
                        nameSpace = nameSpace.substring(0, nameSpace.length() - 1);
                        _instanceNames.addAll(
                                _ontReposServ.getPropertiesDefInNamespace(nameSpace));
                        _instanceNames.addAll(
                                _ontReposServ.getInstancesDefInNamespace(nameSpace));
                        _instanceNames.addAll(
                                _ontReposServ.getClassesDefInNamespace(nameSpace));
                    } catch (Exception xcp) {
                        xcp.printStackTrace();
                    }
                }
                String s = "urn:KAoS#" + instanceName;
                if (_instanceNames.contains(s)) {
                    errMsg = "The given name is already in use, please enter a " +
                    "different name";
                }
                else if (_baseClassBox.getSelectedIndex() <= 0) {
                    errMsg = "Please select a base class";
                }
                else {
                    _result = _propertiesPanel.getResult(instanceName);
                    _selection = OK_SELECTED;
                    hide();
                }
            }
            if (errMsg != null) {
                JOptionPane.showMessageDialog(this, errMsg,
                        "Instance Building Not Completed",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }

        /**
         * Returns the result of a successfull dialog session.  Note that this is
         * an instance of an ontological class, not a class.
         */
        public OntInstanceDescription getResult() {
            return _result;
        }
        private int _selection = CANCEL_SELECTED;

        public static final int OK_SELECTED = 1;
        public static final int CANCEL_SELECTED = 2;

        /**
         * The text field for entering the name of the instance
         */
        private JTextField _instanceNameFld;

        /**
         * The selection box for entering the base class of the newly created
         * instance
         */
        private JComboBox _baseClassBox;

        /**
         * Panel that allows the user to set properties of the new instance
         */
        private InstancePropertiesPanel _propertiesPanel;

        /**
         * Ontology Query service for looking up properties
         */
        private KAoSOntologyQueryService _ontQueryServ;

        /**
         * Ontology repository service for looking up base classes and property
         * names
         */
        private OntologyRepositoryService _ontReposServ;

        /**
         * The XML repository.
         */
        private XMLRepository _xmlRepository;

        /**
         * The result of a successful dialog session
         */
        private OntInstanceDescription _result;

        /**
         * Used to lookup names that already identify something defined in the
         * ontologies.  Filled on demand.
         */
        private HashSet _instanceNames;
    }

    public static String generateClassNameForPolicy(
        String baseClass, String type, String policyId) {
        // policyId must start with "urn:KAoS#policy-" (16 characters). The prefix is cut by length
        // without being checked, and a shorter id throws StringIndexOutOfBoundsException. For
        // example, base "Foo", type "T" and id "urn:KAoS#policy-42" give
        // "urn:KAoS#Foo-Subclass-For-Policy-42-For-Property-T", assuming getShortName returns
        // "Foo".
        String name = "urn:KAoS#" + JenaListCellRenderer.getShortName(baseClass)
                + "-Subclass-For-Policy-" +
                policyId.substring("urn:KAoS#policy-".length()) + "-For-Property-" +
                type;
        return name;
    }

    /**
     * This panel builds a policy-specific subclass of the selected action class. setAction and
     * setPolicyId must both be called before getResult.
     */
    public static class ActionClassPropertiesPanel extends PropertiesPanel {
        public ActionClassPropertiesPanel(String resType, TunnelClient tunnelClient, String type)
        {
            super(resType, tunnelClient);
            // The TunnelClient also serves as the OntologyInterfaces used to load action targets.
            _ontInt = tunnelClient;
            _ontologicalType = type;
        }

        public void setPolicyId(String policyId) {
            _policyId = policyId;
        }

        public KAoSClassBuilderImpl getResult(boolean resolveBindings) {
            String action = _acd.getActionClassName();
            // This throws NullPointerException if setAction was never given an action. A missing
            // policy id also throws inside generateClassNameForPolicy.
            String className = generateClassNameForPolicy(
                    action, _ontologicalType, _policyId);
            KAoSClassBuilderImpl result = new KAoSClassBuilderImpl(className);
            // A failure while adding the base class or properties is only printed. The builder is
            // still returned, possibly incomplete.
            try {
                result.addImmediateBaseClass(action);
                getProperties(result, resolveBindings);
            } catch (Exception xcp) {
                xcp.printStackTrace();
            }
            return result;
        }

        public void setAction(ActionClassDescription acd) {
            _acd = acd;
            Vector targets = null;
            if (acd != null) {
                targets = acd.getTargets();
                // Targets are loaded lazily, on the first setAction for a description that has
                // none yet. A null action clears the targets.
                if (targets == null) {
                    acd.initiateTargets(_ontInt);
                    targets = acd.getTargets();
                }
            }
            setTargets(targets);
        }

        /**
         * This hook stops target editing until an action has been chosen, and tells the user why.
         */
        protected boolean checkAddTargetOK() {
            if (_acd == null) {
                JOptionPane.showMessageDialog(this,
                        "Please select an action",
                        "No action selected",
                        JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
            return true;
        }
        private ActionClassDescription _acd;
        private OntologyInterfaces _ontInt;
        private String _policyId;
    }
}
