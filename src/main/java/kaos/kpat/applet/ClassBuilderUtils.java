package kaos.kpat.applet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import kaos.core.util.SubjectMsg;
import kaos.kpat.models.ModelActorClass;
import kaos.kpat.models.ModelAgent;
import kaos.kpat.models.ModelAgentContainer;
import kaos.kpat.models.ModelDomain;
import kaos.kpat.models.ModelExecEnv;
import kaos.kpat.models.ModelHost;
import kaos.kpat.models.ModelObject;
import kaos.ontology.repository.ActionClassDescription;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

public abstract class ClassBuilderUtils {
	
	/**
	 * Value must be a JMenuItem; only its text is shown, greyed out when the item is disabled.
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
		String text = new String();
		// copy the arrays and make sure that the correct map is first
		Vector firstPath = new Vector(map.getFirstPath());
		Vector secondPath = new Vector(map.getSecondPath());
		String type = map.getMapType();
		// Swapping the paths also mirrors a directional containment type, so the description still
		// reads from this role's side; other map types are kept as they are.
		if(!firstPath.firstElement().equals(role)) {
			Vector temp = firstPath;
			firstPath = secondPath;
			secondPath = temp;
			if(type.equals(KAoSRoleValueMap.CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP))
				type = KAoSRoleValueMap.CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP;
			else if(type.equals(KAoSRoleValueMap.CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP))
				type = KAoSRoleValueMap.CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP;
		}
		// Drops the role itself, so it is never printed. Throws if the first path is empty. The
		// paths are copies, so the map's own vectors are left unchanged.
		firstPath.removeElementAt(0);
		// print the left path
		Iterator it = firstPath.iterator();
		while(it.hasNext()) {
			text += JenaListCellRenderer.getShortName((String) it.next());
			if(it.hasNext())
				text += " -> ";
		}
		// With only the role in the first path the text starts with the type and no leading space.
		// Example: first path [role, a, b], type T and second path [c] give "a -> b T c".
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
		String baseDataType = schema.getBaseDataTypeName();
		// Strips any namespace up to the last '#'; a name without '#' is kept whole.
		int index = baseDataType.lastIndexOf("#");
		if(index > -1)
			baseDataType = baseDataType.substring(index + 1);
		// need to create value
		String returnVal = "{" + baseDataType + " :: ";
		Vector restrictions = schema.getCurrentRestrictionNames();
		if(baseDataType.equals("integer") || baseDataType.equals("positiveInteger") || baseDataType.equals("nonNegativeInteger") || baseDataType.equals("decimal") || baseDataType.equals("float")) {
			// An inclusive bound wins when both kinds exist. Example: minInclusive 0 and
			// maxExclusive 10 give "{integer :: 0 <= X < 10}".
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
			// An exact length hides min/max length, and either hides a pattern. Base types not
			// listed here yield just "{type :: }".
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

		returnVal += "}";
		return returnVal;
	}

	public static class ActionCellRenderer extends JTPListCellRenderer {
		/**
		 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(JList, Object, int, boolean, boolean) 
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// Action descriptions show their class name; anything else goes to the parent
			// unchanged.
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

		private JPanel _panel;

		public CheckboxCellRenderer() {
			super();
			setOpaque(true);
			_panel = new JPanel(new BorderLayout());
			// The checkbox sits at the top of the panel so it stays pinned in a tall row; the
			// panel's background is set on every call so the rest of the cell matches.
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
			if(value == null) {
				if(isSelected)
					_emptyPanel.setBackground(table.getSelectionBackground());
				else 
					_emptyPanel.setBackground(table.getBackground());
				return _emptyPanel;
			}
			// A non-null value must be a Boolean, or the cast throws.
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
		
		private JPanel _emptyPanel = new JPanel();
	}

	/**
	 * Lets the user select a subject
	 */
	public static class SubjectButton extends JButton {
		public SubjectButton(Hashtable treeModels) {
			super("Select...");
			_treeModels = treeModels;
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// The dialog is built once and reused across clicks until setSubject gives a
					// different subject.
					if(_dlg == null) {
						_dlg = new ModelObjectSelectionDialog(_treeModels);
					}
					int showDlg = _dlg.showDlg();
					// Any result other than 1 leaves the current subject and label untouched.
					if(showDlg != 1)
						return;
					ModelObject modelObject = _dlg.getSelectedModelObject();

					String subjectID = null;
					String subjectName = null;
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
						// Execution environments and containers have no display name; their name
						// is used as the ID instead.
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

					// If the selection is none of the handled types, ID and name stay null.
					_subject = new kaos.core.util.SubjectMsg(subjectID, subjectName, modelObject.getScope());
					// set the complement flag from the dlg
					_subject.setComplement(_dlg.getComplement());
					// update label
					updateLabel();
					// _subject was just assigned, so this call returns at the identity check and
					// the dialog is kept.
					setSubject(_subject);
				}
			});
		}

		public void setSubject(kaos.core.util.SubjectMsg subject) {
			if(_subject == subject)
				return;
			// A new subject drops the cached dialog, so the next click builds a fresh one.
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
				// The label shows the short form of the subject ID, not its name.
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
	public static final String POLICY_ID_PREFIX = "urn:KAoS#policy-";
	public static final String CLASS_NAME_POLICY_ID_PREFIX = "-Subclass-For-Policy-";
	public static final String CLASS_NAME_TYPE_PREFIX = "-For-Property-";
}
