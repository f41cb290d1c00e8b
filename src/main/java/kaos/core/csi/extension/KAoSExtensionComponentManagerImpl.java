/*
 * Keeps a table of extension components keyed by name and resolves an ontology concept to a
 * component that handles it. A lookup first scans the registered components for one listing the
 * concept. If none does and initialize has loaded a concept-to-class-name map from the boot
 * properties, it creates that class reflectively and registers it. It then walks the concept's
 * recorded super concepts, resolving each one recursively. registerComponent makes a super-concept
 * entry for each concept a component lists, and getComponent consults that table last.
 */
package kaos.core.csi.extension;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.agent.service.ServiceException;
import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;

import kaos.core.util.Logger;

import ri.service.boot.BootProperties;

public class KAoSExtensionComponentManagerImpl implements KAoSExtensionComponentManager, Serializable {
	
	private static final long serialVersionUID = 7933284673353135415L;

	private String _repositoryType;
	
	/**
	 * Keyed by getName, so registering a second component with the same name replaces the first.
	 */
	private Hashtable _components;

	/**
	 * Stays null until initialize runs with a non-null env; while null, getComponent cannot create
	 * components reflectively.
	 */
	private BootProperties _componentsClassNames;
	
	/**
	 * Maps a concept name to a HashSet of super-concept names.
	 */
	private Hashtable _superConcepts;
	
	
	public KAoSExtensionComponentManagerImpl(String type){
		_repositoryType = type;
		_superConcepts = new Hashtable();
		_components = new Hashtable();
	}

	public String getRepositoryManagerType(){
		return _repositoryType;
	}
	
	public boolean registerComponent(KAoSExtensionComponent extensionComponent){
		// This returns true in every case.
		_components.put(extensionComponent.getName(), extensionComponent);
		String currentAssociatedOntType;
		Iterator associatedOntTypesIT = extensionComponent.getOntologicalAttributes().iterator();
		// process associated ontological concept
		while (associatedOntTypesIT.hasNext()){
			currentAssociatedOntType = (String) associatedOntTypesIT.next();
			HashSet hs = (HashSet) _superConcepts.get(currentAssociatedOntType);
			// An existing set is reused, so registering another component for the same concept
			// keeps its recorded super concepts.
			if(hs==null)
				hs = new HashSet();
			_superConcepts.put(currentAssociatedOntType, hs);
		}
		return true;
	}

	public boolean deregisterComponent(String componentName){
		if(_components.get(componentName) == null)
			return false;
		else
			_components.remove(componentName);
		return true;
	}

	public KAoSExtensionComponent getComponent(String associatedOntType){
		// A null concept returns null before either table is read.
		if(associatedOntType == null)
			return null;
		KAoSExtensionComponent currentKAoSExtensionComponent;
		List ontologicalAttributes;
		Iterator _componentsIT = _components.values().iterator();
		// find if a component that declared as handling this ontological concept has already been instantiated
		while(_componentsIT.hasNext()){
			currentKAoSExtensionComponent =
				(KAoSExtensionComponent) _componentsIT.next();
			ontologicalAttributes = currentKAoSExtensionComponent.getOntologicalAttributes();
			if (ontologicalAttributes.contains(associatedOntType)){
				return currentKAoSExtensionComponent;
			}
		}
		// see if a component needs to be instantiated
		KAoSExtensionComponent newComponent = null;
		// _componentsClassNames is set only by initialize with a non-null env; without it no
		// component can be instantiated.
		if (_componentsClassNames != null && _componentsClassNames.containsKey(associatedOntType)){
			// the associated ontological type has a corresponding component class name present in the boot file
			String className = (String) _componentsClassNames.get(associatedOntType);
			try{
				printDebugString(
						".getComponent: tries to instantiate component using class - " + className,
						4);
				Class componentClass = null;
				try{
					// A missing class is logged here and rethrown to the outer catch, which logs
					// it again and leaves newComponent null.
					componentClass =  Class.forName(className);
				}
				catch(ClassNotFoundException cnfe){
					printDebugString(
							".getComponent: Unable to find component class - " + className,
							3);
					throw cnfe;
				}
				try{
					newComponent = (KAoSExtensionComponent) componentClass.newInstance();
				}catch(Exception e){
					printDebugString(
							".getComponent: error when creating a new instance of " +
							componentClass.getName() + " " + e,
							3);
				}
				// Storing the new component means the next lookup for this concept finds it in the
				// scan above and does not create another.
				_components.put(newComponent.getName(), newComponent);
			}
			catch(Exception e){
				printDebugString(
						".getComponent: error when creating a new instance- see " + e,
						3);
			}
		}
		// With no super-concept entry, the result is whatever the reflective step produced,
		// possibly null.
		if ((HashSet) _superConcepts.get(associatedOntType) == null)
			// unknown ontological concept
			return newComponent;
		// only the first component found for a super concept is returned
		Iterator _superConceptsIT =
			((HashSet) _superConcepts.get(associatedOntType)).iterator();
		String currentSuperConcept;
		// Each super concept goes through a full recursive getComponent, and the first non-null
		// result in the set's iteration order is returned; for example, with super concepts {B,
		// A}, a component found for B ends the search without trying A.
		while(_superConceptsIT.hasNext()){
			currentSuperConcept = (String) _superConceptsIT.next();
			newComponent = getComponent(currentSuperConcept);
			if(newComponent != null)
				return newComponent;
		}
		// If the set is empty the loop does not run and any component created above is returned;
		// otherwise every recursive lookup returned null.
		return newComponent;
	}	

	public void changeComponentEnabledStatus(String associatedOntType, boolean state){
		// The lookup uses the name-keyed table, so the argument has to be a component name; an
		// unknown name is ignored.
		KAoSExtensionComponent temp = (KAoSExtensionComponent) _components.get(associatedOntType);
		if(temp == null)
			return;
		else
			temp.setEnabledStatus(state);
	}

	public boolean getComponentEnabledStatus(String associatedOntType){
		// An unregistered name reads as disabled.
		KAoSExtensionComponent temp = (KAoSExtensionComponent) _components.get(associatedOntType);
		if(temp == null)
			return false;
		else
			return temp.getEnabledStatus();
	}

	public Vector getAllKAoSExtensionComponents(){
		// The result is a new Vector, so callers can change it without affecting the registry,
		// although the components in it are shared.
		Vector ret = new Vector();
		Enumeration myEnum = _components.elements();
		while(myEnum.hasMoreElements())
			ret.addElement(myEnum.nextElement());
		return ret;
	}

	public void removeAllKAoSExtensionComponents(){
		// Only the component table is replaced; the super-concept entries and the loaded class
		// names stay as they are.
		_components = new Hashtable();
	}

	
    /**
     * Returns a Hashtable in which the key is the name of the concept of one kind of
     * analysis (or Modality) and value is the name of some component that has been registered 
     */
    public Hashtable getRepositoryTableInformation(){
        Hashtable ret = new Hashtable();
        if(_components.size() == 0)
            return ret;
        Enumeration values = _components.elements();
        KAoSExtensionComponent kec;
        List ontConcepts;
        Iterator it;
        // If two components list the same concept, the component enumerated later overwrites the
        // earlier entry.
        while(values.hasMoreElements()){
	    kec = (KAoSExtensionComponent) values.nextElement();
	    ontConcepts = kec.getOntologicalAttributes();
	    if(ontConcepts == null || ontConcepts.size() == 0)
		continue;
	    it = ontConcepts.iterator();
	    while(it.hasNext())
		ret.put((String) it.next(),kec.getName());
        }
        return ret;
    }
	
	/*
	 * Starter Methods
	 */

	public ServiceProperties getServiceProperties() throws ServiceException, ServiceFailure{
		return null;
	}

	public void setServiceProperties(ServiceProperties props) throws ServiceException, ServiceFailure{
	}

	public void initialize(ServiceProperties env) throws ServiceException{
        // With a null env, any class-name map loaded earlier is kept.
        if(env == null)
        	return;
        printDebugString("\n\n " + getRepositoryManagerType() +
        		"ManagerImpl.initialize: received: env : " + env,
                4);
    	// The key is "javax.agent.service." followed by the repository type; for example, the
    	// classifier manager reads javax.agent.service.Classifiers.
    	_componentsClassNames = (BootProperties) env.get("javax.agent.service." +
    			getRepositoryManagerType());
        printDebugString("\n\n " + getRepositoryManagerType() +
        		"ManagerImpl.initialize: components information in the boot file -\n" +
        		_componentsClassNames,
                4);
	}

	
	/*
	 * Logger Management Methods
	 */
	
    protected static void printDebugString(String msg, int loggerDisplayLevel){
        _logger.logMessage(
            "**** InstanceClassifierManagerImpl: \n                " + msg,
            loggerDisplayLevel);
    }

    /**
     * Because the logger is static, it is not part of the serialized state.
     */
    private static Logger _logger = Logger.getLogger(KAoSExtensionComponentManagerImpl.class);

}
