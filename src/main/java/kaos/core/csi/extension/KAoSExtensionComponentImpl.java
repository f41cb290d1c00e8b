/*
 * Holds a component's name, its list of ontology concept names and an enabled flag, which starts
 * true in both constructors; the getters return the stored objects directly.
 */
package kaos.core.csi.extension;

import java.util.List;
import java.util.Vector;

public class KAoSExtensionComponentImpl implements KAoSExtensionComponent {

	private Vector _associatedOntTypes;
	
	private String _componentName;

	private boolean _enabledStatus;
	
	public KAoSExtensionComponentImpl(String name, Vector ontTypes){
		_enabledStatus = true;
		// The Vector is kept as passed, so later changes by the caller show through
		// getOntologicalAttributes.
		_associatedOntTypes = ontTypes;
		_componentName = name;
	}

	public KAoSExtensionComponentImpl(String name, String ontType){
		_enabledStatus = true;
		_associatedOntTypes = new Vector();
		_associatedOntTypes.add(ontType);
		_componentName = name;
	}

	
	/*
	 * Accessor Methods
	 */

	public List getOntologicalAttributes(){
		return _associatedOntTypes;
	}

	public String getName(){
		return _componentName;
	}

	public void setEnabledStatus(boolean status){
		_enabledStatus = status;
	}

	public boolean getEnabledStatus(){
		return _enabledStatus;
	}

}
