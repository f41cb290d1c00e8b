package kaos.ontology.management;

import java.util.Set;

import javax.agent.service.directory.DirectoryFailure;

/**
 * Queries about the KAoS concepts known to the directory, as the policy test panels and the
 * KPAT class builder ask them. Implemented by the directory service and its proxies.
 */
public interface KAoSOntologyQueryService
{
    /**
     * Returns the action classes the given actor can perform.
     */
    public Set getActions(String forActor)
        throws UnknownConceptException, DirectoryFailure;

    /**
     * Returns the individuals of the given target class.
     */
    public Set getIndividualTargets(String baseTargetClass)
        throws UnknownConceptException, DirectoryFailure;

    /**
     * Returns the subclasses of the given target class.
     */
    public Set getClassesOfTargets(String baseTargetClass)
        throws UnknownConceptException, DirectoryFailure;
}
