/*
 * Builds a PropertyDescription for each property the ontology applies to a class, recording its
 * range and whether it is a datatype property or has an Attribute range. It runs the same queries
 * as ActionClassDescription.initiateTargets but without the action-property labelling. Every
 * description goes into one Vector, in the order the context returns the properties.
 */
package kaos.ontology.repository;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import kaos.core.util.Logger;
import kaos.ontology.vocabulary.AttributeConcepts;
import kaos.ontology.vocabulary.OWLConcepts;
import kaos.policy.information.OntologyInterfaces;

public class ClassDescription  implements Serializable {
	private static final long serialVersionUID = -2857430829266249826L;

	private String _className;

    private Vector _properties; // Vector of PropertyDescription objects

    /**
     * The vector is stored by reference and no ontology queries are made.
     */
    public ClassDescription(String className,
                                  Vector properties) {
        _className = className;
        _properties = properties;
    }

    /**
     * _className is assigned first because initiateProperties reads it.
     */
    public ClassDescription(String className,
                            OntologyInterfaces myOntologyContext) {
        _className = className;
        this.initiateProperties(myOntologyContext);
    }

    /**
     * Each call starts a new Vector, so repeated calls rebuild rather than append. An exception
     * stops the loop, is logged and printed, and leaves only the descriptions added before it.
     */
    public void initiateProperties(OntologyInterfaces myOntologyContext) {

        _properties = new Vector();

        try {
            // go through the RDF to find properties that have this class as a domain

            Vector myProperties = myOntologyContext.getPropertiesApplicableTo(_className);

            Iterator myPropertiesIt = myProperties.iterator();

            String currentProperty;

            while (myPropertiesIt.hasNext()) {
                currentProperty = (String) myPropertiesIt.next();

                // find range of properties that apply To the  class

                String currentPropertyRange = myOntologyContext.getRangeOnPropertyForClass(_className,
                        currentProperty);

                PropertyDescription currentPropertyDescription =
                        new PropertyDescription(currentProperty,
                        currentPropertyRange);

                printDebugString(".initiateTargets: property - " + currentProperty + " has range " +
                        currentPropertyRange, 5);

                // The statement string is predicate, subject and object; this flag and the
                // attribute flag below are set independently.
                if (myOntologyContext.testTrue("(http://www.w3.org/1999/02/22-rdf-syntax-ns#type " + currentProperty +
                        " " + OWLConcepts.DatatypeProperty() + ")")) {
                    // yes  - then this property is a DataType Property; make it so in the property description
                    currentPropertyDescription.setDatatypeProperty();
                    printDebugString(".initiateTargets: property - " + currentProperty +
                            " is DataType, has range: " +
                            currentPropertyRange, 5);


                }
                // equals runs only when the subClassOf test is false, and a null range then
                // throws, ending the loop through the catch.
                if (myOntologyContext.testTrue("(http://www.w3.org/2000/01/rdf-schema#subClassOf " + currentPropertyRange +
                        " " + AttributeConcepts.Attribute() + ")") ||
                        currentPropertyRange.equals(AttributeConcepts.Attribute())) {
                    // yes  - then this property is an attribute related property;
                    // make the corresponding property description so
                    currentPropertyDescription.setAttributeRelatedProperty();
                    printDebugString(".initiateTargets: property - " + currentProperty +
                            " is Attribute, has range: " +
                            currentPropertyRange, 5);

                }

                // add it to the properties vector
                _properties.add(currentPropertyDescription);
            }
        } catch (Exception ex) {
            printDebugString(".initiateProperties constructor Failed; action class -  " + _className + "\n", 1);
            ex.printStackTrace(System.err);
        }
    }



    public String getClassName() {
        return _className;
    }

    /**
     * Returns the stored vector itself, not a copy.
     */
    public Vector getProperties() {
        return _properties;
    }

    private void printDebugString(String msg, int loggerDisplayLevel) {
        _logger.logMessage("**** " + this.getClass().getName() + "\n                " + msg, loggerDisplayLevel);
    }

    /**
     * Static, so it is shared by all instances and left out of serialization.
     */
    private static Logger _logger = Logger.getLogger(ActionClassDescription.class);

}
