package kaos.policy.information;

import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.DirectoryFailure;

import kaos.ontology.management.UnknownConceptException;
import kaos.ontology.util.QueryFailure;

/**
 * The ontology queries that policy information, the class descriptions and the schema classifier
 * ask of the directory. The directory service answers them from its ontology repository; the
 * directory proxies forward them to it, and so may also fail with DirectoryFailure.
 */
public interface OntologyInterfaces {

    /**
     * Returns the names of the instances of a class; an individual name gives itself.
     */
    public Set getInstancesOf(String conceptName)
        throws UnknownConceptException, DirectoryFailure;

    /**
     * Returns the names of the subclasses of a class.
     */
    public Set getSubClassesOf(String className)
        throws UnknownConceptException, DirectoryFailure;

    /**
     * Returns the names of the superproperties of a property.
     */
    public Set getSuperPropertiesOf(String propertyName)
        throws UnknownConceptException, DirectoryFailure;

    /**
     * Returns the names of the subproperties of a property.
     */
    public Set getSubPropertiesOf(String propertyName)
        throws UnknownConceptException, DirectoryFailure;

    /**
     * Returns the XML schema datatype description stored under the given name.
     */
    public Vector getSchema(String schemaName)
        throws DirectoryFailure;

    /**
     * Returns the names of the properties applicable to a class.
     */
    public Vector getPropertiesApplicableTo(String className)
        throws QueryFailure, UnknownConceptException, DirectoryFailure;

    /**
     * Returns the range of a property as restricted on a class.
     */
    public String getRangeOnPropertyForClass(String className, String propertyName)
        throws QueryFailure, UnknownConceptException, DirectoryFailure;

    /**
     * Tells whether a KIF statement holds in the ontology.
     */
    public boolean testTrue(String statement)
        throws QueryFailure, DirectoryFailure;
}
