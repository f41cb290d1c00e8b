package kaos.core.csi.query;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.SearchException;

import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.util.Logger;
import kaos.core.util.NamespaceValidator;
import kaos.ontology.util.QueryFailure;
import kaos.ontology.vocabulary.ActorConcepts;

/**
 * Implements several methods to query for entities (agents and domains) registered with the
 * Control Service Interface, using the {@link DirectoryService}.
 *
 */
public class QueryRegistrationImpl implements QueryRegistration
{
    /**
     * Built eagerly but has no directory proxy until getInstance calls initialize. The private
     * constructor makes getInstance the only way in.
     */
    private static final QueryRegistrationImpl __INSTANCE = new QueryRegistrationImpl();
    private static boolean __INITIALIZED = false;

    private KAoSAgentDirectoryServiceProxy _dirProxy;
    private Logger _logger = Logger.getLogger(this);


    /**
     * Returns the one instance of this class.
     */
    public static QueryRegistration getInstance(String transportName)
        throws Exception
    {
        // Only the first successful call's transportName is used; later arguments are ignored. If
        // initialize throws, the flag stays false, so the next call retries.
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
    private QueryRegistrationImpl()
    {
    }


    /**
     * Return a {@link DomainDescription} using the GUID.
     *
     * @param name
     *            is the name of the domain.
     *
     * @return A {@link DomainDescription} that has the corresponding GUID.  Note
     *         that the <code>memberActorsAsGuids</code> attribute will be included
     *         in the DomainDescription that is returned.
     *
     * @exception DirectoryFailure
     *                when actor registration fails
     */
    public DomainDescription getDomain(String name)
        throws DirectoryFailure
    {
        // Make sure the domainName has the correct form
        name = NamespaceValidator.validateURI(name);
        // A null description becomes DirectoryFailure, so callers never receive null from this
        // method.
        DomainDescription desc = _dirProxy.getDomainDescription(name);
        if (desc == null)
        {
            throw new DirectoryFailure();
        }

        return desc;
    }


    /**
     * Returns an {@link KAoSAgentDescription} corresponding to the
     * parameter.
     *
     * @param actorGUID
     *            is the GUID name for this actor.
     *
     * @return A {@link KAoSAgentDescription} that corresponds to the actor identified in the
     *          parameter.
     *
     * @exception DirectoryFailure
     *                when actor registration fails
     * @throws SearchException  Thrown when retrieving the actor fails for some reason.
     */
    public KAoSAgentDescription getActor(String actorGUID)
        throws DirectoryFailure, SearchException
    {
        // Make sure the agentId has the correct form
        actorGUID = NamespaceValidator.validateURI(actorGUID);

        KAoSAgentDescription desc = null;

        // Unlike getDomain, a null result from the proxy is returned to the caller as-is.
        desc = _dirProxy.getAgentDescriptionForAgentID(actorGUID);

        return desc;
    }


    /**
     * Found all the actors currently registered with the {@link DirectoryService}.  Note that all
     * of these actors may not currently be INSIDE...
     *
     * @return A {@link List} of Strings (agent IDs).
     */
    public List getAllAgents()
        throws SearchException, DirectoryFailure
    {
        List agentDescList = _dirProxy.getAllAgentsInDirectory();

        // A null directory result stays null, while an empty directory gives an empty list, so
        // callers must handle both.
        if (agentDescList == null)
        {
            return null;
        }

        // Capacity is the full directory size. The filters below can only make the result smaller.
        Vector<String> agentIDs = new Vector<String>(agentDescList.size());

        Iterator agentDescListIt = agentDescList.iterator();
        while (agentDescListIt.hasNext())
        {
            KAoSAgentDescription agentDesc = (KAoSAgentDescription) agentDescListIt.next();

            // Filter out Domain Manager entries
            Map ontTypes = agentDesc.getEntityOntologicalTypes();
            // Domain manager entries are directory members but are not counted as agents.
            if (ontTypes.containsKey(ActorConcepts.DomainManager()))
            {
                continue;
            }

            // Otherwise add it to the list of agents
            String agentID = agentDesc.getEntityNameAsString();
            // Unnamed entries are dropped. For example, five directory entries with one
            // DomainManager and one unnamed entry yield three IDs.
            if (agentID != null)
            {
                agentIDs.add(agentID);
            }
        }

        // The level is checked here because this class's logMessage does not check it. The guard
        // also skips building the list's string.
        if (_logger.isEnabledFor(4))
        {
            logMessage(".getAllAgents: returning \n" + agentIDs, 4);
        }

        return agentIDs;
    }


    /**
     * Resolve GUIDs and return a List that contains the GUIDs of all those
     * fulfilling the description.
     *
     * @param actorConstraints
     *            is the ontological description of actor.
     *
     * @return A List of the GUIDs that fulfill the description.
     *
     * @exception DirectoryFailure
     *                when actor registration fails
     * @exception NoSuchActorException
     *                when no actors fulfill the description
     * @throws QueryFailure  If there one is possible, a sub-cause of the QueryFailure is returned.
     */
    public List getActorsFulfilling(String actorConstraints)
        throws DirectoryFailure, NoSuchActorException, QueryFailure
    {
        // Not implemented: always returns an empty list; see getActorsWithAttributes

        return new ArrayList();
    }


    /**
     * Returns a List of {@link KAoSAgentDescription} objects that match the
     * search parameters in the <code>Hashtable</code>.
     *
     * @param searchParams  A <code>Hashtable</code> of KAoS search parameters.
     * @return A List of {@link KAoSAgentDescription} objects (may be empty)
     *
     * @exception DirectoryFailure
     *                when running the search fails for some reason.
     * @throws QueryFailure  If the query cannot be run for some reason.
     */
    public List getActorsWithAttributes(Hashtable searchParams)
        throws DirectoryFailure, QueryFailure
    {
        List descList = new ArrayList();

        // Create an Abstract Agent Description with the search parameters
        DefaultKAoSAgentDescription searchDesc = new DefaultKAoSAgentDescription();
        // The Hashtable travels inside an otherwise blank description under this key; it is the
        // only field set.
        searchDesc.set("kaos.core.service.directory.search-params", searchParams);

        AgentDescription[] results = null;
        try
        {
            results = _dirProxy.search(searchDesc);
        }
        catch (DirectoryFailure df)
        {
            // DirectoryFailure passes through unchanged. SearchException becomes QueryFailure,
            // keeping only its message.
            throw df;
        }
        catch (SearchException se)
        {
            throw new QueryFailure(se.getMessage());
        }

        // No results gives an empty list, never null.
        if ( (results == null) || (results.length == 0))
        {
            return descList;
        }

        for (int i = 0; i < results.length; ++i)
        {
            // Results that are not KAoSAgentDescription are dropped silently, so the list can be
            // shorter than the results array.
            if (results [i] instanceof KAoSAgentDescription)
            {
                descList.add ( (KAoSAgentDescription) results [i]);
            }
        }

        if (_logger.isEnabledFor(4))
        {
            logMessage("getActorsWithAttributes: returning List : " + descList, 4);
        }

        return descList;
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
            // The cause is discarded; only the transport name survives in the message.
            throw new Exception("    \n\n    *** QueryStateImpl: unable to obtain " +
                                "a reference the DirectoryService for transport: " + transportName +
                                "!");
        }
    }


    /**
     * Simple logging methods that delegate to the Logger.
     */
    protected void logMessage(String msg, int logLevel)
    {
            // Logs unconditionally, so callers check isEnabledFor first to avoid building the
            // message.
            _logger.logMessage(msg, logLevel);
    }


    /**
     * Also unconditional; the same caller-side level check applies.
     */
    protected void logMessage(String msg, Exception e, int logLevel)
    {
            _logger.logMessage(msg, e, logLevel);
    }

}
