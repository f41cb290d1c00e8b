package kaos.core.csi.query;

import java.util.Hashtable;
import java.util.List;

import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.SearchException;

import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.ontology.util.QueryFailure;

/**
 * Lookups of domains and actors registered in the directory. getAllAgents and getActorsFulfilling
 * return GUID strings, while getActorsWithAttributes returns KAoSAgentDescription objects. When
 * nothing matches, getActorsWithAttributes returns an empty list, whereas getActorsFulfilling
 * declares NoSuchActorException for that case. getDomain declares DirectoryFailure for a failed
 * lookup. getActor may also raise SearchException. Callers keep GUIDs as URIs, since they are
 * passed back to getActor.
 */
public interface QueryRegistration
{

    /**
     * Return a {@link DomainDescription} using the GUID.
     *
     * @param domainName
     *            is the name of the domain.
     *
     * @return A {@link DomainDescription} that has the corresponding GUID.  Note
     *         that the <code>memberActorsAsGuids</code> attribute will be included
     *         in the DomainDescription that is returned.
     *
     * @exception DirectoryFailure
     *                when actor registration fails
     */
    public DomainDescription getDomain(String domainName)
        throws DirectoryFailure;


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
        throws DirectoryFailure, SearchException;


    /**
     * Found all the actors currently registered with the {@link DirectoryService}.  Note that all
     * of these actors may not currently be INSIDE...
     *
     * @return A {@link List} of actor GUIDs.
     */
    public List getAllAgents()
        throws SearchException, DirectoryFailure;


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
        throws DirectoryFailure, NoSuchActorException, QueryFailure;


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
        throws DirectoryFailure, QueryFailure;

}
