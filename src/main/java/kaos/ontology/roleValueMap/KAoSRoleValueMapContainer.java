/*
 * Keeps role value maps in one Vector and looks them up by ID, by the first element of a path, or
 * by a leading sub-path. addMap and removeMap both find the existing entry through findMap, so a
 * map added with an ID already present replaces the older one instead of sitting beside it.
 * Lookups scan the maps in stored order and return new Vectors, so callers can change the results
 * without touching the stored list, though the maps inside are shared.
 */
package kaos.ontology.roleValueMap;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import kaos.core.util.Logger;

/**
 * this class stores role value maps in a vector
 * it provides tools to access the maps using different search algorithm
 */
public class KAoSRoleValueMapContainer implements Serializable
{
	private static final long serialVersionUID = -2991979406113873786L;

	/** Vector of all role value maps held by this container */
	private Vector myMaps;
	
	public KAoSRoleValueMapContainer()
	{ myMaps = new Vector(); }
	
	/**
	 * Copies the given Vector, so later changes to it don't reach this container; duplicate IDs in
	 * it are kept.
	 */
	public KAoSRoleValueMapContainer(Vector maps)
	{ myMaps = new Vector(maps); }
	
	public void addMap(KAoSRoleValueMap _map)
	{
		// A replaced map is removed and the new one is appended at the end, so replacing a map
		// moves it to the last position.
		KAoSRoleValueMap _mapPreviousState = findMap(_map.getMapID());
		if (_mapPreviousState != null)
			myMaps.remove(_mapPreviousState);
		
		myMaps.add(_map);
	}
	
	public void removeMap(String mapID)
	{
		KAoSRoleValueMap mapToRemove = findMap(mapID);
		if (mapToRemove != null)
			myMaps.remove(mapToRemove);
	}
	
	public Vector findMapsForProperty(String propertyName)
	{ return findMapsForProperty(propertyName, false); }
	
	public Vector findMapsForProperty(String propertyName, boolean firstPathOnly)
	{
		Vector myResult = new Vector();
		
		for(Iterator myMapsIt = myMaps.iterator(); myMapsIt.hasNext(); )
		{
			KAoSRoleValueMap currentMap = (KAoSRoleValueMap)myMapsIt.next();
			
			// Only element 0 of each path is compared, and an empty path makes get(0) throw. A map
			// that matches on both sides is added once.
			if (currentMap.getFirstPath().get(0).equals(propertyName) || (!firstPathOnly && currentMap.getSecondPath().get(0).equals(propertyName)))
				myResult.add(currentMap);
		}
		
		return myResult;
	}
	
	public Vector findMapsForSubPath(Vector subPath)
	{ return findMapsForSubPath(subPath, false); }
	
	public Vector findMapsForSubPath(Vector subPath, boolean firstPathOnly)
	{
		Vector myResult = new Vector();
		
		for(Iterator myMapsIt = myMaps.iterator(); myMapsIt.hasNext(); )
		{
			KAoSRoleValueMap currentMap = (KAoSRoleValueMap)myMapsIt.next();
			
			/* Tests first path */
			boolean pathsMatch = false;
			Vector firstPath = currentMap.getFirstPath();
			// Prefix test: subPath [a,b] matches [a,b,c] and [a,b] but not [a] or [b,a], and an
			// empty subPath matches every map.
			if (firstPath.size() >= subPath.size()) 
			{
				pathsMatch = true;
				for(int i=0; i< subPath.size(); i++) 
				{
					if (!subPath.elementAt(i).equals(firstPath.elementAt(i))) 
					{
						pathsMatch = false;
						break;
					}
				}
			}
			
			/* If first path doesn't match then test second */
			if (!pathsMatch && !firstPathOnly) 
			{
				Vector secondPath = currentMap.getSecondPath();
				if (secondPath.size() >= subPath.size()) 
				{
					pathsMatch = true;
					for(int i=0; i< subPath.size(); i++) 
					{
						if (!subPath.elementAt(i).equals(secondPath.elementAt(i))) 
						{
							pathsMatch = false;
							break;
						}
					}
				}
			}
			
			if (pathsMatch) myResult.add(currentMap);
		}
		
		return myResult;
	}
	
	public KAoSRoleValueMap findMap(String mapID)
	{
	    for(Iterator myMapsIt = myMaps.iterator(); myMapsIt.hasNext(); )
	    {
	        KAoSRoleValueMap currentMap = (KAoSRoleValueMap)myMapsIt.next();
	        // Returns the first map whose ID equals mapID, or null if none does.
	        if(currentMap.getMapID().equals(mapID))
	            return currentMap;
	    }
	    
	    return null;
	}
	
	public Vector getAllMaps()
	{ return new Vector(myMaps); }
	
	@Override
	public String toString()
	{
	    String s = "";
	    
	    for(Iterator myMapsIT = myMaps.iterator();  myMapsIT.hasNext();  )
	    {
	    	KAoSRoleValueMap currentMap = (KAoSRoleValueMap)myMapsIT.next();
	        s = s + currentMap.toString() + "\n";
	    }
	    
	    return s;
	}
	
	private static void printDebugString(String msg, int loggerDisplayLevel)
	{
	    _logger.logMessage("**** KAoSRoleValueMapContainer\n                " + msg, loggerDisplayLevel);
	}
    private static Logger _logger = Logger.getLogger(KAoSRoleValueMapContainer.class);
}
