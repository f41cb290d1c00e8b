package kaos.kpat.applet;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.util.Logger;
import kaos.ontology.management.KAoSOntologyQueryService;
import kaos.ontology.management.OntologyRepositoryService;
import kaos.ontology.management.UnknownConceptException;
import kaos.ontology.repository.TargetClassDescription;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.xmlschema.repository.XMLRepository;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

/**
 * Abstract holder for the Swing renderers, editors, menu items and panel base class used when
 * editing role targets.
 */
public abstract class ClassBuilderUtils {

    /** Renderer for JTable cells containing a Vector of Strings. */
    public static class VectorRenderer extends JLabel implements TableCellRenderer {
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    // The value must be a Vector of Strings, or the cast fails.
	    Vector valueV = (Vector)value;
	    setText(getTextForValue(valueV));
	    // The tooltip shows full names, while the cell text shows short names.
	    String tip = valueV.toString();
	    setToolTipText(tip);
	    // Without this, JLabel paints no background and the selection colours would not show.
	    setOpaque(true);

	    if (isSelected) {
		setBackground(table.getSelectionBackground());
		setForeground(table.getSelectionForeground());
	    }
	    else {
		setBackground(table.getBackground());
		setForeground(table.getForeground());
	    }

	    return this;
	}
	/**
	 * Builds "[a, b]" from the short names. An empty Vector gives "[]".
	 */
	public static String getTextForValue(Object value) {
	    Vector valueV = (Vector)value;
	    Vector shortNameV = new Vector(valueV.size());
	    Iterator it = valueV.iterator();
	    while (it.hasNext())
		shortNameV.addElement(JTPListCellRenderer.getShortName((String)it.next()));
	    return shortNameV.toString();
	}
    }

    private static Logger _logger = Logger.getLogger(ClassBuilderUtils.class);

    public static abstract class PropertiesPanel extends JPanel {
    protected TargetTableModel _targetTableModel;
    protected JTable _targetTable;
    protected Hashtable _tcdMenuTable = new Hashtable();
    protected KAoSOntologyQueryService _ontQueryServ;
    protected OntologyRepositoryService _ontReposServ;
    protected XMLRepository _xmlRepository;
    protected Vector _targetInstanceMenus = new Vector();
    protected Vector _targetClassMenus = new Vector();
    protected Frame _frame;
    protected String _resType;

    /** Displays a value dialog to edit a value of type <code>schema</code>.  <code>oldValue</code> should be null if
	a new value is being specified or a previous value if the old one is being edited.
        @param schema the XMLSchemaBuilderImpl object representing the value you want to edit
	@param frame the parent frame. If this is null, the containing frame of this panel will be used as the parent.
	@return the edited value, or null if it was cancelled or left unchanged
        @see kaos.xmlschema.util.XMLSchemaBuilderImpl
    */
    public Object editSchemaValue(XMLSchemaBuilderImpl schema, Frame frame, Object oldValue) {
	// Walks up to the first enclosing JFrame. If there is none, frame stays null and the dialog
	// has no owner.
	if (frame == null) {
	    Component parent = getParent();
	    while (parent != null && !(parent instanceof JFrame))
		parent = parent.getParent();
	    frame = (JFrame)parent;
	}

	Object newValue = null;

	String dataTypeName = JenaListCellRenderer.getShortName(schema.getBaseDataTypeName());
	// Only "string" and the five numeric types below have a dialog. Any other type shows an error
	// and returns null.
	if (dataTypeName.equals("string")) {
	    StringValueDialog dlg = new StringValueDialog(frame, schema);
	    if (oldValue != null)
		dlg.setValue(oldValue.toString());
	    // getLocationOnScreen needs the panel to be showing on screen.
	    Point p = getLocationOnScreen();
	    dlg.setLocation(p);
	    // A result of 1 means the dialog was accepted. Any other result leaves newValue null.
	    if (dlg.showDlg() == 1)
		newValue = dlg.getValue();
	}
	else if (dataTypeName.equals("integer") || dataTypeName.equals("positiveInteger") || dataTypeName.equals("nonNegativeInteger") || dataTypeName.equals("decimal") || dataTypeName.equals("float")) {
	    NumericValueDialog dlg = new NumericValueDialog(frame, schema);
	    if (oldValue != null) {
		dlg.setValue(oldValue.toString());
	    }
	    Point p = getLocationOnScreen();
	    dlg.setLocation(p);
	    if (dlg.showDlg() == 1)
		newValue = dlg.getValue();
	}
	else
	    JOptionPane.showMessageDialog(frame, "No GUI defined for datatype '" + dataTypeName + "'", "Unsupported Datatype", JOptionPane.ERROR_MESSAGE);
	// A value equal to the old one counts as no change, so callers only need to act on a non-null
	// result.
	if (oldValue != null && newValue != null && oldValue.equals(newValue))
	    newValue = null;
	
	return newValue;
    }

    /** Menu item for opening a value dialog to create a new value of a datatype property's target. */
    private class XMLSchemaValueItem extends JMenuItem {
        private TargetClassDescription _tcd;
        private XMLSchemaBuilderImpl _schema;
        private String _dataTypeName;

        public XMLSchemaValueItem(TargetClassDescription tcd, XMLSchemaBuilderImpl schema) {
	    _dataTypeName = schema.getBaseDataTypeName();
	    // Keeps only the part after the last '#', e.g. "...#integer" gives "integer". A name
	    // without '#' is kept whole.
	    int index = _dataTypeName.lastIndexOf("#");
	    if (index > -1)
		_dataTypeName = _dataTypeName.substring(index + 1);
            setText("New " + _dataTypeName + " value...");
            _tcd = tcd;
            _schema = schema;
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
		    // The parent frame is looked up once and cached in _frame for later dialogs.
		    if (_frame == null) {
			Component parent = PropertiesPanel.this.getParent();
			while (parent != null && !(parent instanceof JFrame))
			    parent = parent.getParent();
			_frame = (JFrame)parent;
		    }
		    Object value = editSchemaValue(_schema, _frame);
		    if (value != null) {
			try {
			    // Values typed here are never class or complement targets.
			    _targetTableModel.addTarget(_tcd.getTargetRoleName(), value.toString(), _tcd.getTargetClassName(), new Boolean(false), new Boolean(false), _resType);
			}
			catch (Exception xcp) {
			    // On failure the stack trace is printed and the table is left unchanged.
			    xcp.printStackTrace();
			}
		    }
                }
            });
        }
    }

    /* Menu item that adds a class or an instance as a target of a role */
    protected class TargetMenuItem extends JMenuItem {
	private TargetClassDescription _tcd;
	private String _targetValue;
	private boolean _isClass;
	private TCDMenu _tcdMenu;

	public TargetMenuItem(TargetClassDescription tcd, String targetValue, boolean isClass, TCDMenu tcdMenu) {
	    super(JTPListCellRenderer.getShortName(targetValue));
	    setToolTipText(targetValue);
	    _tcd = tcd;
	    _targetValue = targetValue;
	    _tcdMenu = tcdMenu;
	    _isClass = isClass;

	    addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    _targetTableModel.addTarget(_tcd.getTargetRoleName(), _targetValue, _tcd.getTargetClassName(), new Boolean(false), new Boolean(_isClass), _resType);
		    // A class target disables both menus for the role. An instance disables only the class
		    // menu and this item, so other instances can still be added but not the same one
		    // twice.
		    if (_isClass) {
			// disable instance menu and class menu with these details...
			_tcdMenu.setInstanceMenuEnabled(false);
			_tcdMenu.setClassMenuEnabled(false);
		    }
		    else {
			_tcdMenu.setClassMenuEnabled(false);
			setEnabled(false);
		    }
		    _tcdMenu.setBindingMenuEnabled(true);
		}
	    });
	}

	public String getTargetValue() {
	    return _targetValue;
	}
    }

    /** Renderer for JTable cells containing a RangeValue object. */
    public class RangeValueCellRenderer extends JTextArea implements TableCellRenderer {
	private class TableRowHeightRunnable implements Runnable {
	    private JTable _table;
	    private int _row;
	    private int _height;

	    public TableRowHeightRunnable(JTable table, int row, int height) {
		_table = table;
		_row = row;
		_height = height;
	    }

	    public void run() {
		_table.setRowHeight(_row, _height);
	    }
	}
	    
	private XMLSchemaCellRenderer _xmlRenderer;
	public RangeValueCellRenderer() {
	    _xmlRenderer = new XMLSchemaCellRenderer();
	    setEditable(false);
	    setFont(new JLabel().getFont());
	}
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    // Lines come in this order: range, then one per role value map, then the bound-to line.
	    String text = new String();
	    TargetTableModel.RangeValue rangeValue = (TargetTableModel.RangeValue)value;
	    if (rangeValue._range != null) {
		Vector rangeV = _xmlRenderer.getUserFriendlyStrings(rangeValue._range);
		text += VectorRenderer.getTextForValue(rangeV) + "\n";
	    }
	    Iterator it = rangeValue._roleValueMaps.iterator();
	    while (it.hasNext())
		text += getRVMStrForRole(rangeValue._role, (KAoSRoleValueMap)it.next()) + "\n";
	    if (rangeValue._boundTo != null)
		text += "Bound to " + rangeValue._boundTo;
	    setText(text);

	    // Changing the row height while painting would start a new layout from inside rendering,
	    // so the change is deferred. Comparing first stops a new request once the height already
	    // fits.
	    if (table.getRowHeight(row) != getPreferredSize().height) {
		SwingUtilities.invokeLater(new TableRowHeightRunnable(table, row, getPreferredSize().height));
	    }
	    TableColumn tc = table.getColumnModel().getColumn(column);
	    // The column only ever widens, with the margin added on both sides.
	    int preferredWidth = getPreferredSize().width + table.getColumnModel().getColumnMargin() * 2;
	    if (tc.getPreferredWidth() < preferredWidth)
		tc.setPreferredWidth(preferredWidth);

	    if (isSelected) {
		setBackground(table.getSelectionBackground());
		setForeground(table.getSelectionForeground());
	    }
	    else {
		setBackground(table.getBackground());
		setForeground(table.getForeground());
	    }
	    return this;
	}
    }

    public class RangeValueCellEditor extends AbstractCellEditor implements TableCellEditor, CellEditorListener, HyperlinkListener, ActionListener {
        private XMLSchemaCellRenderer _xmlRenderer;
        private JEditorPane _editor;
        private JMenuItem _editItem;
        private JPopupMenu _popup;
        private Point _mousePoint;
        private int _row;
        private String _targetName;
        /**
         * The pane stays non-editable because JEditorPane fires hyperlink events only when it is
         * not editable.
         */
        public RangeValueCellEditor() {
            _xmlRenderer = new XMLSchemaCellRenderer();
            _editor = new JEditorPane();
            _editor.setContentType("text/html");
            _editor.setEditable(false);
            _editor.addHyperlinkListener(this);
            addCellEditorListener(this);

            _editor.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent me) {
                    // The press comes before the link's ACTIVATED event, so the popup opens at
                    // this point.
                    _mousePoint = me.getPoint();
                }
            });

            _popup = new JPopupMenu();
            _editItem = new JMenuItem("Edit");
            // Edit starts disabled and is re-enabled for each link in hyperlinkUpdate.
            _editItem.setEnabled(false);
	    _editItem.addActionListener(this);
	    JMenuItem removeItem = new JMenuItem("Remove");
            removeItem.addActionListener(this);
            _popup.add(_editItem);
            _popup.add(removeItem);
        }
        public void editingCanceled(ChangeEvent e) {
        }
        public void editingStopped(ChangeEvent e) {
        }
        public void actionPerformed(ActionEvent ae) {
            // _row comes from the last getTableCellEditorComponent call, and _targetName from the
            // last link activated.
            String role = _targetTableModel.getRoleAt(_row);
            if (ae.getActionCommand().equals("Remove")) {
		boolean isClass = _targetTableModel.getIsClassAt(_row);
                TCDMenu tcdMenu = (TCDMenu)_tcdMenuTable.get(role);
		// The row's class flag is read before removeTarget, because the row may no longer exist
		// after the target is removed.
		if (tcdMenu._tcd.isDatatypeProperty())
	            tcdMenu.setXmlMenuItemEnabled(true);
		else {
		    if (isClass) {
			tcdMenu.setClassMenuEnabled(true);
			tcdMenu.setInstanceMenuEnabled(true);
		    }
		    else if (tcdMenu._instanceMenu != null) {
			TargetMenuItem item = tcdMenu._instanceMenu.getMenuItem(_targetName);
			if (item != null)
			    item.setEnabled(true);
		    }
		}
                _targetTableModel.removeTarget(role, _targetName);
		// After an instance is removed, the class menu comes back only when the role has no
		// targets left.
		if (!isClass && !_targetTableModel.getRole().contains(role))
		    tcdMenu.setClassMenuEnabled(true);
            }
            else if (ae.getActionCommand().equals("Edit")) {
		if (_frame == null) {
		    Component parent = getParent();
		    while (parent != null && !(parent instanceof JFrame))
			parent = parent.getParent();
		    _frame = (JFrame)parent;
		}
		try {
		    boolean isClass = _targetTableModel.getIsClassAt(_row);
		    TargetClassDescription tcd = ((TCDMenu)_tcdMenuTable.get(role))._tcd;
		    if (tcd.isDatatypeProperty()) {
			if (isClass) {
			    // A class target of a datatype property is a derived schema. Its restrictions are
			    // edited, stored under the new datatype name, and the target is repointed to that
			    // name.
			    Vector schemaV = _xmlRepository.getSchema(_targetName);
			    XMLSchemaBuilderImpl schema = new XMLSchemaBuilderImpl(schemaV);
			    Vector restrictions;
			    if ((restrictions = editSchema(schema, _frame)) != null) {
				Vector origSchemaV = _xmlRepository.getSchema(tcd.getTargetClassName());
				XMLSchemaBuilderImpl origSchema = new XMLSchemaBuilderImpl(origSchemaV);
				XMLSchemaBuilderImpl newSchema = createNewSchema(origSchema, restrictions);
				_xmlRepository.putSchema(newSchema.getCurrentDataTypeName(), newSchema.convertToSchema());
				_targetTableModel.changeTarget(role, _targetName, newSchema.getCurrentDataTypeName());
			    }
			}
			else {
			    Vector schemaV = _xmlRepository.getSchema(tcd.getTargetClassName());
			    XMLSchemaBuilderImpl schema = new XMLSchemaBuilderImpl(schemaV);
			    // Passing the current name as the old value means an unchanged edit returns null,
			    // and the table is left alone.
			    Object value = editSchemaValue(schema, _frame, _targetName);
			    if (value != null)
				_targetTableModel.changeTarget(role, _targetName, value.toString());
			}
		    }
		    else {
			String baseClass = _targetTableModel.getBaseRangeAt(_row);
			String oldName = _targetName;
			SerializableOntModelImpl oldModel = _ontReposServ.getConstructedOntologyStructure(oldName);
			SerializableOntModelImpl newModel = null;
			String newName = null;
			if (isClass) {
			    KAoSClassBuilderImpl classBuilder = new KAoSClassBuilderImpl(oldModel, oldName);
			    EditClassDialog dlg = new EditClassDialog(_frame, _ontQueryServ, _ontReposServ, _xmlRepository, baseClass, classBuilder);
			    dlg.setLocation(getLocationOnScreen());
			    if (dlg.showDlg() == 1) {
				classBuilder = dlg.getResult();
				newName = classBuilder.getClassName();
				newModel = classBuilder.getOntClass();
			    }
			}
			else {
			    OntInstanceDescription instanceBuilder = new OntInstanceDescriptionImpl(oldModel);
			    EditInstanceDialog dlg = new EditInstanceDialog(_frame, _ontQueryServ, _ontReposServ, _xmlRepository, baseClass, instanceBuilder);
			    dlg.setLocation(getLocationOnScreen());
			    if (dlg.showDlg() == 1) {
				instanceBuilder = dlg.getResult();
				newName = instanceBuilder.getName();
				newModel = instanceBuilder.getInstanceOntModel();
			    }
			}
			if (newModel != null) {
			    // The new model is loaded even when the name is unchanged. The table row and menus
			    // are only updated when the name differs.
			    _ontReposServ.loadOntology(newModel, false);
			    if (!oldName.equals(newName)) {
				_targetTableModel.changeTarget(role, oldName, newName);
				// The class flag is read again after changeTarget, so the renamed target must
				// still be at _row.
				if (_targetTableModel.getIsClassAt(_row)) {
				    Iterator it = _targetClassMenus.iterator();
				    while (it.hasNext()) {
					TargetClassMenu menu = (TargetClassMenu)it.next();
					// The menus are marked for rebuilding so they list the renamed entity.
					menu.needsReInit();
				    }
				}
				else {
				    Iterator it = _targetInstanceMenus.iterator();
				    while (it.hasNext()) {
					TargetInstanceMenu menu = (TargetInstanceMenu)it.next();
					menu.needsReInit();
				    }
				}
			    }
			}
		    }
		}
		catch (Exception xcp) {
		    xcp.printStackTrace();
		}
            }
        }
        public void hyperlinkUpdate(HyperlinkEvent e) {
            if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
                _editor.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
            else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
                _editor.setCursor(null);
            }
            else if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                // The href holds the full name, as written by getHyperlinkTextForValues.
                _targetName = e.getDescription();
                _editItem.setEnabled(false);
		String role = _targetTableModel.getRoleAt(_row);
		TargetClassDescription tcd = ((TCDMenu)_tcdMenuTable.get(role))._tcd;
		if (tcd.isDatatypeProperty())
		    _editItem.setEnabled(true);
		else {
		    // invoke ontology method to see if there's a description for the entity
		    try {
			// The result is discarded. The call only tests whether the ontology has a description.
			// UnknownConceptException leaves Edit disabled.
			_ontReposServ.getConstructedOntologyStructure(_targetName);
			_editItem.setEnabled(true);
		    }
		    catch (UnknownConceptException uce) {
		    }
		    catch (Exception xcp) {
			// Any other failure is logged at level 3, and Edit stays disabled.
			_logger.logMessage("getConstructedOntologyStructure for " + _targetName + " threw exception", xcp, 3);
		    }
		}
		_popup.show(_editor, _mousePoint.x, _mousePoint.y);
            }
        }
        public int getFontSizeIndex(int pointSize) {
            // maps a point size to an HTML font size index:
            // 0 = up to 8
            // 1 = up to 10
            // 2 = up to 12
            // 3 = up to 14
            // 4 = up to 18
            // 5 = up to 24
            // 6 = larger
            if (pointSize <= 8)
                return 0;
            else if (pointSize <= 10)
                return 1;
            else if (pointSize <= 12)
                return 2;
            else if (pointSize <= 14)
                return 3;
            else if (pointSize <= 18)
                return 4;
            else if (pointSize <= 24)
                return 5;
            // Bounds are inclusive, e.g. 12 gives 2 and 13 gives 3.
            return 6;
        }
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // Face and size come from the enclosing panel's font.
            String text = "<html><font face=" + getFont().getFontName() + " size=" + getFontSizeIndex(getFont().getSize()) + ">";
            TargetTableModel.RangeValue rangeValue = (TargetTableModel.RangeValue)value;
            if (rangeValue._range != null)
                text += getHyperlinkTextForValues(rangeValue._range) + "<br>";
            Iterator it = rangeValue._roleValueMaps.iterator();
            while (it.hasNext())
                text += getRVMStrForRole(rangeValue._role, (KAoSRoleValueMap)it.next()) + "<br>";
            if (rangeValue._boundTo != null)
                text += "Bound to " + rangeValue._boundTo;
            text += "</font></html>";
            _editor.setText(text);

            // Kept for the popup actions and hyperlinkUpdate, which read the role at this row.
            _row = row;
            return _editor;
        }
        /**
         * Edits go straight to the table model through the popup, so the editor hands back no
         * value.
         */
        public Object getCellEditorValue() {
            return null;
        }
        public String getHyperlinkTextForValues(Vector values) {
            // The friendly strings are assumed to match values in length and order. Each link's
            // href is the raw value.
            Vector friendlyStrings = _xmlRenderer.getUserFriendlyStrings(values);
            String text = "[";
            for (int i = 0; i < values.size(); i++) {
                String val = (String)values.elementAt(i);
                String friendly = (String)friendlyStrings.elementAt(i);
                text += "<a href=" + val + ">" + friendly + "</a>";
                if ((i+1) < values.size())
                    text += ", &nbsp";
            }
            text += "]";
            return text;
        }
    }

    /** Listener for changes to the complement flag of a target */
    private class ComplementCellEditorListener implements CellEditorListener {
	public void editingCanceled(ChangeEvent e) {}

	public void editingStopped(ChangeEvent e) {
	    ComplementEditor editor = (ComplementEditor)e.getSource();
	    Boolean value = (Boolean)editor.getCellEditorValue();
	    // Ignores a row that has gone from the model while the editor was open.
	    if (editor._row < _targetTableModel.getRole().size())
		_targetTableModel.setIsComplementAt(value, editor._row);
	}
    }

    /** Mouse listener for the target table; a double click in the complement column toggles it */
    private class MyMouseListener extends MouseAdapter {
	public void mouseClicked(MouseEvent me) {
	    // Only double clicks count. Column 2 is the view column holding the complement flag, and
	    // each double click flips it.
	    if (me.getClickCount() >= 2) {
		int row = _targetTable.rowAtPoint(me.getPoint());
		if (row > -1) {
		    int column = _targetTable.columnAtPoint(me.getPoint());
		    if (column == 2) {
			_targetTableModel.setIsComplementAt(!_targetTableModel.getIsComplementAt(row) ? Boolean.TRUE : Boolean.FALSE, row);
		    }
		}
	    }
	}
    }
    }
}
