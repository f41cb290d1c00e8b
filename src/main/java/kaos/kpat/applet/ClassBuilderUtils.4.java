package kaos.kpat.applet;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import kaos.core.util.Logger;
import kaos.kpat.policyTemplates.TemplateComponentReference;
import kaos.kpat.policyTemplates.TemplateComponentValue;
import kaos.ontology.management.KAoSOntologyQueryService;
import kaos.ontology.repository.TargetClassDescription;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.xmlschema.repository.XMLRepository;
import kaos.xmlschema.util.XMLSchemaBuilderImpl;

import org.relaxng.datatype.DatatypeException;

public abstract class ClassBuilderUtils {
  
	 /**
	  * Orders strings by the values getShortName returns rather than by the full strings, so the
	  * menus sorted with it follow the short labels. getCollationKey still works on the full
	  * string.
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
			
	 	/**
	 	 * Equality and hashCode use only the class name; the friendly string plays no part. A
	 	 * TargetClassValue never equals a TargetInstanceValue, even when the names match, so
	 	 * getCompatibleTCRs keeps class and instance choices apart.
	 	 */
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
  
	 public static class TargetInstanceValue implements TemplateComponentValue {
	 	
	 	public TargetInstanceValue(String instanceName) {
	 		_instanceName = instanceName;
	 		_friendlyString = JenaListCellRenderer.getShortName(instanceName);
	 	}
		  
	 	public String getUserFriendlyString() {
		  	return _friendlyString;
	  	 }
  
	 	public String getInstanceName() {
	 		return _instanceName;
	 	}
			
	 	/**
	 	 * Equality and hashCode use only the instance name.
	 	 */
	 	public boolean equals(Object o) {
		  	if(o instanceof TargetInstanceValue) {
			  	return ((TargetInstanceValue)o).getInstanceName().equals(_instanceName);
	  		}
		  	return false;
	  	 }
  
	 	public int hashCode() {
		  	return _instanceName.hashCode();
	  	 }
	  	
	 	public String toString() {
	 		return "TargetInstanceValue(" + _instanceName + ")";
	 	}
		  	
	 	private String _instanceName;
	 	private String _friendlyString;
	 }
  
	 private static Logger _logger = Logger.getLogger(ClassBuilderUtils.class);
	  
	 public static abstract class PropertiesPanel extends JPanel {
	 	
	 	protected Vector _tcrs = new Vector();
	 	protected TargetTableModel _targetTableModel;
	 	protected KAoSOntologyQueryService _ontQueryServ;
	 	protected XMLRepository _xmlRepository;
	 	protected Vector _targetInstanceMenus = new Vector();
	 	protected Vector _targetClassMenus = new Vector();
	 	private Vector _targetBindingMenus = new Vector();
	 	protected Frame _frame;
	 	protected Vector _targets;
	 	protected String _ontologicalType;
	 	protected PeerRVMCoordinator _coordinator;
	 	private boolean _instanceMode;
	 	
	 	/**
	 	 * Writes this panel's rows into result. The table model's vectors are parallel and indexed
	 	 * by row, so they must all have the same length. When resolveBindings is true, the current
	 	 * selections of bound template references are also added, one role at a time.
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
					  	// The complement is applied only after the range for this property has
					  	// been set.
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
	  		if(resolveBindings) { //add any resolved bindings to the class definition
	  		    Hashtable bindings = _targetTableModel.getBindings();
			    Iterator it = bindings.keySet().iterator();
			    while(it.hasNext()) {
			    	String roleName = (String)it.next();
			    	TargetTableModel.TCRBinding binding = (TargetTableModel.TCRBinding)bindings.get(roleName);
			    	// Once a class has been set for a role, every later class or instance value
			    	// for that role is logged and skipped. Instance values that came before the
			    	// class have already been added. The try is inside the role loop, so a failing
			    	// role does not stop the others.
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
	  	 * Returns whatever values were added before a failure, so it is empty when the query
	  	 * itself fails.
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
	  
	 	/**
	 	 * Keeps the order of the given instances and wraps each name as a TargetInstanceValue.
	 	 */
	 	private Vector getValuesForInstanceSelection(Vector instances) {
	  		Iterator it = instances.iterator();
			Vector templateComponentValues = new Vector(instances.size());
			while(it.hasNext()) {
		  		templateComponentValues.add(new TargetInstanceValue((String)it.next()));
		  	}
		  	return templateComponentValues;
	  	 }
  
	 	/**
	 	 * A reference is compatible when it lists no possible values, or when at least one of them
	 	 * equals one of the given values. The break stops each reference from being added twice,
	 	 * and the result follows the order of _tcrs.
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
	  	
	 	public static class SerializableTCRBinding implements Serializable {
	 	    
	 	    public SerializableTCRBinding(String tcrLabel, boolean instances) {
	 	        _tcrLabel = tcrLabel;
	 	        _instances = instances;
	 	    }
	 	    
	 	    public String _tcrLabel;
	 	    public boolean _instances;
	 	}
  
	 	protected class TCDMenu extends JMenu {
	  
		  	public TCDMenu(TargetClassDescription tcd) {
		  		this(tcd, true);
		  	}
		  	
		  	public TCDMenu(TargetClassDescription tcd, boolean instanceMode) {
			  	_tcd = tcd;
			  	_instanceMode = instanceMode;
			  	setText(JTPListCellRenderer.getShortName(tcd.getTargetRoleName()));
			  	// _init is set only after the schema item has been built, so a failed lookup is
			  	// tried again the next time the menu opens. removeAll drops anything left over
			  	// from an earlier attempt.
			  	if(_tcd.isDatatypeProperty()) {
				  //the datatype item is built lazily from the XML schema repository on first selection
			  		addMenuListener(new MenuListener() {
				  
				  		public void menuCanceled(MenuEvent me) {
				  		}
  
				  		public void menuDeselected(MenuEvent me) {
				  		}
  
				  		public void menuSelected(MenuEvent me) {
					  		if(!_init) {
						  		removeAll();
						  		String dataType = _tcd.getTargetClassName();
						  		try {
							  		Vector schema = _xmlRepository.getSchema(dataType);
							  		XMLSchemaBuilderImpl builder = new XMLSchemaBuilderImpl(schema);
							  		if(_instanceMode) _xmlMenuItem = new XMLSchemaValueItem(_tcd, builder);
							  		else _xmlMenuItem = new XMLSchemaRestrictionItem(_tcd, builder);
							  		// Applies any enabled state that was set through
							  		// setXmlMenuItemEnabled before this item existed.
							  		_xmlMenuItem.setEnabled(_xmlMenuItemEnabled);
							  		add(_xmlMenuItem);
							  		_init = true;
						  		}
						  		catch(Exception xcp) {
						  			// Only a DatatypeException is shown to the user; other
						  			// failures are just printed.
						  			if(xcp instanceof DatatypeException) JOptionPane.showMessageDialog(TCDMenu.this, "XMLSchema datatype " + dataType + " not found in repository", "Datatype Not Found", JOptionPane.ERROR_MESSAGE);
						  			xcp.printStackTrace();
						  		}
					  		}
				  		}	
					});
			  	}
			  	else {
			  		// A class submenu is added only when instanceMode is false; instance mode
			  		// offers instances alone.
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
						// Looks for the enclosing JFrame on first use and keeps it. If no JFrame
						// is found, _frame stays null and the dialog gets a null owner.
						if(_frame == null) {
						  	Component parent = PropertiesPanel.this.getParent();
						  	while(parent != null) {
							  	if(parent instanceof JFrame) break;
							  	else parent = parent.getParent();
							}
							_frame = (JFrame)parent;
					  	}
					  	Hashtable actionTypeTable;
					  	// Without a coordinator, the table holds one entry that maps the
					  	// ontological type, or "" when none is set, to _targets.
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
					  	if(sel == 1) {
						  	KAoSRoleValueMap map = dlg.getRoleValueMap();
						  //if both paths start at the same role, the RVM is kept in this panel's table model
						  	if(map.getFirstPath().elementAt(0).equals(map.getSecondPath().elementAt(0))) {
							  	map.getFirstPath().removeElementAt(0);
							  	map.getSecondPath().removeElementAt(0);
							  	_targetTableModel.addRoleValueMap(map);
						  	}
							else _coordinator.addPeerRVM(map);
						}
					}
				});
				add(rvmItem);
				_bindingMenu = new TargetBindingMenu(tcd, this);
				// Visibility depends on whether _tcrs is empty at the moment this menu is built.
				_bindingMenu.setVisible(!_tcrs.isEmpty());
				add(_bindingMenu);
			}
		  	
		  	/**
		  	 * The class, instance and binding submenus may not exist, depending on the mode and on
		  	 * whether the property is a datatype property, hence the null checks.
		  	 */
		  	public void setClassMenuEnabled(boolean enabled) {
		  	    if(_classMenu != null) _classMenu.setEnabled(enabled);
		  	}
		  	
		  	public void setInstanceMenuEnabled(boolean enabled) {
		  	    if(_instanceMenu != null) _instanceMenu.setEnabled(enabled);
		  	}
		  	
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
		
		private class TargetClassMenu extends ScrollableMenu {
  
	  		public TargetClassMenu(TargetClassDescription tcd, TCDMenu tcdMenu) {
	  			super("Classes");
	  			_tcd = tcd;
	  			_tcdMenu = tcdMenu;
	  			// Registers itself in _targetClassMenus so the panel can reach it later, for
	  			// example to call needsReInit.
	  			_targetClassMenus.addElement(this);
	  		}
  			
  			protected void menuSelected(MenuEvent me) {
  				// Items are built on first display. Since _init stays false after a failure, the
  				// next opening tries again.
  				if(!_init) init();
  				super.menuSelected(me);
  			}
  			
  			public void init() {
	  			try {
		  			Set targets = _ontQueryServ.getClassesOfTargets(_tcd.getTargetClassName());
			  		Vector targetV = new Vector();
				  	targetV.addAll(targets);
				  	Collections.sort(targetV, new JTPStringCollator());
				  	Vector menuItems = new Vector();
				  	// The "new class" item always comes first, followed by the targets sorted by
				  	// short name.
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
					// Instances already in this role's range are added disabled so the same
					// instance cannot be picked twice. An empty vector is used when the role has
					// no row yet.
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
			 * Returns null when no TargetMenuItem has this target value.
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
						// Forwards to this menu's own init check, which rebuilds its items only
						// when needsReInit has been called or nothing has been built yet.
						TargetBindingMenu.this.menuSelected(me);
					}
				});
			}
			
			private void menuSelected(MenuEvent me) {
				if(!_init) init();
			}
				
			public void init() {
				// Cleared first because init may run again after needsReInit.
				removeAll();
				boolean classMenuEnabled = false;
				int row = _targetTableModel.getRole().indexOf(_tcd.getTargetRoleName());
				// Class binding is offered only for a role that has no row in the table yet.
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
			    // When the role already has a row, instance choices come from the instances of the
			    // row's class if the range is a class, or else from the instances already listed.
			    // A new role uses the individuals of the target class.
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
    }
}
