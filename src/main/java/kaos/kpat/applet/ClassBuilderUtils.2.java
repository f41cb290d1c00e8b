package kaos.kpat.applet;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;
import kaos.core.util.Logger;
import kaos.kpat.policyTemplates.TemplateComponentBinding;
import kaos.kpat.policyTemplates.TemplateComponentReference;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.management.KAoSOntologyQueryService;
import kaos.ontology.management.OntologyRepositoryService;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.xmlschema.repository.XMLRepository;

abstract public class ClassBuilderUtils {

    public static class TargetTableModel extends AbstractTableModel {
	private boolean _showComplement;

        public TargetTableModel() {
	    this(false);
	}

        public TargetTableModel(boolean showResType) {
	    this(showResType,true);
	}

	/**
	 * Columns run role, res type, complement, range, and hidden ones are dropped from the middle,
	 * so range is always last. With showResType false and showComplement true there are 3 columns:
	 * role 0, complement 1, range 2. A hidden column keeps index -1, which getValueAt never
	 * matches.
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
	    return _role.size()+_unmatchedProps.size();
	}

        public Class getColumnClass(int c) {return getValueAt(0, c).getClass();}

	public Object getValueAt(int r, int c) {
            // Rows below _role.size() are targets and the rest are unmatched properties. Unmatched
            // rows have only a role and a range, and their RangeValue carries a null range.
            if (r < _role.size()) {
		if (c == _roleColumn) return (_role.elementAt(r));
		if (c == _resColumn) return (_resType.elementAt(r));
		if (c == _complementColumn) return (_isComplement.elementAt(r));
		if (c == _rangeColumn) return getRangeWithRVMAt(r);
		else return null;
	    }
	    else {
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

        private RangeValue getRangeWithRVMAt(int row) {
	    String role = (String) _role.elementAt(row);
	    Vector maps = _rvmContainer.findMapsForProperty(role);
	    maps.addAll(getPeerMapsForProperty(role));
	    String bindingStr = null;
	    TCRBinding binding = (TCRBinding) _bindings.get(role);
	    if (binding != null) bindingStr = binding._ref.getLabel();
	    // A range added through the Set overload is stored as a Set and copied into a Vector here,
	    // because RangeValue takes a Vector.
	    Object range = _range.elementAt(row);
	    if (range instanceof Set) {
		Set _range = (Set) range;
		Vector rangeV = new Vector();
		Iterator rangeIT = _range.iterator();
		while (rangeIT.hasNext()) {
		    rangeV.add(rangeIT.next());
		}
		range = rangeV;
	    }
	    return new RangeValue((Vector) range,role,maps,bindingStr);
	}

	private Vector getPeerMapsForProperty(String role) {
	    Vector peerMaps = new Vector();
	    if (_coordinator != null) {
		Vector subPath = new Vector(2);
		subPath.addElement(_ontologicalType);
		subPath.addElement(role);
		Vector maps = _coordinator.getRVMContainer().findMapsForSubPath(subPath);
		Iterator it = maps.iterator();
		while (it.hasNext()) {
		    KAoSRoleValueMap map = (KAoSRoleValueMap) it.next();
		    // A peer map whose path starts with this panel's ontological type is rebuilt with that
		    // head removed, so [T, p, q] becomes [p, q] and paths read like local ones. The path
		    // is copied first, so the coordinator's map is left unchanged.
		    if (map.getFirstPath().firstElement().equals(_ontologicalType)) {
			Vector newFirstPath  = new Vector(map.getFirstPath());
			newFirstPath.removeElementAt(0);
			String id = map.getMapID();
			try {
			    map = new KAoSRoleValueMap(newFirstPath, map.getSecondPath(), map.getMapType());
			}
			catch (Exception xcp) {_logger.logMessage("problem creating RVM",xcp,2);}
			// The old ID is kept so that removal by ID still finds the map. If the constructor
			// throws, the original map is kept.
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

	public void addRoleValueMap(KAoSRoleValueMap rvm) {
	    _rvmContainer.addMap(rvm);
	    fireTableDataChanged();
	}

	// Rebuilds the list of properties that appear only in maps, bindings or peer maps
	public void fireTableDataChanged() {
	    // The row count depends on _unmatchedProps, so every mutator ends here to rebuild it. It
	    // holds roles that appear in a local map, a binding or a peer map but have no target row,
	    // with each one listed only once.
	    Vector allMaps = _rvmContainer.getAllMaps();
	    Iterator it = allMaps.iterator();
	    _unmatchedProps = new Vector();
	    while (it.hasNext()) {
		KAoSRoleValueMap map = (KAoSRoleValueMap) it.next();
		// A local map adds only its first path's head, and only when neither path's head is
		// already a target role or already listed.
		if (!_role.contains(map.getFirstPath().firstElement()) && !_role.contains(map.getSecondPath().firstElement())) {
		    if (!_unmatchedProps.contains(map.getFirstPath().firstElement()) && 
			!_unmatchedProps.contains(map.getSecondPath().firstElement())) {
			_unmatchedProps.add(map.getFirstPath().firstElement());
		    }
		}
	    }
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
		    if (map.getFirstPath().firstElement().equals(_ontologicalType)) {
			// For a peer map, the property is the element right after the ontological type.
			prop = (String) map.getFirstPath().elementAt(1);
		    }
		    else if (map.getSecondPath().firstElement().equals(_ontologicalType)) {
			prop = (String) map.getSecondPath().elementAt(1);
		    }
		    if (prop != null && !_role.contains(prop) && !_unmatchedProps.contains(prop))
			_unmatchedProps.add(prop);
		}
	    }
	    // Listeners are told about the change only after _unmatchedProps is rebuilt, so they never
	    // see a stale row count.
	    super.fireTableDataChanged();
	}
	
	public void addTarget(String role, Set range, String baseRange, Boolean isComplement, Boolean isClass) {
	    addTarget(role,range,baseRange,isComplement,isClass,"coginst_ToClassRestriction");
	}

	/**
	 * The six vectors are parallel: index i in each describes the same row, so every add and
	 * remove must touch all of them together. A role that is already present is rejected.
	 */
	public void addTarget(String role, Set range, String baseRange, Boolean isComplement, Boolean isClass, String type) {
	    if (_role.contains(role)) {
		System.err.println("TargetTableModel.addTarget: table already contains role " + role);
		return;
	    }
	    _role.addElement(role);
	    _range.addElement(range);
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
	 * A known role gets the value appended to its range, and a duplicate value is ignored. An
	 * unknown role starts a new row with a one-value range.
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
	
	public void changeTarget(String role, String oldValue, String newValue) {
	    int index = _role.indexOf(role);
	    if (index > -1) {
		Vector range = (Vector) _range.elementAt(index);
		int rangeIndex = range.indexOf(oldValue);
                if (rangeIndex > -1) {
		    // Removing and re-inserting at the same index keeps the value's position. An unknown
		    // role is ignored without a log entry.
		    range.remove(oldValue);
		    range.insertElementAt(newValue,rangeIndex);
		    fireTableDataChanged();
		}
		else _logger.logMessage("changeTarget: no target found for name " + oldValue,3);
	    }
	}

	protected void removeTarget(String role, String value) {
	    int index =  _role.indexOf(role);
	    if (index > -1) {
		Vector range = (Vector) _range.elementAt(index);
		range.remove(value);
		// Removing a role's last value removes the whole row, together with its maps and binding.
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
	 * The res type at r is kept.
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
	 * r may point at an unmatched row. Then no vectors change, and only the role's maps, peer maps
	 * and binding are removed.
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
		// Peer maps are removed through the coordinator so that every registered panel refreshes.
		while (it.hasNext()) {_coordinator.removePeerRVM((KAoSRoleValueMap) it.next());}
	    }
	    TCRBinding binding = (TCRBinding) _bindings.remove(role);
	    // The binding is also detached from its reference.
	    if (binding != null) binding._ref.removeBinding(binding._binding);
	    fireTableDataChanged();
	}
	
	public Vector getRole() {return _role;}
	public Vector getRange() {return _range;}
	public Vector getBaseRange() {return _baseRange;}
	public Vector getIsComplement() {return _isComplement;}
	public Vector getIsClass() {return _isClass;}
	public Vector getResType() {return _resType;}

	public void clearTargets() {
	    _role.removeAllElements();
	    _range.removeAllElements();
	    _baseRange.removeAllElements();
	    _isComplement.removeAllElements();
	    _isClass.removeAllElements();
	    _resType.removeAllElements();
	    // Fresh objects replace the old ones instead of being cleared. A container or table
	    // obtained earlier from the getters keeps its contents.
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

	public boolean isCellEditable(int row, int column) {
            // The last column, range, is always editable, and so are the res type and complement
            // columns when shown. The role column never is.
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

	public void setRVMContainer(KAoSRoleValueMapContainer container) {
	    // This model builds its own container from the given one's maps.
	    // PeerRVMCoordinator.setRVMContainer, by contrast, keeps the object it is given.
	    _rvmContainer = new KAoSRoleValueMapContainer(container.getAllMaps());
	    fireTableDataChanged();
	}

	// Coordinator may have peer RVMs that apply to this
	public void setPeerRVMCoordinator(PeerRVMCoordinator coordinator, String ontologicalType) {
	    _coordinator = coordinator;
	    _ontologicalType = ontologicalType;
	}

	public KAoSRoleValueMapContainer getRVMContainer() {
	    return _rvmContainer;
	}

	public void addBinding(String role, TemplateComponentReference ref, TemplateComponentBinding binding) {
	    _bindings.put(role,new TCRBinding(ref,binding));
	    fireTableDataChanged();
	}

	public Hashtable getBindings() {return _bindings;}

	public void setBindings(Hashtable bindings) {
	    _bindings = bindings;
	    fireTableDataChanged();
	}
	
	private Vector                  _role      = new Vector();
        private Vector                  _range     = new Vector();
	private Vector                  _baseRange     = new Vector();
	private Vector                  _isComplement = new Vector();
	private Vector                  _isClass      = new Vector();
	private Vector                  _resType      = new Vector();
	private boolean                 _showResType;
	private KAoSRoleValueMapContainer _rvmContainer = new KAoSRoleValueMapContainer();
	private int                     _columnCount = 4;
	private Vector                  _unmatchedProps = new Vector();
	private int                     _roleColumn = -1;
	private int                     _resColumn = -1;
	private int                     _complementColumn = -1;
	private int                     _rangeColumn = -1;
	private String                  _ontologicalType;
	private PeerRVMCoordinator      _coordinator;
	private Hashtable               _bindings = new Hashtable();

	/**
	 * This pairs a reference with its binding so that removing a role can undo the binding on the
	 * reference.
	 */
	public static class TCRBinding {
	    public TCRBinding(TemplateComponentReference ref, TemplateComponentBinding binding) {
		_ref = ref;
		_binding = binding;
	    }
	    public TemplateComponentReference _ref;
	    public TemplateComponentBinding _binding;
	}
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
     * One coordinator holds the maps shared by several panels. Any change to them refreshes every
     * registered panel's table, because unmatched rows are derived from peer maps.
     */
    public static class PeerRVMCoordinator {
	public void addPanel(PropertiesPanel panel) {
	    panel.setPeerRVMCoordinator(this);
	    // The panel and its table model both need the coordinator, and the model also needs the
	    // panel's ontological type to match peer paths.
	    panel._targetTableModel.setPeerRVMCoordinator(this, panel.getOntologicalType());
	    _panels.add(panel);
	}

	public void removePanel(PropertiesPanel panel) {
	    panel.setPeerRVMCoordinator(null);
	    // The panel is dropped before its maps are removed, so the refreshes below skip it.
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

	public Hashtable getActionTypeTable() {
	    Hashtable actionTypeTable = new Hashtable();
	    Iterator it = _panels.iterator();
	    while (it.hasNext()) {
		PropertiesPanel peer =  (PropertiesPanel) it.next();
		// Panels with null targets are skipped. A later panel with the same ontological type
		// replaces an earlier one.
		if (peer._targets != null)
		    actionTypeTable.put(peer.getOntologicalType(),peer._targets);
	    }
	    return actionTypeTable;
	}

	public KAoSRoleValueMapContainer getRVMContainer() {
	    return _rvmContainer;
	}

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

    public abstract static class PropertiesPanel extends JPanel {
	public PropertiesPanel(String resType, TunnelClient tunnelClient) {
	    this(resType,tunnelClient,true,true);
	}

	public PropertiesPanel(String resType, TunnelClient tunnelClient, boolean showResType, boolean showComplement) {
	    // The tunnel client serves as the query service, the repository service and the XML
	    // repository.
	    this(resType,tunnelClient,tunnelClient,tunnelClient,showResType,showComplement);
	}

	public PropertiesPanel(String resType, KAoSOntologyQueryService ontologyQueryService, OntologyRepositoryService ontologyRepositoryService, XMLRepository xmlRepository, boolean showResType, boolean showComplement) {
	    this(resType,ontologyQueryService,ontologyRepositoryService,xmlRepository,showResType,showComplement,false);
	}
	
    }

    private static Logger _logger = Logger.getLogger(ClassBuilderUtils.class);

}
