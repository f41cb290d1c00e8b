/*
 * Turns properties into RDF/XML strings that state them about one individual. getPropertiesAsOWL
 * walks a list and passes each element to getPropertyAsOWL. That method uses the property's name
 * as the predicate and its value's toString as the object, and hands both to getTripleAsOWL.
 * getTripleAsOWL builds a fresh model holding only that individual, typed as an OWL Thing, plus
 * the one statement. Null or empty inputs give null rather than an exception.
 */
package kaos.core.csi.registration;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.rdf.model.Resource;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jtp.ReasoningException;

import kaos.ontology.repository.OntologyRepository;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.OWLConcepts;

/**
 * A PropertyUtil contains utility methods that support property encoding 
 * in the KAoS service infrastructure.
*/
public class PropertyUtil {
	
  /** Returns the Property instances as OWL instances */ 
  public static List getPropertiesAsOWL(String instanceURI, List properties, OntologyRepository ontRep) 
  throws ReasoningException{

    if (instanceURI == null || instanceURI.length()==0)
        return null;

    // An empty list gives null, not an empty result list.
    if (properties == null || properties.size()==0 )
        return null;
    
    List myResult = new ArrayList();
    
    Iterator propIter = properties.iterator();
    
    while(propIter.hasNext()){            
      
      // Each element must implement Property or the cast throws ClassCastException. An element
      // without a name or value adds a null entry, so the output stays index-aligned with the
      // input.
      Property prop = (Property)propIter.next();
                
      myResult.add(getPropertyAsOWL(instanceURI,prop,ontRep));            
    }
    
    return myResult;
  }	

  /** Returns the Property instance as an OWL instance */ 
  public static String getPropertyAsOWL(String instanceURI, Property property, OntologyRepository ontRep) 
  throws ReasoningException{


    if (instanceURI == null ||  instanceURI.length()==0 )
        return null;

    if (property == null || 
        property.getName()==null || 
        property.getValue()==null ) 
    {
      return null;
    }      
    else {
      return getTripleAsOWL(instanceURI, property.getName(), property.getValue().toString(), ontRep);
    }
  }

  public static String getTripleAsOWL(String instanceURI, String property, String object, OntologyRepository ontRep)
    throws ReasoningException {
    // Empty property or object strings pass this check; only instanceURI is tested for emptiness.
    if (instanceURI == null || instanceURI.length()==0  || property == null || object == null)
        return null;
    // Get RDF for property-value
    SerializableOntModelImpl om = new SerializableOntModelImpl();
    
    Resource thing = om.createClass(OWLConcepts.Thing());
	
    Individual indiv = om.createIndividual(instanceURI, thing);

    com.hp.hpl.jena.rdf.model.Property p = om.createProperty(property);

    // Datatype properties take a literal value; others take a resource.
    if (ontRep.testTrue("(http://www.w3.org/1999/02/22-rdf-syntax-ns#type " + property +
			" " + OWLConcepts.DatatypeProperty() + ")")) {
	// The object becomes a literal only when the repository proves the predicate has rdf:type
	// DatatypeProperty. The query is built by joining the predicate string into the text as it is.
	indiv.addProperty(p, object);
    } else {
	// Otherwise the object string is taken as a resource URI, so it becomes a node rather than a
	// literal.
	Resource r = om.createResource(object);
	indiv.addProperty(p, r);
    }

    StringWriter sw = new StringWriter();

    // The whole model is written, so the output also contains the individual's type statement.
    om.write(sw, "RDF/XML-ABBREV");

    return sw.toString();
  }	

}
