package kaos.kpat.applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.border.EtchedBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.table.TableCellRenderer;
import kaos.core.util.Logger;
import kaos.ontology.management.OntologyRepositoryService;
import kaos.ontology.repository.TargetClassDescription;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.xmlschema.repository.XMLRepository;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

public abstract class ClassBuilderUtils {

    public static class JTPStringCollator extends Collator {

        /**
         * Orders strings by their short names, as used when sorting properties for the menus.
         * getCollationKey works on the full string, so keys do not follow this order.
         */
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

        private Collator _collator = Collator.getInstance();
    }

    public static class VectorRenderer extends JLabel implements TableCellRenderer {

        /**
         * The value must be a Vector of Strings. The cell shows short names, and the tooltip shows
         * the full names.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

            Vector valueV = (Vector) value;

            setText(getTextForValue(valueV));

            String tip = valueV.toString();
            setToolTipText(tip);

            setOpaque(true);

            if (isSelected) {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }

            return this;

        }

        /**
         * Returns the short names in Vector.toString form, for example "[a, b]".
         */
        public static String getTextForValue(Object value) {
            Vector valueV = (Vector) value;
            Vector shortNameV = new Vector(valueV.size());
            Iterator it = valueV.iterator();
            while (it.hasNext()) {
                shortNameV.addElement(JTPListCellRenderer.getShortName((String) it.next()));

            }

            return shortNameV.toString();

        }

    }

    static private Logger _logger = Logger.getLogger(ClassBuilderUtils.class);;

    public abstract static class PropertiesPanel extends JPanel {

        protected OntologyRepositoryService _ontReposServ;
        protected XMLRepository _xmlRepository;

        public class XMLSchemaCellRenderer extends VectorRenderer {

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                // Converts schema references to readable text before the base renderer shortens
                // and shows them.
                return super.getTableCellRendererComponent(table, getUserFriendlyStrings((Vector) value), isSelected, hasFocus, row, column);
            }

            public Vector getUserFriendlyStrings(Vector value) {
                Vector v = value;
                Vector v2 = new Vector(v.size());

                for (Iterator it = v.iterator(); it.hasNext(); ) {
                    String val = (String) it.next();
                    // Values with this prefix name an XML schema and are described from the
                    // repository. All other values are shortened like ontology names.
                    if (val.startsWith("urn:KAoSXMLScheme#")) {
                        String newVal = getStringForSchema(val);
                        v2.addElement(newVal);
                    } else {
                        v2.addElement(JTPListCellRenderer.getShortName(val));
                    }
                }

                return v2;
            }

                        /**
                         * Any failure to load or build the schema is shown as a fixed error text
                         * rather than propagated.
                         */
                        public String getStringForSchema(String name) {
                try {
                    Vector schemaV = _xmlRepository.getSchema(name);
                    XMLSchemaBuilderImpl schema = new XMLSchemaBuilderImpl(schemaV);
                    return ClassBuilderUtils.getStringForSchema(schema);
                } catch (Exception xcp) {
                    xcp.printStackTrace();
                }
                return "{XMLSchema :: error}";
            }
        }

        private class RoleValueMapDialog extends JDialog {
            public static final int CANCEL_SELECTED = 0;
            public static final int OK_SELECTED = 1;

            public RoleValueMapDialog(Frame frame, Hashtable actionTypeTable, TargetClassDescription selectedTcd, String selectedActionType) {
                // Modal, so showDlg blocks until a choice is made.
                super(frame);
                setModal(true);
                setTitle("Property Relationship");
                _tcd = selectedTcd;
                _actionTypeTable = actionTypeTable;

                getContentPane().setLayout(new GridBagLayout());

                GridBagConstraints gbc = new GridBagConstraints();

                _firstPathV = new Vector();
                _secondPathV = new Vector();

                // The first path starts as [actionType, role], the same shape getPath produces for
                // "Done" on the root menu.
                _firstPathV.add(selectedActionType);
                _firstPathV.add(selectedTcd.getTargetRoleName());

                _firstPathSelectedListener = new ActionListener() {

                    public void actionPerformed(ActionEvent ae) {
                        RoleValueMenuItem item = (RoleValueMenuItem) ae.getSource();
                        _firstPathV = item.getPath();
                        _firstPathRange = item.getRange();
                        _firstPathBtn.setText(getPathStr(_firstPathV));
                        // Resizes the dialog so a longer path label on the button still fits.
                        setSize(getPreferredSize());
                        // Keeps the chosen second path only if its range still overlaps the new
                        // first range. Otherwise it clears that path and rebuilds the second menu,
                        // because each RoleValueMenu captures the range it was built with. If the
                        // disjointness check throws, the second path is cleared.
                        boolean reinitSecondPropMenu = true;
                        if (_secondPathRange != null) {
                            boolean classesDisjoint = true;
                            try {
                                classesDisjoint = _ontReposServ.areClassesDisjoint(_firstPathRange, _secondPathRange);
                            } catch (Exception xcp) {
                                _logger.logMessage("areClassesDisjoint", xcp, 2);
                            }
                            if (classesDisjoint) {
                                _secondPathV = new Vector();
                                _secondPathRange = null;
                                _secondPathBtn.setText("Select...");
                            } else {
                                reinitSecondPropMenu = false;
                            }
                        }

                        if (reinitSecondPropMenu) {
                            _secondPathMenu.removeAll();
                            for (Iterator keys = _actionTypeTable.keySet().iterator(); keys.hasNext(); ) {
                                String actionType = (String) keys.next();
                                JMenu menu = new JMenu(actionType);
                                _secondPathMenu.add(menu);
                                Vector tcds = (Vector) _actionTypeTable.get(actionType);

                                for (Iterator it = tcds.iterator(); it.hasNext(); ) {
                                    TargetClassDescription tcd = (TargetClassDescription) it.next();
                                    menu.add(new RoleValueMenu(tcd, _secondPathSelectedListener, actionType, _firstPathRange));
                                }
                            }

                        }
                    }
                };

                _firstPathMenu = new JPopupMenu();
                // The root menu has no range, so "Done" is always available for the first path.
                _firstPathMenu.add(new RoleValueMenu(_tcd, _firstPathSelectedListener, selectedActionType));
                // The starting range is the class of the initially selected target, which matches
                // the initial first path.
                _firstPathRange = _tcd.getTargetClassName();

                _firstPathBtn = new JButton(selectedActionType + " -> " + JenaListCellRenderer.getShortName(_tcd.getTargetRoleName()));
                _firstPathBtn.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent ae) {
                        JButton btn = (JButton) ae.getSource();
                        _firstPathMenu.show(btn, 0, btn.getSize().height);
                    }
                });

                _secondPathSelectedListener = new ActionListener() {

                    public void actionPerformed(ActionEvent ae) {
                        RoleValueMenuItem item = (RoleValueMenuItem) ae.getSource();
                        _secondPathV = item.getPath();
                        _secondPathRange = item.getRange();
                        _secondPathBtn.setText(getPathStr(_secondPathV));
                        setSize(getPreferredSize());
                    }
                };

                _secondPathMenu = new JPopupMenu();

                for (Iterator keys = _actionTypeTable.keySet().iterator(); keys.hasNext(); ) {
                    String actionType = (String) keys.next();
                    JMenu menu = new JMenu(actionType);
                    _secondPathMenu.add(menu);
                    Vector tcds = (Vector) _actionTypeTable.get(actionType);

                    for (Iterator it = tcds.iterator(); it.hasNext(); ) {
                        TargetClassDescription tcd = (TargetClassDescription) it.next();
                        // Must run after _firstPathRange is set, since each menu keeps the range
                        // it is given when built.
                        menu.add(new RoleValueMenu(tcd, _secondPathSelectedListener, actionType, _firstPathRange));
                    }
                }

                _secondPathBtn = new JButton("Select...");
                _secondPathBtn.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent ae) {
                        JButton btn = (JButton) ae.getSource();
                        _secondPathMenu.show(btn, 0, btn.getSize().height);
                    }
                });

                _relationBox = new JComboBox(KAoSRoleValueMap.ROLE_VALUE_MAP_TYPES);

                JLabel firstPropLbl = new JLabel("Property 1:");
                JLabel secondPropLbl = new JLabel("Property 2:");
                JLabel relationLbl = new JLabel("Relationship:");

                gbc.anchor = gbc.EAST;
                gbc.gridx = 10;
                gbc.gridy = 10;
                gbc.insets = new Insets(13, 13, 0, 0);
                getContentPane().add(firstPropLbl, gbc);

                gbc.gridy = 20;
                gbc.insets = new Insets(5, 13, 0, 0);
                getContentPane().add(relationLbl, gbc);

                gbc.gridy = 30;
                getContentPane().add(secondPropLbl, gbc);

                gbc.anchor = gbc.WEST;
                gbc.gridx = 20;
                gbc.gridy = 10;
                gbc.fill = gbc.HORIZONTAL;
                gbc.weightx = 1.0;
                gbc.insets = new Insets(13, 5, 0, 13);
                getContentPane().add(_firstPathBtn, gbc);

                gbc.gridy = 30;
                gbc.insets = new Insets(5, 5, 0, 13);
                getContentPane().add(_secondPathBtn, gbc);

                gbc.gridy = 20;
                gbc.fill = gbc.NONE;
                gbc.anchor = gbc.CENTER;
                gbc.weightx = 0;
                getContentPane().add(_relationBox, gbc);

                JPanel okCancel = new JPanel(new GridBagLayout());

                JButton okBtn = new JButton("OK");
                okBtn.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent ae) {
                        // Only the second path needs a check, because the first path is filled in
                        // at construction.
                        if (_secondPathV.isEmpty()) {
                            JOptionPane.showMessageDialog(RoleValueMapDialog.this, "Please select a value for the second property", "Missing Second Property", JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }

                        // If construction throws, _rvm keeps its earlier value, possibly null, yet
                        // OK_SELECTED is still returned. Callers should check getRoleValueMap for
                        // null.
                        try {
                            _rvm = new KAoSRoleValueMap(_firstPathV, _secondPathV, (String) _relationBox.getSelectedItem());
                        } catch (Exception xcp) {
                            xcp.printStackTrace();
                        }
                        _selection = OK_SELECTED;
                        hide();
                    }
                });

                JButton cancelBtn = new JButton("Cancel");
                cancelBtn.addActionListener(new ActionListener() {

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

                gbc.gridx = 20;
                gbc.anchor = gbc.SOUTHEAST;
                gbc.gridy = 40;
                gbc.insets = new Insets(10, 13, 13, 13);
                getContentPane().add(okCancel, gbc);

                pack();

            }

            private String getPathStr(Vector path) {
                String s = "";
                for (Iterator it = path.iterator(); it.hasNext(); ) {
                    String role = (String) it.next();
                    s += JenaListCellRenderer.getShortName(role);
                    if (it.hasNext()) {
                        s += " -> ";
                    }
                }
                return s;

            }

            /**
             * The dialog is modal, so show() blocks until OK or Cancel calls hide(). Closing the
             * window any other way returns the last _selection, initially CANCEL_SELECTED.
             */
            public int showDlg() {
                show();
                return _selection;
            }

            public KAoSRoleValueMap getRoleValueMap() {
                return _rvm;
            }

            private TargetClassDescription _tcd;
            private JButton _firstPathBtn;
            private JButton _secondPathBtn;

            private JPopupMenu _firstPathMenu;
            private JPopupMenu _secondPathMenu;

            private Vector _firstPathV;

            private String _firstPathRange = null;
            private Vector _secondPathV;
            private String _secondPathRange = null;

            private JComboBox _relationBox;

            private int _selection = CANCEL_SELECTED;

            private ActionListener _firstPathSelectedListener;
            private ActionListener _secondPathSelectedListener;

            private KAoSRoleValueMap _rvm = null;

            private Hashtable _actionTypeTable;

        }

        private class RoleValueMenu extends JMenu {

            public RoleValueMenu(TargetClassDescription tcd, ActionListener listener, String actionType) {
                this(tcd, listener, actionType, null);
            }

            public RoleValueMenu(TargetClassDescription tcd, ActionListener listener, String actionType, String range) {
                this(tcd, listener, actionType, range, null);
            }

            private RoleValueMenu(TargetClassDescription tcd, ActionListener listener, String actionType, String range, RoleValueMenu parent) {
                super(JenaListCellRenderer.getShortName(tcd.getTargetRoleName()));
                _tcd = tcd;
                _listener = listener;
                _parent = parent;
                _range = range;
                _actionType = actionType;
                // Placeholder shown until InitThread replaces the contents in finished().
                add(new JMenuItem("Please wait..."));
            }

            public void menuSelectionChanged(boolean isIncluded) {
                super.menuSelectionChanged(isIncluded);
                _selected = isIncluded;
                        // Load the submenu only if the menu stays selected for a short delay
                        if (_selected && !_init) {
                        new Thread() {

                            public void run() {
                                try {
                                    // Even if interrupted, the thread still checks _selected
                                    // before loading.
                                    sleep(500);
                                } catch (Exception xcp) {
                                    _logger.logMessage("inturrupted", xcp, 2);
                                }

                                if (_selected) {
                                    new InitThread().start();
                                }
                            }
                        }.start();
                    }
                    }

                    public void init() {}

                    public void needsReInit() {
                        _init = false;
                    }

                    private boolean _init = false;
                    private boolean _selected = false;

                    public TargetClassDescription _tcd;
                    public String _actionType;
                    private String _range;
                    public RoleValueMenu _parent;
                    private ActionListener _listener;

                    private class InitThread extends SwingWorker {

                        public Object construct() {
                            try {

                                Vector menuItems = new Vector();

                                // "Done" is offered only when the path's class may overlap the
                                // fixed range. A null range always offers it, which is the case
                                // for the first path's menu. Second-path menus pass the first
                                // path's range, so only compatible second paths can be completed.
                                if (_range == null || !(_ontReposServ.areClassesDisjoint(_range, _tcd.getTargetClassName()))) {

                                    RoleValueMenuItem doneItem = new RoleValueMenuItem(RoleValueMenu.this);
                                    doneItem.addActionListener(_listener);
                                    menuItems.add(doneItem);
                                    menuItems.add(new JSeparator());
                                }

                                Vector properties = _ontReposServ.getPropertiesApplicableTo(_tcd.getTargetClassName());

                                Collections.sort(properties, new JTPStringCollator());
                                for (Iterator it = properties.iterator(); it.hasNext(); ) {
                                    String propertyName = (String) it.next();
                                    String range = _ontReposServ.getRangeOnPropertyForClass(_tcd.getTargetClassName(), propertyName);
                                    // Child menus inherit the action type and range and link back
                                    // to this menu, so getPath can walk up to the root.
                                    menuItems.add(new RoleValueMenu(new TargetClassDescription(propertyName, range), _listener, _actionType, _range, RoleValueMenu.this));
                                }

                                // Set on the worker thread just before returning. If loading
                                // throws, it stays false and the next selection tries again.
                                _init = true;

                                return menuItems;
                            } catch (Exception xcp) {
                                _logger.logMessage("error getting properties", xcp, 2);
                                return null;
                            }
                        }

                        public void finished() {
                            // A null value means loading failed, and the "Please wait..." item
                            // stays in place.
                            Vector menuItems = (Vector) getValue();
                            if (menuItems != null) {
                                removeAll();
                                for (Iterator it = menuItems.iterator(); it.hasNext(); ) {
                                    add((Component) it.next());

                                }
                                // Hiding and reshowing the popup makes an open submenu redraw at
                                // the size of the new items.
                                if (isPopupMenuVisible()) {
                                    setPopupMenuVisible(false);
                                    setPopupMenuVisible(true);
                                }
                            }
                        }
                    }

                }

                private class RoleValueMenuItem extends JMenuItem {

                    public RoleValueMenuItem(RoleValueMenu parent) {
                        super("Done");
                        _parent = parent;
                    }

                    /**
                     * Builds the path from the root menu down by walking the parent links and
                     * inserting each role at the front, then puts the action type first. For
                     * example, "Done" in the submenu of property p2, under root role r1, for
                     * action type A gives [A, r1, p2]. This is the same shape as the dialog's
                     * initial first path.
                     */
                    public Vector getPath() {
                        Vector path = new Vector();
                        RoleValueMenu parent = _parent;
                        while (parent != null) {
                            path.insertElementAt(parent._tcd.getTargetRoleName(), 0);
                            parent = parent._parent;
                        }

                        if (_parent._actionType != null) {
                            path.insertElementAt(_parent._actionType, 0);
                        }

                        return path;
                    }

                    /**
                     * The range of the last property on the path, which the dialog uses for its
                     * disjointness checks.
                     */
                    public String getRange() {
                        return _parent._tcd.getTargetClassName();
                    }

                    private RoleValueMenu _parent;
                }

            }

    public static class ScrollableMenu extends JMenu {

        public ScrollableMenu(String name) {
            super(name);
            addMenuListener(new MenuListener() {

                public void menuSelected(MenuEvent me) {
                    ScrollableMenu.this.menuSelected(me);
                }

                public void menuDeselected(MenuEvent me) {
                    ScrollableMenu.this.menuDeselected(me);
                }

                public void menuCanceled(MenuEvent me) {
                    ScrollableMenu.this.menuCanceled(me);
                }

            });

        }

        public void setMenuItems(Vector menuItems) {
            _menuItems = menuItems;
            _shown = false;
        }

        public Vector getMenuItems() {
            return _menuItems;
        }

        /**
         * Only the scrolling window needs hiding. Inline items close with the menu.
         */
        protected void menuDeselected(MenuEvent me) {
            if (_window != null) {
                _window.hide();
            }
        }

        protected void menuCanceled(MenuEvent me) {
            if (_window != null) {
                _window.hide();
            }
        }

        /**
         * The contents are built only once per item list, and setMenuItems resets this.
         */
        protected void menuSelected(MenuEvent me) {
            if (!_shown) {
                removeAll();
                Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                int menuItemHeight = 0;
                // The height of the first item stands in for every item. An empty list gives 0 and
                // takes the inline branch with nothing added.
                if (_menuItems.size() > 0) {
                    Component c = (Component) _menuItems.elementAt(0);
                    menuItemHeight = c.getPreferredSize().height;
                }
                // Items are added inline only if they fit the screen with 15 pixels to spare. For
                // example, with 20-pixel items on a 768-pixel screen, 37 items (740) fit, but 38
                // items (760) do not.
                if (menuItemHeight * _menuItems.size() < d.height - 15) {
                    for (Iterator it = _menuItems.iterator(); it.hasNext(); ) {
                        add((Component) it.next());
                    }
                    _window = null;
                } else {
                    // Too tall for the screen: show the items in a scrolling window instead
                    MenuItemScrollPane sp = new MenuItemScrollPane(_menuItems, this);
                    Container parent = getParent();
                    // The menu must be inside a Window when selected. Otherwise the walk runs off
                    // the top of the hierarchy.
                    while (!(parent instanceof Window)) {
                        parent = parent.getParent();
                    }
                    _window = new JWindow((Window) parent);
                    GridBagConstraints gbc = new GridBagConstraints();
                    gbc.insets = new Insets(2, 2, 2, 2);
                    JPanel panel = new JPanel(new GridBagLayout());
                    sp.setBorder(null);
                    panel.add(sp, gbc);
                    panel.setBorder(new EtchedBorder());
                    _window.getContentPane().add(panel);
                }

                _shown = true;
            }

            if (_window != null) {
                // Places the window just right of the menu, overlapping it by 2 pixels and 2
                // pixels higher.
                Point p = getLocationOnScreen();
                p.x += getWidth() - 2;
                p.y -= 2;
                Dimension winSize = _window.getPreferredSize();
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                // If the window would pass the right edge, it flips to the left of the menu when
                // there is room. Otherwise it is narrowed to stay 10 pixels from the edge. For
                // example, on a 1024-wide screen, a menu at x=900 that is 100 wide gives p.x=998.
                // A 200-wide window then overflows (1198), so it moves to 998-100+4-200=702.
                if (p.x + winSize.width > screenSize.width) {
                    if (p.x - getWidth() + 4 - winSize.width > 0) {
                        p.x = p.x - getWidth() + 4 - winSize.width;
                    } else {
                        winSize.width = screenSize.width - p.x - 10;
                    }
                }
                _window.setLocation(p);
                _window.setSize(winSize);

                _window.show();
                _window.toFront();
            }
        }

        /**
         * Reuses the cancel path so the menu listener hides the scrolling window.
         */
        public void itemWasSelected() {
            fireMenuCanceled();
        }

        private boolean _shown = false;
        private JWindow _window;
        private Dimension _preferredWindowSize;

        protected Vector _menuItems = new Vector();

    }
}
