package kaos.kpat.applet;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import kaos.core.util.Logger;
import kaos.kpat.policyTemplates.IntersectionEmptyXcp;
import kaos.kpat.policyTemplates.PolicyTemplate;
import kaos.kpat.policyTemplates.TemplateComponentBinding;
import kaos.kpat.policyTemplates.TemplateComponentReference;
import kaos.kpat.policyTemplates.TemplateComponentValue;
import kaos.ontology.management.KAoSOntologyQueryService;
import kaos.ontology.management.OntologyRepositoryService;
import kaos.ontology.repository.TargetClassDescription;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.xmlschema.repository.XMLRepository;

public abstract class ClassBuilderUtils
{	
	public static class TCDCollator extends JTPStringCollator
	{
		public int compare(Object o1, Object o2)
		{
			TargetClassDescription tcd1 = (TargetClassDescription)o1;
			TargetClassDescription tcd2 = (TargetClassDescription)o2;
			// Descriptions are ordered by target role name. Anything that is not a
			// TargetClassDescription fails the cast.
			return super.compare(tcd1.getTargetRoleName(), tcd2.getTargetRoleName());
		}
	}
	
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
			
			// Rows beyond the role list have no role to update, so edits on them are ignored.
			if(editor._row < ttm.getRole().size())
			{
				String resType = null;
				// These strings must match the combo box items added below. Anything other than
				// "is subset of" is stored as the has-class restriction.
				if (value.equals("is subset of"))
					resType = "coginst_ToClassRestriction";
				else
					resType = "coginst_HasClassRestriction";
				
				ttm.setResTypeAt(resType,editor._row);
			}
		}
	}
	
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
			// Equality and hashing use only the instance name. The short display name plays no
			// part.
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
	
	private static Logger _logger = Logger.getLogger(ClassBuilderUtils.class);
	
	public static abstract class PropertiesPanel extends JPanel
	{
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
			_targetTableModel.addTableModelListener(new TableModelListener()
			{
				public void tableChanged(TableModelEvent evt)
				{   
					// Any model change cancels an edit in progress, so an editor never writes its
					// value back to a row index that has shifted or gone.
					_targetTable.editingCanceled(null);
				}
			});
			
			// Columns are numbered by the flags that were passed in. Value(s) is always the last
			// column, and the model built with the same flags must have the same column count.
			int col = 0;
			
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
					// Subclasses decide whether adding is allowed. The popup opens at the right
					// edge of the button.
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
						// Rows past the role list have no menu entry to re-enable, so only the row
						// itself is removed.
						if(row < _targetTableModel.getRole().size())
						{
							String role = (String)_targetTableModel.getRoleAt(row);
							TCDMenu menu = (TCDMenu)_tcdMenuTable.get(role);
							menu.setClassMenuEnabled(true);
							menu.setInstanceMenuEnabled(true);
							menu.setXmlMenuItemEnabled(true);
							
							// For instance rows of non-datatype properties, every instance item is
							// turned back on so those instances can be picked again.
							if(!_targetTableModel.getIsClassAt(row) && !menu._tcd.isDatatypeProperty())
							{
								Iterator it = menu._instanceMenu.getMenuItems().iterator();
								while(it.hasNext())
									((JMenuItem)it.next()).setEnabled(true);
							}
						}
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
			
			Dimension d = _targetTable.getPreferredSize();
			// Four extra rows are reserved below the current content, which is 72 pixels at the
			// 18-pixel row height.
			d.height += (_targetTable.getRowHeight() * 4);
			_targetTable.setPreferredScrollableViewportSize(d);
			JScrollPane targetTableSP = new JScrollPane(_targetTable);
			
			MyTableComponentListener mtcl = 
				new MyTableComponentListener(targetTableSP);
			targetTableSP.addComponentListener(mtcl);
			
			_targetTableModel.addTableModelListener(
				new TableModelListener()
				{
					public void tableChanged(TableModelEvent te)
					{
						mtcl.tableChanged(); 
					}
				});
			
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridx = 0;
			// The gridy values only order the rows: the table stays above the buttons, and the gap
			// between 10 and 20 has no effect.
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
				// JTable looks the column up by identifier, which falls back to the header value,
				// so the header text set for this column must stay exactly "Value(s)".
				TableColumn lastCol = _targetTable.getColumn("Value(s)");
				// The last column absorbs the spare viewport width. For example, a 700-pixel
				// viewport, a table preferring 610 and a Value(s) width of 240 give 330. A
				// narrower viewport shrinks it, but never below 130.
				int delta = _sp.getViewport().getExtentSize().width - 
					_targetTable.getPreferredSize().width;
				int width = lastCol.getPreferredWidth() + delta;
				
				if(width < 130) 
					width = 130;
				// Width is only reset when it changes, so a resize that lands on the same width
				// does not trigger another layout pass.
				if(width != _lastWidth)
				{
					lastCol.setPreferredWidth(width);
					_lastWidth = width;
				}
			}
			
			public void tableChanged()
			{
				// Zero can never equal the clamped width of at least 130, so the recomputed width
				// is always applied after a model change.
				_lastWidth = 0;
				componentResized(null);
			}
		}
		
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
			// The list is copied into a new Vector, and existing bindings are pruned against it.
			_tcrs = new Vector(refs);
			tcrsChanged();
		}

		public String getOntologicalType()
		{
			return _ontologicalType;
		}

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
				// Only the reference label and an instance-or-class flag are kept. The flag comes
				// from the type of the first possible value, so each binding needs at least one
				// value.
				bindings.put(role, new SerializableTCRBinding(binding._ref.getLabel(),(binding._binding.getPossibleValues().iterator().next() instanceof TargetInstanceValue)));
			}
			return bindings;
		}
		
		public void setBindings(Hashtable bindings)
		{
			// If several references share a label, the last one wins the lookup.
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
				
				// Values are recomputed from the target class of the role's description rather
				// than restored, so they follow the current ontology.
				if (binding._instances)
					values = getValuesForInstanceSelection(tcd.getTargetClassName());
				else
					values = getValuesForClassSelection(tcd.getTargetClassName());
					
				TemplateComponentBinding tcBinding =
					new TemplateComponentBinding(getAssociatedTemplate(), values);
					
				try
				{
					// The binding is recorded only if addBinding succeeds. On an empty
					// intersection the role is logged and left unbound.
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
			// This replaces every binding in the model. Roles that were skipped above end up with
			// no binding.
			_targetTableModel.setBindings(tcrBindings);
		}			

		abstract protected boolean checkAddTargetOK();

		protected Vector _tcrs = new Vector();

		protected TargetTableModel _targetTableModel;

		protected JTable _targetTable;

		protected JPopupMenu _targetMenu;
		protected Hashtable _tcdMenuTable = new Hashtable();

		protected KAoSOntologyQueryService _ontQueryServ;
		protected OntologyRepositoryService _ontReposServ;
		protected XMLRepository _xmlRepository;

		
		protected Vector _targetInstanceMenus = new Vector();
		protected Vector _targetClassMenus = new Vector();
		private Vector _targetBindingMenus = new Vector();
		
		protected Frame _frame;
		protected String _resType;
		
		protected Vector _targets; // Contains TCDs

		protected String _ontologicalType;	
		
		protected PeerRVMCoordinator _coordinator;
		
		private boolean _instanceMode;
		
		
		protected void setPeerRVMCoordinator(PeerRVMCoordinator coordinator)
		{
			_coordinator = coordinator;
		}
		
		protected void tcrsChanged()
		{
			Hashtable bindings = _targetTableModel.getBindings();
			Iterator it = bindings.keySet().iterator();
			while(it.hasNext())
			{
				String role = (String)it.next();
				TargetTableModel.TCRBinding binding =
					(TargetTableModel.TCRBinding)bindings.get(role);
				// Removing through the key-set iterator also removes the entry from the table
				// returned by getBindings. Bindings whose reference has gone are dropped before
				// the table is redrawn.
				if(!_tcrs.contains(binding._ref))
					it.remove();
			}
			_targetTableModel.fireTableDataChanged();
			it = _targetBindingMenus.iterator();
			// Binding menus are hidden while there are no references, and are marked to rebuild
			// their items from the current set.
			boolean visible = !_tcrs.isEmpty();
			while(it.hasNext())
			{
				TargetBindingMenu menu = (TargetBindingMenu)it.next();
				menu.needsReInit();
				menu.setVisible(visible);
			}
		}

		protected PolicyTemplate getAssociatedTemplate()
		{
			// By default there is no template, so bindings built here carry null unless a subclass
			// overrides this.
			return null;
		}

		protected void setTargets(Vector targets)
		{
			_targets = targets;
			_targetTableModel.clearTargets();
			_targetMenu.removeAll();
			_tcdMenuTable.clear();

			// A null list leaves the table, the popup and the role map all empty.
			if(targets == null) return;
			// This sorts the caller's vector in place, by role name.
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
				TCDMenu menu = new TCDMenu(tcd,_instanceMode);
				if (tcd.getRelationToActionProperty().equals("MainActionProperty")) 
					_targetMenu.add(menu);
				else if(tcd.getRelationToActionProperty().equals("SecondaryActionProperty")) 
						secondaryMenu.add(menu);
					 	else 
					 		additionalMenu.add(menu);

				String role = tcd.getTargetRoleName();
				// If two descriptions share a role name, both menus are added but only the later
				// one is reachable by role.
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
			Iterator roles;
			
			roles = classBuilder.getPropertyNames().iterator();
			while(roles.hasNext())
			{
				String role = (String)roles.next();
				
				// These roles are skipped here, as in setTargets, where performedBy has no menu.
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
				
				// For a class-based range, every menu for the role is disabled and the row is
				// added as a class row.
				if(classBuilder.isPropertyRangeBasedOnClass(role)){
					tcdMenu.setClassMenuEnabled(false);
					tcdMenu.setInstanceMenuEnabled(false);
					tcdMenu.setXmlMenuItemEnabled(false);
					String targetInstances[] = classBuilder.getPropertyRangeInstance(role);
					// Duplicate instance names collapse into one value.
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
						new Boolean(true),
						resType);
				}
				else{
					// For an instance-based range, only the class menu is disabled. The instance
					// menu stays usable and rebuilds its items.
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

	}
}
