package kaos.core.csi.query;

import java.util.Set;

import javax.agent.service.directory.DirectoryFailure;

import kaos.ontology.management.UnknownConceptException;
import kaos.ontology.util.QueryFailure;

/**
 * QueryState interface.
 */
public interface QueryState
{

    /**
     * Run the given statement to determine if the proposition is true or false.
     *
     * @param statement
     *            A statement to judge true/false.
     *
     * @return If the statement is true or false.
     *
     * @throws DirectoryFailure
     *                Bailout failure in delegating request to a component.
     * @throws QueryFailure when the query cannot be executed
     */
    public boolean testTrue(String statement)
        throws DirectoryFailure, QueryFailure;


    /**
     * Return the result of a query; allowing for when users want to pose
     * questions with multiple variables.
     *
     * @param variableToReturn
     *            is the variable that we want to return.
     * @param query
     *            is the query statement used to return the variable of interest.
     *
     * @return A Set of Strings giving possible values for the variable in question.
     *
     * @throws DirectoryFailure
     *                Bailout failure in delegating request to a component.
     */
    public Set askQuery(String variableToReturn, String query)
        throws DirectoryFailure, QueryFailure;


    /**
     * Returns an Set of GUIDs of all the individuals that are instances of:
     * kwl:concept.
     *
     * @param conceptName
     *            is the Ontology concept
     *
     * @return A set of GUIDs of individuals described by the given concept.
     *
     * @throws DirectoryFailure
     *                Bailout failure in delegating request to a component.
     * @throws UnknownConceptException
     *                if the given OWL object does not exist.
     */
    public Set getInstancesOf(String conceptName)
        throws DirectoryFailure, UnknownConceptException;


    /**
     * This method does the convenience method of obtaining the single (unique)
     * value of a property for a subject. This is is typically done on functional
     * properties, such as "hasIPAddress", "hasLocatedSite",...
     *
     * @param property
     *            is a property such as "kwl:hasIPAddress"
     * @param subject
     *            is the subject such as "file:Myagent", where Myagent is the
     *            name of the subject.
     *
     * @return the string IPAddress of the subject.
     *
     * @throws QueryFailure
     *                if the query is made on a non-functional property or if
     *                there is more than one possible value. The query will be
     *                made with an equal sign, so making sure that the subject is
     *                undivided so that data comes from a single hashtable is
     *                important.
     */
    public String getUniqueValueForProperty(String property, String subject)
        throws DirectoryFailure, QueryFailure;


}
