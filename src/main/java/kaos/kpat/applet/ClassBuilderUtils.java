/*
 * Supplies the Swing parts used to edit ontology classes, individuals and actions as tables of
 * property restrictions. A PropertiesPanel pairs a JTable with a TargetTableModel that keeps one
 * row per property role in parallel vectors. The rows are filled from per-role TCDMenu popups,
 * whose class, instance, datatype and binding submenus call addTarget, and getProperties or a
 * subclass variant reads them back into class or instance builders. Role-value maps live either in
 * each model's own container or, when they link panels, in a shared PeerRVMCoordinator that
 * refreshes every registered panel. setTargets must run before setProperties or setBindings,
 * because both look roles up in the menu table it fills; the remaining classes are the renderers,
 * editors, value and restriction dialogs, collators and scrollable menus these panels use.
 */
package kaos.kpat.applet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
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
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.AbstractCellEditor;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.util.Logger;
import kaos.core.util.SubjectMsg;
import kaos.core.util.UniqueIdentifier;
import kaos.kpat.models.ModelActorClass;
import kaos.kpat.models.ModelAgent;
import kaos.kpat.models.ModelAgentContainer;
import kaos.kpat.models.ModelDomain;
import kaos.kpat.models.ModelExecEnv;
import kaos.kpat.models.ModelHost;
import kaos.kpat.models.ModelObject;
import kaos.kpat.policyTemplates.IntersectionEmptyXcp;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.TemplateComponentBinding;
import kaos.kpat.policyTemplates.TemplateComponentReference;
import kaos.kpat.policyTemplates.TemplateComponentValue;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.management.KAoSOntologyQueryService;
import kaos.ontology.management.OntologyRepositoryService;
import kaos.ontology.management.UnknownConceptException;
import kaos.ontology.repository.ActionClassDescription;
import kaos.ontology.repository.TargetClassDescription;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.OWLConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.information.OntologyInterfaces;
import kaos.xmlschema.repository.XMLRepository;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;
import org.relaxng.datatype.DatatypeException;

public abstract class ClassBuilderUtils {
	
	/**
	 * Lets a JList of JMenuItem objects look like a menu: each cell shows the item's text and is
	 * greyed out when the item is disabled. Every value must be a JMenuItem, otherwise the cast
	 * fails.
	 */
	public static class MenuItemCellRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			JMenuItem item = (JMenuItem) value;
			Component c = super.getListCellRendererComponent(list, item.getText(), index, isSelected, cellHasFocus);
			c.setEnabled(item.isEnabled());
			return c;
		}
	}

	/**
	 * Get the full description for a role value map
	 * @param role - the role expected at the start of the first path; if it is not there, the two paths are swapped
	 */
	public static String getRVMStrForRole(String role, KAoSRoleValueMap map) {
		// Builds the text in three parts: the first path without its leading role, then the map
		// type, then the whole second path, with each path's short names joined by " -> ". For
		// example, paths [role, a, b] and [c] with type T give "a -> b T c"; a first path of just
		// [role] leaves the left part empty and adds no leading space, giving "T c".
		String text = new String();
		// copy the arrays and make sure that the correct map is first
		Vector firstPath = new Vector(map.getFirstPath());
		Vector secondPath = new Vector(map.getSecondPath());
		String type = map.getMapType();
		// When the paths are swapped, a containment map's direction is flipped as well, so the
		// text still reads correctly from the role's side. Any other map type is kept as it is.
		if(!firstPath.firstElement().equals(role)) {
			Vector temp = firstPath;
			firstPath = secondPath;
			secondPath = temp;
			if(type.equals(KAoSRoleValueMap.CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP))
				type = KAoSRoleValueMap.CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP;
			else if(type.equals(KAoSRoleValueMap.CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP))
				type = KAoSRoleValueMap.CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP;
		}
		// Drops the role itself, because the row that shows this text already names the role in
		// its Property column.
		firstPath.removeElementAt(0);
		// print the left path
		Iterator it = firstPath.iterator();
		while(it.hasNext()) {
			text += JenaListCellRenderer.getShortName((String) it.next());
			if(it.hasNext())
				text += " -> ";
		}
		if(text.length() > 0)
			text += " ";
		// print the map description
		text += type + " ";
		// print the right path
		it = secondPath.iterator();
		while(it.hasNext()) {
			text += JenaListCellRenderer.getShortName((String) it.next());
			if(it.hasNext())
				text += " -> ";
		}

		return text;
	}

	/**
	 * Builds a short display string for the restrictions of a schema's base data type.
	 */
	public static String getStringForSchema(XMLSchemaBuilderImpl schema) {
		// Reduces the base type name to the text after its last '#', then appends only the facets
		// that make sense for that type.
		String baseDataType = schema.getBaseDataTypeName();
		int index = baseDataType.lastIndexOf("#");
		if(index > -1)
			baseDataType = baseDataType.substring(index + 1);
		// need to create value
		String returnVal = "{" + baseDataType + " :: ";
		Vector restrictions = schema.getCurrentRestrictionNames();
		// Numeric types show an optional lower bound and an optional upper bound around X, and an
		// inclusive facet wins over an exclusive one on the same side. For example, minInclusive 1
		// with maxExclusive 10 gives "{integer :: 1 <= X < 10}".
		if(baseDataType.equals("integer") || baseDataType.equals("positiveInteger") || baseDataType.equals("nonNegativeInteger") || baseDataType.equals("decimal") || baseDataType.equals("float")) {
			if(restrictions.contains("minInclusive"))
				returnVal += schema.getRestrictionValue("minInclusive") + " <= ";
			else if(restrictions.contains("minExclusive"))
				returnVal += schema.getRestrictionValue("minExclusive") + " < ";
			returnVal += "X";
			if(restrictions.contains("maxInclusive")) 
				returnVal += " <= " + schema.getRestrictionValue("maxInclusive");
			else if(restrictions.contains("maxExclusive")) 
				returnVal += " < " + schema.getRestrictionValue("maxExclusive");
		} else if(baseDataType.equals("string")) {
			// Strings show an exact length first, otherwise a length range, otherwise a pattern,
			// so at most one of the three forms appears. For example, minLength 2 alone gives
			// "{string :: 2 <= length}".
			if(restrictions.contains("length"))
				returnVal += "length == " + schema.getRestrictionValue("length");
			else if(restrictions.contains("minLength") || restrictions.contains("maxLength")) {
				if(restrictions.contains("minLength"))
					returnVal += schema.getRestrictionValue("minLength") + " <= ";
				returnVal += "length";
				if(restrictions.contains("maxLength")) 
					returnVal += " <= " + schema.getRestrictionValue("maxLength");
			} else if(restrictions.contains("pattern"))
				returnVal += "regex = " + schema.getRestrictionValue("pattern");
		}

		// Any other base type, or a type with no matching facets, yields only the type, for
		// example "{date :: }".
		returnVal += "}";
		return returnVal;
	}

	/**
	 * Shows an ActionClassDescription by handing its action class name to the parent renderer. Any
	 * other value is passed through unchanged.
	 */
	public static class ActionCellRenderer extends JTPListCellRenderer {
		/**
		 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(JList, Object, int, boolean, boolean) 
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if(value instanceof ActionClassDescription) {
				ActionClassDescription actionDesc = (ActionClassDescription) value;
				return super.getListCellRendererComponent(list, actionDesc.getActionClassName(), index, isSelected, cellHasFocus);
			} else
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}


	/**
	 * Renders a checkbox for boolean table cells.
	 */
	public static class CheckboxCellRenderer extends JCheckBox implements TableCellRenderer {

		/**
		 * Holds this checkbox at the panel's top, so the box stays at the upper edge when a row
		 * grows taller, as rows do when the Value(s) cell wraps onto several lines.
		 */
		private JPanel _panel;

		public CheckboxCellRenderer() {
			super();
			setOpaque(true);
			_panel = new JPanel(new BorderLayout());
			_panel.add(this, BorderLayout.NORTH);
		}

		/**
		 * Return a component that has been configured to display the specified
		 * value. A null value is shown as an empty panel.
		 * 
		 * @param isSelected -
		 *          True if the specified cell is currently selected.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// A null value comes from rows that only list relationships or bindings and have no
			// complement flag. Those cells get a plain panel coloured like the table.
			if(value == null) {
				if(isSelected)
					_emptyPanel.setBackground(table.getSelectionBackground());
				else 
					_emptyPanel.setBackground(table.getBackground());
				return _emptyPanel;
			}
			// A non-null value must be a Boolean, otherwise the cast fails.
			setSelected((Boolean) value);
			if(isSelected) {
				setBackground(table.getSelectionBackground());
				setForeground(table.getSelectionForeground());
				_panel.setBackground(table.getSelectionBackground());
			} else {
				setBackground(table.getBackground());
				setForeground(table.getForeground());
				_panel.setBackground(table.getBackground());
			}

			return _panel;
		}
		
		/**
		 * One blank panel is shared by all null cells; only its background changes on each call.
		 */
		private JPanel _emptyPanel = new JPanel();
	}

	/**
	 * Lets the user select a subject
	 */
	public static class SubjectButton extends JButton {
		/**
		 * The button's text starts as "Select...". After a choice it shows the subject id's short
		 * name, prefixed with "Complement of " when the complement flag is set.
		 */
		public SubjectButton(Hashtable treeModels) {
			super("Select...");
			_treeModels = treeModels;
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// The selection dialog is built on the first click and reused afterwards, so
					// it keeps its state between clicks until setSubject replaces the subject.
					if(_dlg == null) {
						_dlg = new ModelObjectSelectionDialog(_treeModels);
					}
					int showDlg = _dlg.showDlg();
					// Any result other than OK_SELECTED leaves the current subject and label untouched.
					if(showDlg != ModelObjectSelectionDialog.OK_SELECTED)
						return;
					ModelObject modelObject = _dlg.getSelectedModelObject();

					String subjectID = null;
					String subjectName = null;
					// The id and display name depend on the model object's type. Domains and actor
					// classes use their name for both; hosts use their name and IP address;
					// execution environments and agent containers get the fixed name "noName" with
					// their own name as id; agents use their name and GUID. Any other type leaves
					// both null.
					if(modelObject instanceof ModelDomain) {
						ModelDomain md = (ModelDomain) modelObject;
						subjectName = md.getName();
						subjectID = md.getName();
					} else if(modelObject instanceof ModelHost) {
						ModelHost host = (ModelHost) modelObject;
						subjectName = host.getName();
						subjectID = host.getIP();
					} else if(modelObject instanceof ModelExecEnv) {
						ModelExecEnv execEnv = (ModelExecEnv) modelObject;
						subjectName = "noName";
						subjectID = execEnv.getName();
					} else if(modelObject instanceof ModelAgentContainer) {
						ModelAgentContainer mac = (ModelAgentContainer) modelObject;
						subjectName = "noName";
						subjectID = mac.getName();
					} else if(modelObject instanceof ModelAgent) {
						ModelAgent ma = (ModelAgent) modelObject;
						subjectName = ma.getName();
						subjectID = ma.getGUID();
					} else if(modelObject instanceof ModelActorClass) {
						ModelActorClass ma = (ModelActorClass) modelObject;
						subjectName = ma.getName();
						subjectID = ma.getName();
					}

					// The scope is taken from the selected object, so modelObject must not be null
					// at this point.
					_subject = new kaos.core.util.SubjectMsg(subjectID, subjectName, modelObject.getScope());
					// set the complement flag from the dlg
					_subject.setComplement(_dlg.getComplement());
					// update label
					updateLabel();
					// _subject already holds this same object, so setSubject stops at its identity
					// check; the cached dialog is kept and the label is not updated a second time.
					setSubject(_subject);
				}
			});
		}

		public void setSubject(kaos.core.util.SubjectMsg subject) {
			// This is an identity check, so passing the object already held does nothing. Any
			// other subject, including null, also drops the cached dialog, and the next click
			// builds a fresh one.
			if(_subject == subject)
				return;
			_subject = subject;
			_dlg = null;
			updateLabel();
		}

		public kaos.core.util.SubjectMsg getSubject() {
			return _subject;
		}

		private void updateLabel() {
			if(_subject == null)
				setText("Select...");
			else {
				String label = JTPListCellRenderer.getShortName(_subject.getId());
				if(_subject.isComplement())
					label = "Complement of " + label;
				setText(label);
			}
		}

		protected ModelObjectSelectionDialog _dlg;
		protected kaos.core.util.SubjectMsg _subject;
		protected Hashtable _treeModels;
		protected boolean _complement;
	}

	private static final String TO_CLASS_STRING = "is subset of";
	private static final String HAS_CLASS_STRING = "contains at least one";
	/**
	 * Prefix of policy ids. generateClassNameForPolicy cuts this many characters off the id, so
	 * "urn:KAoS#policy-42" becomes "42".
	 */
	public static final String POLICY_ID_PREFIX = "urn:KAoS#policy-";
	/**
	 * Pieces of generated class names. generateClassNameForPolicy builds the same text from string
	 * literals.
	 */
	public static final String CLASS_NAME_POLICY_ID_PREFIX = "-Subclass-For-Policy-";
	public static final String CLASS_NAME_TYPE_PREFIX = "-For-Property-";


    /**
     * Holds the rows of a properties table as parallel vectors indexed by row: role, range, base
     * range, complement flag, class flag and restriction type. Rows after the target rows belong
     * to "unmatched" roles, which appear only in a role-value map, a binding or a peer map. These
     * are rebuilt on every fireTableDataChanged and show only a role and a range cell.
     */
    public static class TargetTableModel extends AbstractTableModel {
	private boolean _showComplement;

        /**
         * Default layout: no restriction-type column, but a complement column.
         */
        public TargetTableModel() {
	    this(false);
	}

        public TargetTableModel(boolean showResType) {
	    this(showResType,true);
	}

	/**
	 * Each hidden column takes one off the four-column maximum, and the visible columns are
	 * numbered from the left: the role is always 0 and the range is always last. With both
	 * optional columns shown the layout is role 0, restriction 1, complement 2, range 3; with
	 * neither it is role 0, range 1. The index fields of hidden columns stay at -1, so getValueAt
	 * never matches them.
	 */
	public TargetTableModel(boolean showResType, boolean showComplement) {
	    _showResType = showResType;
	    _showComplement = showComplement;
	    if (!_showResType) {_columnCount--;}
	    if (!_showComplement) {_columnCount--;}
	    _roleColumn = 0;
	    if (!_showResType) {
		if (_showComplement) {
		    _complementColumn = 1;
		    _rangeColumn = 2;
		}
		else _rangeColumn = 1;
	    }
	    else if (_showComplement) {
		_resColumn = 1;
		_complementColumn =2;
		_rangeColumn = 3;
	    }
	    else {
		_resColumn = 1;
		_rangeColumn = 2;
	    }
	}

	public int getColumnCount() {return _columnCount;}

	public int getRowCount() {
	    // Target rows come first, followed by one row for each unmatched role.
	    return _role.size()+_unmatchedProps.size();
	}

        /**
         * The class is taken from whatever the first row holds in that column.
         */
        public Class getColumnClass(int c) {return getValueAt(0, c).getClass();}

	public Object getValueAt(int r, int c) {
            // For a target row, the column index is compared with the layout fixed in the
            // constructor; an index outside that layout returns null.
            if (r < _role.size()) {
		if (c == _roleColumn) return (_role.elementAt(r));
		if (c == _resColumn) return (_resType.elementAt(r));
		if (c == _complementColumn) return (_isComplement.elementAt(r));
		if (c == _rangeColumn) return getRangeWithRVMAt(r);
		else return null;
	    }
	    else {
		// Unmatched rows have no restriction type and no complement flag, so those cells are null
		// and the renderers draw an empty panel. Their range cell carries no values, only the
		// role's local and peer maps and any binding label.
		int index = r - _role.size();
		if (c == _roleColumn) return (_unmatchedProps.elementAt(index));
		if (c == _resColumn) return null;
		if (c == _complementColumn) return null;
		if (c == _rangeColumn) {
		    String role = (String) _unmatchedProps.elementAt(index);
		    if (role == null) return null;
		    Vector maps = _rvmContainer.findMapsForProperty(role);
		    maps.addAll(getPeerMapsForProperty(role));
		    TCRBinding binding = (TCRBinding) _bindings.get(role);
		    String bindingStr = null;
		    if (binding != null) bindingStr = binding._ref.getLabel();
		    return (new RangeValue(null,role,maps,bindingStr));
		}
		else return null;
	    }
	}

        /**
         * Combines the row's values with every local map for the role, the peer maps taken from
         * the coordinator, and the label of the bound template component reference when the role
         * has a binding.
         */
        private RangeValue getRangeWithRVMAt(int row) {
	    String role = (String) _role.elementAt(row);
	    Vector maps = _rvmContainer.findMapsForProperty(role);
	    maps.addAll(getPeerMapsForProperty(role));
	    String bindingStr = null;
	    TCRBinding binding = (TCRBinding) _bindings.get(role);
	    if (binding != null) bindingStr = binding._ref.getLabel();
	    // A range held as a Set is copied into a Vector here,
	    // because RangeValue takes a Vector.
	    Object range = _range.elementAt(row);
	    if (range instanceof Set) {
		Set rangeSet = (Set) range;
		Vector rangeV = new Vector();
		Iterator rangeIT = rangeSet.iterator();
		while (rangeIT.hasNext()) {
		    rangeV.add(rangeIT.next());
		}
		range = rangeV;
	    }
	    return new RangeValue((Vector) range,role,maps,bindingStr);
	}

	/**
	 * Peer maps are stored with paths that begin with an action type. A map whose path begins with
	 * this panel's _ontologicalType is rebuilt without that head and keeps its map id, so its path
	 * starts at the role just like a local map and getRVMStrForRole finds the role at the head.
	 * Without a coordinator the result is empty.
	 */
	private Vector getPeerMapsForProperty(String role) {
	    Vector peerMaps = new Vector();
	    if (_coordinator != null) {
		// The sub-path [ontological type, role] selects the peer maps that touch this role of this
		// panel.
		Vector subPath = new Vector(2);
		subPath.addElement(_ontologicalType);
		subPath.addElement(role);
		Vector maps = _coordinator.getRVMContainer().findMapsForSubPath(subPath);
		Iterator it = maps.iterator();
		while (it.hasNext()) {
		    KAoSRoleValueMap map = (KAoSRoleValueMap) it.next();
		    if (map.getFirstPath().firstElement().equals(_ontologicalType)) {
			Vector newFirstPath  = new Vector(map.getFirstPath());
			newFirstPath.removeElementAt(0);
			String id = map.getMapID();
			try {
			    // If construction throws, the error is logged and the original map is used
			    // instead.
			    map = new KAoSRoleValueMap(newFirstPath, map.getSecondPath(), map.getMapType());
			}
			catch (Exception xcp) {_logger.logMessage("problem creating RVM",xcp,2);}
			map.setMapID(id);
		    }
		    else if (map.getSecondPath().firstElement().equals(_ontologicalType)) {
			Vector newSecondPath  = new Vector(map.getSecondPath());
			newSecondPath.removeElementAt(0);
			String id = map.getMapID();
			try {
			    map = new KAoSRoleValueMap(map.getFirstPath(), newSecondPath, map.getMapType());
			}
			catch (Exception xcp) {_logger.logMessage("problem creating RVM",xcp,2);}
			map.setMapID(id);
		    }
		    peerMaps.addElement(map);
		}
	    }
	    return peerMaps;
	}

	/**
	 * Adds the map to this model's own container, then refreshes so a role that appears only in
	 * the map gets an unmatched row.
	 */
	public void addRoleValueMap(KAoSRoleValueMap rvm) {
	    _rvmContainer.addMap(rvm);
	    fireTableDataChanged();
	}

	// Rebuilds the list of properties that appear only in maps, bindings or peer maps
	public void fireTableDataChanged() {
	    Vector allMaps = _rvmContainer.getAllMaps();
	    Iterator it = allMaps.iterator();
	    _unmatchedProps = new Vector();
	    while (it.hasNext()) {
		KAoSRoleValueMap map = (KAoSRoleValueMap) it.next();
		// A local map counts only when neither head role has a target row. Its first head is added
		// unless either head is already listed, so a map between two unmatched roles yields one
		// row; a map from [x, ...] to [y, ...] with neither x nor y in the table adds only x.
		if (!_role.contains(map.getFirstPath().firstElement()) && !_role.contains(map.getSecondPath().firstElement())) {
		    if (!_unmatchedProps.contains(map.getFirstPath().firstElement()) && 
			!_unmatchedProps.contains(map.getSecondPath().firstElement())) {
			_unmatchedProps.add(map.getFirstPath().firstElement());
		    }
		}
	    }
	    // Roles bound to a template component but holding no values yet also get a row.
	    it = _bindings.keySet().iterator();
	    while (it.hasNext()) {
		String role = (String) it.next();
		if (!_role.contains(role) && !_unmatchedProps.contains(role)) _unmatchedProps.add(role);
	    }
	    if (_coordinator != null) {
		KAoSRoleValueMapContainer peerContainer = _coordinator.getRVMContainer();
		allMaps = peerContainer.getAllMaps();
		it = allMaps.iterator();
		while (it.hasNext()) {
		    KAoSRoleValueMap map = (KAoSRoleValueMap) it.next();
		    String prop = null;
		    // For a peer map the role is element 1 of whichever path starts with this panel's
		    // type; element 0 is the action type.
		    if (map.getFirstPath().firstElement().equals(_ontologicalType)) {
			prop = (String) map.getFirstPath().elementAt(1);
		    }
		    else if (map.getSecondPath().firstElement().equals(_ontologicalType)) {
			prop = (String) map.getSecondPath().elementAt(1);
		    }
		    if (prop != null && !_role.contains(prop) && !_unmatchedProps.contains(prop))
			_unmatchedProps.add(prop);
		}
	    }
	    // Listeners are notified only after _unmatchedProps has been rebuilt, because getRowCount
	    // and getValueAt read it.
	    super.fireTableDataChanged();
	}
	
	/**
	 * These shorter overloads default the restriction type to "coginst_ToClassRestriction", which
	 * the Restriction column shows as "is subset of".
	 */
	public void addTarget(String role, Set range, String baseRange, Boolean isComplement, Boolean isClass) {
	    addTarget(role,range,baseRange,isComplement,isClass,"coginst_ToClassRestriction");
	}

	/**
	 * Adds a whole new row for the role with the given values. A role already in the table is
	 * refused with a message on standard error and nothing changes. The set is copied into a new
	 * Vector in the set's iteration order.
	 */
	public void addTarget(String role, Set range, String baseRange, Boolean isComplement, Boolean isClass, String type) {
	    if (_role.contains(role)) {
		System.err.println("TargetTableModel.addTarget: table already contains role " + role);
		return;
	    }
	    _role.addElement(role);
	    _range.addElement(new Vector(range));
	    _baseRange.addElement(baseRange);
	    _isComplement.addElement(isComplement);
	    _isClass.addElement(isClass);
	    _resType.addElement(type);
	    fireTableDataChanged();
	}

	public void addTarget(String role, String value, String baseRange, Boolean isComplement, Boolean isClass) {
	    addTarget(role,value,baseRange,isComplement,isClass,"coginst_ToClassRestriction");
	}

	/**
	 * Adds one value: to the existing row when the role is present, refusing a value that is
	 * already there, or else to a new one-value row. For an existing row the base range, flags and
	 * type arguments are ignored, and the row keeps those it was created with.
	 */
	public void addTarget(String role, String value, String baseRange, Boolean isComplement, Boolean isClass, String type) {
	    int index = _role.indexOf(role);
	    if (index > -1) {
		Vector range = (Vector) _range.elementAt(index);
		if (range.contains(value)) {
		    System.err.println("TargetTableModel.addTarget: table already contains value " + value + " for role " + role);
		    return;
		}
                range.addElement(value);
	    }
	    else {
		Vector range = new Vector();
		range.addElement(value);
		_role.addElement(role);
		_range.addElement(range);
		_baseRange.addElement(baseRange);
		_isComplement.addElement(isComplement);
		_isClass.addElement(isClass);
		_resType.addElement(type);
	    }
            fireTableDataChanged();
        }
	
	/**
	 * Replaces oldValue in place so its position is kept; range [a, b, c] with b changed to x
	 * becomes [a, x, c]. An unknown role does nothing, and an unknown value is only logged.
	 */
	public void changeTarget(String role, String oldValue, String newValue) {
	    int index = _role.indexOf(role);
	    if (index > -1) {
		Vector range = (Vector) _range.elementAt(index);
		int rangeIndex = range.indexOf(oldValue);
                if (rangeIndex > -1) {
		    range.remove(oldValue);
		    range.insertElementAt(newValue,rangeIndex);
		    fireTableDataChanged();
		}
		else _logger.logMessage("changeTarget: no target found for name " + oldValue,3);
	    }
	}

	/**
	 * Removing the last value removes the whole row through removeTargetAt, which also drops the
	 * role's maps and its binding. Otherwise only the table is refreshed.
	 */
	protected void removeTarget(String role, String value) {
	    int index =  _role.indexOf(role);
	    if (index > -1) {
		Vector range = (Vector) _range.elementAt(index);
		range.remove(value);
		if (range.isEmpty()) removeTargetAt(index);
		else fireTableDataChanged();
	    }
	}

	public String getRoleAt(int r) {return (String) _role.elementAt(r);}
	public Vector getRangeAt(int r) {return (Vector) _range.elementAt(r);}
	public String getBaseRangeAt(int r)  {return (String) _baseRange.elementAt(r);}
	public Boolean getIsComplementAt(int r) {return (Boolean) _isComplement.elementAt(r);}
	public Boolean getIsClassAt(int r) {return (Boolean) _isClass.elementAt(r);}
	public String getResTypeAt(int r) {return (String) _resType.elementAt(r);}

	/**
	 * Overwrites row r in place; the row's restriction type is left as it was.
	 */
	public void setTargetAt(String role, Vector range, String baseRange, Boolean isComplement, Boolean isClass, int r) {
	    _role.setElementAt(role,r);
	    _range.setElementAt(range,r);
	    _baseRange.setElementAt(baseRange,r);
	    _isComplement.setElementAt(isComplement,r);
	    _isClass.setElementAt(isClass,r);
	    fireTableDataChanged();
	}

	/**
	 * Accepts both target rows and unmatched rows. A target row is removed from all six vectors,
	 * while an unmatched row only supplies the role name. In both cases the role's local maps, its
	 * peer maps (through the coordinator) and its binding are removed, and the binding is also
	 * taken off its template component reference.
	 */
	public void removeTargetAt(int r) {
	    boolean unmatched = false;
	    String role;
	    if (r < _role.size()) {
		role = (String) _role.elementAt(r);
		_role.removeElementAt(r);
		_range.removeElementAt(r);
		_baseRange.removeElementAt(r);
                _isComplement.removeElementAt(r);
                _isClass.removeElementAt(r);
		_resType.removeElementAt(r);
		fireTableDataChanged();
	    }
	    else {
		unmatched = true;
		role = (String) _unmatchedProps.elementAt(r-_role.size());
	    }
	    Vector rvms = _rvmContainer.findMapsForProperty(role,!unmatched);
	    Iterator it = rvms.iterator();
	    while (it.hasNext()) {
		_rvmContainer.removeMap(((KAoSRoleValueMap) it.next()).getMapID());
	    }
	    if (_coordinator != null) {
		Vector subPath = new Vector(2);
		subPath.addElement(_ontologicalType);
		subPath.addElement(role);
		_coordinator.getRVMContainer();
		Vector peerMaps = _coordinator.getRVMContainer().findMapsForSubPath(subPath,!unmatched);
		it = peerMaps.iterator();
		// removePeerRVM refreshes every panel registered with the coordinator, this one included.
		while (it.hasNext()) {_coordinator.removePeerRVM((KAoSRoleValueMap) it.next());}
	    }
	    TCRBinding binding = (TCRBinding) _bindings.remove(role);
	    if (binding != null) binding._ref.removeBinding(binding._binding);
	    // A final refresh clears the removed role's unmatched row, if it had one.
	    fireTableDataChanged();
	}
	
	/**
	 * These return the live vectors, not copies. Any change made through them skips
	 * fireTableDataChanged, so the table is not refreshed.
	 */
	public Vector getRole() {return _role;}
	public Vector getRange() {return _range;}
	public Vector getBaseRange() {return _baseRange;}
	public Vector getIsComplement() {return _isComplement;}
	public Vector getIsClass() {return _isClass;}
	public Vector getResType() {return _resType;}

	/**
	 * Empties all rows and starts a new local map container and a new binding table. The peer
	 * coordinator and its maps are not touched.
	 */
	public void clearTargets() {
	    _role.removeAllElements();
	    _range.removeAllElements();
	    _baseRange.removeAllElements();
	    _isComplement.removeAllElements();
	    _isClass.removeAllElements();
	    _resType.removeAllElements();
	    _rvmContainer = new KAoSRoleValueMapContainer();
	    _bindings = new Hashtable();
	    fireTableDataChanged();
	}

	public void setIsComplementAt(boolean isComplement, int r) {
	    _isComplement.setElementAt(new Boolean(isComplement),r);
	    fireTableDataChanged();
	}

	public void setResTypeAt(String type, int r) {
	    _resType.setElementAt(type,r);
	    fireTableDataChanged();
	}

	/**
	 * The last column, the range, is always editable so its editor can show the value links.
	 * Beyond that, only the restriction and complement columns are editable, using the same layout
	 * as the constructor.
	 */
	public boolean isCellEditable(int row, int column) {
            if (column == _columnCount-1) return true;
	    if (_showResType) {
		if (_showComplement) return ((column==1) || (column==2));
		else return (column==1);
	    }
	    else {
		if (_showComplement) return (column==1);
		else return false;
	    }
        }

	/**
	 * Builds a new container from the given container's maps instead of keeping the caller's
	 * container object.
	 */
	public void setRVMContainer(KAoSRoleValueMapContainer container) {
	    _rvmContainer = new KAoSRoleValueMapContainer(container.getAllMaps());
	    fireTableDataChanged();
	}

	// Coordinator may have peer RVMs that apply to this
	public void setPeerRVMCoordinator(PeerRVMCoordinator coordinator, String ontologicalType) {
	    // The ontological type is the path head that identifies this panel in peer maps.
	    _coordinator = coordinator;
	    _ontologicalType = ontologicalType;
	}

	public KAoSRoleValueMapContainer getRVMContainer() {
	    return _rvmContainer;
	}

	/**
	 * Each role holds one binding; a new binding for the same role replaces the old entry in this
	 * table.
	 */
	public void addBinding(String role, TemplateComponentReference ref, TemplateComponentBinding binding) {
	    _bindings.put(role,new TCRBinding(ref,binding));
	    fireTableDataChanged();
	}

	public Hashtable getBindings() {return _bindings;}

	/**
	 * Keeps the given table itself rather than a copy, and refreshes so bound roles that have no
	 * targets get rows.
	 */
	public void setBindings(Hashtable bindings) {
	    _bindings = bindings;
	    fireTableDataChanged();
	}
	
	/**
	 * These six vectors are parallel: index r in each one describes row r, and every method that
	 * adds or removes a row changes all six.
	 */
	private Vector                  _role      = new Vector();
        private Vector                  _range     = new Vector();
	private Vector                  _baseRange     = new Vector();
	private Vector                  _isComplement = new Vector();
	private Vector                  _isClass      = new Vector();
	private Vector                  _resType      = new Vector();
	private boolean                 _showResType;
	private KAoSRoleValueMapContainer _rvmContainer = new KAoSRoleValueMapContainer();
	/**
	 * Starts at the four-column maximum; the constructor lowers it for each hidden column.
	 */
	private int                     _columnCount = 4;
	/**
	 * Roles shown after the target rows; fireTableDataChanged recomputes this list from scratch.
	 */
	private Vector                  _unmatchedProps = new Vector();
	private int                     _roleColumn = -1;
	private int                     _resColumn = -1;
	private int                     _complementColumn = -1;
	private int                     _rangeColumn = -1;
	private String                  _ontologicalType;
	private PeerRVMCoordinator      _coordinator;
	/**
	 * Maps a role name to its TCRBinding.
	 */
	private Hashtable               _bindings = new Hashtable();

	/**
	 * Pairs the template component reference a role is bound to with the binding object added to
	 * it, so removing the role can also remove the binding from the reference.
	 */
	public static class TCRBinding {
	    public TCRBinding(TemplateComponentReference ref, TemplateComponentBinding binding) {
		_ref = ref;
		_binding = binding;
	    }
	    public TemplateComponentReference _ref;
	    public TemplateComponentBinding _binding;
	}
	/**
	 * The value passed to the range column's renderer and editor: the values (null for unmatched
	 * rows), the role, the maps to print for that role, and the bound reference's label or null.
	 */
	public static class RangeValue {
	    public RangeValue(Vector range, String role, Vector roleValueMaps, String boundTo) {
		_range = range;
		_role = role;
		_roleValueMaps = roleValueMaps;
		_boundTo = boundTo;
	    }
	    public Vector _range;
	    public Vector _roleValueMaps;
	    public String _role;
	    public String _boundTo;
	}
    }

    /**
     * Holds the role-value maps whose two paths start at different panels' ontological types.
     * Whenever those maps change, it refreshes every registered panel's table.
     */
    public static class PeerRVMCoordinator {
	/**
	 * Registers both the panel and its table model; the model stores the panel's ontological type
	 * at this moment, so that type must be set before the panel is added.
	 */
	public void addPanel(PropertiesPanel panel) {
	    panel.setPeerRVMCoordinator(this);
	    panel._targetTableModel.setPeerRVMCoordinator(this, panel.getOntologicalType());
	    _panels.add(panel);
	}

	/**
	 * Also removes the maps found for the panel's ontological type, and each removal refreshes the
	 * remaining panels.
	 */
	public void removePanel(PropertiesPanel panel) {
	    panel.setPeerRVMCoordinator(null);
	    _panels.remove(panel);
	    Vector rvms = _rvmContainer.findMapsForProperty(panel.getOntologicalType());
	    Iterator it = rvms.iterator();
	    while (it.hasNext()) {
		removePeerRVM((KAoSRoleValueMap) it.next());
	    }
	}

	public void addPeerRVM(KAoSRoleValueMap rvm) {
	    _rvmContainer.addMap(rvm);
	    Iterator it = _panels.iterator();
	    while (it.hasNext()) {
		PropertiesPanel peer =  (PropertiesPanel) it.next();
		peer._targetTableModel.fireTableDataChanged();
	    }
	}

	public void removePeerRVM(KAoSRoleValueMap rvm) {
	    _rvmContainer.removeMap(rvm.getMapID());
	    Iterator it = _panels.iterator();
	    while (it.hasNext()) {
		PropertiesPanel peer =  (PropertiesPanel) it.next();
		peer._targetTableModel.fireTableDataChanged();
	    }
	}

	/**
	 * Maps each panel's ontological type to its list of target descriptions, skipping panels whose
	 * targets are unset. RoleValueMapDialog offers these entries as starting points for the second
	 * path.
	 */
	public Hashtable getActionTypeTable() {
	    Hashtable actionTypeTable = new Hashtable();
	    Iterator it = _panels.iterator();
	    while (it.hasNext()) {
		PropertiesPanel peer =  (PropertiesPanel) it.next();
		if (peer._targets != null)
		    actionTypeTable.put(peer.getOntologicalType(),peer._targets);
	    }
	    return actionTypeTable;
	}

	public KAoSRoleValueMapContainer getRVMContainer() {
	    return _rvmContainer;
	}

	/**
	 * Keeps the given container itself and refreshes all panels.
	 */
	public void setRVMContainer(KAoSRoleValueMapContainer rvmContainer) {
	    _rvmContainer = rvmContainer;
	    Iterator it = _panels.iterator();
	    while (it.hasNext()) {
		PropertiesPanel peer =  (PropertiesPanel) it.next();
		peer._targetTableModel.fireTableDataChanged();
	    }
	}

	private Vector _panels = new Vector();
	private KAoSRoleValueMapContainer _rvmContainer = new KAoSRoleValueMapContainer();
    }

    /**
     * Edits a set of property restrictions as a table with Add and Remove buttons. Add opens a
     * popup holding one TCDMenu per role, built by setTargets. Subclasses decide where the targets
     * come from and can block Add through checkAddTargetOK.
     */
    public abstract static class PropertiesPanel extends JPanel {

	/**
	 * Shorter constructors: the tunnel client serves as query service, repository service and XML
	 * repository at once, and both optional columns are shown.
	 */
	public PropertiesPanel(String resType, TunnelClient tunnelClient) {
	    this(resType,tunnelClient,true,true);
	}

	public PropertiesPanel(String resType, TunnelClient tunnelClient, boolean showResType, boolean showComplement) {
	    this(resType,tunnelClient,tunnelClient,tunnelClient,showResType,showComplement);
	}

	/**
	 * Leaves instance mode off, so class submenus are offered.
	 */
	public PropertiesPanel(String resType, KAoSOntologyQueryService ontologyQueryService, OntologyRepositoryService ontologyRepositoryService, XMLRepository xmlRepository, boolean showResType, boolean showComplement) {
	    this(resType,ontologyQueryService,ontologyRepositoryService,xmlRepository,showResType,showComplement,false);
	}

		/**
		 * Storable form of a binding: it keeps only the reference label and whether the binding
		 * selects individuals rather than classes. setBindings turns it back into a live binding.
		 */
		public static class SerializableTCRBinding implements Serializable
		{
			public String _tcrLabel;
			public boolean _instances;
			public SerializableTCRBinding(String tcrLabel, boolean instances)
			{
				_tcrLabel = tcrLabel;
				_instances = instances;
			}
		}
		
		/**
		 * Writes the edited complement flag back to the model when editing stops. Rows past the
		 * target rows have no flag and are ignored.
		 */
		private class ComplementCellEditorListener implements CellEditorListener
		{
			public void editingCanceled(ChangeEvent e) {}
			
			public void editingStopped(ChangeEvent e)
			{
				ComplementEditor editor = (ComplementEditor) e.getSource();
				Boolean value = (Boolean) editor.getCellEditorValue();
				if(editor._row < _targetTableModel.getRole().size())
					_targetTableModel.setIsComplementAt(value, editor._row);
			}
		}
		
		/**
		 * Main constructor. With instanceMode set, every role menu leaves out its class submenu.
		 */
		public PropertiesPanel(String resType, 
			KAoSOntologyQueryService ontologyQueryService,		
			OntologyRepositoryService ontologyRepositoryService,		
			XMLRepository xmlRepository,
			boolean showResType, 
			boolean showComplement,
			boolean instanceMode)
		{
			super(new GridBagLayout());
			
			_ontQueryServ = ontologyQueryService;
			_ontReposServ = ontologyRepositoryService;
			_xmlRepository = xmlRepository;
			
			_resType = resType;
			
			_instanceMode = instanceMode;  // If true, cannot edit class names
			
			_targetMenu = new JPopupMenu();
			
			_targetTableModel = new TargetTableModel(showResType,showComplement);
			_targetTable = new JTable(_targetTableModel);
			// Any model change cancels an edit in progress, because the editor keeps the row it
			// was opened on and rows shift when the model rebuilds.
			_targetTableModel.addTableModelListener(new TableModelListener()
			{
				public void tableChanged(TableModelEvent evt)
				{   
					_targetTable.editingCanceled(null);
				}
			});
			
			// The columns below are set up in the same order as TargetTableModel's layout:
			// Property, the optional Restriction, the optional Complement, then Value(s); col
			// counts only the visible ones.
			int col = 0;
			
			// Auto-resize is off; the width of the Value(s) column is managed by
			// MyTableComponentListener and RangeValueCellRenderer instead.
			_targetTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			_targetTable.setRowHeight(18);
			
			TableColumn column;
			
			// Property
			column = _targetTable.getColumnModel().getColumn(col);
			column.setHeaderValue("Property");
			column.setPreferredWidth(130);
			column.setCellRenderer(new StringRenderer());
			
			if (showResType)
			{
				col++;
				
				// The entries must keep this order, because RestrictionTypeRenderer and
				// RestrictionTypeEditor treat index 0 as "coginst_ToClassRestriction" and index 1
				// as the other type, and RestrictionCellEditorListener maps the chosen text back.
				JComboBox comboBox = new JComboBox();
				comboBox.addItem("is subset of");
				comboBox.addItem("contains at least one");
				// Restriction
				column = _targetTable.getColumnModel().getColumn(col);
				column.setPreferredWidth(160);
				column.setHeaderValue("Restriction");
				RestrictionTypeEditor editor = new RestrictionTypeEditor(comboBox);
				editor.addCellEditorListener(new RestrictionCellEditorListener());
				column.setCellRenderer(new RestrictionTypeRenderer());
				column.setCellEditor(editor);
			}
			
			if(showComplement)
			{
				col++;
				column = _targetTable.getColumnModel().getColumn(col);
				column.setPreferredWidth(80);
				column.setHeaderValue("Complement");
				column.setCellRenderer(new CheckboxCellRenderer());
				ComplementEditor ce = new ComplementEditor();
				ce.addCellEditorListener(new ComplementCellEditorListener());
				column.setCellEditor(ce);
			}
			
			// Value(s)
			col++;
			
			column = _targetTable.getColumnModel().getColumn(col);
			column.setHeaderValue("Value(s)");
			column.setPreferredWidth(240);
			column.setCellRenderer(new RangeValueCellRenderer());
			RangeValueCellEditor rangeEditor = new RangeValueCellEditor();
			column.setCellEditor(rangeEditor);
			
			_targetTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
			JButton addTargetBtn = new JButton("Add");
			addTargetBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{   
					// checkAddTargetOK lets a subclass refuse, for example before a base class or
					// an action has been chosen. The popup opens to the right of the button.
					if(checkAddTargetOK())
					{
						JButton btn = (JButton)ae.getSource();
						_targetMenu.show(btn, btn.getSize().width, 0);
					}
				}
			});
			
			JButton removeTargetBtn = new JButton("Remove");
			removeTargetBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{   
					int row = _targetTable.getSelectedRow();   
					if(row >= 0)
					{
						// Only target rows have a TCD menu to restore. Its class, instance and
						// datatype parts are all enabled again, and for an instance row of an
						// object property every instance item is enabled too, since the chosen
						// ones had been disabled.
						if(row < _targetTableModel.getRole().size())
						{
							String role = _targetTableModel.getRoleAt(row);
							TCDMenu menu = (TCDMenu)_tcdMenuTable.get(role);
							menu.setClassMenuEnabled(true);
							menu.setInstanceMenuEnabled(true);
							menu.setXmlMenuItemEnabled(true);
							
							if(!_targetTableModel.getIsClassAt(row) && !menu._tcd.isDatatypeProperty())
							{
								Iterator it = menu._instanceMenu.getMenuItems().iterator();
								while(it.hasNext())
									((JMenuItem)it.next()).setEnabled(true);
							}
						}
						// Unmatched rows are removed here as well, which drops their maps and
						// their binding.
						_targetTableModel.removeTargetAt(row);
					}
				}
			});
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTHWEST;
			
			JPanel targetTableBtnPanel = new JPanel(new GridBagLayout());
			targetTableBtnPanel.add(addTargetBtn, gbc);
			gbc.gridx = 1;
			gbc.insets = new Insets(0, 5, 0, 0);
			targetTableBtnPanel.add(removeTargetBtn, gbc);
			
			// The visible area is the table's preferred size plus room for four more rows: 4 × 18
			// = 72 pixels at the row height set above.
			Dimension d = _targetTable.getPreferredSize();
			d.height += (_targetTable.getRowHeight() * 4);
			_targetTable.setPreferredScrollableViewportSize(d);
			JScrollPane targetTableSP = new JScrollPane(_targetTable);
			
			MyTableComponentListener mtcl = 
				new MyTableComponentListener(targetTableSP);
			targetTableSP.addComponentListener(mtcl);
			
			// The Value(s) column width is recomputed after every model change.
			_targetTableModel.addTableModelListener(
				new TableModelListener()
				{
					public void tableChanged(TableModelEvent te)
					{
						mtcl.tableChanged(); 
					}
				});
			
			// The table takes all extra space, while the button row below it keeps its natural
			// size.
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridx = 0;
			gbc.gridy = 10;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(0, 0, 0, 0);			
			add(targetTableSP, gbc);
			
			gbc.fill = GridBagConstraints.NONE;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.gridy = 20;
			gbc.insets = new Insets(5, 0, 0, 0);
			add(targetTableBtnPanel, gbc);
		}

		/**
		 * Stretches the Value(s) column so the table fills the scroll pane's width, never narrower
		 * than 130 pixels. For example, with a 600-pixel viewport, a table preferring 550 and a
		 * Value(s) column of 240, the column becomes 290.
		 */
		private class MyTableComponentListener extends ComponentAdapter
		{
			private int _lastWidth;
			private JScrollPane _sp;

			public MyTableComponentListener(JScrollPane sp)
			{
				_sp = sp;
			}
		
			public void componentResized(ComponentEvent ce)
			{
				// The column is found by its header text, which must match the text set in the
				// constructor.
				TableColumn lastCol = _targetTable.getColumn("Value(s)");
				int delta = _sp.getViewport().getExtentSize().width - 
					_targetTable.getPreferredSize().width;
				int width = lastCol.getPreferredWidth() + delta;
				
				if(width < 130) 
					width = 130;
				// _lastWidth avoids setting an unchanged width again.
				if(width != _lastWidth)
				{
					lastCol.setPreferredWidth(width);
					_lastWidth = width;
				}
			}
			
			public void tableChanged()
			{
				// Clearing _lastWidth forces the width to be applied again after a model change.
				// The event argument is not used, so null is passed.
				_lastWidth = 0;
				componentResized(null);
			}
		}
		
		/**
		 * Adding, removing or replacing template component references goes through tcrsChanged,
		 * which drops bindings to references that are no longer present.
		 */
		public void addTemplateComponentReference(TemplateComponentReference tcr)
		{
			_tcrs.add(tcr);
			tcrsChanged();
		}

		public void removeTemplateComponentReference(TemplateComponentReference tcr)
		{
			_tcrs.remove(tcr);
			tcrsChanged();
		}

		public void setTemplateComponentReferences(List refs)
		{
			_tcrs = new Vector(refs);
			tcrsChanged();
		}

		public String getOntologicalType()
		{
			return _ontologicalType;
		}

		/**
		 * Converts each live binding into its storable form. The instance flag comes from the
		 * binding's first possible value, so every binding needs at least one value.
		 */
		public Hashtable getBindings()
		{
			Hashtable tcrBindings = _targetTableModel.getBindings();
			Hashtable bindings = new Hashtable();
			Iterator it = tcrBindings.keySet().iterator();
			while(it.hasNext())
			{
				String role = (String)it.next();
				TargetTableModel.TCRBinding binding =
					(TargetTableModel.TCRBinding)tcrBindings.get(role);
				bindings.put(role, new SerializableTCRBinding(binding._ref.getLabel(),(binding._binding.getPossibleValues().iterator().next() instanceof TargetInstanceValue)));
			}
			return bindings;
		}
		
		/**
		 * Rebuilds live bindings from stored ones. setTargets and the template component
		 * references must be set first, because roles are looked up in the menu table and labels
		 * among _tcrs. An entry whose role or label is not found, or whose values have no overlap
		 * with the reference, is logged and dropped.
		 */
		public void setBindings(Hashtable bindings)
		{
			// References are indexed by label, so when two references share a label the one put
			// last wins.
			Hashtable tcrTable = new Hashtable(_tcrs.size());
			Iterator it = _tcrs.iterator();
			while(it.hasNext())
			{
				TemplateComponentReference tcr = (TemplateComponentReference)it.next();
				tcrTable.put(tcr.getLabel(), tcr);
			}
			it = bindings.keySet().iterator();
			Hashtable tcrBindings = new Hashtable(bindings.size());
			while(it.hasNext())
			{
				String role = (String)it.next();
				TCDMenu tcdMenu = (TCDMenu)_tcdMenuTable.get(role);
				if(tcdMenu == null)
				{
					_logger.logMessage(
						"setBindings: could not find tcd for role " + role +
						", ignoring binding",
						3);
					continue;
				}
				TargetClassDescription tcd = tcdMenu._tcd;
				SerializableTCRBinding binding = (SerializableTCRBinding)bindings.get(role);
				TemplateComponentReference tcr = (TemplateComponentReference)tcrTable.get(binding._tcrLabel);
				if(tcr == null)
				{
					_logger.logMessage(
						"setBindings: could not find tcr with label " +
						binding._tcrLabel + ", ignoring binding for role " + role,
						3);
					continue;
				}
				Vector values;
				
				// The binding's possible values are fetched again from the ontology for the role's
				// target class: either its individuals or its target classes.
				if (binding._instances)
					values = getValuesForInstanceSelection(tcd.getTargetClassName());
				else
					values = getValuesForClassSelection(tcd.getTargetClassName());
					
				TemplateComponentBinding tcBinding =
					new TemplateComponentBinding(getAssociatedTemplate(), values);
					
				try
				{
					tcr.addBinding(tcBinding);
					tcrBindings.put(role,
						new TargetTableModel.TCRBinding(tcr, tcBinding));
				}
				catch(IntersectionEmptyXcp xcp)
				{
					_logger.logMessage(
						"setBindings: intersection empty for role " + role + 
						" and tcr " + tcr.getLabel() + ", ignoring binding",
						xcp, 3);
				}
			}
			// The new table replaces every earlier binding in the model.
			_targetTableModel.setBindings(tcrBindings);
		}			

		/**
		 * Called before the Add popup opens; returning false keeps the popup closed.
		 */
		abstract protected boolean checkAddTargetOK();

		/**
		 * Template component references that roles can be bound to.
		 */
		protected Vector _tcrs = new Vector();

		protected TargetTableModel _targetTableModel;

		protected JTable _targetTable;

		protected JPopupMenu _targetMenu;
		/**
		 * Maps each role name to its TCDMenu. setTargets fills it, and it is used to reach each
		 * role's description and menus.
		 */
		protected Hashtable _tcdMenuTable = new Hashtable();

		protected KAoSOntologyQueryService _ontQueryServ;
		protected OntologyRepositoryService _ontReposServ;
		protected XMLRepository _xmlRepository;

		
		/**
		 * Every class and instance submenu created so far, so that adding a class or individual
		 * can mark all of them for rebuilding.
		 */
		protected Vector _targetInstanceMenus = new Vector();
		protected Vector _targetClassMenus = new Vector();
		private Vector _targetBindingMenus = new Vector();
		
		protected Frame _frame;
		protected String _resType;
		
		protected Vector _targets; // Contains TCDs

		/**
		 * Path head that identifies this panel in peer role-value maps; subclasses set it.
		 */
		protected String _ontologicalType;	
		
		protected PeerRVMCoordinator _coordinator;
		
		private boolean _instanceMode;
		
		
		protected void setPeerRVMCoordinator(PeerRVMCoordinator coordinator)
		{
			_coordinator = coordinator;
		}
		
		/**
		 * Drops bindings whose reference has been removed, then updates the binding submenus.
		 */
		protected void tcrsChanged()
		{
			Hashtable bindings = _targetTableModel.getBindings();
			Iterator it = bindings.keySet().iterator();
			while(it.hasNext())
			{
				String role = (String)it.next();
				TargetTableModel.TCRBinding binding =
					(TargetTableModel.TCRBinding)bindings.get(role);
				// Removing through the key-set iterator removes the entry from the bindings table
				// itself.
				if(!_tcrs.contains(binding._ref))
					it.remove();
			}
			_targetTableModel.fireTableDataChanged();
			it = _targetBindingMenus.iterator();
			// Binding menus are hidden while there are no references to bind to, and in either
			// case they are rebuilt the next time they open.
			boolean visible = !_tcrs.isEmpty();
			while(it.hasNext())
			{
				TargetBindingMenu menu = (TargetBindingMenu)it.next();
				menu.needsReInit();
				menu.setVisible(visible);
			}
		}

		/**
		 * Template passed to every new TemplateComponentBinding; this class returns null.
		 */
		protected PolicyTemplate getAssociatedTemplate()
		{
			return null;
		}

		/**
		 * Resets the table, the popup and the menu table before building one TCDMenu per target,
		 * so calling this again discards all rows, maps and bindings. A null list leaves
		 * everything empty.
		 */
		protected void setTargets(Vector targets)
		{
			_targets = targets;
			_targetTableModel.clearTargets();
			_targetMenu.removeAll();
			_tcdMenuTable.clear();

			if(targets == null) return;
			// Sorts the caller's vector in place by short role name, which is the order the menus
			// appear in.
			Collections.sort(targets, new TCDCollator());

			Iterator targetsIt = targets.iterator();
			
			// Main action properties go at the top level, secondary ones into their own sub-menu;
			// all other properties go into an additional sub-menu, nested in the secondary one when that has items.
			JMenu secondaryMenu =  new JMenu("Secondary Properties");
			JMenu additionalMenu = new JMenu("Additional Properties");
			
			while(targetsIt.hasNext())
			{							
				TargetClassDescription tcd = (TargetClassDescription)targetsIt.next();
				if(tcd.getTargetRoleName().equals(ActionConcepts.performedBy()))
					continue;   // There's already a place for this...add properties only for now
				// Each menu is created with this panel's instance mode.
				TCDMenu menu = new TCDMenu(tcd,_instanceMode);
				if (tcd.getRelationToActionProperty().equals("MainActionProperty")) 
					_targetMenu.add(menu);
				else if(tcd.getRelationToActionProperty().equals("SecondaryActionProperty")) 
						secondaryMenu.add(menu);
					 	else 
					 		additionalMenu.add(menu);

				String role = tcd.getTargetRoleName();
				// Every role gets an entry in the menu table, whichever submenu its menu ended up
				// in.
				_tcdMenuTable.put(role, menu);
			}
			if (secondaryMenu.getItemCount()>0)
			{
				_targetMenu.add(secondaryMenu);
				if (additionalMenu.getItemCount()>0) secondaryMenu.add(additionalMenu);
			}
			else 
				if (additionalMenu.getItemCount()>0) _targetMenu.add(additionalMenu);
		}

		// precondition: setTargets has been called
		public void setProperties(KAoSClassBuilderImpl classBuilder)
		throws Exception
		{
			// Fills rows from a class builder. The performedBy and obligation-constraint roles are
			// skipped, and so are roles with no menu, which are logged.
			Iterator roles;
			
			roles = classBuilder.getPropertyNames().iterator();
			while(roles.hasNext())
			{
				String role = (String)roles.next();
				
				if(role.equals(ActionConcepts.performedBy()) ||
				   	role.equals(PolicyConcepts.hasObligationConstraint()))
				{
					continue;
				}
				
				TCDMenu tcdMenu = (TCDMenu)_tcdMenuTable.get(role);
				
				if(tcdMenu == null)
				{
					_logger.logMessage("setProperties: cound not find TCD for role " + role +", skipping", 3);
					continue;
				}
				
				// A class range locks all of the role's menus, because a class row holds exactly
				// one class and getProperties reads only its first value.
				if(classBuilder.isPropertyRangeBasedOnClass(role)){
					tcdMenu.setClassMenuEnabled(false);
					tcdMenu.setInstanceMenuEnabled(false);
					tcdMenu.setXmlMenuItemEnabled(false);
					String resType = classBuilder.getRestrictionTypeName(role);
				
					// The row holds the range class as a class picked from the menu does: the
					// class inside a complement, with the complement flag beside it.
					_targetTableModel.addTarget(role, 
						classBuilder.getBasePropertyRangeClass(role), 
						tcdMenu._tcd.getTargetClassName(), 
						new Boolean(classBuilder.isRangeComplement(role)),
						new Boolean(true),
						resType);
				}
				else{
					// An instance range leaves the instance submenu usable for adding more, and
					// marks it for rebuilding so the individuals already present show up disabled.
					tcdMenu.setClassMenuEnabled(false);
					tcdMenu.setInstanceMenuEnabled(true);
					if(tcdMenu._instanceMenu != null)
						tcdMenu._instanceMenu.needsReInit();
					
					
					String targetInstances[] = classBuilder.getPropertyRangeInstance(role);
					Set valuesV = new HashSet(targetInstances.length);
					
					for(int i=0; i<targetInstances.length; i++)
					{
						valuesV.add(targetInstances[i]);
					}
					
					String resType = classBuilder.getRestrictionTypeName(role);
					_targetTableModel.addTarget(role, 
						valuesV, 
						tcdMenu._tcd.getTargetClassName(), 
						new Boolean(classBuilder.isRangeComplement(role)),
						new Boolean(false),
						resType);
				}
			
			}
		}
	 	
	 	/**
	 	 * Writes every target row into the class builder. Class rows set their single value as the
	 	 * property's range class, instance rows add each value, and rows with the complement flag
	 	 * also make the range a complement of the row's base range.
	 	 */
	 	public void getProperties(KAoSClassBuilderImpl result, boolean resolveBindings) throws Exception {
		  	Vector role = _targetTableModel.getRole();
		  	Vector range = _targetTableModel.getRange();
		  	Vector baseRange = _targetTableModel.getBaseRange();
		  	Vector isComplement = _targetTableModel.getIsComplement();
		  	Vector isClass = _targetTableModel.getIsClass();
		  	Vector resType = _targetTableModel.getResType();
			
		  	String propertiesStr = new String();
		  	for(int i = 0; i < role.size(); i++) {
			  	String propertyName = (String)role.elementAt(i);
			  	String resTypeStr = (String)resType.elementAt(i);
			  	propertiesStr += JTPListCellRenderer.getShortName(propertyName) + " = ";
			  //if the range consists of a class
			  	if(((Boolean)isClass.elementAt(i)).booleanValue()) {
				  	Vector rangeValue = (Vector)range.elementAt(i);
				  	result.setPropertyRangeClass(propertyName, (String)rangeValue.firstElement(), resTypeStr);
				  	if(((Boolean)isComplement.elementAt(i)).booleanValue()) {
					  	result.makeRangeComplement(propertyName, (String)baseRange.elementAt(i));
					  	propertiesStr += "Complement of ";
					}
					propertiesStr += JTPListCellRenderer.getShortName((String)rangeValue.firstElement());
				}
	  			else { //the range consists of a list of instances
	  				Vector instances = (Vector)range.elementAt(i);
	  				Vector instShortNames = new Vector(instances.size());
					for(int j = 0; j < instances.size(); j++) {
					  	String inst = (String)instances.elementAt(j);
			  			result.addPropertyRangeInstance(propertyName, inst, resTypeStr);
			  			instShortNames.addElement(JTPListCellRenderer.getShortName(inst));
			  		}
			  		if(((Boolean)isComplement.elementAt(i)).booleanValue()) {
			  			result.makeRangeComplement(propertyName, (String)baseRange.elementAt(i));
			  			propertiesStr += "Complement of ";
			  		}
			  		propertiesStr += instShortNames;
				}
	  			propertiesStr += "\n";
	  		}
	  		// With resolveBindings set, each binding's currently selected values are written too:
	  		// individuals are added, and the first class value sets the range class. Once a class
	  		// is set, every later value is logged and skipped; an exception is logged for that
	  		// role and the other roles continue.
	  		if(resolveBindings) { //add any resolved bindings to the class definition
	  		    Hashtable bindings = _targetTableModel.getBindings();
			    Iterator it = bindings.keySet().iterator();
			    while(it.hasNext()) {
			    	String roleName = (String)it.next();
			    	TargetTableModel.TCRBinding binding = (TargetTableModel.TCRBinding)bindings.get(roleName);
			    	List values = binding._ref.getSelectedValues();
			    	Iterator valuesIt = values.iterator();
			    	try {
			    	    boolean setClass = false;
			    	    while(valuesIt.hasNext()) {
			    	        TemplateComponentValue value = (TemplateComponentValue)valuesIt.next();
			    	        if(value instanceof TargetInstanceValue) {
			    	            if(setClass) {
			    	                _logger.logMessage("getProperties: error resolving instance binding for role " + roleName +
			    	                        		", class already set", 2);
			    	                continue;
			    	            }
			    	            result.addPropertyRangeInstance(roleName, ((TargetInstanceValue)value).getInstanceName());
			    	        }
			    	        else if(value instanceof TargetClassValue) {
			    	            if(setClass) {
			    	                _logger.logMessage("getProperties: error resolving class binding for role " + roleName +
	        		                        		", class already set", 2);
	    	                continue;
			    	            }
			    	            setClass = true;
			    	            result.setPropertyRangeClass(roleName, ((TargetClassValue)value).getClassName());
			    	        }
			    	    }
		  		    }
			    	catch(Exception xcp) {
			    	    _logger.logMessage("getProperties: error resolving binding for role " + roleName, xcp, 2);
			    	}
	  		    }
	  		}
	  	}
  
	 	public void setRVMContainer(KAoSRoleValueMapContainer container) {
		  	_targetTableModel.setRVMContainer(container);
		}
	  
		public KAoSRoleValueMapContainer getRVMContainer() {
		  	return _targetTableModel.getRVMContainer();
		}
	  
	  	/**
	  	 * Wraps each class offered for the base class in a TargetClassValue. On a query error it
	  	 * logs and returns whatever was collected, which is empty when the query itself failed.
	  	 */
	  	private Vector getValuesForClassSelection(String baseClass) {
		  	Vector templateComponentValues = new Vector();
		  	try {
			  	Set targets = _ontQueryServ.getClassesOfTargets(baseClass);
			  	Iterator it = targets.iterator();
			  	while(it.hasNext()) {
				  	templateComponentValues.add(new TargetClassValue((String)it.next()));
		  		}
	  		}
	  		catch(Exception xcp) {
	  			_logger.logMessage("error getting classes of targets for " + baseClass, xcp, 2);
	  		}
	  		return templateComponentValues;
		}
  
	 	/**
	 	 * Returns the individuals of the base class as TargetInstanceValues, or an empty list on
	 	 * error.
	 	 */
	 	private Vector getValuesForInstanceSelection(String baseClass) {
	  		try {
				Set instances = _ontQueryServ.getIndividualTargets(baseClass);
				return getValuesForInstanceSelection(new Vector(instances));
			}
	  		catch(Exception xcp) {
		  		_logger.logMessage("could not get instances for class " + baseClass, xcp, 2);
		  		return new Vector(); //return empty list
		  	}
		}
	  
	 	private Vector getValuesForInstanceSelection(Vector instances) {
	  		Iterator it = instances.iterator();
			Vector templateComponentValues = new Vector(instances.size());
			while(it.hasNext()) {
		  		templateComponentValues.add(new TargetInstanceValue((String)it.next()));
		  	}
		  	return templateComponentValues;
	  	 }
  
	 	/**
	 	 * A reference is compatible when it has no possible values, or when it shares at least one
	 	 * value with the list. TargetClassValue and TargetInstanceValue compare by name, so equal
	 	 * names match even across separately built lists.
	 	 */
	 	private Vector getCompatibleTCRs(Vector templateComponentValues) {
	  		Vector tcrs = new Vector();
	  		Iterator it = _tcrs.iterator();
	  		while(it.hasNext()) {
		  		TemplateComponentReference tcr = (TemplateComponentReference)it.next();
		  		Iterator it2 = tcr.getPossibleValues().iterator();
		  		if(!it2.hasNext()) tcrs.add(tcr); //no values specified - compatible with anything
		  		else {
			  		while(it2.hasNext()) {
			  		    Object possibleValue = it2.next();
				  		if(templateComponentValues.contains(possibleValue)) {
				  			tcrs.add(tcr);
				  			break;
				  		}
					}
				}
	  		}
	  		return tcrs;
	  	 }
  
	 	/**
	 	 * The popup submenu for one role, labelled with its short role name. Datatype properties
	 	 * get a single item for a new value or restriction, object properties get class and
	 	 * instance submenus, and both get a relationship item and a bindings submenu.
	 	 */
	 	protected class TCDMenu extends JMenu {
	  
		  	/**
		  	 * Defaults to instance mode, which leaves out the class submenu.
		  	 */
		  	public TCDMenu(TargetClassDescription tcd) {
		  		this(tcd, true);
		  	}
		  	
		  	public TCDMenu(TargetClassDescription tcd, boolean instanceMode) {
			  	_tcd = tcd;
			  	_instanceMode = instanceMode;
			  	setText(JTPListCellRenderer.getShortName(tcd.getTargetRoleName()));
			  	if(_tcd.isDatatypeProperty()) {
				  //the datatype item is built lazily from the XML schema repository on first selection
			  		addMenuListener(new MenuListener() {
				  
				  		public void menuCanceled(MenuEvent me) {
				  		}
  
				  		public void menuDeselected(MenuEvent me) {
				  		}
  
				  		public void menuSelected(MenuEvent me) {
					  		// _init is set only after the item has been added, so a failed schema
					  		// lookup is tried again the next time the menu opens.
					  		if(!_init) {
						  		removeAll();
						  		String dataType = _tcd.getTargetClassName();
						  		try {
							  		Vector schema = _xmlRepository.getSchema(dataType);
							  		XMLSchemaBuilderImpl builder = new XMLSchemaBuilderImpl(schema);
							  		// In instance mode the item asks for a single value of the
							  		// datatype; otherwise it asks for a restriction that derives a
							  		// new datatype.
							  		if(_instanceMode) _xmlMenuItem = new XMLSchemaValueItem(_tcd, builder);
							  		else _xmlMenuItem = new XMLSchemaRestrictionItem(_tcd, builder);
							  		// Applies an enabled state that was requested before the item
							  		// existed.
							  		_xmlMenuItem.setEnabled(_xmlMenuItemEnabled);
							  		add(_xmlMenuItem);
							  		_init = true;
						  		}
						  		catch(Exception xcp) {
						  			if(xcp instanceof DatatypeException) JOptionPane.showMessageDialog(TCDMenu.this, "XMLSchema datatype " + dataType + " not found in repository", "Datatype Not Found", JOptionPane.ERROR_MESSAGE);
						  			xcp.printStackTrace();
						  		}
					  		}
				  		}	
					});
			  	}
			  	else {
			  		if(!instanceMode) {
				  		_classMenu = new TargetClassMenu(tcd, this);
				  		add(_classMenu);
				  	}
				  	_instanceMenu = new TargetInstanceMenu(tcd, this);
				  	add(_instanceMenu);
			  	}
			  	JMenuItem rvmItem = new JMenuItem("New Relationship...");
			  	rvmItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						// The enclosing JFrame is looked up once and cached. If there is none,
						// _frame stays null and the lookup is repeated on the next click.
						if(_frame == null) {
						  	Component parent = PropertiesPanel.this.getParent();
						  	while(parent != null) {
							  	if(parent instanceof JFrame) break;
							  	else parent = parent.getParent();
							}
							_frame = (JFrame)parent;
					  	}
					  	Hashtable actionTypeTable;
					  	// With a coordinator, the second path may start at any registered panel's
					  	// type. Without one, only this panel's own type is offered, or the empty
					  	// string when it has none.
					  	if(_coordinator != null) actionTypeTable = _coordinator.getActionTypeTable();
					  	else {
					  		String type;
					  		if(_ontologicalType != null) type = _ontologicalType;
					  		else type = "";
					  		actionTypeTable = new Hashtable();
					  		actionTypeTable.put(type, _targets);
						}					  	
					  	RoleValueMapDialog dlg = new RoleValueMapDialog(_frame, actionTypeTable, _tcd, _ontologicalType);
					  	dlg.setLocation(PropertiesPanel.this.getLocationOnScreen());
					  	int sel = dlg.showDlg();
					  	if(sel == RoleValueMapDialog.OK_SELECTED) {
						  	KAoSRoleValueMap map = dlg.getRoleValueMap();
						  //if both paths start at the same role, the RVM is kept in this panel's table model
						  	if(map.getFirstPath().elementAt(0).equals(map.getSecondPath().elementAt(0))) {
							  	// Both heads are the same action type, so removing them leaves
							  	// role-relative paths like those of local maps.
							  	map.getFirstPath().removeElementAt(0);
							  	map.getSecondPath().removeElementAt(0);
							  	_targetTableModel.addRoleValueMap(map);
						  	}
							else _coordinator.addPeerRVM(map);
						}
					}
				});
				add(rvmItem);
				// Visible only while template component references exist; tcrsChanged updates this
				// later.
				_bindingMenu = new TargetBindingMenu(tcd, this);
				_bindingMenu.setVisible(!_tcrs.isEmpty());
				add(_bindingMenu);
			}
		  	
		  	/**
		  	 * Each part may not exist, depending on the datatype flag and instance mode, so null
		  	 * is checked first.
		  	 */
		  	public void setClassMenuEnabled(boolean enabled) {
		  	    if(_classMenu != null) _classMenu.setEnabled(enabled);
		  	}
		  	
		  	public void setInstanceMenuEnabled(boolean enabled) {
		  	    if(_instanceMenu != null) _instanceMenu.setEnabled(enabled);
		  	}
		  	
		  	/**
		  	 * The flag is remembered so that the datatype item, which is built on first open,
		  	 * starts in the right state.
		  	 */
		  	public void setXmlMenuItemEnabled(boolean enabled) {
		  	    _xmlMenuItemEnabled = enabled;
		  	    if(_xmlMenuItem != null) _xmlMenuItem.setEnabled(enabled);
		  	}
		  	
		  	public void setBindingMenuEnabled(boolean enabled) {
		  	    if(_bindingMenu != null) _bindingMenu.setEnabled(enabled);
		  	}
		  	
		  	public boolean _init = false;
		  	public TargetInstanceMenu _instanceMenu;
		  	public TargetClassMenu _classMenu;
		  	public TargetBindingMenu _bindingMenu;
		  	public JMenuItem _xmlMenuItem;
		  	public TargetClassDescription _tcd;
		  	private boolean _instanceMode;
		  	private boolean _xmlMenuItemEnabled = true;
		}
		
		/**
		 * Lists the classes the ontology offers for the role's target class, with "New Class..."
		 * first. The list is built on the first open and again after needsReInit.
		 */
		private class TargetClassMenu extends ScrollableMenu {
  
	  		public TargetClassMenu(TargetClassDescription tcd, TCDMenu tcdMenu) {
	  			super("Classes");
	  			_tcd = tcd;
	  			_tcdMenu = tcdMenu;
	  			// Registered with the panel so that a newly made class can mark every class
	  			// submenu for rebuilding.
	  			_targetClassMenus.addElement(this);
	  		}
  			
  			/**
  			 * The items must exist before ScrollableMenu lays them out.
  			 */
  			protected void menuSelected(MenuEvent me) {
  				if(!_init) init();
  				super.menuSelected(me);
  			}
  			
  			/**
  			 * After a query error _init stays false, and the next open tries again.
  			 */
  			public void init() {
	  			try {
		  			Set targets = _ontQueryServ.getClassesOfTargets(_tcd.getTargetClassName());
			  		Vector targetV = new Vector();
				  	targetV.addAll(targets);
				  	// Entries are sorted by short name.
				  	Collections.sort(targetV, new JTPStringCollator());
				  	Vector menuItems = new Vector();
				  	menuItems.add(new NewClassMenuItem(_tcd, _tcdMenu));
				  	Iterator targetsIt = targetV.iterator();
				  	while(targetsIt.hasNext()) {
					  	String targetStr = (String)targetsIt.next();
					  	TargetMenuItem target = new TargetMenuItem(_tcd, targetStr, true, _tcdMenu);
					  	menuItems.add(target);
					}
					setMenuItems(menuItems);
					_init = true;	
  				}
  				catch(Exception xcp) {
  					xcp.printStackTrace();
  				}
  			}
  			
  			public void needsReInit() {
  			    _init = false;
  			}
  			
  			private boolean _init = false;
  			private TargetClassDescription _tcd;
  			private TCDMenu _tcdMenu;
  		}
	  
		/**
		 * Same pattern for the individuals of the target class, with "New Instance..." first.
		 * Individuals already in the role's row are shown disabled so they cannot be added twice.
		 */
		private class TargetInstanceMenu extends ScrollableMenu {
  
			public TargetInstanceMenu(TargetClassDescription tcd, TCDMenu tcdMenu) {
				super("Instances");
		  		_tcd = tcd;
		  		_tcdMenu = tcdMenu;
		  		_targetInstanceMenus.addElement(this);
		  	}
		  	
		  	protected void menuSelected(MenuEvent me) {
		  		if(!_init) init();
		  		super.menuSelected(me);
		  	}
		  	
		  	public void init() {
		    	try {
					Set targets = _ontQueryServ.getIndividualTargets(_tcd.getTargetClassName());
					Vector targetV = new Vector();
					targetV.addAll(targets);
					Collections.sort(targetV, new JTPStringCollator());
					Vector menuItems = new Vector();
					menuItems.add(new NewInstanceMenuItem(_tcd, _tcdMenu));
					Vector alreadySelectedInstances = new Vector();
				  	Vector roles = _targetTableModel.getRole();
				  	int idx = roles.indexOf(_tcd.getTargetRoleName());
				  	if(idx >= 0) alreadySelectedInstances = _targetTableModel.getRangeAt(idx);
					Iterator targetsIt = targetV.iterator();
					while(targetsIt.hasNext()) {
					  	String targetStr = (String)targetsIt.next();
					  	TargetMenuItem target = new TargetMenuItem(_tcd, targetStr, false, _tcdMenu);
					  	if(alreadySelectedInstances.contains(targetStr)) target.setEnabled(false);
					  	menuItems.add(target);
					}
					setMenuItems(menuItems);
					_init = true;
		  		}
			  	catch(Exception xcp) {
			  		xcp.printStackTrace();
			  	}
			}
		
			public void needsReInit() {
				_init = false;
			}
			
			/**
			 * Finds the item for a full instance name among the items from the last build, or
			 * returns null, for example before the first build. "New Instance..." is skipped
			 * because it is not a TargetMenuItem.
			 */
			public TargetMenuItem getMenuItem(String targetStr) {
				Iterator it = _menuItems.iterator();
				while(it.hasNext()) {
					JMenuItem menuItem = (JMenuItem)it.next();
					if(menuItem instanceof TargetMenuItem) {
						TargetMenuItem t = (TargetMenuItem)menuItem;
						if(t.getTargetValue().equals(targetStr)) return t;
					}
				}
				return null;
			}
			
			private boolean _init = false;
			private TargetClassDescription _tcd;
			private TCDMenu _tcdMenu;
		}
		
		/**
		 * Offers the template component references a role can be bound to. The list is rebuilt on
		 * open after needsReInit.
		 */
		private class TargetBindingMenu extends JMenu {
			
			public TargetBindingMenu(TargetClassDescription tcd, TCDMenu tcdMenu) {
				super("Bindings");
				_tcd = tcd;
				_tcdMenu = tcdMenu;
				_targetBindingMenus.add(this);
				addMenuListener(new MenuListener() {
					public void menuCanceled(MenuEvent me) {}
					public void menuDeselected(MenuEvent me) {}
					public void menuSelected(MenuEvent me) {
						TargetBindingMenu.this.menuSelected(me);
					}
				});
			}
			
			private void menuSelected(MenuEvent me) {
				if(!_init) init();
			}
				
			public void init() {
				removeAll();
				boolean classMenuEnabled = false;
				// The role's row index, or -1 when the role has no target row yet.
				int row = _targetTableModel.getRole().indexOf(_tcd.getTargetRoleName());
				if(row < 0) classMenuEnabled = true; //only allow class binding for new target roles
				if(classMenuEnabled) {
				    JMenu classMenu = new JMenu("Class Selection");
				    Vector values = getValuesForClassSelection(_tcd.getTargetClassName());
				    Vector tcrs = getCompatibleTCRs(values);
				    Iterator it = tcrs.iterator();
				    while(it.hasNext()) {
				    	TemplateComponentReference tcr = (TemplateComponentReference)it.next();
				    	classMenu.add(new BindingMenuItem(tcr, _tcd, values));
				    }
				    add(classMenu);
				}
				JMenu instanceMenu = new JMenu("Instance Selection");
			    Vector values;
			    // When the row exists, instance choices come from it: the individuals of its class
			    // for a class row, or exactly its values for an instance row. Otherwise they are
			    // all individuals of the target class.
			    if(row >= 0) {
			    	if(_targetTableModel.getIsClassAt(row)) values = getValuesForInstanceSelection((String)_targetTableModel.getRangeAt(row).elementAt(0));
			    	else values = getValuesForInstanceSelection(_targetTableModel.getRangeAt(row));
			    }
			    else values = getValuesForInstanceSelection(_tcd.getTargetClassName());    	
			    Vector tcrs = getCompatibleTCRs(values);
			    Iterator it = tcrs.iterator();
			    while(it.hasNext()) {
			    	TemplateComponentReference tcr = (TemplateComponentReference)it.next();
			    	instanceMenu.add(new BindingMenuItem(tcr, _tcd, values));
				}
			    add(instanceMenu);
				_init = true;
			}
			
			public void needsReInit() {
				_init = false;
			} 
			
			private boolean _init = false;
			private TargetClassDescription _tcd;
			private TCDMenu _tcdMenu;
		}
			
		/**
		 * Binds the role to one reference with a fixed set of candidate values. If the reference
		 * rejects the binding, the error is logged and the table is left unchanged.
		 */
		private class BindingMenuItem
			extends JMenuItem {
			
			private TemplateComponentReference _tcr;
			private TargetClassDescription _tcd;
			private Vector _values;
			public BindingMenuItem(TemplateComponentReference tcr, TargetClassDescription tcd, Vector values) {
				super(tcr.getLabel());
				_tcr = tcr;
				_tcd = tcd;
				_values = values;
				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						// create the binding
						TemplateComponentBinding binding =
							new TemplateComponentBinding(getAssociatedTemplate(), _values);
						
						// bind and update table model
						try {
							_tcr.addBinding(binding);
							_targetTableModel.addBinding(_tcd.getTargetRoleName(), _tcr, binding);
						} catch (Exception xcp) {
							_logger.logMessage("error binding to " + _tcr.getLabel(), xcp, 2);
						}
					}
				});
			}
		}

		/**
		 * Opens EditClassDialog for a subclass of the role's target class. On OK the class is
		 * loaded into the repository, added as the role's class row, and the role's class and
		 * instance submenus are locked.
		 */
		private class NewClassMenuItem
			extends JMenuItem {

			private TargetClassDescription _tcd;
			private TCDMenu _tcdMenu;

			public NewClassMenuItem(TargetClassDescription tcd, TCDMenu tcdMenu) {

				super("New Class...");
				_tcd = tcd;
				_tcdMenu = tcdMenu;

				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {

						// find the enclosing frame
						if (_frame == null) {
							Component parent = PropertiesPanel.this.getParent();
							while (parent != null && !(parent instanceof JFrame))
								parent = parent.getParent();
							_frame = (JFrame) parent;
						}

						EditClassDialog dlg =
							new EditClassDialog(_frame, _ontQueryServ, _ontReposServ, _xmlRepository, _tcd.getTargetClassName());

						// align the dialog at the location of the parent
						dlg.setLocation(PropertiesPanel.this.getLocationOnScreen());

						if (dlg.showDlg() == EditClassDialog.OK_SELECTED) {

							KAoSClassBuilderImpl result = dlg.getResult();
							try {
								_ontReposServ.loadOntology(result.getOntClass(), false);
									// Loading happens before the row is added, so if loading
									// throws, no row is added.
									_targetTableModel.addTarget(_tcd.getTargetRoleName(),
										result.getClassName(), _tcd.getTargetClassName(), new Boolean(false), new Boolean(true), _resType);
									
								_tcdMenu.setInstanceMenuEnabled(false);
								_tcdMenu.setClassMenuEnabled(false);
								
								// Re-init any target menus that are currently open.
								Iterator it = _targetClassMenus.iterator();
								while (it.hasNext()) {
									TargetClassMenu menu = (TargetClassMenu) it.next();
									menu.needsReInit();
								}
							} catch (Exception xcp) {
								xcp.printStackTrace();
							}
						}

					}
				});
			}
		}

		/**
		 * Same steps for a new individual, except that only the class submenu is locked, so more
		 * individuals can still be added.
		 */
		private class NewInstanceMenuItem
			extends JMenuItem {

			private TargetClassDescription _tcd;
			private TCDMenu _tcdMenu;

			public NewInstanceMenuItem(TargetClassDescription tcd, TCDMenu tcdMenu) {

				super("New Instance...");
				_tcd = tcd;
				_tcdMenu = tcdMenu;

				addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {

						// find the enclosing frame
						if (_frame == null) {
							Component parent = PropertiesPanel.this.getParent();
							while (parent != null && !(parent instanceof JFrame))
								parent = parent.getParent();
							_frame = (JFrame) parent;
						}

						EditInstanceDialog dlg =
							new EditInstanceDialog(_frame, _ontQueryServ, _ontReposServ, _xmlRepository, _tcd.getTargetClassName());

						// align the dialog at the location of the parent
						dlg.setLocation(PropertiesPanel.this.getLocationOnScreen());

						if (dlg.showDlg() == EditInstanceDialog.OK_SELECTED) {

							OntInstanceDescription result = dlg.getResult();
							try {
								_ontReposServ.loadOntology(result.getInstanceOntModel(), false);
								// The row's base range is the individual's first type rather than
								// the role's target class.
								_targetTableModel.addTarget(_tcd.getTargetRoleName(),
									result.getName(), ((String) result.getTypes().toArray()[0]), new Boolean(false), new Boolean(false), _resType);
								
								_tcdMenu.setClassMenuEnabled(false);
								
								// Re-init any target menus that are currently open.
								Iterator it = _targetInstanceMenus.iterator();
								while (it.hasNext()) {
									TargetInstanceMenu menu = (TargetInstanceMenu) it.next();
									menu.needsReInit();
								}
							} catch (Exception xcp) {
								xcp.printStackTrace();
							}
						}

					}
				});
			}
		}
		
		/**
		 * Modal dialog that reads one number for a numeric datatype and checks it against the
		 * schema's facets.
		 */
		private class NumericValueDialog
			extends JDialog {
			public static final int CANCEL_SELECTED = 0;
			public static final int OK_SELECTED = 1;
			/**
			 * Mode codes; _mode stays INT when the base type matches none of the names checked
			 * below.
			 */
			public static final int INT = 1;
			public static final int POS_INT = 2;
			public static final int DECIMAL = 3;
			public static final int NON_NEG_INT = 4;
	
			public NumericValueDialog(Frame frame, XMLSchemaBuilderImpl schema) {
				super(frame);
				setModal(true);
	
				_schema = schema;
				
				// Determine the parent data type
				String parentDataType = _schema.getBaseDataTypeName();
				int index = parentDataType.lastIndexOf("#");
				if (index > -1) {
					parentDataType = parentDataType.substring(index+1);
				}
				
				// Use the mode value to tag which data type we're dealing with
				// and to set the dialog name accordingly.
				String valueLblTxt = "";
				// The base type decides the mode, and float shares DECIMAL.
				if (parentDataType.equals("integer")) {
					_mode = INT;
					setTitle("Integer value");
				} else if (parentDataType.equals("positiveInteger")) {
					_mode = POS_INT;
					setTitle("Positive integer value");
				} else if (parentDataType.equals("nonNegativeInteger")) {
					_mode = NON_NEG_INT;
					setTitle("Non-negative integer value");
				} else if (parentDataType.equals("decimal") || parentDataType.equals("float")) {
					_mode = DECIMAL;
					setTitle("Decimal value");
				}
				
				getContentPane().setLayout(new GridBagLayout());
				GridBagConstraints gbc = new GridBagConstraints();
				
				// create 'restriction' label and text field
				JLabel restrictionLbl = new JLabel("Restriction:");
				_restrictionValueLbl = new JLabel(getStringForSchema(_schema));

				// create 'value' label and text field
				JLabel valueLbl = new JLabel("Value:");
				_valueFld = new JTextField();
	
				gbc.anchor = GridBagConstraints.WEST;
				gbc.insets = new Insets(13,13,0,0);
	
				// insert restriction
				gbc.gridx = 0;
				gbc.gridy = 0;
				getContentPane().add(restrictionLbl, gbc);
				
				// insert value
				gbc.gridy = 1;
				gbc.insets = new Insets(5,13,0,0);
				getContentPane().add(valueLbl, gbc);
				
				gbc.gridy = 0;
				gbc.gridx = 1;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 1.0;
				gbc.insets = new Insets(13,5,0,13);
				getContentPane().add(_restrictionValueLbl, gbc);

				gbc.gridy = 1;
				gbc.insets = new Insets(5,5,0,13);
				getContentPane().add(_valueFld, gbc);
				
				// create 'ok' and 'cancel' buttons
				JPanel okCancel = new JPanel(new GridBagLayout());
				JButton okBtn = new JButton("OK");

				// Parse the value into its concrete data type
				okBtn.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							String errMsg = null;
							Object value = null;
							// Parsing yields an Integer or a Double. "0" is refused in POS_INT
							// mode, "-1" in NON_NEG_INT mode, and "3" in DECIMAL mode becomes 3.0.
							switch (_mode) {
								case INT:
									try {
										value = Integer.valueOf(_valueFld.getText());
									} catch (NumberFormatException nfe) {
										errMsg = "The value must be an integer";
									}
									break;
								case POS_INT:
									try {
										value = Integer.valueOf(_valueFld.getText());
										if (((Integer)value).intValue() < 1)
											errMsg = "The value must be a positive integer";
									} catch (NumberFormatException nfe) {
										errMsg = "The value must be a positive integer";
									}
									break;
								case DECIMAL:
									try {
										value = Double.valueOf(_valueFld.getText());
									} catch (NumberFormatException nfe) {
										errMsg = "The value must be a decimal number";
									}
									break;
								case NON_NEG_INT:
									try {
										value = Integer.valueOf(_valueFld.getText());
										if (((Integer)value).intValue() < 0)
											errMsg = "The value must be a non-negative integer";
									} catch (NumberFormatException nfe) {
										errMsg = "The value must be a non-negative integer";
									}
									break;
								default:
									errMsg = "Unknown mode " + _mode;
							}

							// make sure that the value is within the restriction range
							if (errMsg == null && !_schema.isValid(value.toString())) {
								errMsg = "The value must be within the range " +
									_restrictionValueLbl.getText();
							}
							
							if (errMsg != null) {
								JOptionPane.showMessageDialog(NumericValueDialog.this, errMsg,
									"Invalid value", JOptionPane.INFORMATION_MESSAGE);
							} else {
								// The value is stored only on OK; after Cancel, getValue returns
								// the last accepted value or null.
								_value = value;
								_selection = OK_SELECTED;
								hide();
							}
						}
					}
				);
				
				JButton cancelBtn = new JButton("Cancel");
				cancelBtn.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							_selection = CANCEL_SELECTED;
							hide();
						}
					}
				);
				
				gbc = new GridBagConstraints();
				gbc.gridx = 0;
				okCancel.add(okBtn, gbc);
				gbc.gridx = 1;
				gbc.insets = new Insets(0,5,0,0);
				okCancel.add(cancelBtn, gbc);
				
				// add panel to content pane
				gbc.gridx = 0;
				gbc.anchor = GridBagConstraints.SOUTHEAST;
				gbc.gridwidth = 5;
				gbc.gridy = 50;
				gbc.insets = new Insets(13,13,13,13);
				getContentPane().add(okCancel, gbc);
				
				pack();
			}
			
			/**
			 * Blocks because the dialog is modal, so _selection holds its final value when this
			 * returns.
			 */
			public int showDlg() {
				show();
				return _selection;
			}
				
			/**
			 * Prefills the field, for example with the value being edited.
			 */
			public void setValue(String value) {
				_valueFld.setText(value);
			}
			
			public Object getValue() {
				return _value;
			}

			// whether ok or cancel was selected
			private int _selection = CANCEL_SELECTED;
	
			// text field for value
			private JTextField _valueFld;

			// mode - whether decimal, integer, etc.
			private int _mode = INT;

			// tentative numeric value
			private Object _value;
			
			// restriction label
			private JLabel _restrictionValueLbl;
			
			// XMLSchemaBuilderImpl object for checking XML range
			private XMLSchemaBuilderImpl _schema;
		}
		
		/**
		 * Modal dialog for min and max facets: two fields, each with a "<" or "<=" box, around an
		 * X label. Its result is a list of {facet name, value text} pairs.
		 */
		private class NumericRestrictionDialog
			extends JDialog {
			public static final int CANCEL_SELECTED = 0;
			public static final int OK_SELECTED = 1;
			public static final int INT = 1;
			public static final int POS_INT = 2;
			public static final int DECIMAL = 3;
			public static final int NON_NEG_INT = 4;
			private XMLSchemaBuilderImpl _schema;
	
			public NumericRestrictionDialog(Frame frame, XMLSchemaBuilderImpl schema) {
				super(frame);
				setModal(true);

				_schema = schema;

				// Determine the parent data type
				String parentDataType = _schema.getBaseDataTypeName();
				int index = parentDataType.lastIndexOf("#");
				if (index > -1) {
					parentDataType = parentDataType.substring(index+1);
				}	
				// Use the mode value to tag which data type we're dealing with
				// and to set the dialog name accordingly.
				if (parentDataType.equals("integer")) {
					_mode = INT;
					setTitle("Integer restriction");
				} else if (parentDataType.equals("positiveInteger")) {
					_mode = POS_INT;
					setTitle("Positive integer restriction");
				} else if (parentDataType.equals("nonNegativeInteger")) {
					_mode = NON_NEG_INT;
					setTitle("Non-negative integer restriction");
				} else if (parentDataType.equals("decimal") || parentDataType.equals("float")) {
					_mode = DECIMAL;
					setTitle("Decimal restriction");
				}
				
				getContentPane().setLayout(new GridBagLayout());
				GridBagConstraints gbc = new GridBagConstraints();

				// create min and max combo boxes and value fields
				_minBox = new JComboBox();
				_minBox.addItem("<");
				_minBox.addItem("<=");
				_maxBox = new JComboBox();
				_maxBox.addItem("<");
				_maxBox.addItem("<=");
				_minFld = new JTextField(3);
				_maxFld = new JTextField(3);

				gbc.anchor = GridBagConstraints.WEST;
				gbc.insets = new Insets(13,13,0,0);
	
				// spread objects over 5 columns
				// insert min value
				gbc.gridx = 0;
				gbc.gridy = 0;
				getContentPane().add(_minFld, gbc);
				
				// insert min box
				gbc.gridx = 1;
				gbc.insets = new Insets(13,5,0,0);
				getContentPane().add(_minBox, gbc);
				
				// insert X label
				gbc.gridx = 2;
				getContentPane().add(new JLabel("X"), gbc);
				
				// insert max box
				gbc.gridx = 3;
				getContentPane().add(_maxBox, gbc);
				
				// insert max value
				gbc.gridx = 4;
				gbc.insets = new Insets(13,5,0,13);
				getContentPane().add(_maxFld, gbc);
				
				// create 'ok' and 'cancel' buttons
				JPanel okCancel = new JPanel(new GridBagLayout());
				JButton okBtn = new JButton("OK");

				// Validate the bounds and build the restriction list
				okBtn.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							String errMsg = null;

							// An empty field stands for an unbounded end, but only while checking.
							// Equal bounds are allowed only when both operators are "<=": 5 <= X
							// <= 5 passes, while 5 < X <= 5 does not.
							switch (_mode) {
								case INT:
									try {
										int min;
										if (_minFld.getText().trim().length() == 0)
											min = Integer.MIN_VALUE;
										else
											min = Integer.parseInt(_minFld.getText());
										int max;
										if (_maxFld.getText().trim().length() == 0)
											max = Integer.MAX_VALUE;
										else
											max = Integer.parseInt(_maxFld.getText());
										if (min == max) {
											if (_minBox.getSelectedIndex() == 0 ||
												_maxBox.getSelectedIndex() == 0) {
												errMsg = "The max value must be " +
													"greater than the min value when used with exclusive operators";
											}
										} else if (max < min) {
											errMsg = "The max value must be greater than or equal to the min value";
										}
									} catch (NumberFormatException nfe) {
										errMsg = "The min and/or max values must be integers";
									}
									break;
								case POS_INT:
								case NON_NEG_INT:
									try {
										int min;
										// In both positive and non-negative modes an empty min is
										// taken as 1 for the checks.
										if (_minFld.getText().trim().length() == 0)
											min = 1;
										else
											min = Integer.parseInt(_minFld.getText());
										int max;
										if (_maxFld.getText().trim().length() == 0)
											max = Integer.MAX_VALUE;
										else
											max = Integer.parseInt(_maxFld.getText());
										if (_mode == POS_INT) {
											if (min < 1 || max < 1) {
												errMsg = "The min and/or max values must be " +
													"positive integers";
												// This break leaves the switch, so the order checks
												// below are skipped.
												break;
											}
										} else {
											if (min < 0 || max < 0) {
												errMsg = "The min and/or max values must be " +
													"non-negative integers";
												break;
											}
										}
										if (min == max) {
											if (_minBox.getSelectedIndex() == 0 ||
												_maxBox.getSelectedIndex() == 0) {
												errMsg = "The max value must be " +
													"greater than the min value when used with exclusive operators";
										}
										} else if (max < min) {
											errMsg = "The max value must be greater than or equal to the min value";
										}
									} catch (NumberFormatException nfe) {
										errMsg = "The min and/or max values must be integers";
									}
									break;
								case DECIMAL:
									try {
										double minDec;
										// -Double.MAX_VALUE is the lowest finite double, unlike
										// Double.MIN_VALUE, which is the smallest positive one.
										if (_minFld.getText().trim().length() == 0)
											minDec = -Double.MAX_VALUE;
										else	
											minDec = Double.parseDouble(_minFld.getText());
										double maxDec;
										if (_maxFld.getText().trim().length() == 0)
											maxDec = Double.MAX_VALUE;
										else
											maxDec = Double.parseDouble(_maxFld.getText());
										if (minDec == maxDec) {
											if (_minBox.getSelectedIndex() == 0 ||
												_maxBox.getSelectedIndex() == 0) {
												errMsg = "The max value must be greater " +
													"than the min value when used with exclusive operators";
											}
										} else if (maxDec < minDec) {
											errMsg = "The max value must be greater than or " +
												"equal to the min value";
										}
									} catch (NumberFormatException nfe) {
										errMsg = "The min and/or max values must be decimals";
									}
									break;
							}
							if (errMsg != null) {
								JOptionPane.showMessageDialog(NumericRestrictionDialog.this, errMsg,
									"Invalid restriction", JOptionPane.INFORMATION_MESSAGE);
							} else {
								// Add the restrictions to the list
								_restrictions = new Vector();
								String minVal = _minFld.getText().trim();
								if (minVal.length() > 0) {
									String restrict;
									if (_minBox.getSelectedIndex() == 0)
										restrict = "minExclusive";
									else
										restrict = "minInclusive";

									// Each entry is a two-element array of facet name and value
									// text, the form createNewSchema expects.
									_restrictions.addElement(new String[] {restrict, minVal});
								}
								String maxVal = _maxFld.getText().trim();
								if (maxVal.length() > 0) {
									String restrict;
									if (_maxBox.getSelectedIndex() == 0)
										restrict = "maxExclusive";
									else
										restrict = "maxInclusive";
									_restrictions.addElement(new String[] {restrict, maxVal});
								}

								_selection = OK_SELECTED;
								hide();
							}
						}
					}
				);

				JButton cancelBtn = new JButton("Cancel");
				cancelBtn.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent ae) {
							_selection = CANCEL_SELECTED;
							hide();
						}
					}
				);
				
				gbc = new GridBagConstraints();
				gbc.gridx = 0;
				okCancel.add(okBtn, gbc);
				gbc.gridx = 1;
				gbc.insets = new Insets(0,5,0,0);
				okCancel.add(cancelBtn, gbc);
				
				// add panel to content pane
				gbc.gridx = 0;
				gbc.anchor = GridBagConstraints.SOUTHEAST;
				gbc.gridwidth = 5;
				gbc.gridy = 50;
				gbc.insets = new Insets(13,13,13,13);
				getContentPane().add(okCancel, gbc);

				// populate with any existing values
				Iterator it = _schema.getCurrentRestrictionNames().iterator();
				while (it.hasNext()) {
					String restriction = (String) it.next();
					String value = _schema.getRestrictionValue(restriction);
					if (restriction.equals("minExclusive")) {
						_minBox.setSelectedIndex(0);
						_minFld.setText(value);
					} else if (restriction.equals("minInclusive")) {
						_minBox.setSelectedIndex(1);
						_minFld.setText(value);					
					} else if (restriction.equals("maxExclusive")) {
						_maxBox.setSelectedIndex(0);
						_maxFld.setText(value);
					} else if (restriction.equals("maxInclusive")) {
						_maxBox.setSelectedIndex(1);
						_maxFld.setText(value);
					}
				}					
				pack();
			}
			
			public int showDlg() {
				show();
				return _selection;
			}
				
			public Vector getRestrictions() {
				return _restrictions;
			}

			// whether ok or cancel was selected
			private int _selection = CANCEL_SELECTED;
	
			// text fields for min and max values
			private JTextField _minFld;
			private JTextField _maxFld;

			// combo boxes for min and max box values
			private JComboBox _minBox;
			private JComboBox _maxBox;

			// mode - whether decimal, integer, etc.
			private int _mode = INT;

			// tentative restriction values
			private Vector _restrictions;			
		}

    /**
     * Modal dialog that reads a string value, which must satisfy the schema's facets.
     */
    private class StringValueDialog extends JDialog
    {
      public static final int CANCEL_SELECTED = 0;
      public static final int OK_SELECTED = 1;
      private XMLSchemaBuilderImpl _schema;

      public StringValueDialog(Frame frame, XMLSchemaBuilderImpl schema)
      {
        super(frame);
        this.setModal(true);
        _schema = schema;
        this.setTitle("String value");
        this.getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        JLabel restrictionLbl = new JLabel("Restriction:");
        _restrictionValueLbl = new JLabel(getStringForSchema(_schema));
        JLabel valueLbl = new JLabel("Value:");
        _valueFld = new JTextField();

        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(13, 13, 0, 0);
        gbc.gridx = 0;
        gbc.gridy = 0;
        getContentPane().add(restrictionLbl, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(5, 13, 0, 0);
        getContentPane().add(valueLbl, gbc);
        gbc.gridy = 0;
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.insets = new Insets(13, 5, 0, 13);
        getContentPane().add(_restrictionValueLbl, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(5, 5, 0, 13);
        getContentPane().add(_valueFld, gbc);

        JPanel okCancel = new JPanel(new GridBagLayout());
        JButton okBtn = new JButton("OK");
        okBtn.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent ae)
          {
            String errMsg = null;

            if(!_schema.isValid(_valueFld.getText()))
            {
              errMsg = "The value must be within the range " + _restrictionValueLbl.getText();
            }

            if(errMsg != null)
            {
              JOptionPane.showMessageDialog(StringValueDialog.this, errMsg, "Invalid value", JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
              _selection = OK_SELECTED;
              hide();
            }
          }
        });

        JButton cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent ae)
          {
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
        gbc.gridwidth = 5;
        gbc.gridy = 50;
        gbc.insets = new Insets(13, 13, 13, 13);
        getContentPane().add(okCancel, gbc);

        this.pack();
      }

      public int showDlg()
      {
        this.show();
        return _selection;
      }

      public void setValue(String value)
      {
        _valueFld.setText(value);
      }

      /**
       * Returns the field text whichever button was pressed; callers read it only after OK.
       */
      public String getValue()
      {
        return _valueFld.getText();
      }

      private int _selection = CANCEL_SELECTED;
      private JTextField _valueFld;
      private Object _value;
      private JLabel _restrictionValueLbl;
    }

    /**
     * Modal dialog offering three mutually exclusive string facets: an exact length, a length
     * range, or a pattern written in a simple wildcard form.
     */
    private class StringRestrictionDialog extends JDialog
    {
      public static final int CANCEL_SELECTED = 0;
      public static final int OK_SELECTED = 1;

      public StringRestrictionDialog(Frame frame, XMLSchemaBuilderImpl schema)
      {
        super(frame);
        this.setModal(true);
        this.setTitle("String restriction");
        _schema = schema;
        this.getContentPane().setLayout(new GridBagLayout());
        JLabel restrictionLbl = new JLabel("The string must:");
        JLabel equalLbl1 = new JLabel("be exactly");
        _equalFld = new JTextField(3);
        JLabel equalLbl2 = new JLabel("characters long");
        JPanel equalPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        equalPanel.add(equalLbl1, gbc);
        gbc.insets = new Insets(0, 5, 0, 0);
        gbc.gridx = 1;
        equalPanel.add(_equalFld, gbc);
        gbc.gridx = 2;
        equalPanel.add(equalLbl2, gbc);

        JLabel betweenLbl1 = new JLabel("be between");
        _minFld = new JTextField(3);
        JLabel betweenLbl2 = new JLabel("and");
        _maxFld = new JTextField(3);
        _minFld.setEnabled(false);
        _maxFld.setEnabled(false);
        JLabel betweenLbl3 = new JLabel("characters long");
        JPanel betweenPanel = new JPanel(new GridBagLayout());
        gbc.gridx = 0;
        gbc.insets = new Insets(0, 0, 0, 0);
        betweenPanel.add(betweenLbl1, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(0, 5, 0, 0);
        betweenPanel.add(_minFld, gbc);
        gbc.gridx = 2;
        betweenPanel.add(betweenLbl2, gbc);
        gbc.gridx = 3;
        betweenPanel.add(_maxFld, gbc);
        gbc.gridx = 4;
        betweenPanel.add(betweenLbl3, gbc);

        JLabel patternLbl = new JLabel("match the regular expression");
        _patternFld = new JTextField();
        _patternFld.setEnabled(false);
        JPanel patternPanel = new JPanel(new GridBagLayout());
        gbc.gridx = 0;
        gbc.insets = new Insets(0, 0, 0, 0);
        patternPanel.add(patternLbl, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(0, 5, 0, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        patternPanel.add(_patternFld, gbc);
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0;

        // Each radio button's listener enables only its own fields. Clicking the first button
        // selects it and enables the length field from the start.
        ButtonGroup group = new ButtonGroup();
        _equalBtn = new JRadioButton();
        _equalBtn.addItemListener(new ItemListener()
        {
          public void itemStateChanged(ItemEvent ie)
          {
            _equalFld.setEnabled(_equalBtn.isSelected());
          }
        });

        _betweenBtn = new JRadioButton();
        _betweenBtn.addItemListener(new ItemListener()
        {
          public void itemStateChanged(ItemEvent ie)
          {
            _minFld.setEnabled(_betweenBtn.isSelected());
            _maxFld.setEnabled(_betweenBtn.isSelected());
          }
        });

        _patternBtn = new JRadioButton();
        _patternBtn.addItemListener(new ItemListener()
        {
          public void itemStateChanged(ItemEvent ie)
          {
            _patternFld.setEnabled(_patternBtn.isSelected());
          }
        });

        group.add(_equalBtn);
        group.add(_betweenBtn);
        group.add(_patternBtn);
        _equalBtn.doClick();

        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(13, 13, 0, 13);
        gbc.gridwidth = 2;
        getContentPane().add(restrictionLbl, gbc);
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(5, 13, 0, 0);
        getContentPane().add(_equalBtn, gbc);
        gbc.gridy = 2;
        getContentPane().add(_betweenBtn, gbc);
        gbc.gridy = 3;
        getContentPane().add(_patternBtn, gbc);
        gbc.gridy = 1;
        gbc.gridx = 1;
        gbc.insets = new Insets(5, 5, 0, 13);
        getContentPane().add(equalPanel, gbc);
        gbc.gridy = 2;
        getContentPane().add(betweenPanel, gbc);
        gbc.gridy = 3;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(patternPanel, gbc);
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;

        JPanel okCancel = new JPanel(new GridBagLayout());
        JButton okBtn = new JButton("OK");
        okBtn.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent ae)
          {
            String errMsg = null;
            int minLen, maxLen;
            boolean minSet = false, maxSet = false;

            // For a range, an empty field is unbounded and produces no facet, but at least one
            // bound is needed. Neither bound may be negative, and equal bounds are refused in
            // favour of the exact-length option: 3 and 3 is refused, while 3 and an empty max
            // yields only minLength 3.
            if(_betweenBtn.isSelected())
            {
              try
              {
                if(_minFld.getText().trim().length() == 0)
                {
                  minLen = 0;
                }
                else
                {
                  minLen = Integer.parseInt(_minFld.getText());
                  minSet = true;
                }

                if(_maxFld.getText().trim().length() == 0)
                {
                  maxLen = Integer.MAX_VALUE;
                }
                else
                {
                  maxLen = Integer.parseInt(_maxFld.getText());
                  maxSet = true;
                }

                if(!minSet && !maxSet)
                {
                  errMsg = "Please enter a min and/or max length";
                }
                else if(minLen < 0 || maxLen < 0)
                {
                  errMsg = "The min and/or max length must be greater than or equal to 0";
                }
                else if(maxLen < minLen)
                {
                  errMsg = "The max length must be greater than min length";
                }
                else if(minLen == maxLen)
                {
                  errMsg = "The min and max length must not be equal (use the equal option instead)";
                }
              }
              catch(NumberFormatException nfe)
              {
                errMsg = "The min and/or max length must be an integer";
              }
            }
            else if(_equalBtn.isSelected())
            {
              try
              {
                int length = Integer.parseInt(_equalFld.getText());
                if(length < 0)
                {
                  errMsg = "The length must be greater than or equal to 0";
                }
              }
              catch(NumberFormatException nfe)
              {
                errMsg = "The length must be an integer";
              }
            }
            else if(_patternBtn.isSelected())
            {
              if(_patternFld.getText().trim().length() == 0)
              {
                errMsg = "Please enter a regular expression";
              }
            }

            if(errMsg != null)
            {
              JOptionPane.showMessageDialog(StringRestrictionDialog.this, errMsg, "Invalid restriction", JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
              _restrictions = new Vector();

              if(_equalBtn.isSelected())
              {
                // Values are stored trimmed; surrounding spaces already fail the integer parse
                // above.
                _restrictions.addElement(new String[]{"length", _equalFld.getText().trim()});
              }
              else if(_betweenBtn.isSelected())
              {
                if(minSet)
                {
                  _restrictions.addElement(new String[]{"minLength", _minFld.getText().trim()});
                }

                if(maxSet)
                {
                  _restrictions.addElement(new String[]{"maxLength", _maxFld.getText().trim()});
                }
              }
              else if(_patternBtn.isSelected())
              {
                // The wildcard form is stored as a real regular expression.
                String regex = convertToRegex(_patternFld.getText().trim());
                _restrictions.addElement(new String[]{"pattern", regex});
              }

              _selection = OK_SELECTED;
              hide();
            }
          }
        });

        JButton cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent ae)
          {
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
        gbc.insets = new Insets(13, 13, 13, 13);
        getContentPane().add(okCancel, gbc);

        // Prefilling selects the option of the last facet read, and setSelected fires the item
        // listeners, which enable the right fields.
        Iterator it = _schema.getCurrentRestrictionNames().iterator();
        while(it.hasNext())
        {
          String restriction = (String)it.next();
          String value = _schema.getRestrictionValue(restriction);

          if(restriction.equals("length"))
          {
            _equalBtn.setSelected(true);
            _equalFld.setText(value);
          }
          else if(restriction.equals("minLength"))
          {
            _betweenBtn.setSelected(true);
            _minFld.setText(value);
          }
          else if(restriction.equals("maxLength"))
          {
            _betweenBtn.setSelected(true);
            _maxFld.setText(value);
          }
          else if(restriction.equals("pattern"))
          {
            _patternBtn.setSelected(true);
            _patternFld.setText(convertFromRegex(value));
          }
        }

        this.pack();
      }

      public int showDlg()
      {
        this.show();
        return _selection;
      }

      public Vector getRestrictions()
      {
        return _restrictions;
      }

      /* converts user input to regular expression format
       * input: aaaa.aa*aa
       * output: aaaa\.aa[0-9]{1,3}aa
       */
      private String convertToRegex(String userInput)
      {
        // Works in two passes: each '.' that is not already preceded by a backslash gets one, then
        // each '*' becomes "[0-9]{1,3}". The replacement text contains no dot, so the order of the
        // passes does not change the result.
        String regex = new String(userInput);

        //replacing . with \.
        int index = 0;

        // After a backslash is inserted the index moves two places, past the escaped dot; an
        // already escaped dot moves it one place. A dot at position 0 has no character before it
        // and is handled separately, so ".a" becomes "\.a".
        while(index >= 0)
        {
          System.out.println("regex = " + regex);
          index = regex.indexOf('.', index);
          if(index >= 0)
          {
            //check if at start of string
            if(index == 0)
            {
              regex = "\\" + regex;
              index += 2;
              continue;
            }

            char c = regex.charAt(index - 1);
            if(c != '\\')
            {
              regex = regex.substring(0, index) + "\\" + regex.substring(index);
              index += 2;
            }
            else
              index++;
          }
        }

        //replacing * with [0-9]{1,3}
        index = 0;
        String replacement = "[0-9]{1,3}";

        while(index >= 0)
        {
          System.out.println("regex = " + regex);
          index = regex.indexOf('*', index);
          if(index >= 0)
          {
            //check if at start of string
            if(index == 0)
              regex = replacement + regex.substring(index + 1);
            else
              regex = regex.substring(0, index) + replacement + regex.substring(index + 1);

            // Jumping past the inserted text keeps the search from reading it again; "a*b*"
            // becomes "a[0-9]{1,3}b[0-9]{1,3}".
            index += replacement.length();
          }
        }

        System.out.println("final regex: " + regex);
        System.out.println("converted back: " + convertFromRegex(regex));
        return regex;
      }

      /* converts regular expression format to user friendly format
       * input: aaaa\.aa[0-9]{1,3}aa
       * output: aaaa.aa*aa
       */
      private String convertFromRegex(String regex)
      {
        // Reverses convertToRegex: every backslash is removed, then each "[0-9]{1,3}" becomes '*',
        // so "a\.b[0-9]{1,3}" reads "a.b*". Backslashes typed by the user are removed as well.
        String friendlyStr = new String(regex);

        //replacing \ with blank(all occurrences)
        friendlyStr = friendlyStr.replaceAll("\\\\", "");

        //replacing [0-9]{1,3} with *
        int index = 0;
        String pattern = "[0-9]{1,3}";

        while(index >= 0)
        {
          index = friendlyStr.indexOf(pattern, index);
          if(index >= 0)
          {
            friendlyStr = friendlyStr.substring(0, index) + '*' + friendlyStr.substring(index + pattern.length());
            // After a replacement the index moves one place, past the '*' just written.
            index++;
          }
        }

        return friendlyStr;
      }

      private int _selection = CANCEL_SELECTED;
      private JTextField _equalFld, _minFld, _maxFld;
      private JRadioButton _equalBtn, _betweenBtn, _patternBtn;
      private JTextField _patternFld;
      private XMLSchemaBuilderImpl _schema;
      private Vector _restrictions;
    }

    /**
     * Datatype menu item used outside instance mode. It asks for facets, derives a new datatype
     * from the role's schema, stores that schema in the XML repository under the new type name,
     * and adds the name as the role's class row. Afterwards the item disables itself until Remove
     * in the range editor enables it again.
     */
    private class XMLSchemaRestrictionItem extends JMenuItem
    {
      private TargetClassDescription _tcd;
      private XMLSchemaBuilderImpl _schema;
      private String _dataTypeName;

      public XMLSchemaRestrictionItem(TargetClassDescription tcd, XMLSchemaBuilderImpl schema)
      {
        _dataTypeName = schema.getBaseDataTypeName();
        int index = _dataTypeName.lastIndexOf("#");
        if(index > -1)
          _dataTypeName = _dataTypeName.substring(index + 1);
        System.out.println("schema is: " + schema.toString());
        this.setText("New " + _dataTypeName + " restriction...");
        _tcd = tcd;
        _schema = schema;
        addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent ae)
          {
            if(_frame == null)
            {
              Component parent = PropertiesPanel.this.getParent();
              while(parent != null && !(parent instanceof JFrame))
              {
                parent = parent.getParent();
              }

              _frame = (JFrame)parent;
            }

            Vector restrictions = editSchema(_schema, _frame);

            if(restrictions != null)
            {
              try
              {
                XMLSchemaBuilderImpl schema = createNewSchema(_schema, restrictions);
                String schemaStr = schema.convertToSchema();
                _xmlRepository.putSchema(schema.getCurrentDataTypeName(), schemaStr);
                // The schema is stored before the row is added, because the renderers look the
                // type name up in the repository to show its facets.
                _targetTableModel.addTarget(_tcd.getTargetRoleName(), schema.getCurrentDataTypeName(), _tcd.getTargetClassName(), new Boolean(false), new Boolean(true), _resType);
                XMLSchemaRestrictionItem.this.setEnabled(false);
              }
              catch(Exception xcp)
              {
                xcp.printStackTrace();
              }
            }
          }
        });
      }
    }

    /**
     * Copies the original by writing it out and parsing it again, then applies each {facet, value}
     * pair. Finally it derives a datatype named "id" plus a unique identifier, in the namespace
     * without its trailing '#'.
     */
    public XMLSchemaBuilderImpl createNewSchema(XMLSchemaBuilderImpl origSchema, Vector restrictions) throws Exception
    {
      String origSchemaStr = origSchema.convertToSchema();
      Vector schemaV = new Vector(1);
      schemaV.addElement(origSchemaStr);
      XMLSchemaBuilderImpl schema = new XMLSchemaBuilderImpl(schemaV);
      Iterator it = restrictions.iterator();

      while(it.hasNext())
      {
        String[] restrict = (String[])it.next();
        schema.setRestrictionValue(restrict[0], restrict[1]);
      }

      String namespace = "urn:KAoSXMLScheme#";
      // A fresh identifier on every call, so each derived type gets its own name even when the
      // facets are equal.
      String name = "id" + UniqueIdentifier.GenerateUID();
      namespace = namespace.substring(0, namespace.length() - 1);
      schema.deriveDataType(namespace, name);
      return schema;
    }

    /**
     * Chooses the restriction dialog from the base type's short name, either string or one of the
     * numeric names; any other type shows an error. Returns the facet pairs on OK and null
     * otherwise. A null frame is replaced by the enclosing JFrame, if there is one.
     */
    public Vector editSchema(XMLSchemaBuilderImpl schema, Frame frame)
    {
      if(frame == null)
      {
        Component parent = PropertiesPanel.this.getParent();
        while(parent != null && !(parent instanceof JFrame))
        {
          parent = parent.getParent();
        }

        frame = (JFrame)parent;
      }

      Vector restrictions = null;
      String dataTypeName = JenaListCellRenderer.getShortName(schema.getBaseDataTypeName());

      if(dataTypeName.equals("string"))
      {
        StringRestrictionDialog dlg = new StringRestrictionDialog(frame, schema);
        Point p = PropertiesPanel.this.getLocationOnScreen();
        dlg.setLocation(p);

        if(dlg.showDlg() == StringRestrictionDialog.OK_SELECTED)
        {
          restrictions = dlg.getRestrictions();
        }
      }
      else if(dataTypeName.equals("integer") || dataTypeName.equals("positiveInteger")
              || dataTypeName.equals("nonNegativeInteger") || dataTypeName.equals("decimal")
              || dataTypeName.equals("float"))
      {
        NumericRestrictionDialog dlg = new NumericRestrictionDialog(frame, schema);
        Point p = PropertiesPanel.this.getLocationOnScreen();
        dlg.setLocation(p);

        if(dlg.showDlg() == NumericRestrictionDialog.OK_SELECTED)
        {
          restrictions = dlg.getRestrictions();
        }
      }
      else
      {
        JOptionPane.showMessageDialog(frame, "No GUI defined for datatype '" + dataTypeName + "'", "Unsupported Datatype", JOptionPane.ERROR_MESSAGE);
      }

      return restrictions;
    }

    public Object editSchemaValue(XMLSchemaBuilderImpl schema, Frame frame)
    {
      return editSchemaValue(schema, frame, null);
    }

    /** Displays a value dialog to edit a value of type <code>schema</code>.  <code>oldValue</code> should be null if
	a new value is being specified or a previous value if the old one is being edited.
        @param schema the XMLSchemaBuilderImpl object representing the value you want to edit
	@param frame the parent frame. If this is null, the containing frame of this panel will be used as the parent.
	@return the edited value, or null if it was cancelled or left unchanged
        @see kaos.xmlschema.util.XMLSchemaBuilderImpl
    */
    public Object editSchemaValue(XMLSchemaBuilderImpl schema, Frame frame, Object oldValue) {
	// getParent here refers to the panel, since this method belongs to the enclosing
	// PropertiesPanel.
	if (frame == null) {
	    Component parent = getParent();
	    while (parent != null && !(parent instanceof JFrame))
		parent = parent.getParent();
	    frame = (JFrame)parent;
	}

	Object newValue = null;

	String dataTypeName = JenaListCellRenderer.getShortName(schema.getBaseDataTypeName());
	if (dataTypeName.equals("string")) {
	    StringValueDialog dlg = new StringValueDialog(frame, schema);
	    if (oldValue != null)
		dlg.setValue(oldValue.toString());
	    Point p = getLocationOnScreen();
	    dlg.setLocation(p);
	    // Any result other than OK_SELECTED leaves newValue null.
	    if (dlg.showDlg() == StringValueDialog.OK_SELECTED)
		newValue = dlg.getValue();
	}
	else if (dataTypeName.equals("integer") || dataTypeName.equals("positiveInteger") || dataTypeName.equals("nonNegativeInteger") || dataTypeName.equals("decimal") || dataTypeName.equals("float")) {
	    NumericValueDialog dlg = new NumericValueDialog(frame, schema);
	    if (oldValue != null) {
		dlg.setValue(oldValue.toString());
	    }
	    Point p = getLocationOnScreen();
	    dlg.setLocation(p);
	    if (dlg.showDlg() == NumericValueDialog.OK_SELECTED)
		newValue = dlg.getValue();
	}
	else
	    JOptionPane.showMessageDialog(frame, "No GUI defined for datatype '" + dataTypeName + "'", "Unsupported Datatype", JOptionPane.ERROR_MESSAGE);
	// A result equal to the old value counts as no change, so callers update only after a real
	// edit.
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
	    int index = _dataTypeName.lastIndexOf("#");
	    if (index > -1)
		_dataTypeName = _dataTypeName.substring(index + 1);
            setText("New " + _dataTypeName + " value...");
            _tcd = tcd;
            _schema = schema;
            addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
		    if (_frame == null) {
			Component parent = PropertiesPanel.this.getParent();
			while (parent != null && !(parent instanceof JFrame))
			    parent = parent.getParent();
			_frame = (JFrame)parent;
		    }
		    Object value = editSchemaValue(_schema, _frame);
		    if (value != null) {
			try {
			    // The value's text becomes the row entry, so an Integer or Double is stored in its
			    // toString form.
			    _targetTableModel.addTarget(_tcd.getTargetRoleName(), value.toString(), _tcd.getTargetClassName(), new Boolean(false), new Boolean(false), _resType);
			}
			catch (Exception xcp) {
			    xcp.printStackTrace();
			}
		    }
                }
            });
        }
    }

    /* Menu item that adds a class or an instance as a target of a role */
    protected class TargetMenuItem extends JMenuItem {
	/**
	 * One class or individual, shown by its short name with the full name as tooltip. Choosing it
	 * adds it to the role's row and enables the bindings submenu.
	 */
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
		    // A class fills the row on its own, so both submenus are locked. An individual locks
		    // only the class submenu and this item, leaving the other individuals selectable.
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
	/**
	 * Row heights are changed later on the event queue rather than while the renderer runs during
	 * painting.
	 */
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
	/**
	 * Builds one line for the values, one line per role-value map and a final "Bound to" line,
	 * then sizes the row to fit the text.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    String text = new String();
	    TargetTableModel.RangeValue rangeValue = (TargetTableModel.RangeValue)value;
	    // Unmatched rows have no values, so only their map lines and binding line are drawn.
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

	    // Checked on every paint, but a height change is queued only when the height actually
	    // differs.
	    if (table.getRowHeight(row) != getPreferredSize().height) {
		SwingUtilities.invokeLater(new TableRowHeightRunnable(table, row, getPreferredSize().height));
	    }
	    TableColumn tc = table.getColumnModel().getColumn(column);
	    // The column only ever grows, to the widest text plus the margin on both sides.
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

    /**
     * Edits the range cell as read-only HTML in which each value is a link; clicking a link opens
     * a popup to edit or remove that value. Nothing is written back through the table's editing
     * cycle, since the editor value is always null; changes go straight to the model's methods.
     */
    public class RangeValueCellEditor extends AbstractCellEditor implements TableCellEditor, CellEditorListener, HyperlinkListener, ActionListener {
        private XMLSchemaCellRenderer _xmlRenderer;
        private JEditorPane _editor;
        private JMenuItem _editItem;
        private JPopupMenu _popup;
        private Point _mousePoint;
        private int _row;
        private String _targetName;
        public RangeValueCellEditor() {
            _xmlRenderer = new XMLSchemaCellRenderer();
            _editor = new JEditorPane();
            _editor.setContentType("text/html");
            _editor.setEditable(false);
            _editor.addHyperlinkListener(this);
            addCellEditorListener(this);

            // The press position is kept so the popup can open where the link was clicked.
            _editor.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent me) {
                    _mousePoint = me.getPoint();
                }
            });

            _popup = new JPopupMenu();
            _editItem = new JMenuItem("Edit");
            // Edit starts disabled and is enabled for each clicked link in hyperlinkUpdate.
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
        /**
         * Uses _row from the last getTableCellEditorComponent call and _targetName from the last
         * clicked link.
         */
        public void actionPerformed(ActionEvent ae) {
            String role = _targetTableModel.getRoleAt(_row);
            if (ae.getActionCommand().equals("Remove")) {
		boolean isClass = _targetTableModel.getIsClassAt(_row);
                TCDMenu tcdMenu = (TCDMenu)_tcdMenuTable.get(role);
		// Before removing, the menus that locked this value are enabled again: the datatype item,
		// both submenus for a class, or the single instance item for an individual.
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
		// If that was the role's last individual, the row is gone and the class submenu may be
		// used again.
		if (!isClass && !_targetTableModel.getRole().contains(role))
		    tcdMenu.setClassMenuEnabled(true);
            }
            else if (ae.getActionCommand().equals("Edit")) {
		// getParent and getLocationOnScreen here belong to the enclosing panel, because the editor
		// itself is not a component.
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
			// A derived datatype is edited by reading its facets, deriving a fresh type from the
			// role's original datatype with the new facets, and swapping the name in the row.
			if (isClass) {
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
			    // A datatype value is edited against the role's datatype, with the old value
			    // prefilled.
			    Vector schemaV = _xmlRepository.getSchema(tcd.getTargetClassName());
			    XMLSchemaBuilderImpl schema = new XMLSchemaBuilderImpl(schemaV);
			    Object value = editSchemaValue(schema, _frame, _targetName);
			    if (value != null)
				_targetTableModel.changeTarget(role, _targetName, value.toString());
			}
		    }
		    else {
			// For ontology objects, the stored structure of the class or individual prefills the
			// dialog and the edited model is loaded back. The row changes only if the name
			// changed, and then every class or instance submenu is marked for rebuilding.
			String baseClass = _targetTableModel.getBaseRangeAt(_row);
			String oldName = _targetName;
			SerializableOntModelImpl oldModel = _ontReposServ.getConstructedOntologyStructure(oldName);
			SerializableOntModelImpl newModel = null;
			String newName = null;
			if (isClass) {
			    KAoSClassBuilderImpl classBuilder = new KAoSClassBuilderImpl(oldModel, oldName);
			    EditClassDialog dlg = new EditClassDialog(_frame, _ontQueryServ, _ontReposServ, _xmlRepository, baseClass, classBuilder);
			    dlg.setLocation(getLocationOnScreen());
			    if (dlg.showDlg() == EditClassDialog.OK_SELECTED) {
				classBuilder = dlg.getResult();
				newName = classBuilder.getClassName();
				newModel = classBuilder.getOntClass();
			    }
			}
			else {
			    OntInstanceDescription instanceBuilder = new OntInstanceDescriptionImpl(oldModel);
			    EditInstanceDialog dlg = new EditInstanceDialog(_frame, _ontQueryServ, _ontReposServ, _xmlRepository, baseClass, instanceBuilder);
			    dlg.setLocation(getLocationOnScreen());
			    if (dlg.showDlg() == EditInstanceDialog.OK_SELECTED) {
				instanceBuilder = dlg.getResult();
				newName = instanceBuilder.getName();
				newModel = instanceBuilder.getInstanceOntModel();
			    }
			}
			if (newModel != null) {
			    _ontReposServ.loadOntology(newModel, false);
			    if (!oldName.equals(newName)) {
				_targetTableModel.changeTarget(role, oldName, newName);
				if (_targetTableModel.getIsClassAt(_row)) {
				    Iterator it = _targetClassMenus.iterator();
				    while (it.hasNext()) {
					TargetClassMenu menu = (TargetClassMenu)it.next();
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
                // The link description is the full value text that was written into the href.
                _targetName = e.getDescription();
                _editItem.setEnabled(false);
		String role = _targetTableModel.getRoleAt(_row);
		TargetClassDescription tcd = ((TCDMenu)_tcdMenuTable.get(role))._tcd;
		if (tcd.isDatatypeProperty())
		    _editItem.setEnabled(true);
		else {
		    // invoke ontology method to see if there's a description for the entity
		    try {
			// The lookup only serves as a test: Edit is enabled when the repository knows a
			// structure for the name, and an UnknownConceptException quietly leaves it disabled.
			_ontReposServ.getConstructedOntologyStructure(_targetName);
			_editItem.setEnabled(true);
		    }
		    catch (UnknownConceptException uce) {
		    }
		    catch (Exception xcp) {
			_logger.logMessage("getConstructedOntologyStructure for " + _targetName + " threw exception", xcp, 3);
		    }
		}
		_popup.show(_editor, _mousePoint.x, _mousePoint.y);
            }
        }
        /**
         * For example, a 12-point font gives 2 and a 16-point font gives 4.
         */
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
            return 6;
        }
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // getFont is the panel's font; its name and size index make the HTML text match the
            // rest of the table.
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

            // The row is remembered for the popup's actions.
            _row = row;
            return _editor;
        }
        public Object getCellEditorValue() {
            return null;
        }
        /**
         * Each link's href is the full value, and its text is the friendly form at the same index,
         * since getUserFriendlyStrings returns one string per value in the same order. Two values
         * give "[<a href=v1>f1</a>, &nbsp<a href=v2>f2</a>]".
         */
        public String getHyperlinkTextForValues(Vector values) {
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

    /** Mouse listener for the target table; a double click in the complement column toggles it */
    private class MyMouseListener extends MouseAdapter {
	/**
	 * A double click on a row toggles that row's complement flag when the click falls in column 2.
	 */
	public void mouseClicked(MouseEvent me) {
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

        /**
         * Vector renderer that shows derived datatype names as their facet summary and every other
         * value by its short name.
         */
        public class XMLSchemaCellRenderer extends VectorRenderer {

            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

                return super.getTableCellRendererComponent(table, getUserFriendlyStrings((Vector) value), isSelected, hasFocus, row, column);
            }

            public Vector getUserFriendlyStrings(Vector value) {
                Vector v = value;
                Vector v2 = new Vector(v.size());

                for (Iterator it = v.iterator(); it.hasNext(); ) {
                    String val = (String) it.next();
                    // Values starting with "urn:KAoSXMLScheme#" are treated as schema names and
                    // looked up in the XML repository; a failed lookup shows "{XMLSchema ::
                    // error}".
                    if (val.startsWith("urn:KAoSXMLScheme#")) {
                        String newVal = getStringForSchema(val);
                        v2.addElement(newVal);
                    } else {
                        v2.addElement(JTPListCellRenderer.getShortName(val));
                    }
                }

                return v2;
            }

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

        /**
         * Modal dialog that builds a role-value map from two property paths and a relation type.
         * The first path starts as [selected action type, selected role] and can be extended
         * through the selected role's nested menus; the second is picked from any action type in
         * the table.
         */
        private class RoleValueMapDialog extends JDialog {
            public static final int CANCEL_SELECTED = 0;
            public static final int OK_SELECTED = 1;

            public RoleValueMapDialog(Frame frame, Hashtable actionTypeTable, TargetClassDescription selectedTcd, String selectedActionType) {
                super(frame);
                setModal(true);
                setTitle("Property Relationship");
                _tcd = selectedTcd;
                _actionTypeTable = actionTypeTable;

                getContentPane().setLayout(new GridBagLayout());

                GridBagConstraints gbc = new GridBagConstraints();

                _firstPathV = new Vector();
                _secondPathV = new Vector();

                _firstPathV.add(selectedActionType);
                _firstPathV.add(selectedTcd.getTargetRoleName());

                _firstPathSelectedListener = new ActionListener() {

                    public void actionPerformed(ActionEvent ae) {
                        RoleValueMenuItem item = (RoleValueMenuItem) ae.getSource();
                        _firstPathV = item.getPath();
                        _firstPathRange = item.getRange();
                        _firstPathBtn.setText(getPathStr(_firstPathV));
                        setSize(getPreferredSize());
                        boolean reinitSecondPropMenu = true;
                        // When a new first path is picked and a second path already exists, the
                        // second is kept only if its range is not disjoint from the new first
                        // range; otherwise it is cleared. A query error counts as disjoint.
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

                        // The second-path menu is rebuilt whenever no second path was kept, so its
                        // Done items are filtered against the new first range.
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
                _firstPathMenu.add(new RoleValueMenu(_tcd, _firstPathSelectedListener, selectedActionType));
                // Initial range of the first path, used to filter the second-path menu built
                // below.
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

                // The relation choices are the map types defined by KAoSRoleValueMap.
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
                        if (_secondPathV.isEmpty()) {
                            JOptionPane.showMessageDialog(RoleValueMapDialog.this, "Please select a value for the second property", "Missing Second Property", JOptionPane.INFORMATION_MESSAGE);
                            return;
                        }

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

            /**
             * Joins the short names of the path's elements with " -> ".
             */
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

        /**
         * Submenu for one property in a path, which shows "Please wait..." until its children
         * load. Loading starts only if the menu stays selected for half a second, so moving
         * quickly across menus does not start queries.
         */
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
                // _parent links nested menus, so a chosen Done item can rebuild the whole path.
                _parent = parent;
                _range = range;
                _actionType = actionType;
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
                                    sleep(500);
                                } catch (Exception xcp) {
                                    _logger.logMessage("inturrupted", xcp, 2);
                                }

                                // Checked again after the pause: if the user has moved on, nothing
                                // loads now, and loading happens the next time the menu stays
                                // selected long enough.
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

                    /**
                     * construct builds the menu items from ontology queries, and finished replaces
                     * the placeholder with them.
                     */
                    private class InitThread extends SwingWorker {

                        public Object construct() {
                            try {

                                Vector menuItems = new Vector();

                                // A Done item is offered when there is no range to match, or when
                                // this property's class is not disjoint from that range; so a path
                                // can end here only if its range can meet the other path's.
                                if (_range == null || !(_ontReposServ.areClassesDisjoint(_range, _tcd.getTargetClassName()))) {

                                    RoleValueMenuItem doneItem = new RoleValueMenuItem(RoleValueMenu.this);
                                    doneItem.addActionListener(_listener);
                                    menuItems.add(doneItem);
                                    menuItems.add(new JSeparator());
                                }

                                // The children are the properties applicable to this property's
                                // target class, sorted by short name, each carrying its range for
                                // that class.
                                Vector properties = _ontReposServ.getPropertiesApplicableTo(_tcd.getTargetClassName());

                                Collections.sort(properties, new JTPStringCollator());
                                for (Iterator it = properties.iterator(); it.hasNext(); ) {
                                    String propertyName = (String) it.next();
                                    String range = _ontReposServ.getRangeOnPropertyForClass(_tcd.getTargetClassName(), propertyName);
                                    // Each child gets this menu as its parent and inherits the
                                    // action type and the range filter.
                                    menuItems.add(new RoleValueMenu(new TargetClassDescription(propertyName, range), _listener, _actionType, _range, RoleValueMenu.this));
                                }

                                // Marks the menu as loaded so later selections do not query again.
                                _init = true;

                                return menuItems;
                            } catch (Exception xcp) {
                                _logger.logMessage("error getting properties", xcp, 2);
                                // On error null is returned, finished leaves the placeholder in
                                // place, and _init stays false so a later selection tries again.
                                return null;
                            }
                        }

                        public void finished() {
                            Vector menuItems = (Vector) getValue();
                            if (menuItems != null) {
                                removeAll();
                                for (Iterator it = menuItems.iterator(); it.hasNext(); ) {
                                    add((Component) it.next());

                                }
                                // Hiding and reshowing an open popup makes it resize to the new
                                // items.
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
                     * Walks up the parent chain prepending each menu's role, then prepends the
                     * action type, giving [action type, outermost role, ..., innermost role]. A
                     * Done item under r1 → r2 yields [type, r1, r2].
                     */
                    public Vector getPath() {
                        Vector path = new Vector();
                        RoleValueMenu parent = _parent;
                        while (parent != null) {
                            path.insertElementAt(parent._tcd.getTargetRoleName(), 0);
                            parent = parent._parent;
                        }

                        // The action type is taken from the Done item's own menu; children inherit
                        // it, so it is the same all along the chain.
                        if (_parent._actionType != null) {
                            path.insertElementAt(_parent._actionType, 0);
                        }

                        return path;
                    }

                    /**
                     * The range is the innermost property's target class.
                     */
                    public String getRange() {
                        return _parent._tcd.getTargetClassName();
                    }

                    private RoleValueMenu _parent;
                }
    }

    private static Logger _logger = Logger.getLogger(ClassBuilderUtils.class);	

	/**
	 * Orders target descriptions by short role name through JTPStringCollator.
	 */
	public static class TCDCollator extends JTPStringCollator
	{
		public int compare(Object o1, Object o2)
		{
			TargetClassDescription tcd1 = (TargetClassDescription)o1;
			TargetClassDescription tcd2 = (TargetClassDescription)o2;
			return super.compare(tcd1.getTargetRoleName(), tcd2.getTargetRoleName());
		}
	}
	
	/**
	 * Turns the restriction combo's text back into a type name when editing stops; only target
	 * rows are changed.
	 */
	public static class RestrictionCellEditorListener implements CellEditorListener
	{
		public void editingCanceled(ChangeEvent e) {}
		
		public void editingStopped(ChangeEvent e)
		{
			RestrictionTypeEditor editor = (RestrictionTypeEditor) e.getSource();
			
			Object value = editor.getCellEditorValue();
			
			if(value == null)
				return; // editing was stopped before final selection
			
			TargetTableModel ttm = (TargetTableModel) editor._table.getModel();
			
			if(editor._row < ttm.getRole().size())
			{
				String resType = null;
				// "is subset of" maps to "coginst_ToClassRestriction", and any other text to
				// "coginst_HasClassRestriction".
				if (value.equals("is subset of"))
					resType = "coginst_ToClassRestriction";
				else
					resType = "coginst_HasClassRestriction";
				
				ttm.setResTypeAt(resType,editor._row);
			}
		}
	}
	
	/**
	 * Binding value for an individual. Equality and hash use the full instance name, so two values
	 * for the same individual are equal.
	 */
	public static class TargetInstanceValue implements TemplateComponentValue
	{
		private String _instanceName;
		private String _friendlyString;
		public TargetInstanceValue(String instanceName)
		{
			_instanceName = instanceName;
			_friendlyString = JenaListCellRenderer.getShortName(instanceName);
		}
		
	    public String getUserFriendlyString()
		{
	        return _friendlyString;
	    }
		
		public String getInstanceName()
		{
			return _instanceName;
		}
		
		public boolean equals(Object o)
		{
			if (o instanceof TargetInstanceValue)
				return (((TargetInstanceValue)o).getInstanceName().equals(_instanceName));
			else return false;
		}
		
		public int hashCode()
		{
			return _instanceName.hashCode();
		}
		
		public String toString()
		{
			return "TargetInstanceValue("+_instanceName+")";
		}
	}
  
	 /**
	  * Compares strings by their short names using the default locale's collator. Collator's
	  * compare(Object, Object) passes strings on to this method, so sorting lists of strings also
	  * goes by short name, while getCollationKey works on the full string.
	  */
	 public static class JTPStringCollator extends Collator {
	 	public int compare(String s1, String s2) {
		  	s1 = JTPListCellRenderer.getShortName(s1);
		  	s2 = JTPListCellRenderer.getShortName(s2);
		  	return _collator.compare(s1,s2);
	  	 }
  
	 	public CollationKey getCollationKey(java.lang.String s) {
		  	return _collator.getCollationKey(s);
  		}
		  	
		public int hashCode() {
			return _collator.hashCode();
		}
	  
		private Collator _collator = Collator.getInstance();
	 }
	 
	 /**
	  * Binding value for a class. Equality and hash use the full class name.
	  */
	 public static class TargetClassValue implements TemplateComponentValue {
	 	
	 	public TargetClassValue(String className) {
	 		_className = className;
	 		_friendlyString = JenaListCellRenderer.getShortName(className);
	 	}
		  
	 	public String getUserFriendlyString() {
		  	return _friendlyString;
	  	 }
  
	 	public String getClassName() {
	 		return _className;
	 	}
			
	 	public boolean equals(Object o) {
		  	if(o instanceof TargetClassValue) {
			  	return ((TargetClassValue)o).getClassName().equals(_className);
	  		}
		  	return false;
	  	 }
  
	 	public int hashCode() {
		  	return _className.hashCode();
	  	 }
	  	
	 	public String toString() {
	 		return "TargetClassValue(" + _className + ")";
	 	}
		  	
	 	private String _className;
	 	private String _friendlyString;
	 }

    /** Renderer for JTable cells containing a Vector of Strings. */
    public static class VectorRenderer extends JLabel implements TableCellRenderer {
	/**
	 * Shows the short names in brackets, such as "[a, b]", with the full list as tooltip.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    Vector valueV = (Vector)value;
	    setText(getTextForValue(valueV));
	    String tip = valueV.toString();
	    setToolTipText(tip);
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
	 * Static so RangeValueCellRenderer can reuse it; the value must be a Vector of Strings.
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

    /**
     * Menu whose items are supplied as a list and added on first open. When they would not fit on
     * screen, they appear instead in a scrolling list in a separate window beside the menu.
     */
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
            // A new list is laid out again on the next open.
            _shown = false;
        }

        public Vector getMenuItems() {
            return _menuItems;
        }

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

        protected void menuSelected(MenuEvent me) {
            if (!_shown) {
                removeAll();
                Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                int menuItemHeight = 0;
                if (_menuItems.size() > 0) {
                    Component c = (Component) _menuItems.elementAt(0);
                    menuItemHeight = c.getPreferredSize().height;
                }
                // The height is estimated as the first item's height times the item count and
                // compared with the screen height less 15 pixels. For example, 40 items of 20
                // pixels need 800, which fits an 864-pixel-high screen but not a 768-pixel one.
                if (menuItemHeight * _menuItems.size() < d.height - 15) {
                    for (Iterator it = _menuItems.iterator(); it.hasNext(); ) {
                        add((Component) it.next());
                    }
                    _window = null;
                } else {
                    // Too tall for the screen: show the items in a scrolling window instead
                    MenuItemScrollPane sp = new MenuItemScrollPane(_menuItems, this);
                    Container parent = getParent();
                    // Climbs to the enclosing window, which must exist; it becomes the owner of
                    // the new window.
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

            // The window opens to the right of the menu, overlapping it by 2 pixels. If it would
            // cross the right screen edge, it moves to the menu's left when there is room,
            // otherwise its width is cut to fit with a 10-pixel margin. At x 1000 with a 400-wide
            // window, a 100-wide menu and a 1280-wide screen, it moves to 1000 - 100 + 4 - 400 =
            // 504.
            if (_window != null) {
                Point p = getLocationOnScreen();
                p.x += getWidth() - 2;
                p.y -= 2;
                Dimension winSize = _window.getPreferredSize();
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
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
         * Called after a list item is clicked; firing menuCanceled hides the window.
         */
        public void itemWasSelected() {
            fireMenuCanceled();
        }

        private boolean _shown = false;
        private JWindow _window;
        private Dimension _preferredWindowSize;

        protected Vector _menuItems = new Vector();

    }

    /**
     * Class used to create a menu item list for the scrollable menu
     */
    public static class MenuItemScrollPane extends JScrollPane {
        /**
         * Shows the items in a JList. The row under the mouse is highlighted as in a menu, and a
         * click runs that item's action and closes the window.
         */
        public MenuItemScrollPane(Vector menuItems, final ScrollableMenu menu) {
            _menu = menu;
            JList list = new JList(menuItems);
            list.setCellRenderer(new MenuItemCellRenderer());
            list.setBackground(menu.getBackground());
            list.addMouseMotionListener(new MouseMotionAdapter() {
                public void mouseMoved(MouseEvent me) {
                    JList list = (JList) me.getSource();
                    // locationToIndex returns the nearest row, and -1 only for an empty list.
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
                public void mouseExited(MouseEvent me) {
                    JList list = (JList) me.getSource();
                    list.clearSelection();
                }
                public void mouseClicked(MouseEvent me) {
                    JList list = (JList) me.getSource();
                    int i = list.locationToIndex(me.getPoint());
                    if (i >= 0) {
                        JMenuItem item = (JMenuItem) list.getModel().getElementAt(i);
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
     * Dialog for creating/editing an ontological class
     */
    public static class EditClassDialog extends JDialog {

        /**
         * Constructors without a class builder open an empty "New Class" dialog; the tunnel client
         * may serve as all three services.
         */
        public EditClassDialog(Frame frame, TunnelClient tunnelClient,
                String baseClass) {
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

        /**
         * Passing a class builder opens that class for editing, with its name, base class and
         * properties prefilled.
         */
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
            // The base class choices are the subclasses of baseClass, sorted by short name, with a
            // "Select..." label at index 0; an index of 0 or less means no base class.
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
                    // Changing the base class replaces the properties panel's targets, which
                    // clears its rows.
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
            gbc.gridy = 10;
            getContentPane().add(classNameLbl, gbc);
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
            getContentPane().add(_classNameFld, gbc);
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

            if (classBuilder == null) {
                setTitle("New Class");
            }
            else {
                setTitle("Edit Class");
                try {
                    _classNameFld.setText(
                    JenaListCellRenderer.getShortName(classBuilder.getClassName()));
                    // Selecting the base class fires the item listener, which calls setTargets
                    // through setBaseClass; setProperties on the next line depends on that.
                    _baseClassBox.setSelectedItem(
                    classBuilder.getImmediateBaseClass());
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
            show();
            return _selection;
        }

        /**
         * Checks in order: a non-empty name, the XML name rules, uniqueness in the KAoS namespace,
         * then a chosen base class. The first failure is shown and the dialog stays open.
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
                // Names already defined as properties, individuals or classes are loaded once per
                // dialog and reused on later OK presses.
                if (_classNames == null) {
                    _classNames = new HashSet();
                    try {
                        String nameSpace = "urn:KAoS#";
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
                // The name is checked with the "urn:KAoS#" prefix, the same prefix getResult gives
                // the class.
                String s = "urn:KAoS#" + className;
                if (_classNames.contains(s)) {
                    errMsg = "The given name is already in use, please enter " +
                    "a different name";
                }
                else if (_baseClassBox.getSelectedIndex() <= 0) {
                    errMsg = "Please select a base class";
                }
                else {
                    // The result is built only on success; after Cancel, getResult returns the
                    // previous result or null.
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
        private int _selection = CANCEL_SELECTED;

        /**
         * Callers compare against this class's own codes, where OK is 1 and CANCEL is 2.
         */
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
            // Any name that parses as a URI is accepted as it is, so "Meeting-1" passes here. Only
            // names that fail URI parsing, such as ones with a space, go on to the checks below.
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
                // The first character must be an ASCII letter or an underscore, and the rest may
                // also use digits, '-' and '.'. For example, "a b" fails at the space, and " ab"
                // fails on its first character.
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

        /**
         * With an instance description the fields are filled from it, taking its first type as the
         * base class; the title stays "New Instance".
         */
        public EditInstanceDialog(Frame frame,
                KAoSOntologyQueryService ontologyQueryService,
                OntologyRepositoryService ontologyRepositoryService,
                XMLRepository xmlRepository, String baseClass,
                OntInstanceDescription instanceBuilder) {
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
            show();
            return _selection;
        }

        /**
         * Same checks as in EditClassDialog: a name, the XML name rules, uniqueness in the KAoS
         * namespace, and a base class.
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
        // Builds "urn:KAoS#" + short base class name + "-Subclass-For-Policy-" + the policy id
        // without its "urn:KAoS#policy-" prefix + "-For-Property-" + type; policy
        // "urn:KAoS#policy-42" with type "T" ends in "-Subclass-For-Policy-42-For-Property-T".
        // Only the prefix's length is cut, and the id must be at least that long.
        String name = "urn:KAoS#" + JenaListCellRenderer.getShortName(baseClass)
                + "-Subclass-For-Policy-" +
                policyId.substring("urn:KAoS#policy-".length()) + "-For-Property-" +
                type;
        return name;
    }

    /**
     * Panel for an action class, whose result is a policy-specific subclass of the chosen action.
     */
    public static class ActionClassPropertiesPanel extends PropertiesPanel {
        public ActionClassPropertiesPanel(String resType, TunnelClient tunnelClient, String type)
        {
            super(resType, tunnelClient);
            // The type passed in names this panel in peer maps and in the generated class name.
            _ontInt = tunnelClient;
            _ontologicalType = type;
        }

        public void setPolicyId(String policyId) {
            _policyId = policyId;
        }

        /**
         * setPolicyId must be called first, because the class name includes the policy id.
         */
        public KAoSClassBuilderImpl getResult(boolean resolveBindings) {
            String action = _acd.getActionClassName();
            String className = generateClassNameForPolicy(
                    action, _ontologicalType, _policyId);
            KAoSClassBuilderImpl result = new KAoSClassBuilderImpl(className);
            try {
                result.addImmediateBaseClass(action);
                getProperties(result, resolveBindings);
            } catch (Exception xcp) {
                xcp.printStackTrace();
            }
            return result;
        }

        /**
         * Targets are loaded into the action description on first use and kept there; a null
         * action clears the table.
         */
        public void setAction(ActionClassDescription acd) {
            _acd = acd;
            Vector targets = null;
            if (acd != null) {
                targets = acd.getTargets();
                if (targets == null) {
                    acd.initiateTargets(_ontInt);
                    targets = acd.getTargets();
                }
            }
            setTargets(targets);
        }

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

	/**
	 * Panel for a new class: its roles are the properties applicable to a chosen base class, and
	 * it shows restriction and complement columns.
	 */
	public static class ClassPropertiesPanel extends PropertiesPanel {

		private String _baseClass;

		public ClassPropertiesPanel(TunnelClient tunnelClient) {
			super("coginst_ToClassRestriction", tunnelClient);
		}

		public ClassPropertiesPanel(
		    KAoSOntologyQueryService ontologyQueryService,
		    OntologyRepositoryService ontologyRepositoryService,
		    XMLRepository xmlRepository) {
			super(
			    "coginst_ToClassRestriction",
			    ontologyQueryService,
			    ontologyRepositoryService,
			    xmlRepository,
			    true,
			    true);
		}

		/**
		 * The class is named "urn:KAoS#" plus the given name, with the chosen base class as its
		 * immediate base.
		 */
		public KAoSClassBuilderImpl getResult(String className) {
			KAoSClassBuilderImpl result =
			    new KAoSClassBuilderImpl("urn:KAoS#" + className);
			try {
				result.addImmediateBaseClass(_baseClass);
				getProperties(result, false);
			}
			catch (Exception xcp) {
				xcp.printStackTrace();
			}
			return result;
		}

		/**
		 * Builds one target description per applicable property, with that property's range for
		 * this class, and marks datatype properties through an rdf:type query. After a query error
		 * the targets found so far are used, and a null base class clears the table.
		 */
		public void setBaseClass(String baseClass) {
			_baseClass = baseClass;

			Vector targets = null;
			if (baseClass != null) {
				try {
					Vector properties =
					    _ontReposServ.getPropertiesApplicableTo(baseClass);
					targets = new Vector();
					Iterator it = properties.iterator();
					while (it.hasNext()) {
						String propertyName = (String) it.next();
						String range =
						    _ontReposServ.getRangeOnPropertyForClass(
						        baseClass,
						        propertyName);
						TargetClassDescription tcd =
						    new TargetClassDescription(propertyName, range);
						if (_ontReposServ
						    .testTrue(
						        "(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "
						            + propertyName
						            + " "
						            + OWLConcepts.DatatypeProperty()
						            + ")")) {
							tcd.setDatatypeProperty();
						}
						targets.addElement(tcd);
					}
				}
				catch (Exception xcp) {
					xcp.printStackTrace();
				}
			}
			setTargets(targets);
		}

		public void setOntologicalType(String type) {
			_ontologicalType = type;
		}

		protected boolean checkAddTargetOK() {
			if (_baseClass == null) {
				JOptionPane
				    .showMessageDialog(
				        this,
				        "Please select a base class",
				        "No base class selected",
				        JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			else {
				return true;
			}
		}

	}

	/**
	 * Panel for a new individual in instance mode, showing only the Property and Value(s) columns.
	 */
	public static class InstancePropertiesPanel extends PropertiesPanel {
		private String _baseClass;

		public InstancePropertiesPanel(TunnelClient tunnelClient) {
			this(tunnelClient, tunnelClient, tunnelClient);
		}

		public InstancePropertiesPanel(
		    KAoSOntologyQueryService ontologyQueryService,
		    OntologyRepositoryService ontologyRepositoryService,
		    XMLRepository xmlRepository) {
			super(
			    "whatever",
			    ontologyQueryService,
			    ontologyRepositoryService,
			    xmlRepository,
			    false,
			    false,
			    true);
		}

		/**
		 * The individual is named "urn:KAoS#" plus the given name and typed with the chosen base
		 * class.
		 */
		public OntInstanceDescription getResult(String instanceName) {
			OntInstanceDescription result = null;
			try {
				result =
				    new OntInstanceDescriptionImpl(
				        "urn:KAoS#" + instanceName,
				        _baseClass);
			}
			catch (URISyntaxException e) {
				e.printStackTrace();
			}
			try {
				getProperties(result);
			}
			catch (Exception xcp) {
				xcp.printStackTrace();
			}
			return result;
		}

		/**
		 * Stores the current property values of the table into the given
		 * instance description
		 */
		public void getProperties(OntInstanceDescription result)
		    throws Exception {
			// Each row becomes one property whose values are the row's values as text.
			Vector role = _targetTableModel.getRole();
			Vector range = _targetTableModel.getRange();
			for (int i = 0; i < role.size(); i++) {
				String propertyName = (String) role.elementAt(i);
				OntPropertyDescription currentProperty =
				    new OntPropertyDescriptionImpl(propertyName);
				TCDMenu tcdMenu = (TCDMenu) _tcdMenuTable.get(propertyName);
				Vector instances = (Vector) range.elementAt(i);
				Iterator it = instances.iterator();
				while (it.hasNext()) {
					currentProperty.addValue(it.next().toString());
				}
				result.addProperty(currentProperty);
			}
		}

		/**
		 * Fills the table with the properties of the given instance
		 * description
		 */
		public void setProperties(OntInstanceDescription instanceBuilder)
		    throws Exception {
			// Each property adds one row holding all of its values. For object properties the
			// instance submenu is marked for rebuilding, so the individuals already present show
			// up disabled.
			Set roles = instanceBuilder.getProperties();
			Iterator rolesIT = roles.iterator();
			while (rolesIT.hasNext()) {
				OntPropertyDescription role =
				    (OntPropertyDescription) rolesIT.next();
				TCDMenu tcdMenu =
				    (TCDMenu) _tcdMenuTable.get(role.getName());
				if (tcdMenu == null) {
					_logger
					    .logMessage(
					        "setProperties: cound not find TCD for role "
					            + role.getName()
					            + ", skipping",
					        3);
					continue;
				}

				Set values;
				if (tcdMenu._tcd.isDatatypeProperty()) {
					values = role.getValues();
				}
				else {
					values = role.getValues();
					if (tcdMenu._instanceMenu != null) {
						tcdMenu._instanceMenu.needsReInit();
					}
				}
				_targetTableModel
				    .addTarget(
				        role.getName(),
				        values,
				        tcdMenu._tcd.getTargetClassName(),
				        new Boolean(false),
				        new Boolean(false));

			}
		}

		public void setBaseClass(String baseClass) {
			_baseClass = baseClass;

			Vector targets = null;
			if (baseClass != null) {
				try {
					Vector properties =
					    _ontReposServ.getPropertiesApplicableTo(baseClass);
					targets = new Vector();
					Iterator it = properties.iterator();
					while (it.hasNext()) {
						String propertyName = (String) it.next();
						String range =
						    _ontReposServ.getRangeOnPropertyForClass(
						        baseClass,
						        propertyName);
						TargetClassDescription tcd =
						    new TargetClassDescription(propertyName, range);
						if (_ontReposServ
						    .testTrue(
						        "(http://www.w3.org/1999/02/22-rdf-syntax-ns#type "
						            + propertyName
						            + " "
						            + OWLConcepts.DatatypeProperty()
						            + ")")) {
							tcd.setDatatypeProperty();
						}
						targets.addElement(tcd);
					}
				}
				catch (Exception xcp) {
					xcp.printStackTrace();
				}
			}
			setTargets(targets);
		}

		protected boolean checkAddTargetOK() {
			if (_baseClass == null) {
				JOptionPane
				    .showMessageDialog(
				        this,
				        "Please select a base class",
				        "No base class selected",
				        JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			else {
				return true;
			}
		}

	}

	/**
	 * Panel for one action instance in instance mode. It can optionally share roles with an
	 * outside list model and combo box: a role is either given values in the table or listed in
	 * that model, not both.
	 */
	public static class ActionInstancePropertiesPanel extends PropertiesPanel {

		private OntologyInterfaces _ontInt;
		private ActionClassDescription _acd;
		private DefaultListModel _getValuesModel;
		private JComboBox _getValuesBox;

		public ActionInstancePropertiesPanel(KAoSOntologyQueryService ontologyQueryService,
		    OntologyRepositoryService ontologyRepositoryService, XMLRepository xmlRepository, OntologyInterfaces ontInt) {
			this(ontologyQueryService, ontologyRepositoryService, xmlRepository, ontInt, null, null);
		}

		public ActionInstancePropertiesPanel(KAoSOntologyQueryService ontologyQueryService,
		    OntologyRepositoryService ontologyRepositoryService, XMLRepository xmlRepository,
		    OntologyInterfaces ontInt, DefaultListModel getValuesModel, JComboBox getValuesBox) {
			super(
		        "whatever",
		        ontologyQueryService,
		        ontologyRepositoryService,
		        xmlRepository,
		        false,
		        false,
		        true);
			_ontInt = ontInt;
			_getValuesModel = getValuesModel;
			_getValuesBox = getValuesBox;
			// With a list model the two stay in step: table changes refresh the combo box of free
			// roles, and list changes enable or disable the role menus.
			if (_getValuesModel != null) {
				_targetTableModel.addTableModelListener(new TableModelListener() {
					public void tableChanged(TableModelEvent tme) {
						updateGetValuesModel();
					}
				});
				_getValuesModel.addListDataListener(new ListDataListener() {
					public void intervalAdded(ListDataEvent e) {
						updateTargetTableModel();
					}

					public void intervalRemoved(ListDataEvent e) {
						updateTargetTableModel();
					}

					public void contentsChanged(ListDataEvent e) {
						updateTargetTableModel();
					}
				});
			}
		}

		/**
		 * Updates the contents of the _getValuesBox combo box so it matches
		 * those roles listed in _tcdMenuTable that aren't listed in
		 * _targetTableModel or _getValuesModel. This method should be called
		 * when new rows are added to _targetTableModel, when new elements are
		 * added to _getValuesModel, etc.
		 */
		public void updateGetValuesModel() {
			HashSet availableRoles = new HashSet(_tcdMenuTable.keySet());
			Iterator usedRoles = _targetTableModel.getRole().iterator();
			while (usedRoles.hasNext()) {
				availableRoles.remove(usedRoles.next());
			}
			Enumeration usedRoles2 = _getValuesModel.elements();
			while (usedRoles2.hasMoreElements()) {
				availableRoles.remove(usedRoles2.nextElement());
			}
			_getValuesBox.removeAllItems();
			// The free roles are listed sorted by short name.
			Vector availableRolesV = new Vector(availableRoles);
			Collections.sort(availableRolesV, new JTPStringCollator());
			Iterator it = availableRolesV.iterator();
			while (it.hasNext()) {
				_getValuesBox.addItem(it.next());
			}
		}

		/**
		 * disables/enables all appropriate menu items in _tcdMenuTable. This
		 * method should be called when new rows are added to _targetTableModel,
		 * when new elements are added to _getValuesModel, etc.
		 */
		public void updateTargetTableModel() {
			HashSet availableRoles = new HashSet(_tcdMenuTable.keySet());
			Iterator usedRoles = _targetTableModel.getRole().iterator();
			while (usedRoles.hasNext()) {
				availableRoles.remove(usedRoles.next());
			}
			Enumeration usedRoles2 = _getValuesModel.elements();
			while (usedRoles2.hasMoreElements()) {
				String usedRole = (String) usedRoles2.nextElement();
				availableRoles.remove(usedRole);
				// Roles listed in the model have their menus disabled and free roles have theirs
				// enabled; roles with table rows are left as they are.
				TCDMenu menu = (TCDMenu) _tcdMenuTable.get(usedRole);
				menu.setEnabled(false);
			}
			Iterator it = availableRoles.iterator();
			while (it.hasNext()) {
				TCDMenu menu = (TCDMenu) _tcdMenuTable.get(it.next());
				menu.setEnabled(true);
			}
		}

		public void setAction(ActionClassDescription acd) {
			_acd = acd;
			Vector targets = null;
			if (acd != null) {
				targets = acd.getTargets();
				if (targets == null) {
					acd.initiateTargets(_ontInt);
					targets = acd.getTargets();
				}
			}
			// The combo box is refreshed after new targets arrive, because the free roles come
			// from the new menu table.
			setTargets(targets);
			if (_getValuesModel != null) {
				updateGetValuesModel();
			}
		}

		/**
		 * Convert an ontology-based representation of an action to the
		 * graphical display in the table.
		 * 
		 * @param properties
		 *        OntPropertyDescriptions describing the triples for this action
		 */
		public void setProperties(Set properties) {
			Iterator propertiesIt = properties.iterator();
			while (propertiesIt.hasNext()) {
				OntPropertyDescription property =
				    (OntPropertyDescription) propertiesIt.next();
				String role = property.getName();
				if (role.equals(ActionConcepts.performedBy())
				    || role.equals(PolicyConcepts.hasObligationConstraint())) {
					continue;
				}

				TCDMenu tcdMenu = (TCDMenu) _tcdMenuTable.get(role);
				if (tcdMenu == null) {
					_logger
					    .logMessage(
					        "setProperties: cound not find TCD for role "
					            + role
					            + ", skipping",
					        3);
					continue;
				}

				if (tcdMenu._instanceMenu != null) {
					tcdMenu._instanceMenu.needsReInit();
				}
				// All of a property's values go into one new row, marked as individuals.
				Set valuesV = new HashSet(property.getValues());

				_targetTableModel.addTarget(
				    role,
				    valuesV,
				    tcdMenu._tcd.getTargetClassName(),
				    new Boolean(false),
				    new Boolean(false), 
				    "whatever");
			}
		}

		/**
		 * Builds the action instance with the fixed id "myId", the action class and the given
		 * actor, adding one property per row. A bad URI prints the error and returns null.
		 */
		public ActionInstanceDescription getAID(String actor) {
			ActionInstanceDescription myResult;
			try {
				myResult =
				    new ActionInstanceDescriptionImpl("myId", _acd.getActionClassName(), actor);
			}
			catch (URISyntaxException e) {
				e.printStackTrace();
				return null;
			}
			Vector role = _targetTableModel.getRole();
			Vector range = _targetTableModel.getRange();
			for (int i = 0; i < role.size(); i++) {
				String propertyName = (String) role.elementAt(i);
				Object instancesObj = range.elementAt(i);
				Vector instances;
				// A range cell may hold a Set or a Vector.
				// Both are turned into a list of strings.
				if (instancesObj instanceof Set) {
					Set instancesSet = (Set) instancesObj;
					instances = new Vector();
					Iterator instancesSetIT = instancesSet.iterator();
					while (instancesSetIT.hasNext()) {
						instances.add(instancesSetIT.next());
					}
				}
				else {
					instances = (Vector) range.elementAt(i);
				}
				OntPropertyDescription currentProperty;
				try {
					currentProperty = new OntPropertyDescriptionImpl(propertyName);
				}
				catch (URISyntaxException e) {
					e.printStackTrace();
					return null;
				}
				Iterator it = instances.iterator();
				while (it.hasNext()) {
					String nextValue = (String) it.next();
					currentProperty.addValue(nextValue);
				}
				myResult.addProperty(currentProperty);
			}
			return myResult;
		}

		protected boolean checkAddTargetOK() {
			if (_acd == null) {
				JOptionPane
				    .showMessageDialog(
				        this,
				        "Please select an action",
				        "No action selected",
				        JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			else {
				return true;
			}
		}

	}

	/**
	 * Orders action descriptions by short action class name.
	 */
	public static class ACDCollator extends JTPStringCollator {
		public int compare(Object o1, Object o2) {
			ActionClassDescription acd1 = (ActionClassDescription) o1;
			ActionClassDescription acd2 = (ActionClassDescription) o2;
			return super.compare(acd1.getActionClassName(), acd2
			    .getActionClassName());
		}
	};

	/**
	 * Shows the text after the last '#', or the whole string when there is none, with the full
	 * name as tooltip. The label sits at the top of a panel, so it stays at the top of tall rows.
	 */
	public static class StringRenderer
	    extends JLabel
	    implements
	        TableCellRenderer {
		public StringRenderer() {
			super();
			_panel.add(this, BorderLayout.NORTH);
		}

		public Component getTableCellRendererComponent(JTable table,
		    Object value, boolean isSelected, boolean hasFocus, int row,
		    int column) {
			String name = (String) value;
			if (name != null) {
				StringTokenizer t = new StringTokenizer(name, "#");
				String shortName = "error in DAMLPolicyDialog";
				while (t.hasMoreTokens()) {
					shortName = t.nextToken();
				}
				setText(shortName);
				String tip = name;
				setToolTipText(tip);
				setOpaque(true);
				if (isSelected) {
					setBackground(table.getSelectionBackground());
					setForeground(table.getSelectionForeground());
					_panel.setBackground(table.getSelectionBackground());
				}
				else {
					setBackground(table.getBackground());
					setForeground(table.getForeground());
					_panel.setBackground(table.getBackground());
				}
			}
			return _panel;
		}

		private JPanel _panel = new JPanel(new BorderLayout());
	};

	/**
	 * Checkbox editor for the complement column. It starts on a double click and remembers the row
	 * for ComplementCellEditorListener; cells of unmatched rows, whose value is null, get an empty
	 * panel.
	 */
	public static class ComplementEditor
	    extends DefaultCellEditor {

		public JTable _table;
		public int _row, _column;

		public ComplementEditor() {
			super(new JCheckBox());
			setClickCountToStart(2);
		}

		public Component getTableCellEditorComponent(JTable table,
		    Object value, boolean isSelected, int row, int column) {
			_table = table;
			_row = row;
			_column = column;
			if (value == null) {
				_panel.removeAll();
				if (isSelected) {
					_panel.setBackground(table.getSelectionBackground());
				}
				else {
					_panel.setBackground(table.getBackground());
				}
				return _panel;
			}
			JCheckBox checkBox =
			    (JCheckBox) super.getTableCellEditorComponent(table, value,
			        isSelected, row, column);
			_panel.removeAll();
			_panel.add(checkBox, BorderLayout.NORTH);
			if (isSelected) {
				_panel.setBackground(table.getSelectionBackground());
			}
			else {
				_panel.setBackground(table.getBackground());
			}
			return _panel;
		}

		private JPanel _panel = new JPanel(new BorderLayout());
	};

	// Shows the restriction type stored in the table as
	// "is subset of" / "contains at least one".
	public static class RestrictionTypeRenderer
	    extends JComboBox
	    implements
	        TableCellRenderer {

		public RestrictionTypeRenderer() {
			super();
			addItem("is subset of");
			addItem("contains at least one");
			setOpaque(true);
			_panel = new JPanel(new BorderLayout());
			_panel.add(this, BorderLayout.NORTH);
		}

		public Component getTableCellRendererComponent(JTable table,
		    Object value, boolean isSelected, boolean hasFocus, int row,
		    int column) {
			if (value == null) { // empty cell
				if (isSelected) {
					_emptyPanel
					    .setBackground(table.getSelectionBackground());
				}
				else {
					_emptyPanel.setBackground(table.getBackground());
				}
				return _emptyPanel;
			}
			String valueStr = (String) value;
			// Index 0 stands for "coginst_ToClassRestriction"; any other type selects the second
			// entry.
			if (valueStr.equals("coginst_ToClassRestriction")) {
				setSelectedIndex(0);
			}
			else {
				setSelectedIndex(1);
			}
			if (isSelected) {
				setBackground(table.getSelectionBackground());
				setForeground(table.getSelectionForeground());
				_panel.setBackground(table.getSelectionBackground());
			}
			else {
				setBackground(table.getBackground());
				setForeground(table.getForeground());
				_panel.setBackground(table.getBackground());
			}
			return _panel;
		}

		private JPanel _panel;

		private JPanel _emptyPanel = new JPanel();
	}


	/**
	 * Combo editor for the restriction column. It remembers its table and row so
	 * RestrictionCellEditorListener can write the choice back, and the caller's combo entries must
	 * be in the same order as the renderer's.
	 */
	public static class RestrictionTypeEditor
	    extends DefaultCellEditor {

		public RestrictionTypeEditor(JComboBox comboBox) {
			super(comboBox);
		}

		public Component getTableCellEditorComponent(JTable table,
		    Object value, boolean isSelected, int row, int column) {
			_table = table;
			_row = row;
			_column = column;
			if (value == null) { // empty cell;
				_panel.removeAll();
				if (isSelected) {
					_panel.setBackground(table.getSelectionBackground());
				}
				else {
					_panel.setBackground(table.getBackground());
				}
				return _panel;
			}
			JComboBox comboBox =
			    (JComboBox) super.getTableCellEditorComponent(table, value,
			        isSelected, row, column);
			if (value.equals("coginst_ToClassRestriction")) {
				comboBox.setSelectedIndex(0);
			}
			else {
				comboBox.setSelectedIndex(1);
			}
			if (isSelected) {
				comboBox.setBackground(table.getSelectionBackground());
				comboBox.setForeground(table.getSelectionForeground());
				_panel.setBackground(table.getSelectionBackground());
			}
			else {
				comboBox.setBackground(table.getBackground());
				comboBox.setForeground(table.getForeground());
				_panel.setBackground(table.getBackground());
			}
			_panel.removeAll();
			_panel.add(comboBox, BorderLayout.NORTH);
			return _panel;
		}

		private JPanel _panel = new JPanel(new BorderLayout());

		public JTable _table;
		public int _row, _column;
	}
  
  /**
   * A table cell renderer which draws boolean values -- true as the text "NON" and false as a blank
   * @see javax.swing.table.TableCellRenderer
   */
  public static class BooleanRenderer extends JLabel implements TableCellRenderer {
    
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
      
      Boolean bool = (Boolean)value;
      // Only true shows text, "NON", centred; false shows a blank.
      if (bool.equals(new Boolean(true))) {
        setText("NON");
        setAlignmentX(0.5f);
      }
      else
        setText(" ");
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
  }
  
  /**
   * A panel containing a JList of items with two buttons below it: "Add" and "Remove"
   * On clicking the add button, a pop up list is displayed, from which one of the items may be selected.
   * That item is then added to the list. Selecting multiple items in the main list and pressing the
   * remove button removes them from the list.
   */
  public static class ListPanel extends JPanel {
    
    // Data Members:
    private final static int HEIGHT = 125;
    private final static int WIDTH = 180;
    private JList _list;
    private DefaultListModel _model;
    private JButton _removeBtn;
    private JButton _addBtn;
    private List _values;
    private JPopupMenu _menu;
    private Hashtable _menuItemTable;
    private ActionListener _menuItemListener;
    
    /**
     * Each possible value is either in the list or in the Add popup, never both. Choosing a menu
     * item moves it into the list, and Remove moves the selected entries back to the end of the
     * menu.
     */
    public ListPanel() {
      super(new GridBagLayout());
      setBorder(new EtchedBorder());
      _menu = new JPopupMenu();
      _model = new DefaultListModel();
      _menuItemTable = new Hashtable();
      _list = new JList(_model);
      _list.setCellRenderer(new JenaListCellRenderer());
      _list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      _list.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent lse) {
          // Remove is enabled only while something is selected.
          _removeBtn.setEnabled(!_list.isSelectionEmpty());
        }
      });
      _removeBtn = new JButton("Remove");
      _removeBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          Object[] sel = _list.getSelectedValues();
          for (int i=0;i<sel.length;i++) {
            _model.removeElement(sel[i]);
            // The menu item is looked up by the value itself, the same key setPossibleValues used.
            _menu.add((JMenuItem)_menuItemTable.get(sel[i])); //add it back on to the menu
          }
        }
      });
      _addBtn = new JButton("Add");
      _addBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          _menu.show(_addBtn, _addBtn.getSize().width, 0);
        }
      });
      JPanel btnPanel = new JPanel();
      btnPanel.add(_addBtn);
      btnPanel.add(_removeBtn);
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx=0;
      gbc.gridy=0;
      gbc.fill = gbc.BOTH;
      gbc.weightx=1.0;
      gbc.weighty=1.0;
      JScrollPane sp = new JScrollPane(_list);
      sp.setBorder(null);
      add(sp, gbc);
      gbc.gridy=1;
      gbc.fill= GridBagConstraints.NONE;
      gbc.weightx=0.0;
      gbc.weighty=0.0;
      add(btnPanel, gbc);
      setPreferredSize(new Dimension(WIDTH, HEIGHT));
    }
    
    /**
     * Empties the list and puts every possible value back into the menu, in the hash table's
     * order.
     */
    public void clearSelection() {
      _model.removeAllElements();
      _menu.removeAll();
      Iterator menuItems = _menuItemTable.values().iterator();
      while (menuItems.hasNext()) {
        _menu.add((JMenuItem)menuItems.next());
      }
    }
    
    public void setPossibleValues(List values) {
      _menu.removeAll();
      _model.removeAllElements();
      _menuItemTable.clear();
      // A single listener is created once and shared by all menu items.
      if (_menuItemListener == null) 
        _menuItemListener = new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            ConceptMenuItem item = (ConceptMenuItem)ae.getSource();
            // The list holds the full name, and JenaListCellRenderer formats it for display.
            _model.addElement(item._name);
            _menu.remove(item);
          }
        };
      Iterator it = values.iterator();
      while (it.hasNext()) {
        String value = (String)it.next();
        JMenuItem item = new ConceptMenuItem(value);
        item.addActionListener(_menuItemListener);
        _menuItemTable.put(value, item);
        _menu.add(item);
      }
    }
    
    /**
     * The given values are shown even if they are not among the possible values; menu items whose
     * names are in the list are left out of the menu.
     */
    public void setSelectedValues(List values) {
      _model.removeAllElements();
      Iterator valuesIt = values.iterator();
      while (valuesIt.hasNext()) 
        _model.addElement(valuesIt.next());
      
      // remove the selected values from the menu
      _menu.removeAll();
      Iterator menuItems = _menuItemTable.values().iterator();
      while (menuItems.hasNext()) {
        ConceptMenuItem item = (ConceptMenuItem)menuItems.next();
        if (!values.contains(item._name)) 
          _menu.add(item);
      }
    }
    
    public Enumeration getSelectedValues() {
      return _model.elements();
    }
    
    /**
     * Keeps the full name, used as the list entry and the menu-table key, while the item shows the
     * short name.
     */
    public static class ConceptMenuItem extends JMenuItem {
      public String _name;

      public ConceptMenuItem(String name) {
        _name = name;
        setText(JTPListCellRenderer.getShortName(name));
      }
    }
  }
}
