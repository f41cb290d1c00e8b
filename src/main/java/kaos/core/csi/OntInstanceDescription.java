package kaos.core.csi;

import java.net.URISyntaxException;
import java.util.Set;

import kaos.ontology.util.SerializableOntModelImpl;

/**
 * A wrapper interface around a ontBase InstanceDescription.
 * <p>
 * Although instances are actually contained in an ontModel they are better
 * handled outside of an ontModel. Additionally, instances are identifies
 * based on their local names which simply will not work in the 
 * cross-KAoS environment. 
 * Thus, this data structure - a singleton Ontology Model
 * encapsulated in an ontBase InstanceDescription.
 * 
 *
 */
public interface OntInstanceDescription extends Cloneable{
	
	/**
	 * Adds a new type to the instance. The instance is actually
	 * an individual of the URI specified as a <code>type</code > with 
	 * a singleton (self) ontology as the name space. 
	 * We must maintain an ontology for each instance since each instance could 
	 * name its own local name, and other instances (from different KAoS domains) 
	 * could have the same name...
	 * 
	 * @param type - an absolute URI of a singleton Ontological entity
	 * @throws URISyntaxException
	 */
	public void addType(String type) throws URISyntaxException;
	
	/**
	 * Adds a new property to the instance. Including its descriptions.
	 * If the <i>property</i> with the same URI is already present in the
	 * instance it is overwritten with the contents of this parameter.
	 * 
	 * @param property  - property to be added / replaced
	 */
	public void addProperty(OntPropertyDescription property);
	
	/**
	 * Returns local namr of this individual. This MUST be a part 
	 * of a singleton ontology; we assume that the top entry of the 
	 * label stack in the base ontology in fact gives the local name. 
	 * 
	 * @return
	 */
	public String getName();
	
	
	/**
	 * Returns a <code>Set</code> of Strings: ontology type URIs. 
	 * 
	 * @return
	 */
	public Set getTypes();
	
	/**
	 * Returns a <code>Set</code> of <code>OntPropertyDescription</code> objects.
	 * 
	 * @return
	 */
	public Set getProperties();
	
	/**
	 * Returns a property with the given URI
	 * 
	 * @param uri
	 * @return
	 */
	public OntPropertyDescription getProperty(String uri);
	
	/**
	 * Removes a type with the given URI
	 * 
	 * @param typeURI - full URI of the type (name space included)
	 */
	public void removeType(String typeURI);
	
	/**
	 * Removed the property with the specified uri.
	 * 
	 * @param propertyURI - absolute URI of the property to be removed
	 */
	public void removeProperty(String propertyURI);
	
	/**
	 * returns a clone of this structure which is a warehoused
	 * in this instance ontBase InstanceDescription
	 * 
	 * @return
	 */
	public Object clone();
	
	/**
	 * Returns the structure that holds the instance in the singleton ontology
	 * 
	 * @return
	 */
	public SerializableOntModelImpl getInstanceOntModel();
}
