/*
 * A named transport that stores Property objects in a Hashtable keyed by each property's own name.
 */
package kaos.core.csi;

import java.util.Hashtable;

import kaos.core.csi.registration.Property;

/**
* Describes a transport mechanism.
*/
public class TransportImpl implements Transport{

	private static final long serialVersionUID = -2163374529702308187L;

	///////////////////////////////////////////////
	//////////////////  Variables  ////////////////
	///////////////////////////////////////////////

	protected String _name;

    protected Hashtable _properties;	
	
	
	///////////////////////////////////////////////
	///////////////  Constructors  ///////////////////
	///////////////////////////////////////////////

	public TransportImpl(){
		// Both constructors create the property table, so setProperty and getProperty never meet a
		// null table; with this constructor the name stays null.
		initialize();
	}

	public TransportImpl (String name){ 
		setName(name);
		initialize();
	}	

	///////////////////////////////////////////////
	//////////////// Accessors ////////////////////
	///////////////////////////////////////////////


	public void setName(String name){
		_name = name;
	}

	public String getName(){
		return _name;
	}

	public void setProperty (Property property){
		// A property whose name is already present replaces the earlier one; a null name throws
		// NullPointerException from the Hashtable.
		_properties.put(property.getName(), property);
	}

	public Property getProperty(String name){
		// Returns null for a name that was never set.
		return (Property)_properties.get(name);
	}


	//////////////////////////////////////////////////////////////
	// Private Methods
	//////////////////////////////////////////////////////////////

	private void initialize() {

        _properties = new Hashtable();
	}
}
