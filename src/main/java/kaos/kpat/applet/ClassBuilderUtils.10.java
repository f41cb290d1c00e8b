package kaos.kpat.applet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.net.URISyntaxException;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.util.Logger;
import kaos.kpat.policyTemplates.TemplateComponentValue;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.management.KAoSOntologyQueryService;
import kaos.ontology.management.OntologyRepositoryService;
import kaos.ontology.repository.ActionClassDescription;
import kaos.ontology.repository.TargetClassDescription;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.OWLConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.information.OntologyInterfaces;
import kaos.xmlschema.repository.XMLRepository;

public abstract class ClassBuilderUtils {
	private static Logger _logger =
	    Logger.getLogger(ClassBuilderUtils.class);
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
		 * The name is prefixed with "urn:KAoS#", so "Foo" becomes "urn:KAoS#Foo". On failure the
		 * trace is printed and a partly filled builder is still returned.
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

		public void setBaseClass(String baseClass) {
			_baseClass = baseClass;

			// A null base class passes null to setTargets. If a lookup fails partway, the targets
			// gathered so far are still set.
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
						// A property is marked as a datatype property only when the triple
						// (rdf:type property DatatypeProperty) tests true.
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
			// Adding a target is refused, with a message, until a base class is chosen.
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

	public static class InstancePropertiesPanel extends PropertiesPanel {
		private String _baseClass;

		public InstancePropertiesPanel(TunnelClient tunnelClient) {
			// The tunnel client acts as all three services.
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
		 * If the instance URI is rejected, result stays null and null is what the caller gets.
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
			// Role and range are parallel: entry i of range holds the values for role i. Values
			// are stored by their toString form.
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
			Set roles = instanceBuilder.getProperties();
			Iterator rolesIT = roles.iterator();
			while (rolesIT.hasNext()) {
				OntPropertyDescription role =
				    (OntPropertyDescription) rolesIT.next();
				TCDMenu tcdMenu =
				    (TCDMenu) _tcdMenuTable.get(role.getName());
				// Roles unknown to the current base class are logged and skipped.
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
					// Only object properties ask their instance menu to reinitialise. The values
					// themselves are taken the same way for both kinds.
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
			// The two listeners keep the table and the get-values list in step in both directions.
			// They are only installed when a model is given. Without a model, updateGetValuesModel
			// and updateTargetTableModel must not be called, because they read _getValuesModel
			// directly.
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
			// The combo is rebuilt from the roles that are neither table rows nor in the
			// get-values list. They are sorted by short name.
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
			// Roles in the get-values list get their menus disabled, and roles used nowhere get
			// them enabled. Menus of roles already in the table are left as they are. Every string
			// in the get-values list must be a key of _tcdMenuTable.
			HashSet availableRoles = new HashSet(_tcdMenuTable.keySet());
			Iterator usedRoles = _targetTableModel.getRole().iterator();
			while (usedRoles.hasNext()) {
				availableRoles.remove(usedRoles.next());
			}
			Enumeration usedRoles2 = _getValuesModel.elements();
			while (usedRoles2.hasMoreElements()) {
				String usedRole = (String) usedRoles2.nextElement();
				availableRoles.remove(usedRole);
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
				// Targets are built from _ontInt on first use and then read from the description.
				// A null action clears the targets.
				targets = acd.getTargets();
				if (targets == null) {
					acd.initiateTargets(_ontInt);
					targets = acd.getTargets();
				}
			}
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
				// performedBy and hasObligationConstraint are skipped here and never become table
				// rows.
				if (role.equals(ActionConcepts.performedBy())
				    || role.equals(PolicyConcepts.hasObligationConstraint())) {
					continue;
				}

				// Roles without a menu are logged and skipped rather than failing the whole load.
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

				// The instance menu is told to reinitialise before the row is added for its role.
				if (tcdMenu._instanceMenu != null) {
					tcdMenu._instanceMenu.needsReInit();
				}
				// Values are copied into a new set, so later edits to the table row do not touch
				// the given property.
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
		 * Requires an action to be set, because _acd is dereferenced. Returns null if any URI is
		 * rejected.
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
				// A range cell holds a Set when it came from setProperties and a Vector otherwise.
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
			// Adding a target is refused, with a message, until an action is chosen.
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

	public static class TargetClassValue
	    implements
	        TemplateComponentValue {

		private String _className;

		private String _friendlyString;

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

		/**
		 * Equality and hash use only the class name, never the friendly string. The class name
		 * must not be null for hashCode to work.
		 */
		public boolean equals(Object o) {
			if (o instanceof TargetClassValue) {
				return ((TargetClassValue) o).getClassName().equals(
				    _className);
			}
			return false;
		}

		public int hashCode() {
			return _className.hashCode();
		}

		public String toString() {
			return "TargetClassValue(" + _className + ")";
		}

	}

	public static class JTPStringCollator extends Collator {
		private Collator _collator = Collator.getInstance();

		/**
		 * Both strings are reduced to short names before collation, so "urn:A#x" and "urn:B#x"
		 * compare as equal.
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
	};
	public static class TCDCollator extends JTPStringCollator {
		/**
		 * Overrides Collator.compare(Object, Object), so this collator may only sort
		 * TargetClassDescription objects. Each object is compared by the short form of its role
		 * name.
		 */
		public int compare(Object o1, Object o2) {
			TargetClassDescription tcd1 = (TargetClassDescription) o1;
			TargetClassDescription tcd2 = (TargetClassDescription) o2;
			return super.compare(tcd1.getTargetRoleName(), tcd2
			    .getTargetRoleName());
		}
	};

	public static class ACDCollator extends JTPStringCollator {
		/**
		 * This collator may only sort ActionClassDescription objects, ordered by the short form of
		 * the action class name.
		 */
		public int compare(Object o1, Object o2) {
			ActionClassDescription acd1 = (ActionClassDescription) o1;
			ActionClassDescription acd2 = (ActionClassDescription) o2;
			return super.compare(acd1.getActionClassName(), acd2
			    .getActionClassName());
		}
	};

	public static class StringRenderer
	    extends JLabel
	    implements
	        TableCellRenderer {
		public StringRenderer() {
			super();
			// Field initializers run before the constructor body, so _panel already exists here
			// even though it is declared below.
			_panel.add(this, BorderLayout.NORTH);
		}

		public Component getTableCellRendererComponent(JTable table,
		    Object value, boolean isSelected, boolean hasFocus, int row,
		    int column) {
			String name = (String) value;
			if (name != null) {
				// Shows only the text after the last '#', for example "urn:KAoS#Foo" becomes
				// "Foo". A name made only of '#' characters yields no token and keeps the
				// placeholder text. The full name stays available as the tooltip.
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

	public static class ComplementEditor
	    extends DefaultCellEditor {

		public JTable _table;
		public int _row, _column;

		public ComplementEditor() {
			super(new JCheckBox());
			// Editing starts only on a double click.
			setClickCountToStart(2);
		}

		public Component getTableCellEditorComponent(JTable table,
		    Object value, boolean isSelected, int row, int column) {
			_table = table;
			_row = row;
			_column = column;
			// An empty cell gets a blank panel coloured like the row instead of a checkbox.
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
			// Empty cells get a plain panel coloured like the row, with no combo box.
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
			// Only the exact string "coginst_ToClassRestriction" selects "is subset of". Every
			// other non-null value shows as "contains at least one".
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


	public static class RestrictionTypeEditor
	    extends DefaultCellEditor {

		public RestrictionTypeEditor(JComboBox comboBox) {
			super(comboBox);
		}

		public Component getTableCellEditorComponent(JTable table,
		    Object value, boolean isSelected, int row, int column) {
			// Table, row and column are kept public so RestrictionCellEditorListener can find the
			// model row once editing stops.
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
			// Uses the same value-to-index rule as RestrictionTypeRenderer, so the editor opens on
			// the choice the renderer showed.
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

	public static class RestrictionCellEditorListener
	    implements
	        CellEditorListener {
		public void editingCanceled(ChangeEvent e) {
		}

		/**
		 * Maps the combo label back to the stored restriction type. Any label other than "is
		 * subset of" becomes "coginst_HasClassRestriction", so these labels must stay in step with
		 * the ones added in RestrictionTypeRenderer. The source is cast to RestrictionTypeEditor,
		 * so this listener may only be registered on that editor.
		 */
		public void editingStopped(ChangeEvent e) {
			RestrictionTypeEditor editor =
			    (RestrictionTypeEditor) e.getSource();
			Object o = editor.getCellEditorValue();
			if (o == null) {
				return;
			}
			TargetTableModel ttm =
			    (TargetTableModel) editor._table.getModel();
			// The row recorded when editing began may no longer exist if rows were removed
			// meanwhile. Writes are skipped for any row at or past the current role count.
			if (editor._row < ttm.getRole().size()) {
				String resType;
				if (o.equals("is subset of")) {
					resType = "coginst_ToClassRestriction";
				}
				else {
					resType = "coginst_HasClassRestriction";
				}
				ttm.setResTypeAt(resType, editor._row);
			}
		}
	}
}
