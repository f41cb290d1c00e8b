package kaos.core.csi.query;

import java.util.Set;

import javax.agent.service.directory.DirectoryFailure;

import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.util.Logger;
import kaos.ontology.management.UnknownConceptException;
import kaos.ontology.util.QueryFailure;

/**
 * QueryStateImpl is used to query the Ontology and find agents that have certain attributes based
 * on the Ontology.
 *
 */
public class QueryStateImpl implements QueryState
{
    /**
     * Built eagerly but has no directory proxy until getInstance initializes it. The private
     * constructor forces use of getInstance.
     */
    private static final QueryStateImpl __INSTANCE = new QueryStateImpl();
    private static boolean __INITIALIZED = false;
    private KAoSAgentDirectoryServiceProxy _dirProxy;
    private Logger _logger = Logger.getLogger(this);


    /**
     * Returns the one instance of this class.
     */
    public static QueryState getInstance(String transportName)
        throws Exception
    {
        // The first successful transport wins, and later arguments are ignored. A failed
        // initialize leaves the flag false, so the next call retries.
        if (__INITIALIZED)
        {
            return __INSTANCE;
        }
        else
        {
            __INSTANCE.initialize(transportName);
            __INITIALIZED = true;

            return __INSTANCE;
        }
    }


    /**
     * Constructor.
     */
    private QueryStateImpl()
    {
    }


    /**
     * Run the given statement to determine if the proposition is true or false.
     *
     * @param statement
     *            is the statement to judge true/false
     *
     * @return If the statement is true or false.
     *
     * @throws DirectoryFailure
     *                Bailout failure in delegating request to a component.
     * @throws QueryFailure when the query cannot be executed
     */
    public boolean testTrue(String statement)
        throws DirectoryFailure, QueryFailure
    {
        // A primitive result needs no null check. Failures arrive only through the declared
        // exceptions.
        boolean result = _dirProxy.testTrue(statement);
        return result;
    }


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
        throws DirectoryFailure, QueryFailure
    {
        Set result = _dirProxy.askQuery(variableToReturn, query);
        // A null Set becomes DirectoryFailure. An empty Set is a valid answer and is returned.
        if (result == null)
        {
            throw new DirectoryFailure();
        }
        return result;
    }


    /**
     * Returns a Set of GUIDs of all the individuals that are instances of
     * the given concept.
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
        throws DirectoryFailure, UnknownConceptException
    {
        // Callers get a non-null Set or an exception. An empty Set means the concept has no
        // instances.
        Set result = _dirProxy.getInstancesOf(conceptName);
        if (result == null)
        {
            throw new DirectoryFailure();
        }
        return result;
    }


    /**
     * Returns a Set of Strings that describe the values for a property for a
     * given subject.
     *
     * @param property
     *            is the Ontology property
     * @param subject
     *            is an individual being asked about.
     *
     * @return A Set of values, either individual GUIDs or String literals that
     *         are the values.
     *
     * @throws DirectoryFailure
     *                Bailout failure in delegating request to a component.
     * @throws QueryFailure
     *                If the property or subject names are invalid.
     */
    public Set getValuesForProperty(String property, String subject)
        throws DirectoryFailure, QueryFailure
    {
        // Not declared in QueryState, so a caller holding the getInstance result must cast it to
        // QueryStateImpl to call this.
        Set result = _dirProxy.getValuesForProperty(property, subject);
        if (result == null)
        {
            throw new DirectoryFailure();
        }

        return result;
    }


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
     *                Thrown if either of the arguments are invalid or if any
     *                other anomalies occur during the execution of the query
     */
    public String getUniqueValueForProperty(String property, String subject)
        throws DirectoryFailure, QueryFailure
    {
        // Do the query
        String result = null;

        try
        {
            // The proxy decides uniqueness. Per QueryState, several values or a non-functional
            // property arrive as QueryFailure.
            result = _dirProxy.getUniqueValueForProperty(property, subject);
        }
        catch (QueryFailure qf)
        {
            // If it's a query failure, rethrow
            throw qf;
        }
        catch (DirectoryFailure dfe)
        {
            // If it's a DirectoryFailure, rethrow
            throw dfe;
        }

        // If it returned a null result - throw an exception to that effect
        if (result == null)
        {
            // Callers never receive null, and an absent value looks the same as a directory
            // failure.
            throw new DirectoryFailure();
        }

        return result;
    }


    /**
     * Based on the ontology as it currently exists (and has been departitioned
     * based on prior declarations of inividuals versus concepts), return the
     * highest level concepts (a set of ontological representations) that describes
     * the passed individual identifier.
     *
     * @param indivName
     *            is the name of the individual being asked about.
     *
     * @return The highest level concepts (usually 1) that describe the
     *         incividual passed.
     *
     * @throws DirectoryFailure
     *                Bailout failure in delegating request to a component.
     * @exception UnknownConceptException
     *                if no such concept specified in the method exists in the
     *                Ontology.
     */
    public Set getUltimateOntologyTypesOfIndividual(String indivName)
        throws DirectoryFailure, UnknownConceptException
    {
        // Also not part of QueryState, so a cast is needed. A null Set becomes DirectoryFailure.
        Set result = _dirProxy.getUltimateOntologyTypesOfIndividual(indivName);
        if (result == null)
        {
            throw new DirectoryFailure();
        }

        return result;
    }


    /**
     * Obtains the directory proxy for the given transport.
     */
    private void initialize(String transportName)
        throws Exception
    {
        try
        {
            _dirProxy = KAoSBootstrapper.getKAoSDirectoryProxyForTransport(transportName);
        }
        catch (Exception e)
        {
            // The stack trace is printed before the cause is replaced. The new message keeps only
            // the transport name.
            e.printStackTrace();
            throw new Exception("    \n\n    *** QueryStateImpl: unable to obtain " +
                                "a reference the DirectoryService for transport: " + transportName +
                                "!");
        }
    }


    /**
     * Logs the message if the Logger is enabled for the given level.
     */
    protected void logMessage(String msg, int logLevel)
    {
        // The level is checked here, so callers may log without guarding. The message string is
        // still built before this call.
        if (_logger.isEnabledFor(logLevel))
        {
            _logger.logMessage(msg, logLevel);
        }
    }


    protected void logMessage(String msg, Exception e, int logLevel)
    {
        // Same level check for the variant that also logs the exception.
        if (_logger.isEnabledFor(logLevel))
        {
            _logger.logMessage(msg, e, logLevel);
        }
    }

}
