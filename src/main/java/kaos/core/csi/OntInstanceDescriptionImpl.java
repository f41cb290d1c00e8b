package kaos.core.csi;

import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.rmi.dgc.VMID;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.OWLConcepts;

/**
 * Describes one ontology instance by its name URI, a set of type URIs and its property
 * descriptions keyed by property name. It can be built from a Jena model and turned back into one.
 */
public class OntInstanceDescriptionImpl implements OntInstanceDescription, Cloneable, Serializable{

    
    private static final long serialVersionUID = 1L;
	private String instanceNameURI = null;
    private Set myTypes = null;
    private Map myProperties = null;
        
    /**
     * A null instanceName is replaced by a generated id. A null className is rejected. Both
     * strings must parse as URIs or URISyntaxException is thrown.
     */
    public OntInstanceDescriptionImpl(String instanceName,String className)
            throws URISyntaxException {
        
        if(instanceName == null) {
            instanceName = getInstanceID();
        }
        if(className == null) {
            throw new URISyntaxException(className, "Class name is null!");
        }
        //test the strings as URIs
        URI instanceNameUri = new URI(instanceName);
        URI classUri = new URI(className);
        
        // Fields are set only after both strings parse, so a failed constructor leaves nothing
        // half-built.
        instanceNameURI = instanceName;
        myTypes = new HashSet();
        myTypes.add(className);
        myProperties = new HashMap();
    }
    
    /**
     * The model's ontology structure id names the instance to read. Object property values are
     * read by recursing into the constructor below with that id changed.
     */
    public OntInstanceDescriptionImpl(SerializableOntModelImpl instanceModel)
    		throws URISyntaxException{
        this(instanceModel, new HashSet());
    }

    /**
     * inProgress holds the names of the instances whose descriptions are being read: one of them,
     * reached again through a cycle of object properties, raises URISyntaxException, so the value
     * keeps no description of its own.
     */
    private OntInstanceDescriptionImpl(SerializableOntModelImpl instanceModel, Set inProgress)
    		throws URISyntaxException{
        
        myTypes = new HashSet();
        myProperties = new HashMap();
        
        //find the instance name and make it the ontology structure id
        instanceNameURI = instanceModel.getOntologyStructureId();
        // A null or empty id, an unknown individual and one already being read all raise
        // URISyntaxException. The recursive call below relies on this to skip values with no
        // definition.
        if(instanceNameURI == null) {
            throw new URISyntaxException("", "Instance name is null!");
        }
        if(instanceNameURI.equals("")) {
            throw new URISyntaxException("", "Instance name is empty!");
        }
        
        Individual instance = instanceModel.getIndividual(instanceNameURI);
        if(instance == null) {
            throw new URISyntaxException(instanceNameURI, "Instance name is not valid!");
        }
        if(!inProgress.add(instanceNameURI)) {
            throw new URISyntaxException(instanceNameURI, "Instance is already being read!");
        }
        
        //add all the instance types besides the basic owl:Thing
        Iterator instanceTypeIT = instance.listRDFTypes(true);
        while(instanceTypeIT.hasNext()) {
            Resource currentClsRes = (Resource) instanceTypeIT.next();
            OntClass currentCls = (OntClass) currentClsRes.as(OntClass.class);
            if(currentCls.getURI().equals(OWLConcepts.Thing())) {
                continue;
            }
            myTypes.add(currentCls.getURI());            
        }
        
        //add all the instance properties
        Iterator propertiesIT = instance.listProperties();
        while(propertiesIT.hasNext()) {
            Statement s = (Statement) propertiesIT.next();
            String predicateURI = s.getPredicate().getURI();
            // rdf:type statements are skipped because the types were already collected above.
            if(predicateURI.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")) {
                continue;
            }
            OntPropertyDescription currentProperty = null;
            
            //if the property is an ObjectProperty we will add internal InstanceDescriptions
            if(s.getPredicate().canAs( ObjectProperty.class )){
                ObjectProperty currentObjectProperty = (ObjectProperty) 
                                s.getPredicate().as(ObjectProperty.class);
                currentProperty = new OntPropertyDescriptionImpl(currentObjectProperty.getURI());
                //add all the property values
                NodeIterator propertyValuesIT = instance.listPropertyValues(currentObjectProperty);
                while(propertyValuesIT.hasNext()) {
                    RDFNode rdn = (RDFNode) propertyValuesIT.next();
                    String currentPropertyValue = ((Individual) rdn.as(Individual.class)).getURI();
                    //the "#somename" type instances are just instance contained in the same ontology
                    if(currentPropertyValue.startsWith("#")) {
                        currentPropertyValue = currentPropertyValue.substring(1);
                    }
                    currentProperty.addValue(currentPropertyValue);
                    // The nested constructor reads its instance name from the shared model, so the
                    // id is pointed at the value first and restored to this instance afterwards.
                    // Without the restore, later iterations and callers would see the last value's
                    // name.
                    instanceModel.setOntologyStructureId(currentPropertyValue);
                    try {
						// The value stays in the property even when it has no description in the
						// model.
						OntInstanceDescription currentPropertyValueDesc = new OntInstanceDescriptionImpl(instanceModel, inProgress);
						//add the internal instance description
	                    currentProperty.setValueDescForValue(currentPropertyValue, currentPropertyValueDesc);
					} catch (URISyntaxException e) {
						//ignore - the instance is not defined and we can't add its description
					} 
                    
                    //revert to the outside instance name
                    instanceModel.setOntologyStructureId(instanceNameURI);
                }
            }
            else {
                // Any predicate that cannot be viewed as an ObjectProperty is treated as a
                // datatype property.
                DatatypeProperty currentDatatypeProperty = (DatatypeProperty) 
                s.getPredicate().as(DatatypeProperty.class);
                currentProperty = new OntPropertyDescriptionImpl(currentDatatypeProperty.getURI());
                NodeIterator propertyValuesIT = instanceModel.listObjectsOfProperty(
                        instance, currentDatatypeProperty);
                while(propertyValuesIT.hasNext()) {
                    // Values are stored as the node's toString text, not as parsed Java values.
                    currentProperty.addValue(propertyValuesIT.next().toString());
                }
            }
            // A predicate with several statements is rebuilt on each one, but every build gathers
            // all of its values, so the last entry is complete.
            myProperties.put(currentProperty.getName(), currentProperty);
        }
        inProgress.remove(instanceNameURI);
    }
    
    /**
     * Equal only to another OntInstanceDescriptionImpl with the same name, properties and types.
     */
    public boolean equals(Object obj) {
        if (obj instanceof OntInstanceDescriptionImpl) {
            OntInstanceDescriptionImpl other = 
                (OntInstanceDescriptionImpl) obj;
            other.instanceNameURI.equals(instanceNameURI);
            other.myProperties.equals(myProperties);
            other.myTypes.equals(myTypes);
            return other.instanceNameURI.equals(instanceNameURI) &&
            other.myProperties.equals(myProperties) &&
            other.myTypes.equals(myTypes);
        } else {
            return false;
        }
    }

    /**
     * Uses the same three fields as equals, so equal descriptions hash alike.
     */
    public int hashCode() {
        return instanceNameURI.hashCode() & myProperties.hashCode() & myTypes.hashCode();
    }
    
    public void addProperty(OntPropertyDescription newProperty) {
        myProperties.put(newProperty.getName(),newProperty);
    }

    /**
     * The class name is not parsed as a URI here.
     */
    public void addType(String className) throws URISyntaxException {
        myTypes.add(className);
    }
    
    public String getName() {
        return instanceNameURI;
    }
    
    /**
     * Returns the live set, so changes to it change this description.
     */
    public Set getTypes() {
        return myTypes;
    }
    
    /**
     * Returns a new set on each call, but the property objects in it are shared with this
     * description.
     */
    public Set getProperties() {
        Set myResult = new HashSet();
        if(myProperties.values() == null) {
            return myResult;
        }
        Iterator myPropertiesIt = myProperties.values().iterator();
        while(myPropertiesIt.hasNext()) {
            myResult.add((OntPropertyDescription)myPropertiesIt.next());
        }
        return myResult;
    }
    
    public OntPropertyDescription getProperty(String propertyName) {
        return (OntPropertyDescription) myProperties.get(propertyName);
    }

    /**
     * Depth-first search: first this description's own properties, then the nested instance
     * descriptions of each value. Returns the first match, or null.
     */
    public OntPropertyDescription getNestedProperty(String propertyName) {
		OntPropertyDescription ret = null;
    	OntPropertyDescription currentProperty = getProperty(propertyName);
        if(currentProperty != null) {
        	return currentProperty;
        }
        
        Iterator propIT = getProperties().iterator();
        while(propIT.hasNext()) {
        	currentProperty = (OntPropertyDescription)propIT.next();
    		Iterator propVIT = currentProperty.getValues().iterator();
        	while (propVIT.hasNext()) {
        		String currentValue = (String)propVIT.next();
        		if (currentProperty.getValueDescForValue(currentValue) instanceof OntInstanceDescription) {
        			// Nested descriptions must be OntInstanceDescriptionImpl, or the cast throws
        			// ClassCastException.
        			OntInstanceDescriptionImpl currentValueDesc = 
        				(OntInstanceDescriptionImpl)currentProperty.getValueDescForValue(currentValue);
        			ret = currentValueDesc.getNestedProperty(propertyName);
        			if (ret != null) return ret;
        		}
        	}
        }
        
        return ret;
    }
    
    public void removeType(String name) {
        myTypes.remove(name);
    } 

    public void removeProperty(String propertyName) {
        myProperties.remove(propertyName);
    }
      
    /**
     * Types and properties are copied deeply. The name string is shared because strings are
     * immutable.
     */
    public Object clone() {
        OntInstanceDescriptionImpl myClone = null;
        try {
            myClone = (OntInstanceDescriptionImpl)super.clone();
        }
        catch(CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }

        //the clone gets its own collections so changes don't affect this instance
        myClone.myTypes = new HashSet(myTypes);
        // Properties are re-added through addProperty, so the clone keys each copy by its own
        // name.
        myClone.myProperties = new HashMap();

        Iterator it = getProperties().iterator();
        while(it.hasNext()) {
        	OntPropertyDescriptionImpl currentProperty = (OntPropertyDescriptionImpl)it.next();
            myClone.addProperty((OntPropertyDescription)currentProperty.clone());
        }

        return myClone;
    }

    /**
     * True when the value parses as an absolute URI, as instance names do; text and literals such
     * as "12:30" or "42^^http://www.w3.org/2001/XMLSchema#int" do not.
     */
    private static boolean isInstanceName(String value) {
        try {
            return new URI(value).isAbsolute();
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Produces a "urn:KAoS#" URN from a new VMID, giving a different id on each call.
     */
    protected String getInstanceID() {
        return "urn:KAoS#"+(new VMID()).toString();
    }
    
    public String toString() {
		StringBuffer buffer = new StringBuffer();
        buffer.append("\nOntology Instance Description:");
		buffer.append("\n\tname: " + getName());
        buffer.append("\n\ttypes: " + getTypes());
		buffer.append("\n\tproperties: " + getProperties());
		return buffer.toString();
    }
    
	/**
	 * Returns a jena Model for the instance contained in this {@linkplain OntInstanceDescriptionImpl}
	 */
	public SerializableOntModelImpl getInstanceOntModel() {
		// Rebuilds a model that the model-reading constructor can read back, with the structure id
		// set to this instance.
		SerializableOntModelImpl _instanceModel = new SerializableOntModelImpl();


		
		//the instance names currently do not matter so...
		OntClass _genericType=_instanceModel.createClass(OWLConcepts.Thing());
		
		//one of the types should be a basic high-level class for the instance description; an
		//instance with no type besides owl:Thing keeps that one
		String baseInstanceType = myTypes.isEmpty() ? OWLConcepts.Thing() : (String)myTypes.toArray()[0];
		OntClass instanceType=_instanceModel.createClass(baseInstanceType);
		
		Individual _instance = _instanceModel.createIndividual(instanceNameURI, instanceType);
		// Setting the id is what lets the model-reading constructor find this instance again.
		_instanceModel.setOntologyStructureId(instanceNameURI);
        
        if(myTypes.size() > 1) {
            //add all other instance types besides the base type
            Iterator myTypesIT = myTypes.iterator();
            while(myTypesIT.hasNext()) {
                String currentType = (String) myTypesIT.next();
                if(currentType.equals(baseInstanceType)) {
                    continue;
                }
                instanceType=_instanceModel.createClass(currentType);
                _instance.addRDFType(instanceType);
            }
        }
        
		Iterator myPropertiesIT = myProperties.keySet().iterator();
		while(myPropertiesIT.hasNext()) {
			String currentPropertyName = (String)myPropertiesIT.next();
			OntPropertyDescription currentProperty = 
                (OntPropertyDescription)myProperties.get(currentPropertyName);
            if(currentProperty.getValues().size() < 1) {
                //no values, skip this property
                continue;
            }
            // Only the first value decides the property kind. For example, "urn:a#x" makes an
            // object property, while "42", "12:30" or "42^^http://www.w3.org/2001/XMLSchema#int"
            // makes a datatype property.
            String firstPropertyValue = (String)currentProperty.getValues().toArray()[0];
            //try to guess if we are talking about an OWL instance or not...
            //a value that parses as an absolute URI is treated as an instance
            if (isInstanceName(firstPropertyValue)) {			
            	//property is an OWL instance
            	ObjectProperty prop = _instanceModel.createObjectProperty(currentPropertyName);
                //add all property values
                Iterator propertyValuesIT = currentProperty.getValues().iterator();
                while(propertyValuesIT.hasNext()) {
                    //add further description
                    String currentValue = (String) propertyValuesIT.next();
                    // In the object property branch, values that are not absolute URIs are
                    // dropped.
                    if(!isInstanceName(currentValue)) {
                        continue;
                    }
                    // Value individuals are typed only as owl:Thing here. Their real types come
                    // from the nested model merged below.
                    Individual val = _instanceModel.createIndividual(currentValue, _genericType);
            		_instance.addProperty(prop, val);
                    //if there is further description add this to the model
                    if(currentProperty.getValueDescForValue(currentValue) != null) {
                    	// The nested description's whole model is merged in, including its own
                    	// nested values.
                    	_instanceModel.add(((OntInstanceDescription)currentProperty.getValueDescForValue(currentValue)).getInstanceOntModel());
                    }
                }
            }else{
                //add the datatype property
                DatatypeProperty prop = _instanceModel.createDatatypeProperty(currentPropertyName);
                //add all property values
                Iterator propertyValuesIT = currentProperty.getValues().iterator();
                while(propertyValuesIT.hasNext()) {
                    _instance.addProperty(prop, (String)propertyValuesIT.next());
                }
            }
		}
		
		return _instanceModel;

	}
    
}
