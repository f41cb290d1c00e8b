package kaos.ontology.management;

import java.io.IOException;
import java.util.Set;
import java.util.Vector;

import javax.agent.service.directory.DirectoryFailure;

import jtp.ReasoningException;

import kaos.ontology.util.QueryFailure;
import kaos.ontology.util.SerializableOntModelImpl;

/**
 * Access to the ontology repository of the directory: loading constructed ontology structures
 * and reading classes, properties and instances back. Implemented by the directory service and
 * its proxies.
 */
public interface OntologyRepositoryService
{
    /**
     * Loads an ontology model (for example a class built in KPAT) into the repository.
     */
    public void loadOntology(SerializableOntModelImpl myOntModel, boolean recursiveLoad)
        throws ReasoningException, IOException, DirectoryFailure;

    /**
     * Returns the ontology structure that was loaded under the given id.
     */
    public SerializableOntModelImpl getConstructedOntologyStructure(String structureId)
        throws ReasoningException, UnknownConceptException, IOException, DirectoryFailure;

    /**
     * Throws UnknownConceptException when the class is not known to the ontologies.
     */
    public Set getSubClassesOf(String className)
        throws UnknownConceptException, DirectoryFailure;

    /**
     * QueryFailure means the query could not be answered. UnknownConceptException means the class
     * itself is not known.
     */
    public Vector getPropertiesApplicableTo(String className)
        throws QueryFailure, UnknownConceptException, DirectoryFailure;

    /**
     * Both names must be known concepts; otherwise it throws UnknownConceptException.
     */
    public String getRangeOnPropertyForClass(String className, String propertyName)
        throws UnknownConceptException, QueryFailure, DirectoryFailure;

    /**
     * Returns an answer only when the query succeeds; otherwise it throws QueryFailure.
     */
    public boolean areClassesDisjoint(String firstClass, String secondClass)
        throws QueryFailure, DirectoryFailure;

    /**
     * Tests whether a KIF statement holds.
     */
    public boolean testTrue(String statement)
        throws QueryFailure, DirectoryFailure;

    /**
     * The namespace methods throw UnknownNamespaceException when that namespace has not been
     * loaded.
     */
    public Set getClassesDefInNamespace(String namespaceName)
        throws UnknownNamespaceException, DirectoryFailure;

    public Set getPropertiesDefInNamespace(String namespaceName)
        throws UnknownNamespaceException, DirectoryFailure;

    public Set getInstancesDefInNamespace(String namespaceName)
        throws UnknownNamespaceException, DirectoryFailure;
}
