/*
 * Holds one role value map: two property paths, a relation type linking the values they reach, and
 * an ID. The three-argument constructor and setMapType both check the type against a per-instance
 * list built from ROLE_VALUE_MAP_TYPES, and an unknown type raises IncorrectMapType before any
 * field is set. Paths are stored as given, with no checks. KAoSRoleValueMapChecker reads element 0
 * of each path as an instance id and element 1 as a property, and KAoSRoleValueMapContainer
 * identifies maps by their ID.
 */
package kaos.ontology.roleValueMap;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import kaos.core.util.Logger;
import kaos.core.util.UniqueIdentifier;

/**
 * this class is used to deal with Role Value Maps 
 * Role value maps are used to express that properties reached by two paths can be mapped one against the other and declared as equal, disjoint, contained... 
 * e.g: PATH_A ~= PATH_B
 * here, ~= is one of the value defined as ROLE_VALUE_MAP_TYPES
 */
public class KAoSRoleValueMap implements Serializable
{
	private static final long serialVersionUID = 9155914094214711918L;

    public static String EQUALITY_MAP = "equals";  
    
    public static String CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP = "contains";  
    public static String CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP = "contained in";  
    
    public static String UNEMPTY_INTERSECTION_MAP = "intersects"; 
    public static String DISJOINTMENT_MAP = "disjoint with"; 
    
    public static String[] ROLE_VALUE_MAP_TYPES = new String[] { EQUALITY_MAP, CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP, CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP, UNEMPTY_INTERSECTION_MAP, DISJOINTMENT_MAP };
    
    /**
     * Generated for each instance. KAoSRoleValueMapContainer treats maps with equal IDs as the
     * same map, so after setMapID, adding this map replaces any stored map with that ID.
     */
    private String _myID = UniqueIdentifier.GenerateUID();
    private Vector _firstPath;
    private Vector _secondPath;
    private String _mapType;
    
    /**
     * Only the no-arg constructor fills this list. The three-argument constructor must call this()
     * first, otherwise the contains check would see an empty list and reject every type.
     */
    private Vector _roleValueMapTypes = new Vector();
    
    public KAoSRoleValueMap()
    {
    	for (int i=0 ; i<ROLE_VALUE_MAP_TYPES.length ; i++)
    		_roleValueMapTypes.add(ROLE_VALUE_MAP_TYPES[i]);
    }
    
    public KAoSRoleValueMap(Vector firstPath, Vector secondPath, String mapType) throws IncorrectMapType
    { 
    	this();
    	// contains compares with equals, so a type must match one of the constant strings by
    	// content, and null is rejected.
    	if(_roleValueMapTypes.contains(mapType))
        {
			_mapType = mapType;
        	_firstPath = firstPath;	
	        _secondPath = secondPath;
        }
        else
        	throw new IncorrectMapType();
    }
  
    public void setFirstPath(Vector firstPath)
    { _firstPath = firstPath; }
    
    public void setSecondPath(Vector secondPath)
    { _secondPath = secondPath; }
    
    public void setMapType(String mapType) throws IncorrectMapType
    {
        if(_roleValueMapTypes.contains(mapType))
            _mapType = mapType;
        else
        	throw new IncorrectMapType();
    }
  
    public String getMapID()
    { return _myID; }
    
    public Vector getFirstPath()
    { return _firstPath; }
    
    public Vector getSecondPath()
    { return _secondPath; }
    
    public String getMapType()
    { return _mapType; }
    
    @Override
    public String toString()
    {
        // Both paths must be set and must hold Strings, because the no-arg constructor leaves them
        // null. The first path is joined with dots: [a,b] with type equals gives "a.b -equals- "
        // followed by the second path.
        String s = "";
        
        for(Iterator myFirstPathIT = _firstPath.iterator();  myFirstPathIT.hasNext();  ) 
        {
        	if (s.equals(""))
        		s = s + (String)myFirstPathIT.next();
        	else
        		s = s + '.' + (String)myFirstPathIT.next();
        }
        
        s = s + " -" + _mapType + "- ";
        
        for(Iterator mySecondPathIT = _secondPath.iterator();  mySecondPathIT.hasNext();  ) 
        {
        	if (s.equals(""))
        		s = s + (String)mySecondPathIT.next();
        	else
        		s = s + '.' + (String)mySecondPathIT.next();
        }
        
        return s;
    }
    
    public void setMapID(String mapID)
    { _myID = mapID; }
    
    private static void printDebugString(String msg, int loggerDisplayLevel)
	{
	    _logger.logMessage("**** KAoSRoleValueMap\n                " + msg, loggerDisplayLevel);
	}
    private static Logger _logger = Logger.getLogger(KAoSRoleValueMap.class);
    
    
}
