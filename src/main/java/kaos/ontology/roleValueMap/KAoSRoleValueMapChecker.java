package kaos.ontology.roleValueMap;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.util.Logger;

/**
 * this class is used to apply role value maps on a set of OntInstanceDescription
 * it should be used only after a KAoSRoleValueMapContainer of adapted mapping have been selected for those attributes
 */
public class KAoSRoleValueMapChecker implements Serializable
{
	private static final long serialVersionUID = -220341011026378146L;

	/** matchRoleValueMapWith
	 * @return true if the given instances comply with the mappings 
	 */
	
	public static boolean matchRoleValueMapWith(KAoSRoleValueMap krvMap, OntInstanceDescription ontInstance1, OntInstanceDescription ontInstance2)
    {
		List firstRVMPath = krvMap.getFirstPath();
		List secondRVMPath = krvMap.getSecondPath();
		
		String type = krvMap.getMapType();
		
	    OntPropertyDescription firstProperty = ontInstance1.getProperty((String)firstRVMPath.get(1)); // 1st element is the Instance id
	    
	    if (firstProperty == null) // No property found
	    	return false;
	    
	    Set firstPropertyValues = firstProperty.getValues();
	    
	    OntPropertyDescription secondProperty = ontInstance2.getProperty((String)secondRVMPath.get(1)); // 1st element is the Instance id
	    
	    if (secondProperty == null) // No property found
	    	return false;
	    
	    
	    Set secondPropertyValues = secondProperty.getValues();
	    
		// Paths of two elements (instance id and property) are compared directly on their value sets;
		// longer paths take the recursive branch.
		if (firstRVMPath.size() == 2 && secondRVMPath.size() == 2)
	    {
			if (type.equals(KAoSRoleValueMap.CONTAINMENT_FROM_LEFT_TO_RIGHT_MAP))
			{
				if (secondPropertyValues.containsAll(firstPropertyValues))
					return true;
				else
					return false;
			}
			else if (type.equals(KAoSRoleValueMap.CONTAINMENT_FROM_RIGHT_TO_LEFT_MAP))
			{
				if (firstPropertyValues.containsAll(secondPropertyValues))
					return true;
				else
					return false;
			}
			else if (type.equals(KAoSRoleValueMap.EQUALITY_MAP))
			{
				if (firstPropertyValues.containsAll(secondPropertyValues) && secondPropertyValues.containsAll(firstPropertyValues))
					return true;
				else
					return false;
			}
			else if (type.equals(KAoSRoleValueMap.DISJOINTMENT_MAP))
			{
				for(Iterator myIt = firstPropertyValues.iterator(); myIt.hasNext(); ) // for all values in first property
				{
					if (secondPropertyValues.contains(myIt.next()))
						return false;
				}
				
				return true;
			}
			else if (type.equals(KAoSRoleValueMap.UNEMPTY_INTERSECTION_MAP))
			{
				for(Iterator myIt = firstPropertyValues.iterator(); myIt.hasNext(); ) // for all values in first property
				{
					if (secondPropertyValues.contains(myIt.next()))
						return true;
				}
				
				return false;
			}
	    }
		else // path contains several elements
	    {
			// subList drops the instance id, e.g. [i,p,q] becomes [p,q], where p now fills the
			// instance id slot; the result is a view, copied into a new Vector below.
			List newFirstRVMPath = firstRVMPath; 
			if (firstRVMPath.size() > 2) 
				newFirstRVMPath = firstRVMPath.subList(1, firstRVMPath.size()); // Returns a sublist of the path from the second element to the last
			
			List newSecondRVMPath = secondRVMPath; 
			if (secondRVMPath.size() > 2) 
				newSecondRVMPath = secondRVMPath.subList(1, secondRVMPath.size()); // Returns a sublist of the path from the second element to the last
			
			KAoSRoleValueMap newKrvMap = null;
			
			// type came from a valid map, so this is not expected to throw; if it did, newKrvMap
			// stays null.
			try {
				newKrvMap = new KAoSRoleValueMap(new Vector(newFirstRVMPath), new Vector(newSecondRVMPath), type);
			} catch (IncorrectMapType e) {
				e.printStackTrace();
			}
			
			// Every pair of values from the two properties must match the shorter map; any value
			// with no instance description fails the whole check.
			for(Iterator firstIt = firstPropertyValues.iterator(); firstIt.hasNext(); ) // for all values in first property
			{
				String currentValue1 = (String)firstIt.next();
				
				OntInstanceDescription currentDesc1 = (OntInstanceDescription) firstProperty.getValueDescForValue(currentValue1);
				
				if (currentDesc1 != null)
				{
					for(Iterator secondIt = secondPropertyValues.iterator(); secondIt.hasNext(); ) // for all values in second property
					{
						String currentValue2 = (String)secondIt.next();
						OntInstanceDescription currentDesc2 = (OntInstanceDescription) secondProperty.getValueDescForValue(currentValue2);
						
						if (currentDesc2 != null)
						{
							if (matchRoleValueMapWith(newKrvMap, currentDesc1, currentDesc2) == false)
								return false;
						}
						else
							return false;
					}
				}
				else
					return false;
			}
			
			return true;
	    }
	    
		// Reached only for a type that none of the branches above names.
		return false;
    }
	
	private static void printDebugString(String msg, int loggerDisplayLevel)
	{
	    _logger.logMessage("**** KAoSRoleValueMapChecker\n                " + msg, loggerDisplayLevel);
	}
    private static Logger _logger = Logger.getLogger(KAoSRoleValueMap.class);
}
