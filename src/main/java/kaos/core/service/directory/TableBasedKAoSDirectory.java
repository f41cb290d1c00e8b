/*
 * Keeps an in-memory directory of domains, hosts, execution environments, containers, agents and
 * guards, plus the policies attached to registered entities, all as nested Hashtables keyed by
 * name or id. register, modify and deregister dispatch on the description type: domains go to
 * _domains, while guard, agent and container descriptions are spread across the per-kind tables,
 * each guard's guarded-entity index and the host, exec env and container tree inside every named
 * domain. RUNNING_ENTITIES tables are shared objects, reachable at once from an entity's own table
 * and from its parent's guarded or unguarded list, so moving an entity between those lists only
 * re-links one table. Hosts and execution environments are created on demand by the first guard,
 * agent or container that names them, and a domain must already be registered when an entity names
 * it, or that domain link is only logged and skipped. Policies are indexed both by their id and by
 * the id of their first subject.
 */
package kaos.core.service.directory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.agent.service.ServiceException;
import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.directory.SearchException;

import kaos.core.csi.AgentCapabilityImpl;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.Msg;
import kaos.core.util.PolicyMsg;
import kaos.core.util.SubjectMsg;

/**
 * The mutating methods (register, modify, deregister, removeExecEnv and the policy methods)
 * synchronize on this instance, and several helpers also lock a single table or domain; many read
 * methods, such as getAllAgentsInDirectory, getDomainStructure, getRootDomains and
 * getGuardsForEntity, take no lock and read the live tables directly.
 */
public class TableBasedKAoSDirectory {

    /**
     * All tables are created empty here, so no domain or entity exists until register is called
     * for it.
     */
    public TableBasedKAoSDirectory() {
        init();
    }

    /**
     * Creates the nine lookup tables. Hashtable is used throughout, so no key or value may be
     * null, and each single get or put is synchronized on its own table.
     */
    private void init() {
        _agents = new Hashtable();
        _containers = new Hashtable();
        _directory = new Hashtable();
        _domains = new Hashtable();
        _executionEnvs = new Hashtable();
        _guards = new Hashtable();
        _hosts = new Hashtable();
        _policiesByEntities = new Hashtable();
        _policies = new Hashtable();
    }

    /**
     * Always returns null; this directory keeps no service properties.
     */
    public ServiceProperties getServiceProperties()
            throws ServiceException, ServiceFailure {

        return null;
    }

    /**
     * Ignores its argument; nothing is stored.
     */
    public void setServiceProperties(ServiceProperties props)
            throws ServiceException, ServiceFailure {

    }

    /**
     * Returns a new, empty DefaultKAoSEntityDescription on each call; it is not registered until
     * passed to register.
     */
    public AgentDescription createAgentDescription() {

        return new DefaultKAoSEntityDescription();

    }

    /**
     * Removes a domain, guard, agent or container description from
     * the directory tables.  Descriptions of entities that are not
     * running are ignored.
     */
    public synchronized void deregister(AgentDescription desc)
            throws NotRegisteredException, DirectoryFailure {
        // Domain descriptions take their own path and return before the KAoSEntityDescription cast
        // below is reached.
        if (desc instanceof DomainDescription) {
            DomainDescription domainDesc = (DomainDescription) desc;
            String domainName = domainDesc.getDomainName();
            // A null domain name is only logged and the call returns quietly, whereas a name that
            // is not registered throws NotRegisteredException.
            if (domainName == null) {
                printDebugString(".deregister: domain name is null, unable to continue! \n" +
                    desc, 4);
                return;
            }
            // make sure the domain is already registered
            if (!_domains.containsKey(domainName)) {
                // unable to deregister this domain, throw a NotRegisteredException
                throw new NotRegisteredException("\n Domain: " + domainName +
                    " not registered!  Deregistration failed!");
            }
            // obtain the domain hashtable and remove the entry
            deregisterDomain(domainName);
            // deregisterDomain also strips this domain's name from the descriptions of its agents
            // and guards, from the MY_DOMAINS vectors of its exec envs and containers, and from
            // its parent's and children's descriptions.
            return;
        }

        // Any description that is not a DomainDescription must be a KAoSEntityDescription; another
        // type throws ClassCastException here.
        KAoSEntityDescription kaosDesc = (KAoSEntityDescription) desc;

        if (!kaosDesc.isEntityRunning()) {
            // a non-running entity has nothing to deregister
            return;
        }

        // The entity name is the key under which guards, agents and containers are stored in
        // _guards, _agents and _containers.
        String agentName = kaosDesc.getEntityNameAsString();
        String entityType = kaosDesc.getEntityType();
        String execEnvID = kaosDesc.getExecutionEnv();
        String hostAddress = kaosDesc.getHostAddress();

        // All four values are needed to locate the entity's entries; a missing one throws
        // NotRegisteredException, so the caller learns that nothing was removed.
        if (execEnvID == null || hostAddress == null || entityType == null ||
                agentName == null) {
            printDebugString(
                    ".deregister: one of the arguments is null. " +
                    "This KAoSEntityDescription is not registered. \n execEnvID: " +
                    execEnvID + "  hostAddress: " + hostAddress +
                    "  entityType: " + entityType + "  agentName: " +
                    agentName + "  deregister failed.", 2);
            throw new NotRegisteredException();
        }

        // Dispatch on the entity type string; a type other than guard, agent or container falls
        // through and nothing is removed, with no error raised.
        if (entityType.equals(KAoSConstants.GUARD)) {
            // The guard is removed from the execution environment named by the deregistering
            // description, while its domain cleanup uses the stored description's domain names.
            deregisterGuard(agentName, execEnvID);
        } else if (entityType.equals(KAoSConstants.AGENT)) {
            // An agent name missing from _agents is only logged and ignored, unlike a missing
            // guard or container.
            Hashtable agentInfo = (Hashtable) _agents.get(agentName);
            if (agentInfo == null) {
                printDebugString(
                        ".deregister: KAoSAgentDescription for agent: " +
                        agentName +
                        "  cannot be found!  Deregistration cannot be completed.",
                        3);
                return;
            }
            KAoSAgentDescription kaosAgentDesc = (KAoSAgentDescription) desc;
            // deregister the agent in the environment given by the
            // deregistering description, using the stored domain names
            String containerID = kaosAgentDesc.getAgentContainer();
            // The security status of the deregistering description decides whether the agent is
            // looked up among the guarded or the unguarded agents of its running environment.
            String securityStatus = kaosAgentDesc.getSecurityStatus();
            KAoSAgentDescription storedDesc =
                    (KAoSAgentDescription) agentInfo.get(
                    MY_DESCRIPTION);
            // Domain names come from the stored description, the same object deregisterDomain
            // edits, so domains removed since registration are no longer in the list.
            List domainNames = storedDesc.getDomainNames();
            deregisterAgent(agentName, execEnvID, hostAddress, containerID,
                    securityStatus, domainNames);
        } else if (entityType.equals(KAoSConstants.CONTAINER)) {
            // The container must already be in _containers; its MY_DOMAINS vector, grown by every
            // container and agent registration in it, lists the domains whose trees are cleaned.
            Hashtable containerInfo = (Hashtable) _containers.get(agentName);
            Vector containerDomains = (Vector) containerInfo.get(MY_DOMAINS);
            deregisterAgentContainer(agentName, execEnvID, hostAddress,
                    containerDomains);
        }
    }

    /**
     * Replaces the stored information of a registered entity: the
     * entity's old info, found through the stored description, is
     * deregistered and the new description is registered in its place.
     * Domain descriptions are simply replaced.
     */
    public synchronized void modify(AgentDescription desc)
            throws NotRegisteredException, DirectoryFailure {
        // Domains are replaced in place by modifyDomain; their entity lists and host tree stay as
        // they were.
        if (desc instanceof DomainDescription) {
            DomainDescription domainDesc = (DomainDescription) desc;
            modifyDomain(domainDesc);
            return;
        }
        KAoSEntityDescription kaosDesc = (KAoSEntityDescription) desc;

        // The new location and domains come from the incoming description; the old ones are read
        // later from the stored entry.
        String agentName = kaosDesc.getEntityNameAsString();
        String entityType = kaosDesc.getEntityType();
        String execEnv = kaosDesc.getExecutionEnv();
        String hostAddress = kaosDesc.getHostAddress();
        String hostName = kaosDesc.getHostName();
        List domainNames = kaosDesc.getDomainNames();

        // A missing host name falls back to KAoSConstants.HOST, the name any host entry created by
        // this call will carry.
        if (hostName == null) {
            hostName = KAoSConstants.HOST;
        }

        // Unlike register, modify also requires a non-empty domain list; incomplete input is only
        // logged and the method returns without changing or throwing anything.
        if (execEnv == null || hostAddress == null || entityType == null ||
                agentName == null || domainNames.isEmpty()) {
            printDebugString(
                    ".modify: one of the arguments is null: \n" +
                    "  execEnv: " + execEnv + "  hostAddress: " +
                    hostAddress + "  entityType: " + entityType + "  agentName: " +
                    agentName + "  domainNames.isEmpty() : " + domainNames.isEmpty() +
                    "  unable to continue!", 2);
            return;
        }

        // make sure I have a description of this entity,
        // deregister the old info and then register the new info
        if (entityType.equals(KAoSConstants.GUARD)) {
            // The guard must already be in _guards, running or not; otherwise
            // NotRegisteredException is thrown and nothing changes.
            Hashtable entityInfo = (Hashtable) _guards.get(agentName);
            if (entityInfo == null) {
                printDebugString(
                        ".modify:  guard " + agentName +
                        " is not in the directory. Modify failed.",
                                2);
                throw new NotRegisteredException();
            }
            // deregister the old info
            KAoSEntityDescription oldDesc = (KAoSEntityDescription) entityInfo.
                    get(MY_DESCRIPTION);
            // The old execution environment comes from the stored description, so the guard is
            // removed from where it actually ran before it is registered where the new description
            // says.
            String oldExecEnvID = oldDesc.getExecutionEnv();
            // deregisterGuard also removes this guard from every agent, container, exec env and
            // host in its guarded-entity index, moving those left without guards to their
            // unguarded lists, so the modified guard starts with an empty index.
            deregisterGuard(agentName, oldExecEnvID);
            // register the new changes
            try {
                // An AlreadyRegisteredException here means a new domain still listed the guard; it
                // is printed and swallowed, and the tables already built by registerGuard stay in
                // place.
                registerGuard(agentName, kaosDesc, execEnv, hostAddress, hostName,
                        domainNames);
            } catch (AlreadyRegisteredException e1) {
                e1.printStackTrace();
            }
        } else if (entityType.equals(KAoSConstants.AGENT)) {
            // For agents the stored table's description gives the old location, status and domains
            // used to undo the old registration.
            Hashtable entityInfo = (Hashtable) _agents.get(agentName);
            if (entityInfo == null) {
                printDebugString(
                        ".modify:  agent " + agentName +
                        " is not in the directory. Modify failed.",
                                2);
                throw new NotRegisteredException();
            }
            // deregister the old info
            KAoSAgentDescription oldKaosAgentDesc = (KAoSAgentDescription) entityInfo.
                    get(MY_DESCRIPTION);
            String oldExecEnvID = oldKaosAgentDesc.getExecutionEnv();
            String oldHostAddress = oldKaosAgentDesc.getHostAddress();
            String oldContainerID = oldKaosAgentDesc.getAgentContainer();
            String oldSecurityStatus = oldKaosAgentDesc.getSecurityStatus();
            List oldDomainNames = oldKaosAgentDesc.getDomainNames();
            // The new path is checked before anything is removed, so a host, exec env and
            // container triple that conflicts with stored ones leaves the old registration intact.
            if (!validateHierarchyPath(hostAddress, execEnv,
                    ((KAoSAgentDescription) kaosDesc).getAgentContainer())) {
                printDebugString(".modify:  agent " + agentName +
                        " names a path that conflicts with the stored one. Modify failed.",
                                2);
                throw new NotRegisteredException();
            }
            // The old registration is removed from its running environment, its guards, _agents
            // and every old domain before registerAgent adds the new one.
            deregisterAgent(agentName, oldExecEnvID, oldHostAddress, oldContainerID,
                    oldSecurityStatus, oldDomainNames);
            // register the new info
            KAoSAgentDescription kaosAgentDesc = (KAoSAgentDescription) kaosDesc;
            String containerID = kaosAgentDesc.getAgentContainer();
            String securityStatus = kaosAgentDesc.getSecurityStatus();
            try {
                // registerAgent reads the container and security status from the description
                // itself and creates a missing container or exec env; an
                // AlreadyRegisteredException from its domain step is printed and swallowed.
                registerAgent(agentName, kaosAgentDesc, execEnv, hostAddress, hostName,
                        domainNames);
            } catch (AlreadyRegisteredException e) {
                e.printStackTrace();
            }
        } else if (entityType.equals(KAoSConstants.CONTAINER)) {
            // Containers are looked up by id; this branch is the only one whose
            // NotRegisteredException carries a message.
            Hashtable entityInfo = (Hashtable) _containers.get(agentName);
            if (entityInfo == null) {
                printDebugString(
                        ".modify:  container " + agentName +
                        " is not in the directory. Modify failed.",
                                2);
                throw new NotRegisteredException(
                        "Container " + agentName +
                        " is not in the directory. Modify failed.");
            }

            // deregister the old info
            String oldExecEnvID = (String) entityInfo.get(
                    MY_EXECUTION_ENV);
            // For containers the old location comes from the container's own table, because no
            // container description is stored anywhere.
            String oldHostAddress = (String) entityInfo.get(MY_HOST);
            Vector oldContainerDomains = (Vector) entityInfo.get(MY_DOMAINS);
            // Removing the container detaches it from its guards, its exec env and the domain
            // trees; the _agents entries of agents that ran in it are not touched.
            deregisterAgentContainer(agentName, oldExecEnvID, oldHostAddress,
                    oldContainerDomains);
            // register the new info
            try {
                // registerAgentContainer rebuilds the container table from scratch with the new
                // description's guards and domains.
                registerAgentContainer(agentName, kaosDesc, execEnv, hostAddress,
                        hostName, domainNames);
            } catch (AlreadyRegisteredException e1) {
                e1.printStackTrace();
            }

        } else {
            // Any other entity type is rejected with NotRegisteredException without touching a
            // table.
            printDebugString(
                    ".modify: unknown entity type. This KAoSEntityDescription is not registered. \n" +
                    " entityType: " + entityType + "  agentName: " + agentName +
                    "  modify failed.", 2);
            throw new NotRegisteredException();
        }
    }

    /**
     * Registers a domain, guard, agent or container description.
     * Non-running guards and agents are only stored with their
     * descriptions; running entities are added to all directory tables.
     */
    public synchronized void register(AgentDescription desc)
            throws AlreadyRegisteredException, DirectoryFailure {
        // Domain registration: a null name is logged and ignored, a duplicate name throws,
        // otherwise registerDomain stores it and links it to a registered parent.
        if (desc instanceof DomainDescription) {
            DomainDescription domainDesc = (DomainDescription) desc;
            String domainName = domainDesc.getDomainName();
            if (domainName == null) {
                printDebugString(".register: domain name is null, unable to continue! \n" +
                    desc, 3);
                return;
            }
            // a domain can be registered only once
            if (_domains.containsKey(domainName)) {
                printDebugString(".register: domain: " + domainName +
                        "  already registered!  Registration failed.",
                        4);
                throw new AlreadyRegisteredException();
            }
            registerDomain(domainDesc);
            return;

        }

        // if this is not a DomainDescription, then it must be KAoSEntityDescription
        KAoSEntityDescription kaosDesc = (KAoSEntityDescription) desc;

        // For a non-running description only type and name are read; host, exec env and domains
        // are not required.
        String entityType = kaosDesc.getEntityType();
        String agentName = kaosDesc.getEntityNameAsString();

        // Non-running registrations store only the description in _guards or _agents, so the
        // entity is found by search, modifyEntityProperties and isEntityRegistered but appears in
        // no host, environment or domain structure.
        if (!kaosDesc.isEntityRunning()) {

            // Only guards and agents can be registered as non running.
            // A running registration under the same name is deregistered first.
            if (entityType.equals(KAoSConstants.GUARD)) {

                // If a running guard is stored under the same name it is deregistered first,
                // cleaning up its environment, guarded entities and domain links; a stored
                // non-running entry is simply overwritten.
                if (_guards.containsKey(agentName)) {
                    Hashtable oldInfo = (Hashtable) _guards.get(agentName);
                    KAoSEntityDescription oldDesc = (KAoSEntityDescription) oldInfo.
                            get(MY_DESCRIPTION);
                    if (oldDesc.isEntityRunning()) {
                        if (_logger.isEnabledFor(4)) {
                            printDebugString(
                                    ".register: before registering a non-running " +
                                    "guard, first will deregister the guard: \n" +
                                    agentName + "\n    with stored info: \n " +
                                    oldInfo, 4);
                        }
                        try {
                            // deregister is passed the stored description, whose exec env and host
                            // locate the old entries; if it fails the new registration is
                            // abandoned after logging.
                            deregister(oldDesc);
                        } catch (Exception e) {
                            e.printStackTrace();
                            printDebugString(
                                    ".register:  deregistration of a non-running guard failed!" +
                                    "  Guard's info:\n " + oldInfo +
                                    "\n\n     ***** Registration aborted!",
                                            2);
                            return;
                        }
                    }
                }
                // Register a non-running guard, which does not guard any
                // entities yet.
                Hashtable guardInfo = new Hashtable(2);
                // GUARDED_ENTITIES starts empty so that agents and containers registered later can
                // name this guard; registerAgent and registerAgentContainer only require the id to
                // be present in _guards, which a non-running guard satisfies.
                guardInfo.put(GUARDED_ENTITIES, new Hashtable(3));
                guardInfo.put(MY_DESCRIPTION, kaosDesc);
                _guards.put(agentName, guardInfo);
                if (_logger.isEnabledFor(4)) {
                    printDebugString(
                            ".register:  stored registration info for non-running guard: \n" +
                            guardInfo + " in _guards.", 4);
                }
            } else if (entityType.equals(KAoSConstants.AGENT)) {
                // Non-running agents are handled the same way as guards.
                if (_agents.containsKey(agentName)) {
                    // Same rule as for guards: a running agent stored under this name is
                    // deregistered before the non-running entry replaces it.
                    Hashtable oldInfo = (Hashtable) _agents.get(agentName);
                    KAoSAgentDescription oldDesc = (KAoSAgentDescription) oldInfo.
                            get(MY_DESCRIPTION);
                    if (oldDesc.isEntityRunning()) {
                        if (_logger.isEnabledFor(4)) {
                            printDebugString(
                                    ".register: before registering a non-running " +
                                    "agent, first will deregister the agent: \n" +
                                    agentName + "\n    with stored info: \n " +
                                    oldInfo, 4);
                        }
                        try {
                            deregister(oldDesc);
                        } catch (Exception e) {
                            e.printStackTrace();
                            printDebugString(
                                    ".register:  deredistration" +
                                    " of a non-running agent failed!" +
                                    "  Agent's info:\n " + oldInfo +
                                    "\n\n     ***** Registration aborted!",
                                            2);
                            return;
                        }
                    }
                }

                // Only the description is stored; a non-running agent has no MY_EXECUTION_ENV or
                // MY_CONTAINER entry, unlike one stored by registerAgent.
                Hashtable myAgentHash = new Hashtable(3);
                myAgentHash.put(MY_DESCRIPTION, kaosDesc);
                _agents.put(agentName, myAgentHash);
                if (_logger.isEnabledFor(4)) {
                    printDebugString(
                            ".register:  stored registration info for non-running agent: \n" +
                            myAgentHash + " in _agents.", 4);
                }
            } else {
                // Non-running containers and any other type are only logged; nothing is stored for
                // them.
                if (_logger.isEnabledFor(4)) {
                    printDebugString(
                            ".register: entity: " + entityType +
                            " will not be registered in any table, since it is not running" +
                            " and it is not an agent or guard!\n" + kaosDesc,
                                    4);
                }
            }
            return;
        } // this is not a running agent

        // A running entity needs a full location; only the host name may be missing and gets a
        // default below.
        String execEnv = kaosDesc.getExecutionEnv();
        String hostAddress = kaosDesc.getHostAddress();
        String hostName = kaosDesc.getHostName();
        List domainNames = kaosDesc.getDomainNames();

        if (hostName == null) {
            hostName = KAoSConstants.HOST;
        }
        // if any of the following values is null then we cannot register
        if (execEnv == null || hostAddress == null || entityType == null ||
                agentName == null || domainNames == null) {
            // Incomplete running descriptions are logged and dropped without an exception, so the
            // caller cannot tell from the outcome that nothing was stored.
            printDebugString(
                    ".register: one of the arguments is null: \n " +
                    " execEnv: " + execEnv + "  hostAddress: " + hostAddress +
                    "  entityType: " + entityType + "  agentName: " + agentName +
                    "  domainNames: " + domainNames + "  unable to continue registration!",
                            2);
            return;
        }
        // A guard name already in _guards, even a non-running entry stored earlier, makes register
        // throw AlreadyRegisteredException.
        if (entityType.equals(KAoSConstants.GUARD)) {
            if (_guards.containsKey(agentName)) {
                printDebugString(
                        ".register: guard: " + agentName +
                        "  already exists!  Registration failed." +
                        "  ExecEnv: " + execEnv + "  hostAddress: " + hostAddress,
                                4);

                throw new AlreadyRegisteredException();
            }

            // For guards the path check only requires that an existing exec env with this id lies
            // on the same host; a failure is logged and returns without an exception.
            if (!validateHierarchyPath(hostAddress, execEnv, null)) {
                printDebugString(".register: guard's " + agentName +
                        " execution env parameters are invalid." +
                        "  Registration failed!" +
                        "  ExecEnv: " + execEnv + "  hostAddress: " + hostAddress,
                                4);
                return;
            }
            // registerGuard creates the exec env and host entries if needed and adds the guard to
            // each named domain's guard list.
            registerGuard(agentName, kaosDesc, execEnv, hostAddress, hostName,
                    domainNames);
            return; // guard registration complete
        } else if (entityType.equals(KAoSConstants.AGENT)) {

            // the agent's container is created if it does not exist yet
            registerAgent(agentName, kaosDesc, execEnv, hostAddress, hostName,
                    domainNames);
        } else if (entityType.equals(KAoSConstants.CONTAINER)) {
            // Containers, like guards, refuse a name already present, while running agents are
            // replaced by registerAgent rather than rejected.
            if (_containers.containsKey(agentName)) {
                printDebugString(".register: agentContainer: " +
                        agentName + " already exists! Registration failed." +
                        "  ExecEnv: " + execEnv + "  hostAddress: " + hostAddress,
                        4);
                throw new AlreadyRegisteredException();
            }
            // An AlreadyRegisteredException from the domain step is raised after the container's
            // local tables were built, so the container stays in _containers when the caller sees
            // it.
            try {
                registerAgentContainer(agentName, kaosDesc, execEnv, hostAddress,
                        hostName, domainNames);
            } catch (AlreadyRegisteredException ae) {
                throw ae;
            }
            return;
        }
    }

    /**
     * Returns the descriptions matching the given template.
     * Only guard and agent descriptions can be searched.
     */
    public synchronized AgentDescription[] search(AgentDescription desc)
            throws SearchException, DirectoryFailure {
        // Integer.MAX_VALUE means no cap on the number of results.
        return search(desc, Integer.MAX_VALUE);
    }

    /**
     * This search method accepts the maximum number of answers
     * matching the desired criterion.  If the number of matching
     * descriptions is larger than the accepted number, then only 
     * the first maxResults (integer value maxResults) are returned
     * to the caller.
     */
    public synchronized AgentDescription[] search(AgentDescription desc,
            int maxResults) throws SearchException, DirectoryFailure {
        printDebugString(".search: received template:  " + desc, 4);
        // The template must be a KAoSEntityDescription; its entity type chooses the table to
        // search.
        KAoSEntityDescription eDesc = (KAoSEntityDescription) desc;
        String type = eDesc.getEntityType();
        // A null type throws SearchException, as does any type other than guard or agent below, so
        // containers, exec envs and hosts cannot be searched.
        if (type == null) {
            printDebugString(".search: entity type is null.  Search fails. " +
                desc, 4);
            throw new SearchException();
        }
        List matchingDescriptions = new ArrayList();
        Hashtable searchTable = null;
        if (type.equals(KAoSConstants.GUARD)) {
            searchTable = _guards;
        } else if (type.equals(KAoSConstants.AGENT)) {
            searchTable = _agents;
            // A template carrying the search-params key is matched parameter by parameter in
            // searchWithParams, and the name and nickname rules below are skipped.
            if (eDesc.containsKey("kaos.core.service.directory.search-params")) {
                matchingDescriptions = searchWithParams(eDesc);
                // obtain the first maxResults descriptions
                if (matchingDescriptions.size() > maxResults) {
                    matchingDescriptions = matchingDescriptions.subList(0,
                            maxResults);
                }
                return ((AgentDescription[])
                        matchingDescriptions.toArray(new AgentDescription[0]));
            }
        } else {
            printDebugString(
                    ".search: unknown entity type.  Search fails.  Type: " +
                    type + " desc: " + desc, 4);
            throw new SearchException();
        }

        // search the specified agent/guard name
        Hashtable entityInfo = null;
        String agentName = eDesc.getEntityNameAsString();
        // A name in the template means an exact lookup: at most one description, returned without
        // applying maxResults; an unknown name gives an empty array rather than falling back to a
        // nickname search.
        if (agentName != null) {
            entityInfo = (Hashtable) searchTable.get(agentName);
            if (entityInfo != null) {
                KAoSEntityDescription foundDesc = (KAoSEntityDescription) entityInfo.
                        get(MY_DESCRIPTION);
                matchingDescriptions.add(foundDesc);
                printDebugString(".search: found: " +
                        matchingDescriptions.size() + " matches!",
                                4);
            }
            return ((AgentDescription[])
                    matchingDescriptions.toArray(new AgentDescription[0]));
        }
        // A guard template without a name matches nothing; getAllGuardsInDirectory lists guards
        // instead.
        if (type.equals(KAoSConstants.GUARD)) {
            return ((AgentDescription[])
                    matchingDescriptions.toArray(new AgentDescription[0]));
        }
        // An agent template with neither search parameters nor a name is matched by nickname.
        KAoSAgentDescription kaosDesc = (KAoSAgentDescription) eDesc;
        agentName = kaosDesc.getAgentNickname();
        // search for all agent descriptions with the specified nickname
        matchingDescriptions = new ArrayList();
        for (Iterator agentInfos = _agents.values().iterator();
                 agentInfos.hasNext(); ) {
            entityInfo = (Hashtable) agentInfos.next();
            KAoSAgentDescription foundAgentDesc = (
                    KAoSAgentDescription) entityInfo.get(
                    MY_DESCRIPTION);
            String aNickname = foundAgentDesc.getAgentNickname();
            // Every stored agent whose nickname equals the template's is returned, non-running
            // ones included, since they are kept in _agents too.
            if (agentName.equals(aNickname)) {
                matchingDescriptions.add(foundAgentDesc);
            }
        }
        if (matchingDescriptions.size() > maxResults) {
            matchingDescriptions = matchingDescriptions.subList(0, maxResults);
        }
        return ((AgentDescription[])
                matchingDescriptions.toArray(new AgentDescription[0]));
    }

    // this is the search with parameters implementation
    // the parmeters are obtained from the table stored with a key
    // given by the kaos.core.service.directory.search-params key.
    private List searchWithParams(KAoSEntityDescription eDesc) {
        // The result stays empty when the parameters are not stored as a Hashtable, so a malformed
        // template simply finds nothing.
        List matchingDescriptions = new ArrayList();
        Object searchParamsObj = eDesc.get("kaos.core.service.directory.search-params");
        eDesc.get("kaos.core.service.directory.full-search");
        if (!(searchParamsObj instanceof Hashtable)) {
            printDebugString(
                    ".searchWithParams: searchParamsObj NOT instanceof Hashtable, search failed! searchParamsObj: " +
                    searchParamsObj, 3);
            return matchingDescriptions;
        }

        Hashtable searchParams = (Hashtable) searchParamsObj;

        // Hashtable methods lock the table itself, so holding _agents' monitor keeps other
        // Hashtable calls on _agents out while its values are iterated.
        synchronized (_agents) {
            Hashtable entityInfo = null;
            for (Iterator agentInfos = _agents.values().iterator();
                     agentInfos.hasNext(); ) {
                entityInfo = (Hashtable) agentInfos.next();
                KAoSAgentDescription foundAgentDesc = (
                        KAoSAgentDescription) entityInfo.get(
                        MY_DESCRIPTION);
                // Every element in searchParams must match the value of
                // the same parameter in this agent's description in order
                // to return it in the list of matching agent descriptions.
                ArrayList counter = new ArrayList(searchParams.size());
                // Each matching parameter name is recorded; a parameter absent from the stored
                // description is not counted, which makes that agent fail the final size check.
                for (Enumeration params = searchParams.keys();
                         params.hasMoreElements(); ) {

                    String paramName = (String) params.nextElement();
                    if (foundAgentDesc.containsKey(paramName)) {
                        Object paramValue = searchParams.get(paramName);
                        Object foundValue = foundAgentDesc.get(paramName);

                        if (paramName.equals(
                                "kaos.core.service.directory.Agent-Capabilities")) {
                            // capabilities are matched by AgentCapabilityImpl,
                            // no equality tests are performed
                            if (paramValue instanceof List &&
                                    AgentCapabilityImpl.capabilitiesMatch(
                                    (List) paramValue, (List) foundValue)) {
                                counter.add(paramName);
                            }
                        } else {
                            // List values use a subset test on the stored list. Example: requested
                            // [a, b] against stored [a, b, c] matches, requested [a, d] does not,
                            // and a non-list request against a stored list never matches.
                            if (foundValue instanceof List) {
                                if (paramValue instanceof List &&
                                    ((List) foundValue).containsAll(
                                        (List) paramValue)) {
                                    counter.add(paramName);
                                }
                            } else {
                                // Hashtable values are never null, so paramValue is always
                                // non-null here and its equals decides the match.
                                if (paramValue.equals(foundValue)) {
                                    counter.add(paramName);
                                }
                            }
                        }
                    }
                }
                printDebugString(
                        ".searchWithParams: matching parameters for description of agent: " +
                        foundAgentDesc.getEntityNameAsString()
                        + "\n " + counter + "\n  search parameters size: " +
                        searchParams.size() + " matching paramters size: " +
                        counter.size(), 5);

                // An agent matches only if every parameter matched. Example: three parameters with
                // two matches excludes the agent; an empty parameter table gives 0 equal to 0, so
                // every agent matches.
                if (counter.size() == searchParams.size()) {
                    matchingDescriptions.add(foundAgentDesc);
                }

            }
        }
        printDebugString(
                ".searchWithParams: returning matching descriptions: " +
                matchingDescriptions, 4);
        return matchingDescriptions;
    }

    /**
     * Modifies the properties of a registered guard or agent description.
     */
    public synchronized void modifyEntityProperties(String entityGUID,
            List properties)
            throws NotRegisteredException, ModificationException {

        if (_logger.isEnabledFor(4)) {
            printDebugString(
                    "modifyEntityProperties: received guid: " + entityGUID +
                    "\n   Properties to modify: " + properties, 4);
        }
        // The id must name a guard or an agent; containers, exec envs and hosts cannot have
        // properties modified here.
        if (!_guards.containsKey(entityGUID) &&
                !_agents.containsKey(entityGUID)) {
            throw new NotRegisteredException(
                    "Entity: " + entityGUID +
                    " is not registered in the TableBasedDirectoryService! Unable to modify properties: " +
                    properties);

        }
        Hashtable entityTable = null;
        // When the same id is in both tables the agent entry is used, because it is looked up
        // last.
        if (_guards.containsKey(entityGUID)) {
            entityTable = (Hashtable) _guards.get(entityGUID);
        }
        if (_agents.containsKey(entityGUID)) {
            entityTable = (Hashtable) _agents.get(entityGUID);
        }
        KAoSEntityDescription desc =
                (KAoSEntityDescription) entityTable.get(MY_DESCRIPTION);

        if (_logger.isEnabledFor(4)) {
            printDebugString(
                    "modifyEntityProperties: found matching AgentDescription: \n\n" +
                    desc, 4);
        }

        // The stored description object is changed in place; no host, environment, guard or domain
        // table is updated, so changing location or domain properties here does not move the
        // entity.
        desc.modifyProperties(properties);

    }

    /**
     * Includes non-running agents, since they are kept in _agents too; the list holds the stored
     * description objects themselves, so changes made through them affect the directory.
     */
    public List getAllAgentsInDirectory() {
        // each entry of the _agents table contains a table with the
        // agent's KAoSAgentDescription under the key MY_DESCRIPTION
        ArrayList agentDescriptions = new ArrayList();
        Enumeration agents = _agents.keys();
        while (agents.hasMoreElements()) {
            String agentName = (String) agents.nextElement();
            Hashtable agent = (Hashtable) _agents.get(agentName);
            KAoSAgentDescription desc = (KAoSAgentDescription) agent.get(
                    MY_DESCRIPTION);
            agentDescriptions.add(desc);
        }
        return agentDescriptions;
    }

    public List getAllGuardsInDirectory() {
        // each entry of the _guards table contains a table with the
        // guard's description under the key MY_DESCRIPTION; only
        // KAoSGuardDescription objects are returned
        List guardDescriptions = new ArrayList();
        Enumeration guards = _guards.keys();
        while (guards.hasMoreElements()) {
            String guardName = (String) guards.nextElement();
            Hashtable guard = (Hashtable) _guards.get(guardName);
            KAoSEntityDescription desc = (KAoSEntityDescription) guard.get(
                    MY_DESCRIPTION);
            // Guard entries whose description is another KAoSEntityDescription type are left out
            // of the result.
            if (desc instanceof KAoSGuardDescription) {
                KAoSGuardDescription guardDesc = (KAoSGuardDescription) desc;
                guardDescriptions.add(guardDesc);
            }
        }
        printDebugString(".getAllGuardsInDirectory: returning " +
                guardDescriptions, 4);
        return guardDescriptions;
    }

    /**
     * Return a vector of AgentDescriptions for those agents in
     * this domain.  Returns null if the domain is not in the
     * directory or no agents are registered in this domain.
     */
    public Vector getAllAgentsInDomain(String domainName) {
        if (!isDomainInDirectory(domainName)) {
            return null;
        }
        // _domains:  domainName ---> domain:  AGENTS ----> vector of agent names
        Hashtable domain = (Hashtable) _domains.get(domainName);
        // The domain-level AGENTS entry is a Vector of agent names, not the name-to-nickname
        // Hashtables used under the domain's HOSTS tree.
        Vector domainAgents = (Vector) domain.get(AGENTS);
        if (domainAgents == null) {
            return null;
        }
        Vector agentDescriptions = new Vector();
        Enumeration agentGUIDs = domainAgents.elements();
        // domain agents contain only the names of agents, the
        // descriptions are obtained from the _agents table
        while (agentGUIDs.hasMoreElements()) {
            // Every name in the domain's agent Vector is looked up in _agents, which supplies the
            // description.
            Hashtable agent = (Hashtable) _agents.get((String) agentGUIDs.
                    nextElement());
            KAoSAgentDescription desc = (KAoSAgentDescription) agent.get(
                    MY_DESCRIPTION);
            agentDescriptions.add(desc);
        }
        return agentDescriptions;
    }

    /**
     * Return a vector of all DomainDescriptions in the
     * directory
     */
    public Vector getAllDomainsInDirectory() {
        Vector domainDescriptions = new Vector();
        Enumeration domains = _domains.keys();
        while (domains.hasMoreElements()) {
            String domainName = (String) domains.nextElement();
            Hashtable domain = (Hashtable) _domains.get(domainName);
            DomainDescription desc = (DomainDescription) domain.get(
                    MY_DESCRIPTION);
            domainDescriptions.add(desc);
        }
        return domainDescriptions;
    }

    /**
     * return true if the specified entity is in the specified domain
     * return false if either the domain is not in the directory or
     * the entity is not in the domain.
     */
    public synchronized boolean isEntityInDomain(String domainName, String id) {
        if (!isDomainInDirectory(domainName)) {
            return false;
        }
        Hashtable domain = (Hashtable) _domains.get(domainName);
        // The id is tested against each kind of membership the domain keeps, so any agent,
        // container, exec env, host or guard id counts; hosts are checked by the keys of the HOSTS
        // tree, the other kinds by their id Vectors.
        return (isAgentInDomain(domain, id) || isContainerInDomain(domain, id) ||
                isExecEnvInDomain(domain, id) || isHostInDomain(domain, id) ||
                isGuardInDomain(domain, id));
    }

    /**
     * Returns null if the domain does not exist, otherwise the map of
     * hosts of this domain, with their execution environments,
     * containers and agents.  An empty map is returned if the domain
     * has no hosts.
     */
    public Map getDomainStructure(String domainName) {
        if (!isDomainInDirectory(domainName)) {
            return null;
        }
        Hashtable domain = (Hashtable) _domains.get(domainName);
        // The returned table is the domain's live HOSTS tree: host address to a table with the
        // host name and EXEC_ENVS, each exec env to its AGENTS and CONTAINERS, each container to
        // its AGENTS; changes by the caller change the directory.
        if (!domain.containsKey(HOSTS)) {
            // A new, unstored empty Hashtable is returned while no host has been added to the
            // domain.
            return new Hashtable();
        }
        return (Hashtable) domain.get(HOSTS);
    }

    /**
     * Remove the specified execution environment from
     * the _executionEnvs, _hosts, _guards and _domains tables.
     */
    public synchronized void removeExecEnv(String execEnvID) {
        if (_logger.isEnabledFor(4)) {
            printDebugString(".removeExecEnv: env to remove:  " +
                    execEnvID, 4);
        }
        boolean contains = _executionEnvs.containsKey(execEnvID);
        if (_logger.isEnabledFor(4)) {
            printDebugString(".removeExecEnv: executionEnvs.containsKey(" +
                    execEnvID + "):  " + contains,
                    4);
        }
        // An exec env id that is not registered is ignored without an error.
        if (!contains) {
            return;
        }
        // Guards, containers and agents registered in this environment keep their own entries;
        // only the environment itself and its links to domains, guards and its host are removed.
        Hashtable execEnvInfo = (Hashtable) _executionEnvs.get(
                execEnvID);
        String hostAddress = (String) execEnvInfo.get(
                MY_HOST);
        // MY_DOMAINS holds the domain names that registerAgent appended for agents running here,
        // minus domains deregistered since, so these are the domains whose trees hold the
        // environment.
        Vector domainNames = (Vector) execEnvInfo.get(MY_DOMAINS);
        // Every domain is processed before removeExecEnvInfoFromEachDomainInfo throws, so a domain
        // not listing the environment only prints the exception and the local cleanup continues.
        try {
            removeExecEnvInfoFromEachDomainInfo(domainNames,
                    hostAddress, execEnvID);
        } catch (NotRegisteredException e) {
            e.printStackTrace();
        }
        Hashtable myGuards = (Hashtable) execEnvInfo.get(MY_GUARDS);
        String guardedOrNot;
        // The list is chosen from the environment's current MY_GUARDS, matching the choice
        // createExecEnvInfo and deregisterGuard made, so the host entry is found in the right list
        // below.
        if (myGuards.isEmpty()) {
            guardedOrNot = UNGUARDED_EXEC_ENVS;
        } else {
            guardedOrNot = GUARDED_EXEC_ENVS;
            Enumeration myEnum = myGuards.keys();
            while (myEnum.hasMoreElements()) {
                String guardID = (String) myEnum.nextElement();
                // Each guard protecting the environment drops it from the EXEC_ENVS part of its
                // guarded-entity index, so getGuardedEntities no longer reports it.
                Hashtable guardInfo = (Hashtable) _guards.get(guardID);
                Hashtable guardedEntities = (Hashtable) guardInfo.get(
                        GUARDED_ENTITIES);
                Hashtable exec_envs = (Hashtable) guardedEntities.get(EXEC_ENVS);
                exec_envs.remove(execEnvID);
            }
        }
        // the guards no longer reference the execution environment,
        // now remove its own entry
        _executionEnvs.remove(execEnvID);
        // remove the execution env from the _hosts structure
        if (!_hosts.containsKey(hostAddress)) {
            return;
        }
        Hashtable hostInfo = (Hashtable) _hosts.get(hostAddress);
        // The host's RUNNING_ENTITIES table is the one _directory also refers to, so removing the
        // environment here also removes it from the _directory tree.
        Hashtable hostEntities = (Hashtable) hostInfo.get(RUNNING_ENTITIES);
        // remove the environment from the proper list, either
        // guarded or unguarded
        if (!hostEntities.containsKey(guardedOrNot)) {
            return;
        }
        Hashtable execEnvEntities = (Hashtable) execEnvInfo.get(
                RUNNING_ENTITIES);
        Hashtable envs = (Hashtable) hostEntities.get(guardedOrNot);
        envs.remove(execEnvID);
        if (_logger.isEnabledFor(4)) {
            printDebugString(".removeExecEnv: key: " +
                    execEnvID + " has been removed.",
                    4);
        }
    }

    public Map getGuardInfo(String guardId) {
        // Returns the live guard table, holding GUARDED_ENTITIES and MY_DESCRIPTION, or null for
        // an unknown id; changes by the caller change the directory.
        return ((Map) _guards.get(guardId));
    }

    public Enumeration getGuards() {
        // Keys are guard names, non-running guards included.
        return _guards.keys();
    }

    /**
     * Returns the guard descriptions of the guards in charge of
     *  the entitiy
     **/
    public Vector getGuardDescriptionsForEntity(String entityID) {
        Vector ret = new Vector();
        Vector gids = getGuardsForEntity(entityID);
        // Each id comes from getGuardsForEntity and is looked up in _guards for its description;
        // null entries are skipped.
        for (int i = 0; i < gids.size(); i++) {
            String id = (String) gids.elementAt(i);
            if (id != null) {
                Hashtable info = (Hashtable) _guards.get(id);
                ret.addElement(info.get(MY_DESCRIPTION));
            }
        }
        return ret;
    }

    /**
     * Gets all domain names in this directory.
     * @return  The names of all the domains
     */
    public synchronized Vector getDomainNames() {
        // The Vector is a snapshot of the names; later registrations do not change it.
        Vector domainNamesV = new Vector();
        Enumeration domainNames = _domains.keys();
        while (domainNames.hasMoreElements()) {
            String domainName = (String) domainNames.nextElement();
            domainNamesV.add(domainName);
        }
        return domainNamesV;
    }

    /**
     * Gets root domains in this directory, i.e. domains for which
     * getParentName() returns null.
     * @return  The names of the root domains
     */
    public Vector getRootDomains() {
        Vector rootDomains = new Vector();
        Enumeration domainNames = _domains.keys();
        while (domainNames.hasMoreElements()) {
            String domainName = (String) domainNames.nextElement();
            Hashtable domain = (Hashtable) _domains.get(domainName);
            DomainDescription desc = (DomainDescription) domain.get(
                    MY_DESCRIPTION);
            // Only the parent name is checked, so a domain whose named parent was never registered
            // is not listed as a root.
            if (desc.getParentName() == null) {
                rootDomains.add(domainName);
            }
        }
        return rootDomains;
    }

    /**
     * Gets all subdomains of a domain (using DomainDescription.getChildrenNames())
     * @param domainName    Name of the parent domain
     * @return  The vector of the subdomain names, or null if there are none
     */
    public Vector getSubdomains(String domainName) {
        if (!isDomainInDirectory(domainName)) {
            return null;
        }
        Hashtable domain = (Hashtable) _domains.get(domainName);
        DomainDescription desc = (DomainDescription) domain.get(
                MY_DESCRIPTION);
        // Child names are kept in the description: registerDomain adds a child's name to its
        // registered parent, and deregisterDomain removes it; the names are not checked against
        // _domains here.
        List childrenNames = desc.getChildrenNames();
        // No children gives null rather than an empty Vector, so callers must test for null.
        if (childrenNames.isEmpty()) {
            return null;
        } else {
            return (new Vector(childrenNames));
        }
    }

    /**
     * Gets the DomainDescription for the named domain
     */
    public DomainDescription getDomainDescription(String domainName) {
        if (!isDomainInDirectory(domainName)) {
            return null;
        }
        Hashtable domain = (Hashtable) _domains.get(domainName);
        return (DomainDescription) domain.get(MY_DESCRIPTION);
    }

    /**
     * Gets all domain descriptions for a guard
     */
    public List getDomainDescriptionsForGuard(String guardGUID) {
        // Works for non-running guards too, since they are stored with their description.
        Map guardInfo = getGuardInfo(guardGUID);
        if (guardInfo == null) {
            return null;
        }
        KAoSEntityDescription desc = (KAoSEntityDescription) guardInfo.get(
                MY_DESCRIPTION);
        if (desc == null) {
            return null;
        }
        List domainNames = desc.getDomainNames();
        // Null is returned for an unknown guard, a guard without a description and one with no
        // domains; names that are not registered domains are skipped, so the list can be shorter
        // than the guard's domain names.
        if (domainNames.isEmpty()) {
            return null;
        }
        Vector domains = new Vector(domainNames.size());
        Iterator domainNamesIt = domainNames.iterator();
        while (domainNamesIt.hasNext()) {
            String name = (String) domainNamesIt.next();
            DomainDescription domainDesc = getDomainDescription(name);
            if (domainDesc != null) {
                domains.add(domainDesc);
            }
        }
        return domains;
    }

    // synchronized,  multiple threads may attempt to add
    // policies without first obtaining a lock.
    public synchronized void addPolicy(Msg policy) {
        // Only the first subject is read, so a policy is indexed under its first subject's id
        // alone; an empty subject Vector makes elementAt throw ArrayIndexOutOfBoundsException.
        PolicyMsg policyMsg = (PolicyMsg) policy;
        String policyID = policyMsg.getId();
        Vector subjects = policyMsg.getSubjects();
        SubjectMsg subject = (SubjectMsg) subjects.elementAt(0);
        String entityID = subject.getId();

        // Policies whose subject id is in no entity table are dropped with a log message; the id
        // may be a domain, agent, container, exec env, host or guard.
        if (!isEntityRegistered(entityID)) {
            printDebugString(
                    ".addPolicy: specified entity is not registered in the directory. " +
                    "Entity: " + entityID, 4);
            return;
        }

        // Policy ids are unique across all entities: a second add with a known id is ignored, even
        // for a different subject.
        if (_policies.containsKey(policyID)) {
            printDebugString(
                    ".addPolicy: specified policy already exists. " +
                    " Policy add fails for policy:  " + policyID +
                    " entity: " + entityID, 2);
            return;
        }
        // The per-entity table is created on the first policy for that entity; removePolicy leaves
        // an emptied table in place.
        if (!_policiesByEntities.containsKey(entityID)) {
            _policiesByEntities.put(entityID, new Hashtable());
        }
        Hashtable policies = (Hashtable) _policiesByEntities.get(entityID);
        policies.put(policyID, policyMsg);
        // Both indexes receive the same object, so getPolicy and getPoliciesForEntity return the
        // same instance.
        _policies.put(policyID, policyMsg);
    }

    /**
     * Each policy goes through addPolicy and is skipped individually when rejected; Java monitors
     * are reentrant, so the nested synchronized call is allowed.
     */
    public synchronized void addPolicies(Vector policies) {
        Iterator pols = policies.iterator();
        while (pols.hasNext()) {
            Msg policy = (Msg) pols.next();
            addPolicy(policy);
        }
    }

    public synchronized void removePolicy(Msg policy) {
        PolicyMsg policyMsg = (PolicyMsg) policy;
        String policyID = policyMsg.getId();
        Vector subjects = policyMsg.getSubjects();
        // The policy is found through its first subject again, so removal only happens where
        // addPolicy filed it.
        SubjectMsg subject = (SubjectMsg) subjects.elementAt(0);
        String entityID = subject.getId();
        if (!_policiesByEntities.containsKey(entityID)) {
            // entity not in current set of adopted subjects
            // nothing to remove,  returning
            printDebugString(
                    ".removePolicy: Remove failed, specified entity is not " +
                    "associated with the specified policy.  \n  entityID " +
                    entityID + " policyID " + policyID + policy, 2);
            return;
        }
        Hashtable policies = (Hashtable) _policiesByEntities.get(entityID);
        if (!policies.containsKey(policyID)) {
            // no such policy in the current policies collection, nothing to remove here
            printDebugString(
                    ".removePolicy: Remove failed, specified policy is not " +
                    "in the collection of the specified entity: \n  entityID " +
                    entityID + " policyID " + policyID + policy, 2);
            return;
        }
        // The policy leaves both indexes together, keeping _policies and _policiesByEntities in
        // step.
        policies.remove(policyID);
        _policies.remove(policyID);
    }

    /**
     * Each policy is removed by removePolicy, which only logs the ones it cannot find.
     */
    public synchronized void removePolicies(List policies) {
        Iterator pols = policies.iterator();
        while (pols.hasNext()) {
            Msg policy = (Msg) pols.next();
            removePolicy(policy);
        }
    }

    public synchronized void changePolicy(Msg policy) {
        PolicyMsg policyMsg = (PolicyMsg) policy;
        String policyID = policyMsg.getId();
        Vector subjects = policyMsg.getSubjects();
        SubjectMsg subject = (SubjectMsg) subjects.elementAt(0);
        // The replacement must carry the same id and the same first subject as the stored policy;
        // only then do both indexes get the new object.
        String entityID = subject.getId();
        if (!_policiesByEntities.containsKey(entityID)) {
            // entity not in current set of adopted PolicyMsg
            // nothing to change,  returning
            printDebugString(
                    ".changePolicy: Change failed, specified policy is not" +
                    " in the collection of the specified entity: \n  entityID " +
                    entityID + " policyID " + policyID + policy, 2);
            return;
        }
        Hashtable policies = (Hashtable) _policiesByEntities.get(entityID);
        if (!policies.containsKey(policyID)) {
            // no such policy in the current policies collection, nothing to change here
            printDebugString(
                    ".changePolicy: Changed failed, specified policy is not " +
                    "in the collection of the specified entity: \n  entityID " +
                    entityID + " policyID " + policyID + policy, 2);
            return;
        }
        // use the same key, but update the values of the specified policy
        // in both tables
        policies.put(policyID, policy);
        _policies.put(policyID, policy);
    }

    /**
     * Each policy is handled by changePolicy, which logs and skips those it cannot match.
     */
    public synchronized void changePolicies(Vector policies) {
        Iterator pols = policies.iterator();
        while (pols.hasNext()) {
            Msg policy = (Msg) pols.next();
            changePolicy(policy);
        }
    }

    /**
     * Returns the stored policy object or null for an unknown id.
     */
    public synchronized Msg getPolicy(String policyId) {
        return (Msg) _policies.get(policyId);
    }

    public synchronized List getPolicies() {
        Collection pols = _policies.values();
        // The list is a new copy of the values, so callers can change it without affecting
        // _policies; its order follows Hashtable iteration and is unspecified.
        ArrayList list = new ArrayList(pols.size());
        list.addAll(pols);
        return list;
    }

    public synchronized Map getPoliciesByEntities() {
        // Only the outer map is new; the per-entity policy tables inside it are the live ones.
        Map tableMap = new Hashtable();
        tableMap.putAll(_policiesByEntities);
        return tableMap;
    }

    public synchronized Vector getPoliciesForEntity(String id) {
        // An unknown id gives an empty result, and a new Vector is always returned, which lets
        // getApplicablePoliciesForEntity append to it.
        Hashtable policies = (Hashtable) _policiesByEntities.get(id);
        if (policies == null) {
            policies = new Hashtable();
        }
        Collection pols = policies.values();
        return new Vector(pols);
    }

    public Vector getApplicablePoliciesForEntity(String entityId) {
        // Agent scope is the default.
        return getApplicablePoliciesForEntity(entityId,
                "Agent");
    }

    /**
     * Collects the entity's own policies and those of every enclosing level. Example: agent a1 in
     * container c1, exec env e1, host h1 and domains d1 and d2 yields the policies of a1, c1, e1,
     * h1, d1 and d2, in that order.
     */
    public Vector getApplicablePoliciesForEntity(String entityId,
            String scope) {
        Vector policies;
        if (scope.equals("Agent")) {
            Map agentHash = (Map) _agents.get(entityId);
            // An agent missing from _agents throws NullPointerException with the id in its message
            // instead of returning an empty result.
            if (agentHash == null) {
                throw new NullPointerException(
                        "agentHash for agent with id " + entityId);
            }
            KAoSAgentDescription agentDescrip =
                    (KAoSAgentDescription) agentHash.get(
                    MY_DESCRIPTION);
            policies = getPoliciesForEntity(entityId);
            String containerId = agentDescrip.getAgentContainer();
            // The container is optional for an agent; the exec env and host policies are always
            // added.
            if (containerId != null) {
                policies.addAll(getPoliciesForEntity(containerId));
            }
            policies.addAll(getPoliciesForEntity(
                    agentDescrip.getExecutionEnv()));
            policies.addAll(getPoliciesForEntity(
                    agentDescrip.getHostAddress()));
            for (Iterator domainNames = agentDescrip.getDomainNames().iterator();
                     domainNames.hasNext(); ) {
                String domainName = (String) domainNames.next();
                policies.addAll(getPoliciesForEntity(domainName));
            }
        } else if (scope.equals("Container")) {
            // For containers the exec env and host come from the container table and the domains
            // from its MY_DOMAINS vector, which grows as agents in the container register in more
            // domains.
            Map containerHash = (Map) _containers.get(entityId);
            if (containerHash == null) {
                throw new NullPointerException(
                        "containerHash for container with id " + entityId);
            }
            policies = getPoliciesForEntity(entityId);
            String execEnvId = (String) containerHash.get(MY_EXECUTION_ENV);
            String hostId = (String) containerHash.get(MY_HOST);
            policies.addAll(getPoliciesForEntity(execEnvId));
            policies.addAll(getPoliciesForEntity(hostId));
            for (Iterator domainNames = ((List) containerHash.get(MY_DOMAINS)).
                     iterator();
                     domainNames.hasNext(); ) {
                String domainName = (String) domainNames.next();
                policies.addAll(getPoliciesForEntity(domainName));
            }
        } else if (scope.equals("ExecEnv")) {
            // Only the Agent and Container scopes give a result; ExecEnv, Host and Domain throw
            // UnsupportedOperationException and any other scope IllegalArgumentException.
            throw new UnsupportedOperationException();
        } else if (scope.equals("Host")) {
            throw new UnsupportedOperationException();
        } else if (scope.equals("Domain")) {
            throw new UnsupportedOperationException();
        } else {
            throw new IllegalArgumentException("entityType");
        }
        return policies;
    }

    /**
     * Always throws UnsupportedOperationException; no conditional policies are kept.
     */
    public Vector getConditionalPolicies() {
        throw new UnsupportedOperationException();
    }

    /**
     * Always throws UnsupportedOperationException; the argument is not stored.
     */
    public void setConditionalPolicies(Vector condPols) {
        throw new UnsupportedOperationException();
    }

    /**
     * Gets the guards that are "in charge of" an entity.  This method
     * does not return guards whose domain context would entail that
     * the entity would be subject to the policies of the guard.
     */
    public Vector getGuardsForEntity(String entityId) {

        // The id is looked up in a fixed order of domain, host, exec env, container and agent, and
        // only the first table holding it is used, so an id shared by two kinds resolves to the
        // earlier kind.
        Vector guardIds = new Vector();
        if (_domains.containsKey(entityId)) {
            Map domainInfo = (Map) _domains.get(entityId);
            if (domainInfo.containsKey(GUARDS)) {
                // For a domain the domain's own GUARDS Vector is returned, not a copy, so changing
                // the result changes the domain's guard list.
                guardIds = (Vector) domainInfo.get(GUARDS);
            }
        } else if (_hosts.containsKey(entityId)) {
            Hashtable hostInfo = (Hashtable) _hosts.get(entityId);
            Hashtable hostEntities = (Hashtable) hostInfo.get(RUNNING_ENTITIES);
            // the host's running entities hold the unguarded and guarded
            // execution environments; the guards running in each of them
            // are collected
            Vector execEnvIds = new Vector();
            // Example: host h1 with unguarded exec env e1 and guarded exec env e2 returns the
            // guards running in e1 plus those running in e2, which are guards hosted on h1 rather
            // than guards protecting it.
            if (hostEntities.containsKey(UNGUARDED_EXEC_ENVS)) {
                Hashtable envs = (Hashtable) hostEntities.get(
                        UNGUARDED_EXEC_ENVS);
                execEnvIds.addAll(envs.keySet());
            }
            if (hostEntities.containsKey(GUARDED_EXEC_ENVS)) {
                Hashtable envs = (Hashtable) hostEntities.get(GUARDED_EXEC_ENVS);
                execEnvIds.addAll(envs.keySet());
            }
            for (Iterator execEnvIdsIt = execEnvIds.iterator();
                     execEnvIdsIt.hasNext(); ) {
                String execEnvId = (String) execEnvIdsIt.next();
                // The GUARDS table of an exec env lists the guards registerGuard placed there, so
                // exec env and host lookups report guards by where they run.
                Hashtable execEnvInfo = (Hashtable) _executionEnvs.get(execEnvId);
                Hashtable runningEntities = (Hashtable) execEnvInfo.get(
                        RUNNING_ENTITIES);
                Hashtable guards = (Hashtable) runningEntities.get(GUARDS);
                guardIds.addAll(guards.keySet());
            }
        } else if (_executionEnvs.containsKey(entityId)) {
            Hashtable execEnvInfo = (Hashtable) _executionEnvs.get(entityId);
            Hashtable runningEntities = (Hashtable) execEnvInfo.get(
                    RUNNING_ENTITIES);
            Hashtable guards = (Hashtable) runningEntities.get(GUARDS);
            guardIds.addAll(guards.keySet());
        } else if (_containers.containsKey(entityId)) {
            Map containerInfo = (Map) _containers.get(entityId);
            // For a container, MY_GUARDS holds the guards protecting it, filled from the
            // container's guard ids by createContainerInfo and emptied by deregisterGuard.
            Map guards = (Map) containerInfo.get(MY_GUARDS);
            guardIds.addAll(guards.keySet());
        } else if (_agents.containsKey(entityId)) {
            Map agentInfo = (Map) _agents.get(entityId);
            KAoSAgentDescription agentDesc = (KAoSAgentDescription) agentInfo.
                    get(MY_DESCRIPTION);
            // For an agent the ids come from its description; they are the guards protecting it
            // and may be null, in which case nothing is added.
            List guards = agentDesc.getGuardIDs();
            if (guards != null) {
                guardIds.addAll(guards);
            }
        }

        // An id found in no table gives an empty Vector.
        return guardIds;

    }

    // verify whether or not the specified id is registered
    private boolean isEntityRegistered(String id) {
        // Non-running guards and agents count as registered, since they are stored in _guards and
        // _agents as well.
        return ((_domains.containsKey(id)) ||
                (_agents.containsKey(id)) ||
                (_containers.containsKey(id)) ||
                (_executionEnvs.containsKey(id)) ||
                (_hosts.containsKey(id)) ||
                (_guards.containsKey(id)));
    }

    /**
     * runningEnvInfo is a container or exec env table; the agent is filed by name, mapped to its
     * nickname, under GUARDED_AGENTS or UNGUARDED_AGENTS of that table's running entities, and
     * removeAgentFromRunningEnv needs the same status later to find it.
     */
    private void addAgentToItsRunningEnv(Hashtable runningEnvInfo, String agentName,
            String agentNickname, String securityStatus) {

        Hashtable runningEntities = (Hashtable) runningEnvInfo.get(
                RUNNING_ENTITIES);
        // add a unique entry for the new agent in its corresponding destination location
        Hashtable agents;
        // Any status other than KAoSConstants.GUARDED files the agent as unguarded.
        if (securityStatus.equals(KAoSConstants.GUARDED)) {
            if (!runningEntities.containsKey(GUARDED_AGENTS)) {
                runningEntities.put(GUARDED_AGENTS, new Hashtable());
            }
            agents = (Hashtable) runningEntities.get(GUARDED_AGENTS);
        } else {
            if (!runningEntities.containsKey(UNGUARDED_AGENTS)) {
                runningEntities.put(UNGUARDED_AGENTS, new Hashtable());
            }
            agents = (Hashtable) runningEntities.get(UNGUARDED_AGENTS);
        }
        agents.put(agentName, agentNickname);
    }

    // verifies whether or not the described entity is registered
    private void checkEntityDescription(KAoSEntityDescription kaosDesc,
            String requestedAction) throws NotRegisteredException {
        // Checks run from the cheapest to the most specific: null fields, then the host and exec
        // env entries, then the type-specific entry and path.
        String agentName = kaosDesc.getEntityNameAsString();
        String entityType = kaosDesc.getEntityType();
        String execEnvID = kaosDesc.getExecutionEnv();
        String hostAddress = kaosDesc.getHostAddress();

        if (execEnvID == null || hostAddress == null || entityType == null ||
                agentName == null) {
            printDebugString(
                    ".checkEntityDescription: one of the arguments is null. " +
                    "This KAoSEntityDescription is not registered. \n execEnvID: " +
                    execEnvID + "  hostAddress: " + hostAddress +
                    "  entityType: " + entityType + "  agentName: " +
                    agentName + "  " + requestedAction + " failed.",
                            2);
            throw new NotRegisteredException();
        }

        // The host and exec env must both exist already, even for an agent that runs inside a
        // container.
        if (!_hosts.containsKey(hostAddress)) {
            printDebugString(
                    ".checkEntityDescription: host id not in the directory.\n " +
                    "host: " + hostAddress + " execution env: " + execEnvID +
                    " agent name: " + agentName + "  " + requestedAction +
                    " failed.", 2);
            throw new NotRegisteredException();
        }
        if (!_executionEnvs.containsKey(execEnvID)) {
            printDebugString(
                    ".checkEntityDescription: executionEnv is not in the directory. \n " +
                    "host: " + hostAddress + " execution env: " + execEnvID +
                    " agent name: " + agentName + "  " + requestedAction +
                    " failed.", 2);
            throw new NotRegisteredException();
        }

        // make sure the guard is registered and its hierarchy path is consistent
        if (entityType.equals(KAoSConstants.GUARD)) {
            if (!_guards.containsKey(agentName)) {
                printDebugString(".checkEntityDescription: " +
                        " guard " + agentName + " is not in the directory. \n " +
                        "host: " + hostAddress + " execution env: " + execEnvID +
                        " agent name: " + agentName + "  " +
                        requestedAction + " failed.",
                                2);
                throw new NotRegisteredException();
            }

            if (!validateHierarchyPath(hostAddress, execEnvID, null)) {
                printDebugString(
                        ".checkEntityDescription: validation of specified domain hierarchy path failed!" +
                        " This KAoSEntityDescription is not registered. " +
                        requestedAction + " for agent " + agentName + " failed!",
                        2);
                throw new NotRegisteredException();
            }
            return;
        }
        if (entityType.equals(KAoSConstants.AGENT)) {
            // make sure this agent has been already registered and
            // it's hierarchy path makes sense!
            if (!_agents.containsKey(agentName)) {
                printDebugString(".checkEntityDescription: " +
                        " agent " + agentName + " is not in the directory. \n " +
                        "host: " + hostAddress + " execution env: " + execEnvID +
                        " agent name: " + agentName + "  " +
                        requestedAction + " failed.",
                                2);
                throw new NotRegisteredException();
            }
            // A failed cast is turned into NotRegisteredException, so callers see one exception
            // type for every rejection.
            KAoSAgentDescription kaosAgentDesc = null;
            try {
                kaosAgentDesc = (KAoSAgentDescription) kaosDesc;
            } catch (ClassCastException ce) {
                printDebugString(
                        ".checkEntityDescription: " +
                        " agent description not an instance of KAoSAgentDescription!" +
                        " Description for:  " + agentName + " \n " +
                        "host: " + hostAddress + " execution env: " + execEnvID +
                        " agent name: " + agentName + "  " +
                        requestedAction + " failed.",
                                2);
                throw new NotRegisteredException();
            }
            String containerID = kaosAgentDesc.getAgentContainer();
            // A null container means the agent runs directly in its exec env and skips the
            // container check.
            if (containerID != null && !_containers.containsKey(containerID)) {
                printDebugString(
                        ".checkEntityDescription: " + requestedAction +
                        " failed for agent: " + agentName +
                        " This agent is not not running in the specified environment: \n" +
                        "  host: " + hostAddress + "  execEnvID: " +
                        execEnvID + " container: " + containerID,
                                2);
                throw new NotRegisteredException();
            }
            if (!validateHierarchyPath(hostAddress, execEnvID, containerID)) {
                printDebugString(
                        ".checkEntityDescription: validation of specified domain hierarchy path failed! " +
                        " This KAoSEntityDescription is not registered. " +
                        requestedAction + " for agent " + agentName + " failed!",
                        4);
                throw new NotRegisteredException();
            }
        } // operation verified!
    }
    /**
     * Created per instance with this object as its source; printDebugString and the direct
     * logMessage calls all write through it.
     */
    private Logger _logger = Logger.getLogger(this);

    /**
     * Builds the container's own table, files it in _containers, creates its exec env and host if
     * missing, and links the container's RUNNING_ENTITIES table under its exec env's guarded or
     * unguarded containers; hostGuardIDs and execEnvGuardIDs are only used when the exec env has
     * to be created.
     */
    private void createContainerInfo(String hostAddress, String hostName,
            List hostGuardIDs, String execEnvID, List execEnvGuardIDs,
            String containerID, List containerGuardIDs) {

        Hashtable containerInfo = new Hashtable(4);
        containerInfo.put(RUNNING_ENTITIES, new Hashtable(2));
        containerInfo.put(MY_EXECUTION_ENV, execEnvID);
        // MY_GUARDS starts empty, is filled below from containerGuardIDs, and later shrinks as
        // deregisterGuard removes guards.
        containerInfo.put(MY_GUARDS, new Hashtable());
        // MY_DOMAINS starts empty; registerAgent and registerAgentContainer add domain names after
        // this returns.
        containerInfo.put(MY_DOMAINS, new Vector());

        containerInfo.put(MY_HOST, hostAddress);

        // An existing entry under this id is overwritten: registerAgent only calls this for
        // unknown ids, while registerAgentContainer relies on register's duplicate check or on
        // modify's prior deregistration.
        _containers.put(containerID, containerInfo);

        if (!_executionEnvs.containsKey(execEnvID)) {
            createExecEnvInfo(hostAddress, hostName, hostGuardIDs,
                    execEnvID, execEnvGuardIDs);
        }
        Hashtable execEnvIndexInfo = (Hashtable) _executionEnvs.get(
                execEnvID);
        Hashtable execRunningEntities = (Hashtable)
                execEnvIndexInfo.get(RUNNING_ENTITIES);

        // now if the container has guards, it must also be added in the
        // correct table within execRunningEntities
        String guardedOrNot;

        // A container is guarded when at least one guard id is given; a null or empty list files
        // it as unguarded.
        if (containerGuardIDs != null && !containerGuardIDs.isEmpty()) {
            guardedOrNot = GUARDED_CONTAINERS;
            // this is an AgentContainer and it is guarded
            // add the guards to my collection of guards
            Hashtable myGuards = (Hashtable) containerInfo.get(MY_GUARDS);
            for (Iterator iter = containerGuardIDs.iterator();
                     iter.hasNext(); ) {
                String guardID = (String) iter.next();
                myGuards.put(guardID, KAoSConstants.GUARD);
                // obtain the guard indexed under the handle guardID
                // and add the container to the CONTAINERS table
                // of its GUARDED_ENTITIES
                Hashtable guardInfo = (Hashtable) _guards.get(guardID);
                // Each guard id must already be in _guards; registerAgentContainer checks that
                // before calling here.
                Hashtable guardedEntities = (Hashtable) guardInfo.get(
                        GUARDED_ENTITIES);
                if (!guardedEntities.containsKey(CONTAINERS)) {
                    guardedEntities.put(CONTAINERS, new Hashtable());
                }
                Hashtable containers = (Hashtable) guardedEntities.get(
                        CONTAINERS);
                // CONTAINER is only a marker value; later code reads just the keys of a guard's
                // CONTAINERS index.
                containers.put(containerID, CONTAINER);
            }
        } else {
            guardedOrNot = UNGUARDED_CONTAINERS;
        }

        if (!execRunningEntities.containsKey(guardedOrNot)) {
            execRunningEntities.put(guardedOrNot, new Hashtable());
        }
        Hashtable runningEntities = (Hashtable) containerInfo.get(
                RUNNING_ENTITIES);
        Hashtable containers = (Hashtable) execRunningEntities.get(
                guardedOrNot);
        // The value stored is the container's own RUNNING_ENTITIES table, so agents added to the
        // container later are also reachable through the exec env, host and _directory views.
        containers.put(containerID, runningEntities);
    }

    /**
     * Same pattern one level up: builds the exec env table, records it with each guard protecting
     * it, files it in _executionEnvs and links its RUNNING_ENTITIES table under the host's guarded
     * or unguarded exec envs, creating the host when needed.
     */
    private void createExecEnvInfo(String hostAddress, String hostName,
            List hostGuardIDs, String execEnvID, List guardIDs) {
        Hashtable execEnvInfo = new Hashtable(4);
        // RUNNING_ENTITIES later holds GUARDS, the guarded and unguarded containers and the
        // guarded and unguarded agents running directly in this environment.
        execEnvInfo.put(RUNNING_ENTITIES, new Hashtable(5));
        execEnvInfo.put(MY_HOST, hostAddress);
        execEnvInfo.put(MY_GUARDS, new Hashtable());
        execEnvInfo.put(MY_DOMAINS, new Vector());
        String guardedOrNot;
        if (guardIDs != null && !guardIDs.isEmpty()) {
            guardedOrNot = GUARDED_EXEC_ENVS;
            // this execution environment is guarded,
            // add the guards to my collection of guards
            Hashtable myGuards = (Hashtable) execEnvInfo.get(MY_GUARDS);
            for (Iterator iter = guardIDs.iterator(); iter.hasNext(); ) {
                String guardID = (String) iter.next();
                myGuards.put(guardID, KAoSConstants.GUARD);
                // obtain the guard indexed under the handle guardID
                // and add the execution environment to the EXEC_ENVS
                // table of its GUARDED_ENTITIES
                Hashtable guardInfo = (Hashtable) _guards.get(guardID);
                // Each guard gets the environment in the EXEC_ENVS part of its guarded-entity
                // index, with EXEC_ENV as a marker value.
                Hashtable guardedEntities = (Hashtable) guardInfo.get(
                        GUARDED_ENTITIES);
                if (!guardedEntities.containsKey(EXEC_ENVS)) {
                    guardedEntities.put(EXEC_ENVS, new Hashtable());
                }
                Hashtable exec_envs = (Hashtable) guardedEntities.get(EXEC_ENVS);
                exec_envs.put(execEnvID, EXEC_ENV);
            }
        } else {
            guardedOrNot = UNGUARDED_EXEC_ENVS;
        }
        _executionEnvs.put(execEnvID, execEnvInfo);
        // obtain the host info and add an entry for the new execution env
        // to its guarded or unguarded list of execution environments
        if (!_hosts.containsKey(hostAddress)) {
            // Hosts are created only here, on the first use by an environment.
            createHostInfo(hostAddress, hostName, hostGuardIDs);
        }
        Hashtable hostInfo = (Hashtable) _hosts.get(hostAddress);
        Hashtable hostEntities = (Hashtable) hostInfo.get(RUNNING_ENTITIES);
        if (!hostEntities.containsKey(guardedOrNot)) {
            hostEntities.put(guardedOrNot, new Hashtable());
        }
        Hashtable execEnvEntities = (Hashtable) execEnvInfo.get(RUNNING_ENTITIES);
        Hashtable envs = (Hashtable) hostEntities.get(guardedOrNot);
        // As with containers, the shared RUNNING_ENTITIES table is linked, not copied, so later
        // additions show up in the host's view.
        envs.put(execEnvID, execEnvEntities);

    }

    /**
     * A host table holds RUNNING_ENTITIES, MY_GUARDS and the host name; its RUNNING_ENTITIES table
     * is also linked under GUARDED_HOSTS or UNGUARDED_HOSTS in _directory, making _directory the
     * root of the host, exec env, container and agent tree.
     */
    private void createHostInfo(String hostAddress, String hostName, List guardIDs) {
        // add an entry for this host, using  HostAddress as the table's key.
        Hashtable hostInfo = new Hashtable(3);
        hostInfo.put(RUNNING_ENTITIES, new Hashtable());
        hostInfo.put(MY_GUARDS, new Hashtable());
        // The name is stored here and again inside RUNNING_ENTITIES below, so it is also visible
        // from the _directory tree.
        hostInfo.put(KAoSConstants.NAME, hostName);

        String guardedOrNot;
        if (guardIDs != null && !guardIDs.isEmpty()) {
            guardedOrNot = GUARDED_HOSTS;
            // this host is guarded,
            // add the guards to my collection of guards
            Hashtable myGuards = (Hashtable) hostInfo.get(MY_GUARDS);
            for (Iterator iter = guardIDs.iterator(); iter.hasNext(); ) {
                String guardID = (String) iter.next();
                myGuards.put(guardID, KAoSConstants.GUARD);
                // obtain the guard indexed under the handle guardID
                // and add the host to the HOSTS table of its
                // GUARDED_ENTITIES
                Hashtable guardInfo = (Hashtable) _guards.get(guardID);
                Hashtable guardedEntities = (Hashtable) guardInfo.get(
                        GUARDED_ENTITIES);
                if (!guardedEntities.containsKey(HOSTS)) {
                    guardedEntities.put(HOSTS, new Hashtable());
                }
                Hashtable hosts = (Hashtable) guardedEntities.get(HOSTS);
                hosts.put(hostAddress, HOST);
            }
        } else {
            guardedOrNot = UNGUARDED_HOSTS;
        }

        _hosts.put(hostAddress, hostInfo);
        // add the host to the guarded or unguarded hosts list of _directory;
        // this assumes that the built in names such as GUARDED_HOSTS
        // have no conflicts with host names

        if (!_directory.containsKey(guardedOrNot)) {
            _directory.put(guardedOrNot, new Hashtable());
        }
        // obtain the hashtable entry for this particular host
        Hashtable hostRunningEntities = (Hashtable) hostInfo.get(RUNNING_ENTITIES);
        // put an entry with the key NAME indexed to the represented hostname
        hostRunningEntities.put(KAoSConstants.NAME, hostName);
        Hashtable guardedOrNotHosts = (Hashtable) _directory.get(guardedOrNot);
        // NAME shares the host's running-entities table with the GUARDED_EXEC_ENVS and
        // UNGUARDED_EXEC_ENVS keys, so code walking that table meets the name entry as well.
        guardedOrNotHosts.put(hostAddress, hostRunningEntities);

    }

    /**
     * Removes one agent from its running environment (the container if given, else the exec env),
     * from _agents and from the domain trees of the given domains; the arguments, not the stored
     * entry, decide where to look, so they must describe where the agent was registered.
     */
    private void deregisterAgent(String agentName, String execEnvID,
            String hostAddress, String containerID, String securityStatus,
            List domainNames) throws NotRegisteredException {
        // perform the deregistration operation for the 
        // agent running in the environment specified by the
        // argument values.
        Hashtable runningEnvInfo;
        if (containerID != null) {
            runningEnvInfo = (Hashtable) _containers.get(containerID);
        } else {
            runningEnvInfo = (Hashtable) _executionEnvs.get(execEnvID);
        }
        // A missing environment, for example one already removed by removeExecEnv, is only logged
        // and the rest of the removal goes on.
        if (runningEnvInfo != null) {
            printDebugString(".deregisterAgent: removing agent from its running environment:  " +
                    agentName + " \n  host: " + hostAddress + "  execEnvID: " +
                    execEnvID + " container: " + containerID, 4);

            // For a guarded agent this also drops it from each of its guards' AGENTS index,
            // reading the guard ids from _agents, so it must run before the _agents entry is
            // removed below.
            removeAgentFromRunningEnv(runningEnvInfo, agentName, securityStatus);
        } else {
            printDebugString(
                    ".deregisterAgent: agent's execution env has been removed already. " +
                    "Agent:  " + agentName + "  \n  host: " + hostAddress +
                    "  execEnvID: " +
                    execEnvID + " container: " + containerID +
                    " security status: " + securityStatus, 4);
        }
        // now,  remove the agent info from _agents table (dictionary)
        _agents.remove(agentName);
        printDebugString(".deregisterAgent: agent " + agentName +
                " running in the following environment has been deregistered. \n" +
                "  host: " + hostAddress +
                "  execEnvID: " + execEnvID + " container: " +
                containerID, 4);
        try {
            // removeAgentInfoFromEachDomainInfo only logs domains that are unknown or do not list
            // the agent, so this step does not fail for them.
            removeAgentInfoFromEachDomainInfo(domainNames, hostAddress, execEnvID,
                    containerID, agentName);
        } catch (NotRegisteredException e) {
            throw e;
        }
    }

    /**
     * Removes the container from _containers first and works from the removed table: its guards
     * drop it from their CONTAINERS index, its exec env drops it from its container lists, and
     * each domain drops its subtree.
     */
    private void deregisterAgentContainer(String containerID,
            String execEnvID, String hostAddress, List domainNames)
            throws NotRegisteredException {
        // obtain the container's info
        Hashtable containerInfo = (Hashtable) _containers.remove(containerID);
        // obtain the guards of this container and remove the container from them

        Hashtable guards = (Hashtable) containerInfo.get(MY_GUARDS);
        Enumeration guardIDs = guards.keys();
        while (guardIDs.hasMoreElements()) {
            String guardID = (String) guardIDs.nextElement();
            Hashtable guardInfo = (Hashtable) _guards.get(guardID);
            Hashtable guardedEntities = (Hashtable) guardInfo.get(GUARDED_ENTITIES);
            Hashtable containers = (Hashtable) guardedEntities.get(CONTAINERS);
            containers.remove(containerID);
        }

        // The exec env may have been removed by removeExecEnv, in which case this step is skipped.
        Hashtable envInfo = (Hashtable) _executionEnvs.get(execEnvID);
        if (envInfo != null) {
            Hashtable runningEntities = (Hashtable) envInfo.get(RUNNING_ENTITIES);
            Hashtable agentContainers = (Hashtable) runningEntities.get(GUARDED_CONTAINERS);
            // The container is searched among the guarded containers first and otherwise removed
            // from the unguarded ones, so its current status need not be known.
            if (agentContainers != null && agentContainers.containsKey(containerID)) {
                agentContainers.remove(containerID);
            } else {
                agentContainers = (Hashtable) runningEntities.get(UNGUARDED_CONTAINERS);
                agentContainers.remove(containerID);
            }
        }
        // remove info about this container from each domain where it was registered

        try {
            // A domain that does not list the container makes this throw NotRegisteredException
            // after all domains were processed, and deregister and modify pass it on to their
            // caller.
            removeContainerInfoFromEachDomainInfo(domainNames, hostAddress,
                    execEnvID, containerID);
        } catch (NotRegisteredException e) {
            throw e;
        }
    }

    private void deregisterDomain(String domainName) {
        // The domain entry is removed first and its table used right away, so callers must have
        // checked that the name is registered.
        Hashtable domain = (Hashtable) _domains.remove(domainName);
        DomainDescription domainDesc = (DomainDescription) domain.get(
                MY_DESCRIPTION);

        printDebugString(".deregisterDomain: received domainName: " + domainName +
                " description: " + domainDesc + " \n ", 4);
        // remove this domain from:
        // 1. agents in this domain,  their KAoSAgentDescription, 
        Vector entities = (Vector) domain.get(AGENTS);
        if (entities != null) {
            Enumeration ids = entities.elements();
            while (ids.hasMoreElements()) {
                Hashtable entity = (Hashtable) _agents.get((String) ids.
                        nextElement());
                if (entity != null) {
                    KAoSAgentDescription desc = (KAoSAgentDescription) entity.get(
                            MY_DESCRIPTION);
                    // Only the description's domain list changes; the agent stays in its running
                    // environment and its other domains.
                    desc.removeDomainName(domainName);
                    printDebugString(
                            ".deregisterDomain: removed from KAoSAgentDescription: " +
                            domainName + " updated KAoSAgentDescription: " + desc +
                            " \n ", 4);
                }
            }
        }

        // 2. execution environments,  their vector
        entities = (Vector) domain.get(EXEC_ENVS);
        if (entities != null) {
            Enumeration ids = entities.elements();
            while (ids.hasMoreElements()) {
                Hashtable entity = (Hashtable) _executionEnvs.get((String)
                        ids.nextElement());
                if (entity != null) {
                    // Exec envs and containers keep their domains in a MY_DOMAINS Vector rather
                    // than in a description.
                    Vector domainNames = (Vector) entity.get(MY_DOMAINS);
                    domainNames.remove(domainName);
                    printDebugString(
                            ".deregisterDomain: removed from Exec Env vector: " +
                            domainName + " updated Exec Env vector: " + domainNames +
                            " \n ", 4);
                }
            }
        }
        // 3. containers in this domain, their container vector.
        entities = (Vector) domain.get(CONTAINERS);
        if (entities != null) {
            Enumeration ids = entities.elements();
            while (ids.hasMoreElements()) {
                Hashtable entity = (Hashtable) _containers.get((String)
                        ids.nextElement());
                if (entity != null) {
                    Vector domainNames = (Vector) entity.get(MY_DOMAINS);
                    domainNames.remove(domainName);
                    printDebugString(
                            ".deregisterDomain: removed from Container's vector: " +
                            domainName + " updated Container's vector: " +
                            domainNames + " \n ", 4);
                }
            }
        }
        // 4. guards registered in the domain,  their KAoSEntityDescription
        entities = (Vector) domain.get(GUARDS);
        if (entities != null) {
            Enumeration ids = entities.elements();
            while (ids.hasMoreElements()) {
                Hashtable entity = (Hashtable) _guards.get((String)
                        ids.nextElement());
                if (entity != null) {
                    KAoSEntityDescription eDesc = (KAoSEntityDescription)
                            entity.get(MY_DESCRIPTION);
                    // Guards drop the domain from their description, the same list deregisterGuard
                    // later reads to clean domains.
                    eDesc.removeDomainName(domainName);
                    printDebugString(
                            ".deregisterDomain: removed from KAoSEntityDescription: " +
                            domainName + " updated KAoSEntityDescription: " +
                            eDesc + " \n ", 4);
                }
            }
        }

        // 5. parent domain, I must take out the children of the parent.
        //    in case the domain has a parent name
        String name = domainDesc.getParentName();
        // Parent and child links are names inside the descriptions; a parent that is not
        // registered is skipped.
        if (name != null) {
            Hashtable domainInfo = (Hashtable) _domains.get(name);
            if (domainInfo != null) {
                DomainDescription parentDesc = (DomainDescription)
                        domainInfo.get(MY_DESCRIPTION);
                parentDesc.removeChildName(domainName);
                printDebugString(
                        ".deregisterDomain: removed from parent DomainDesc: " +
                        domainName + " updated parent DomainDesc: " +
                        parentDesc + " \n ", 4);
            }
        }
        // 6. child domains,  take out the removed domain as their parent.
        List children = domainDesc.getChildrenNames();
        if (children == null) {
            return;
        }
        // Each child named by the description is looked up in _domains and loses this domain as
        // its parent through removeParentName.
        for (Iterator it = children.iterator(); it.hasNext(); ) {
            name = (String) it.next();
            Hashtable domainInfo = (Hashtable) _domains.get(name);
            DomainDescription childDesc = (DomainDescription)
                    domainInfo.get(MY_DESCRIPTION);
            childDesc.removeParentName(domainName);
            printDebugString(
                    ".deregisterDomain: removed from child DomainDesc: " +
                    domainName + " updated child DomainDesc: " +
                    childDesc + " \n ", 4);
        }
    }

    
    /**
     * Undoes registerGuard and every link other registrations made to this guard: each entity in
     * its guarded-entity index drops the guard, an entity left with no guards moves from its
     * parent's guarded list to the unguarded one, the guard leaves the GUARDS table of the given
     * exec env, and finally the guard lists of its domains.
     */
    private void deregisterGuard(String guardID, String execEnv) {
        // removes the references from all entity list and the table
        // that corresponds to the guard, then eliminates it from
        // the execution environment.
        Hashtable guardInfo = (Hashtable) _guards.remove(guardID);
        // guardInfo is the removed entry, so the guard must have been registered; its
        // guarded-entity index stays usable after removal from _guards.
        Hashtable guardedEntities = (Hashtable) guardInfo.get(GUARDED_ENTITIES);
        // obtain the list of guarded agent, containers, execution environments,
        // hosts
        synchronized (this) {

            Hashtable entities = (Hashtable) guardedEntities.get(AGENTS);
            if (entities != null) {
                Enumeration myEnum = entities.keys();
                while (myEnum.hasMoreElements()) {
                    String aKey = (String) myEnum.nextElement();
                    Hashtable agentInfo = (Hashtable) _agents.get(aKey);
                    if (agentInfo != null) {
                        KAoSAgentDescription desc = (KAoSAgentDescription) agentInfo.
                                get(MY_DESCRIPTION);
                        // The agent's own description loses this guard id; any other guards keep
                        // protecting it.
                        desc.removeGuardID(guardID);
                        // if the agent has no guards left, it becomes
                        // unguarded and is moved from the guarded agents
                        // to the unguarded agents of its running environment
                        List guardIds = desc.getGuardIDs();
                        // Example: agent guarded by g1 and g2; deregistering g1 leaves [g2] and
                        // nothing moves, and deregistering g2 afterwards empties the list, so the
                        // agent becomes unguarded and moves to UNGUARDED_AGENTS.
                        if (guardIds.isEmpty()) {
                            desc.setSecurityStatus(KAoSConstants.UNGUARDED);
                            String containerID = desc.getAgentContainer();
                            Hashtable runningEnvInfo;
                            if (containerID != null) {
                                runningEnvInfo = (Hashtable) _containers.get(containerID);
                            } else {
                                String execEnvID = desc.getExecutionEnv();
                                runningEnvInfo =
                                        (Hashtable) _executionEnvs.get(execEnvID);
                            }
                            if (runningEnvInfo != null) {
                                Hashtable runningEntities = (Hashtable)
                                        runningEnvInfo.get(RUNNING_ENTITIES);
                                // remove the agent from list guarded_agents and add it to
                                // list unguarded_agents
                                Hashtable guardedAgents = (Hashtable)
                                        runningEntities.get(GUARDED_AGENTS);
                                guardedAgents.remove(aKey);
                                if (!runningEntities.containsKey(
                                        UNGUARDED_AGENTS)) {
                                    runningEntities.put(UNGUARDED_AGENTS, new Hashtable());
                                }
                                Hashtable unguardedAgents = (Hashtable)
                                        runningEntities.get(UNGUARDED_AGENTS);
                                unguardedAgents.put(aKey, desc.getAgentNickname());
                            }
                        }
                        // The same, already modified description object is stored back under
                        // MY_DESCRIPTION.
                        agentInfo.put(MY_DESCRIPTION, desc);
                    }
                }
            }
            entities = (Hashtable) guardedEntities.get(CONTAINERS);
            if (entities != null) {
                Enumeration myEnum = entities.keys();
                while (myEnum.hasMoreElements()) {
                    String aKey = (String) myEnum.nextElement();
                    Hashtable containerInfo = (Hashtable) _containers.get(aKey);
                    Hashtable guards = (Hashtable) containerInfo.get(MY_GUARDS);
                    guards.remove(guardID);
                    // Same rule for containers: moved only when the last guard goes, and the moved
                    // value is the container's own RUNNING_ENTITIES table, so its agents move with
                    // it.
                    if (guards.isEmpty()) {
                        // obtain the exec env info for this container
                        String execEnvID = (String) containerInfo.get(
                                MY_EXECUTION_ENV);
                        Hashtable runningEnvInfo = (Hashtable) _executionEnvs.get(
                                execEnvID);
                        if (runningEnvInfo != null) {
                            Hashtable runningEntities = (Hashtable) runningEnvInfo.
                                    get(RUNNING_ENTITIES);
                            Hashtable guardedContainers =
                                    (Hashtable) runningEntities.get(
                                    GUARDED_CONTAINERS);
                            // remove the container from the list of guarded
                            // containers
                            guardedContainers.remove(aKey);
                            // add the container to the list of unguarded conainers
                            // under the running execution environment
                            if (!runningEntities.containsKey(UNGUARDED_CONTAINERS)) {
                                runningEntities.put(UNGUARDED_CONTAINERS, new Hashtable());
                            }
                            Hashtable unguardedContainers = (Hashtable)
                                    runningEntities.get(UNGUARDED_CONTAINERS);
                            Hashtable runningContainerEntities = (Hashtable)
                                    containerInfo.get(RUNNING_ENTITIES);
                            unguardedContainers.put(aKey, runningContainerEntities);
                        }
                    }
                }
            }
            entities = (Hashtable) guardedEntities.get(EXEC_ENVS);
            if (entities != null) {
                Enumeration myEnum = entities.keys();
                while (myEnum.hasMoreElements()) {
                    String aKey = (String) myEnum.nextElement();
                    Hashtable execEnvInfo = (Hashtable) _executionEnvs.get(aKey);
                    // remove the guard from the execution environment
                    if (execEnvInfo != null) { // found environment info
                        Hashtable guards = (Hashtable) execEnvInfo.get(MY_GUARDS);
                        guards.remove(guardID);
                        // An exec env moves from its host's GUARDED_EXEC_ENVS to
                        // UNGUARDED_EXEC_ENVS when its last guard is removed.
                        if (guards.isEmpty()) {
                            String host = (String) execEnvInfo.get(MY_HOST);
                            // obtain the current host from the execEnv
                            Hashtable hostInfo = (Hashtable) _hosts.get(host);
                            Hashtable runningEntities = (Hashtable)
                                    hostInfo.get(RUNNING_ENTITIES);
                            // move the execution env from the host's
                            // GUARDED_EXEC_ENVS list to its UNGUARDED_EXEC_ENVS list
                            Hashtable guardedExecEnvs = (Hashtable)
                                    runningEntities.get(GUARDED_EXEC_ENVS);
                            guardedExecEnvs.remove(aKey);
                            if (!runningEntities.containsKey(UNGUARDED_EXEC_ENVS)) {
                                runningEntities.put(UNGUARDED_EXEC_ENVS, new Hashtable());
                            }
                            Hashtable unguardedExecEnvs = (Hashtable)
                                    runningEntities.get(UNGUARDED_EXEC_ENVS);
                            Hashtable runningExecEnvsEntities = (Hashtable)
                                    execEnvInfo.get(RUNNING_ENTITIES);
                            unguardedExecEnvs.put(aKey, runningExecEnvsEntities);
                        }
                    }
                }
            }
            entities = (Hashtable) guardedEntities.get(HOSTS);
            if (entities != null) {
                Enumeration myEnum = entities.keys();
                while (myEnum.hasMoreElements()) {
                    String aKey = (String) myEnum.nextElement();
                    Hashtable hostInfo = (Hashtable) _hosts.get(aKey);
                    Hashtable guards = (Hashtable) hostInfo.get(MY_GUARDS);
                    guards.remove(guardID);
                    // Hosts move between the GUARDED_HOSTS and UNGUARDED_HOSTS tables of
                    // _directory by the same rule.
                    if (guards.isEmpty()) {
                        // remove the host from the guarded hosts list in the directory
                        // and add the host to the unguarded hosts list.
                        Hashtable guardedHosts =
                                (Hashtable) _directory.get(GUARDED_HOSTS);
                        guardedHosts.remove(aKey);
                        if (!_directory.containsKey(UNGUARDED_HOSTS)) {
                            _directory.put(UNGUARDED_HOSTS, new Hashtable());
                        }
                        Hashtable unguardedHosts =
                                (Hashtable) _directory.get(UNGUARDED_HOSTS);
                        Hashtable runningHostEntities =
                                (Hashtable) hostInfo.get(RUNNING_ENTITIES);
                        unguardedHosts.put(aKey, runningHostEntities);

                    }
                }
            } // all the references to the guard have been removed
            // finally, remove the entry corresponding to the guard from the 
            // specified execution environment
            Hashtable execEnvInfo = (Hashtable) _executionEnvs.get(execEnv);
            // The exec env given by the caller decides where the guard's running entry is removed;
            // an environment already removed is skipped.
            if (execEnvInfo != null) { // found environment info
                Hashtable runningEntities = (Hashtable)
                        execEnvInfo.get(RUNNING_ENTITIES);
                Hashtable guards = (Hashtable) runningEntities.get(GUARDS);
                guards.remove(guardID);

                printDebugString(".deregisterGuard: Guard " + guardID +
                    " running in the following environment has been deregistered. \n " +
                    "  execEnvID: " +
                    execEnv, 4);

            }

        }
        // remove the guard's name from the guards list of each
        // domain in the guard's description
        KAoSEntityDescription desc = (KAoSEntityDescription)
                guardInfo.get(MY_DESCRIPTION);
        // Domain cleanup uses the stored description, whose names of deregistered domains were
        // already removed by deregisterDomain; a remaining domain not listing the guard is printed
        // and ignored.
        List domainNames = desc.getDomainNames();
        try {
            removeGuardInfoFromEachDomainInfo(domainNames, guardID);
        } catch (NotRegisteredException e) {
            e.printStackTrace();
        }
    }

    // 1. get guarded entities: hosts, container, execution environments,
    //    agents
    private Enumeration getGuardedEntities(String guardID, String entityType) {
        // entityType is one of the guarded-entity kinds AGENTS, CONTAINERS, EXEC_ENVS or HOSTS; an
        // unknown guard or kind gives an empty Enumeration, never null.
        Hashtable guardInfo = (Hashtable) _guards.get(guardID);
        if (guardInfo != null) {
            Hashtable guardedEntities = (Hashtable) guardInfo.get(
                    GUARDED_ENTITIES);
            if (guardedEntities != null) {
                Hashtable requestedEntities = (Hashtable) guardedEntities.get(
                        entityType);
                if (requestedEntities != null) {
                    return requestedEntities.keys();
                }
            }
        }
        return new Hashtable().keys();
    }

    // 2. this gets the entities of a given type of table that contains them.
    private Enumeration getRequestedEntities(Hashtable runningEntities, String entityType) {
        // Same contract for any table holding per-kind subtables: the keys of the named subtable,
        // or an empty Enumeration.
        if (runningEntities != null && runningEntities.containsKey(entityType)) {
            Hashtable requestedEntities = (Hashtable) runningEntities.get(entityType);
            return requestedEntities.keys();
        }
        return new Hashtable().keys(); // return empty keys
    }

    // 3. gets the entities running of a particular environment
    private Hashtable getRunningEntitiesForEnv(String id, String runningEnvType) {
        // runningEnvType must be EXEC_ENV, CONTAINER or HOST; any other value, or an id not in the
        // chosen table, gives null.
        Hashtable env; // this is a table of tables, indexed by the entity id
        if (runningEnvType.equals(EXEC_ENV)) {
            env = _executionEnvs;
        } else if (runningEnvType.equals(CONTAINER)) {
            env = _containers;
        } else if (runningEnvType.equals(HOST)) {
            env = _hosts;
        } else {
            return null;
        }
        if (env.containsKey(id)) {
            Hashtable envInfo = (Hashtable) env.get(id);
            return (Hashtable) envInfo.get(RUNNING_ENTITIES);
        }
        return null;
    }

    // returns whether the container is guarded or unguarded
    private String getSecurityStatusForContainer(String containerID) {
        // The answer follows the container's current MY_GUARDS: empty means UNGUARDED_CONTAINERS;
        // both constants are the keys of the exec env's container lists, so the result names the
        // list that holds the container.
        if (containerID == null) {
            return null;
        }
        Hashtable entityInfo = (Hashtable) _containers.get(
                containerID);
        Hashtable entityGuards = (Hashtable) entityInfo.get(MY_GUARDS);
        if (entityGuards.isEmpty()) {
            return UNGUARDED_CONTAINERS;
        } else {
            return GUARDED_CONTAINERS;
        }
    }

    // returns whether the execution environment is guarded or unguarded
    private String getSecurityStatusForExecEnv(String execEnvID) {
        // Same rule for an exec env; the result names the host list that holds it.
        if (execEnvID == null) {
            return null;
        }
        Hashtable entityInfo = (Hashtable) _executionEnvs.get(
                execEnvID);
        Hashtable entityGuards = (Hashtable) entityInfo.get(MY_GUARDS);
        if (entityGuards.isEmpty()) {
            return UNGUARDED_EXEC_ENVS;
        } else {
            return GUARDED_EXEC_ENVS;
        }
    }

    // returns whether the host is guarded or unguarded
    private String getSecurityStatusForHost(String hostAddress) {
        // Same rule for a host; the result names the _directory list that holds it.
        if (hostAddress == null) {
            return null;
        }
        Hashtable entityInfo = (Hashtable) _hosts.get(hostAddress);
        Hashtable entityGuards = (Hashtable) entityInfo.get(MY_GUARDS);
        if (entityGuards.isEmpty()) {
            return UNGUARDED_HOSTS;
        } else {
            return GUARDED_HOSTS;
        }
    }

    private void modifyDomain(DomainDescription domainDesc)
            throws NotRegisteredException {
        if (_logger.isEnabledFor(4)) {
            _logger.logMessage(
                    "modifyDomain: received domain modification request for description:\n\t" +
                    domainDesc, 4);
        }
        // A null name is logged and ignored, while a name that is not registered throws
        // NotRegisteredException.
        String domainName = domainDesc.getDomainName();
        if (domainName == null) {
            printDebugString(
                    ".modifyDomain: domain name is null, unable to continue modifying domain description: \n" +
                    domainDesc + "\n\n", 3);
            return;
        }
        if (!_domains.containsKey(domainName)) {
            printDebugString(".modifyDomain: domain: " + domainName +
                    "  not registered!  Modification failed!", 3);
            throw new NotRegisteredException();
        }
        // replace the stored description
        Hashtable domainInfo = (Hashtable) _domains.get(domainName);
        // Only MY_DESCRIPTION is replaced; the entity lists and host tree are kept, and no
        // parent's child list is updated even if the new description names another parent.
        domainInfo.put(MY_DESCRIPTION, domainDesc);
    }

    /**
     * Registers a running agent: checks its path, records it with each guard, creates its
     * container or exec env if needed, replaces any earlier entry under the same name, files it in
     * its running environment, adds its domains to the container's and exec env's MY_DOMAINS and
     * adds it to each domain tree.
     */
    private void registerAgent(String agentName, KAoSEntityDescription desc,
            String execEnv, String hostAddress, String hostName,
            List domainNames) throws AlreadyRegisteredException {
        KAoSAgentDescription kaosAgentDesc = (KAoSAgentDescription) desc;
        String containerID = kaosAgentDesc.getAgentContainer();
        // A path that conflicts with an existing container or exec env is a silent return: nothing
        // is stored and no exception is raised.
        if (!validateHierarchyPath(hostAddress, execEnv, containerID)) {
            return;
        }
        String securityStatus = kaosAgentDesc.getSecurityStatus();
        // Only a status equal to KAoSConstants.GUARDED keeps the agent guarded; anything else is
        // replaced by UNGUARDED so filing and later removal agree on the list.
        if (securityStatus.equals(KAoSConstants.GUARDED)) {
            List guardIDs = kaosAgentDesc.getGuardIDs();
            // A guarded agent must name its guards, otherwise the registration is logged and
            // dropped.
            if (guardIDs == null) {
                printDebugString(".registerAgent: guarded agent: " + agentName +
                        " has no guard ids.  Registration failed", 2);
                return;
            }
            // add the agent to the AGENTS table of each guard's GUARDED_ENTITIES
            for (Iterator iter = guardIDs.iterator(); iter.hasNext(); ) {
                String guardID = (String) iter.next();
                // Each guard id must be in _guards, running or not; an unknown id ends the
                // registration with only a log message.
                if (!_guards.containsKey(guardID)) {
                    printDebugString(".registerAgent: guard: " + guardID +
                            " is not registered!  Agent registration failed for agent: " +
                            agentName, 2);
                    return;
                }
                Hashtable guardInfo = (Hashtable) _guards.get(guardID);
                Hashtable guardedEntities = (Hashtable) guardInfo.get(
                        GUARDED_ENTITIES);
                if (!guardedEntities.containsKey(AGENTS)) {
                    guardedEntities.put(AGENTS, new Hashtable());
                }
                Hashtable agents = (Hashtable) guardedEntities.get(AGENTS);
                // KAoSConstants.AGENT is a marker value; only the keys of a guard's AGENTS index
                // are read later.
                agents.put(agentName, KAoSConstants.AGENT);
            }
        } else {
            securityStatus = KAoSConstants.UNGUARDED;
        }
        Hashtable myAgentHash = new Hashtable(3);
        myAgentHash.put(MY_DESCRIPTION, kaosAgentDesc);
        myAgentHash.put(MY_EXECUTION_ENV, execEnv);
        String agentNickname = kaosAgentDesc.getAgentNickname();
        // A missing nickname is replaced by KAoSConstants.AGENT in the running environment and
        // domain tables only; the description itself is unchanged.
        if (agentNickname == null) {
            agentNickname = KAoSConstants.AGENT;
        }
        // the agent runs in its container if it has one,
        // otherwise directly in its execution environment
        Hashtable runningEnvInfo;
        if (containerID != null) {
            // MY_CONTAINER is stored only for agents that run inside a container.
            myAgentHash.put(MY_CONTAINER, containerID);
            if (!_containers.containsKey(containerID)) {
                // A new container is created unguarded and without domains; its domains are added
                // below from this agent's list.
                createContainerInfo(hostAddress, hostName, null, execEnv, null,
                        containerID, null);
            }
            runningEnvInfo = (Hashtable) _containers.get(containerID);
        } else {
            if (!_executionEnvs.containsKey(execEnv)) {
                createExecEnvInfo(hostAddress, hostName, null, execEnv, null);
            }
            runningEnvInfo = (Hashtable) _executionEnvs.get(execEnv);
        }
        // an agent registered before is deregistered first
        if (_agents.containsKey(agentName)) {
            // The old entry is removed here, after the new environment was resolved but before the
            // new table is stored, because deregisterAgent reads _agents for the old entry's
            // guards.
            Hashtable oldInfo = (Hashtable) _agents.get(agentName);
            if (_logger.isEnabledFor(4)) {
                printDebugString(".registerAgent: replacing agent info:\n" + oldInfo +
                        "\n  with new info: \n" + myAgentHash, 4);
            }
            KAoSAgentDescription oldDesc = (KAoSAgentDescription) oldInfo.get(
                    MY_DESCRIPTION);
            // The old exec env comes from the stored table's MY_EXECUTION_ENV, while host,
            // container, status and domains come from the old description.
            String oldExecEnv = (String) oldInfo.get(MY_EXECUTION_ENV);
            try {
                deregisterAgent(agentName, oldExecEnv, oldDesc.getHostAddress(),
                        oldDesc.getAgentContainer(), oldDesc.getSecurityStatus(),
                        oldDesc.getDomainNames());
            } catch (Exception e) {
                // A failure while removing the old entry is printed, and the new registration
                // continues.
                e.printStackTrace();
            }
        }
        // The new table replaces whatever entry remains under this name.
        _agents.put(agentName, myAgentHash);
        addAgentToItsRunningEnv(runningEnvInfo, agentName, agentNickname,
                securityStatus);
        if (containerID != null) {
            Hashtable containerInfo = (Hashtable) _containers.get(containerID);
            Vector containerDomains = (Vector) containerInfo.get(MY_DOMAINS);
            // Each domain name is added once, keeping MY_DOMAINS free of duplicates; these vectors
            // later tell removeExecEnv and getApplicablePoliciesForEntity which domains apply.
            for (Iterator iter = domainNames.iterator(); iter.hasNext(); ) {
                String domainName = (String) iter.next();
                if (!containerDomains.contains(domainName)) {
                    containerDomains.add(domainName);
                }
            }
        }
        // The exec env is read after the container step, because createContainerInfo may just have
        // created it.
        Hashtable execEnvInfo = (Hashtable) _executionEnvs.get(execEnv);
        Vector execEnvDomains = (Vector) execEnvInfo.get(MY_DOMAINS);
        for (Iterator iter = domainNames.iterator(); iter.hasNext(); ) {
            String domainName = (String) iter.next();
            if (!execEnvDomains.contains(domainName)) {
                execEnvDomains.add(domainName);
            }
        }
        try {
            // Domains that already list the agent are skipped and collected;
            // AlreadyRegisteredException is raised only after the other domains and all local
            // tables were updated.
            addAgentInfoToEachDomainInfo(domainNames, hostAddress, hostName,
                    execEnv, containerID, agentName, agentNickname);
        } catch (AlreadyRegisteredException e) {
            throw e;
        }
    }

    /**
     * Checks the guards, builds the container and if needed its exec env and host through
     * createContainerInfo, records the description's domains in MY_DOMAINS and adds the container
     * to each domain tree; the description itself is not stored.
     */
    private void registerAgentContainer(String containerID,
            KAoSEntityDescription desc, String execEnvID, String hostAddress,
            String hostName, List domainNames) throws AlreadyRegisteredException {
        KAoSAgentContainerDescription containerDesc =
                (KAoSAgentContainerDescription) desc;
        List guardIDs = null;
        String securityStatus = containerDesc.getSecurityStatus();
        String guardedOrNot = null;
        // A null status is treated as unguarded.
        if (securityStatus != null &&
                securityStatus.equals(KAoSConstants.GUARDED)) {
            guardIDs = containerDesc.getGuardIDs();
            if (guardIDs == null) {
                printDebugString(".registerAgentContainer: guarded agent container: " +
                        containerID + " has no guard ids.  Registration failed", 2);
                return;
            }
            // all guards of the container must be registered
            for (Iterator iter = guardIDs.iterator(); iter.hasNext(); ) {
                String guardID = (String) iter.next();
                // All guard ids are checked before any table changes, so an unknown guard leaves
                // the directory as it was.
                if (!_guards.containsKey(guardID)) {
                    printDebugString(".registerAgentContainer: guard: " + guardID +
                            " is not registered!  Registration failed for agent container: " +
                            containerID, 2);
                    return;
                }
            }
            guardedOrNot = GUARDED_CONTAINERS;
        } else {
            guardedOrNot = UNGUARDED_CONTAINERS;
        }
        if (containerID != null) {
            // The container's path is not checked against existing entries here; register only
            // checks that the id is new.
            createContainerInfo(hostAddress, hostName, null, execEnvID, null,
                    containerID, guardIDs);
            Hashtable containerInfo = (Hashtable) _containers.get(containerID);
            Vector containerDomains = (Vector) containerInfo.get(MY_DOMAINS);
            for (Iterator iter = domainNames.iterator(); iter.hasNext(); ) {
                String domainName = (String) iter.next();
                if (!containerDomains.contains(domainName)) {
                    containerDomains.add(domainName);
                }
            }
        }
        try {
            addContainerInfoToEachDomainInfo(domainNames, hostAddress, hostName,
                    execEnvID, containerID);
        } catch (AlreadyRegisteredException e) {
            throw e;
        }
    }

    private boolean isDomainInDirectory(String domainName) {
        // Hashtable.containsKey throws NullPointerException for a null key, so a null domain name
        // fails here instead of returning false.
        return _domains.containsKey(domainName);
    }

    private void registerDomain(DomainDescription desc) {
        String domainName = desc.getDomainName();
        // A domain table starts with its name and description; AGENTS, CONTAINERS, EXEC_ENVS,
        // GUARDS and HOSTS are added by the first entity of each kind.
        Hashtable domainInfo = new Hashtable(7);
        domainInfo.put(KAoSConstants.NAME, domainName);
        domainInfo.put(MY_DESCRIPTION, desc);
        _domains.put(domainName, domainInfo);
        printDebugString("registerDomain: registered domain: \n" + desc, 4);
        // add the new domain as a child of its registered parent
        String parentName = desc.getParentName();
        // A parent link is only made when the parent is already registered; a child registered
        // before its parent is not added to the parent's children here.
        if (parentName == null) {
            return;
        }
        Hashtable parentInfo = (Hashtable) _domains.get(parentName);
        if (parentInfo == null) {
            return;
        }
        DomainDescription parentDesc = (DomainDescription) parentInfo.get(
                MY_DESCRIPTION);
        if (parentDesc == null) {
            return;
        }
        // The parent's description object is changed in place; getSubdomains reads this list.
        parentDesc.addChildName(domainName);
        printDebugString("registerDomain: after registering domain: " + desc +
                "\n _domains: \n " + _domains, 4);
    }

    /**
     * Builds a fresh guard table with an empty guarded-entity index, files it in _guards, adds the
     * guard to its exec env's GUARDS table, creating the env and host if needed, and adds it to
     * each domain's guard list.
     */
    private void registerGuard(String guardID, KAoSEntityDescription desc,
            String execEnvID, String hostAddress, String hostName,
            List domainNames) throws AlreadyRegisteredException {
        Hashtable guardInfo = new Hashtable(2);
        guardInfo.put(GUARDED_ENTITIES, new Hashtable(3));
        guardInfo.put(MY_DESCRIPTION, desc);
        // Overwriting discards the old guarded-entity index; register rejects an existing guard
        // and modify removes it before calling here, so this replacement is only logged.
        if (_guards.containsKey(guardID) && _logger.isEnabledFor(4)) {
            Hashtable oldInfo = (Hashtable) _guards.get(guardID);
            printDebugString(".registerGuard: replacing guard info:\n" + oldInfo +
                    "\n  with new info: \n" + guardInfo, 4);
        }
        _guards.put(guardID, guardInfo);
        if (!_executionEnvs.containsKey(execEnvID)) {
            createExecEnvInfo(hostAddress, hostName, null, execEnvID, null);
        }
        // add the guard to the guards running in its execution environment
        Hashtable execEnvInfo = (Hashtable) _executionEnvs.get(execEnvID);
        Hashtable runningEntities = (Hashtable) execEnvInfo.get(RUNNING_ENTITIES);
        // GUARDS lists the guards running in this environment, which getGuardsForEntity reports
        // for exec envs and hosts.
        if (!runningEntities.containsKey(GUARDS)) {
            runningEntities.put(GUARDS, new Hashtable());
        }
        Hashtable guards = (Hashtable) runningEntities.get(GUARDS);
        guards.put(guardID, KAoSConstants.GUARD);
        try {
            addGuardInfoToEachDomainInfo(domainNames, guardID);
        } catch (AlreadyRegisteredException e) {
            throw e;
        }
        if (_logger.isEnabledFor(4)) {
            printDebugString(".registerGuard: registered guard with the following info:\n" +
                    guardInfo + "\n", 4);
        }
    }

    /**
     * Adds the guard to each registered domain in the list; unknown domains are logged and
     * skipped. Domains already listing it are joined with colons and thrown after the loop.
     * Example: [d1, d2, dX] with d2 already listing the guard and dX unknown adds it to d1 only
     * and throws with message d2:.
     */
    private void addGuardInfoToEachDomainInfo(List domainNames, String guardID)
            throws AlreadyRegisteredException {
        Vector unregisteredDomains = new Vector();
        StringBuffer alreadyRegisteredInDomains = new StringBuffer();
        for (Iterator elements = domainNames.iterator(); elements.hasNext(); ) {
            String domainName = (String) elements.next();
            if (_domains.containsKey(domainName)) {
                Hashtable domain = (Hashtable) _domains.get(domainName);
                if (!addGuardIDToDomainGuards(domain, guardID)) {
                    alreadyRegisteredInDomains.append(domainName + ":");
                }
            } else {
                unregisteredDomains.add(domainName);
                printDebugString(".addGuardInfoToEachDomainInfo: the following domain: " +
                        domainName + " is not in _domains: \n" + _domains, 4);
            }
        }
        if (unregisteredDomains.size() > 0) {
            printDebugString(
                    ".addGuardInfoToEachDomainInfo: the following domains have not been registered: \n" +
                    unregisteredDomains + "\n    Registration in those domains failed! ", 2);
        }
        if (alreadyRegisteredInDomains.length() > 0) {
            throw new AlreadyRegisteredException(alreadyRegisteredInDomains.toString());
        }
    }

    // returns false if the guard was already in the domain's guards
    private boolean addGuardIDToDomainGuards(Hashtable domain, String guardID) {
        if (!domain.containsKey(GUARDS)) {
            domain.put(GUARDS, new Vector());
        }
        Vector domainGuards = (Vector) domain.get(GUARDS);
        // Vector.contains compares ids with equals, so a guard id is listed at most once per
        // domain.
        if (!domainGuards.contains(guardID)) {
            domainGuards.add(guardID);
            return true;
        }
        return false;
    }

    private boolean isGuardInDomain(Hashtable domain, String guardID) {
        if (guardID != null && domain.containsKey(GUARDS)) {
            Vector guards = (Vector) domain.get(GUARDS);
            return guards.contains(guardID);
        }
        return false;
    }

    private boolean removeGuardIDFromDomainGuards(Hashtable domain, String guardID) {
        if (guardID != null) {
            Vector guards = (Vector) domain.get(GUARDS);
            // Returns false when the domain has no GUARDS vector or did not list the guard;
            // removeGuardInfoFromEachDomainInfo collects such domains.
            return guards != null && guards.remove(guardID);
        }
        return false;
    }

    /**
     * Removes the guard from each named domain and reports the problems together: unknown domains
     * and domains that did not list the guard both end up in one NotRegisteredException, thrown
     * after every domain was processed.
     */
    private void removeGuardInfoFromEachDomainInfo(List domainNames, String guardID)
            throws NotRegisteredException {
        StringBuffer unregisteredDomains = new StringBuffer();
        StringBuffer guardUnregisteredInDomains = new StringBuffer();
        for (Iterator elements = domainNames.iterator(); elements.hasNext(); ) {
            String domainName = (String) elements.next();
            if (isDomainInDirectory(domainName)) {
                Hashtable domain = (Hashtable) _domains.get(domainName);
                if (!removeGuardIDFromDomainGuards(domain, guardID)) {
                    guardUnregisteredInDomains.append(domainName + ":");
                }
            } else {
                unregisteredDomains.append(domainName + ":");
            }
        }
        StringBuffer exceptionMsg = new StringBuffer();
        if (unregisteredDomains.length() > 0) {
            printDebugString(
                    ".removeGuardInfoFromEachDomainInfo: the following domains have not been registered: \n" +
                    unregisteredDomains.toString() +
                    "\n    Deregistration from those domains failed! ", 2);
            exceptionMsg.append("\n Unregistered Domains: " +
                    unregisteredDomains.toString());
        }
        if (guardUnregisteredInDomains.length() > 0) {
            printDebugString(
                    ".removeGuardInfoFromEachDomainInfo: the following agent has not been registered in domains: \n Guard: " +
                    guardID + " unregistered in: " + guardUnregisteredInDomains.toString() +
                    "\n    Deregistration from those domains failed! ", 2);
            exceptionMsg.append("\n  Guard: " + guardID + " unregistered in: " +
                    guardUnregisteredInDomains.toString());
        }
        if (exceptionMsg.length() > 0) {
            throw new NotRegisteredException(exceptionMsg.toString());
        }
    }

    /**
     * Returns true only if the agent was found in the chosen list. For GUARDED it first looks in
     * GUARDED_AGENTS and, if present, removes the agent from each guard's AGENTS index; otherwise
     * it uses UNGUARDED_AGENTS, where deregisterGuard puts agents whose last guard went away.
     */
    private boolean removeAgentFromRunningEnv(Hashtable runningEnvInfo,
            String agentName, String securityStatus) {
        Hashtable runningEntities = (Hashtable) runningEnvInfo.get(
                RUNNING_ENTITIES);
        Hashtable agents;
        if (securityStatus.equals(KAoSConstants.GUARDED)) {
            agents = (Hashtable) runningEntities.get(GUARDED_AGENTS);
            if (agents.containsKey(agentName)) {
                // remove the agent from the guarded entities of its guards
                Hashtable agentInfo = (Hashtable) _agents.get(agentName);
                KAoSAgentDescription desc = (KAoSAgentDescription) agentInfo.get(
                        MY_DESCRIPTION);
                List guardIds = desc.getGuardIDs();
                // Guard ids come from the stored description, which deregisterGuard has already
                // trimmed, so only the remaining guards are updated.
                for (Iterator iter = guardIds.iterator(); iter.hasNext(); ) {
                    String guardID = (String) iter.next();
                    Hashtable guardInfo = (Hashtable) _guards.get(guardID);
                    Hashtable guardedEntities = (Hashtable) guardInfo.get(
                            GUARDED_ENTITIES);
                    Hashtable guardedAgents = (Hashtable) guardedEntities.get(AGENTS);
                    guardedAgents.remove(agentName);
                }
            } else {
                agents = (Hashtable) runningEntities.get(UNGUARDED_AGENTS);
            }
        } else {
            agents = (Hashtable) runningEntities.get(UNGUARDED_AGENTS);
        }
        if (agents != null) {
            return agents.remove(agentName) != null;
        }
        return false;
    }

    /**
     * Unlike the other domain removal helpers, this one never throws: unknown domains and domains
     * not listing the agent are only logged.
     */
    private void removeAgentInfoFromEachDomainInfo(List domainNames,
            String hostAddress, String execEnvID, String containerID,
            String agentName) throws NotRegisteredException {
        StringBuffer unregisteredDomains = new StringBuffer();
        for (Iterator elements = domainNames.iterator(); elements.hasNext(); ) {
            String domainName = (String) elements.next();
            if (isDomainInDirectory(domainName)) {
                Hashtable domain = (Hashtable) _domains.get(domainName);
                if (isAgentInDomain(domain, agentName)) {
                    if (_logger.isEnabledFor(5)) {
                        _logger.logMessage(
                                ".removeAgentInfoFromEachDomainInfo: removing agent " +
                                agentName + " from domain " + domain, 5);
                    }
                    // removeAgentFromDomain walks the domain tree with the given host, exec env
                    // and container, so they must be the ones the agent was added with.
                    removeAgentFromDomain(domain, hostAddress, execEnvID,
                            containerID, agentName);
                } else {
                    _logger.logMessage(
                            ".removeAgentInfoFromEachDomainInfo: agent " + agentName +
                            " not found in domain " + domainName +
                            ", unable to remove agent info", 2);
                }
            } else {
                unregisteredDomains.append(domainName + ":");
            }
        }
        if (unregisteredDomains.length() > 0) {
            printDebugString(
                    ".removeAgentInfoFromEachDomainInfo: the following domains have not been registered: \n" +
                    unregisteredDomains.toString() +
                    "\n    Deregistration from those domains failed! ", 2);
        }
    }

    /**
     * Adds the container to each registered domain that does not list it yet, creating host and
     * exec env branches as needed; domains already listing it are collected and reported by
     * AlreadyRegisteredException after the loop, unknown ones only logged.
     */
    private void addContainerInfoToEachDomainInfo(List domainNames,
            String hostAddress, String hostName, String execEnvID,
            String containerID) throws AlreadyRegisteredException {
        StringBuffer containerAlreadyRegisteredInDomains = new StringBuffer();
        StringBuffer unregisteredDomains = new StringBuffer();
        for (Iterator elements = domainNames.iterator(); elements.hasNext(); ) {
            String domainName = (String) elements.next();
            if (_domains.containsKey(domainName)) {
                Hashtable domain = (Hashtable) _domains.get(domainName);
                if (!isContainerInDomain(domain, containerID)) {
                    addContainerToDomain(domain, hostAddress, hostName, execEnvID,
                            containerID);
                } else {
                    containerAlreadyRegisteredInDomains.append(domainName + ":");
                }
            } else {
                unregisteredDomains.append(domainName);
            }
        }
        if (unregisteredDomains.length() > 0) {
            printDebugString(
                    ".addContainerInfoToEachDomainInfo: the following domains have not been registered: \n" +
                    unregisteredDomains.toString() +
                    "\n    Registration in those domains failed! ", 4);
        }
        if (containerAlreadyRegisteredInDomains.length() > 0) {
            printDebugString(".addContainerInfoToEachDomainInfo: container: " +
                    containerID + " is already registered in domains: \n" +
                    containerAlreadyRegisteredInDomains.toString() +
                    "\n    Registration in those domains failed! ", 4);
            throw new AlreadyRegisteredException("Container: " + containerID +
                    " already regisred in: " +
                    containerAlreadyRegisteredInDomains.toString());
        }
    }

    /**
     * Counterpart of the method above: each domain listing the container loses its subtree and its
     * agents' ids, and domains not listing it make the method throw NotRegisteredException after
     * the loop.
     */
    private void removeContainerInfoFromEachDomainInfo(List domainNames,
            String hostAddress, String execEnvID, String containerID)
            throws NotRegisteredException {
        StringBuffer unregisteredDomains = new StringBuffer();
        StringBuffer containerUnregisteredInDomains = new StringBuffer();
        for (Iterator elements = domainNames.iterator(); elements.hasNext(); ) {
            String domainName = (String) elements.next();
            if (_domains.containsKey(domainName)) {
                Hashtable domain = (Hashtable) _domains.get(domainName);
                if (isContainerInDomain(domain, containerID)) {
                    removeContainerFromDomain(domain, hostAddress, execEnvID,
                            containerID);
                } else {
                    containerUnregisteredInDomains.append(domainName + ":");
                }
            } else {
                unregisteredDomains.append(domainName + ":");
            }
        }
        if (unregisteredDomains.length() > 0) {
            printDebugString(
                    ".removeContainerInfoFromEachDomainInfo: the following domains have not been registered: \n" +
                    unregisteredDomains.toString() +
                    "\n    Deregistration from those domains failed! ", 2);
        }
        if (containerUnregisteredInDomains.length() > 0) {
            printDebugString(
                    ".removeContainerInfoFromEachDomainInfo: the following container has not been registered in domains: \n Container: " +
                    containerID + " unregistered in: " +
                    containerUnregisteredInDomains.toString() +
                    "\n    Deregistration from those domains failed! ", 4);
            throw new NotRegisteredException("\n   Container: " + containerID +
                    " unregistered in: " + containerUnregisteredInDomains.toString());
        }
    }

    /**
     * Same pattern for an execution environment, creating the host branch in a domain when needed.
     */
    private void addExecEnvInfoToEachDomainInfo(List domainNames,
            String hostAddress, String hostName, String execEnvID)
            throws AlreadyRegisteredException {
        StringBuffer execEnvAlreadyRegisteredInDomains = new StringBuffer();
        StringBuffer unregisteredDomains = new StringBuffer();
        for (Iterator elements = domainNames.iterator(); elements.hasNext(); ) {
            String domainName = (String) elements.next();
            if (_domains.containsKey(domainName)) {
                Hashtable domain = (Hashtable) _domains.get(domainName);
                if (!isExecEnvInDomain(domain, execEnvID)) {
                    addExecEnvToDomain(domain, hostAddress, hostName, execEnvID);
                } else {
                    execEnvAlreadyRegisteredInDomains.append(domainName + ":");
                }
            } else {
                unregisteredDomains.append(domainName + ":");
            }
        }
        if (unregisteredDomains.length() > 0) {
            printDebugString(
                    ".addExecEnvInfoToEachDomainInfo: the following domains have not been registered: \n" +
                    unregisteredDomains.toString() +
                    "\n    Registration in those domains failed! ", 4);
        }
        if (execEnvAlreadyRegisteredInDomains.length() > 0) {
            printDebugString(".addExecEnvInfoToEachDomainInfo: VM: " + execEnvID +
                    " already registered in: " + " \n" +
                    execEnvAlreadyRegisteredInDomains.toString() +
                    "\n    Registration in those domains failed! ", 4);
            throw new AlreadyRegisteredException("VM: " + execEnvID +
                    " already registered in: " +
                    execEnvAlreadyRegisteredInDomains.toString());
        }
    }

    /**
     * Used by removeExecEnv: each domain listing the environment loses its subtree together with
     * the agent and container ids found under it; domains not listing it lead to
     * NotRegisteredException after the loop.
     */
    private void removeExecEnvInfoFromEachDomainInfo(List domainNames,
            String hostAddress, String execEnvID) throws NotRegisteredException {
        StringBuffer unregisteredDomains = new StringBuffer();
        StringBuffer execEnvUnregisteredInDomains = new StringBuffer();
        for (Iterator elements = domainNames.iterator(); elements.hasNext(); ) {
            String domainName = (String) elements.next();
            if (_domains.containsKey(domainName)) {
                Hashtable domain = (Hashtable) _domains.get(domainName);
                if (isExecEnvInDomain(domain, execEnvID)) {
                    removeExecEnvFromDomain(domain, hostAddress, execEnvID);
                } else {
                    execEnvUnregisteredInDomains.append(domainName + ":");
                }
            } else {
                unregisteredDomains.append(domainName + ":");
            }
        }
        if (unregisteredDomains.length() > 0) {
            printDebugString(
                    ".removeExecEnvInfoFromEachDomainInfo: the following domains have not been registered: \n" +
                    unregisteredDomains.toString() +
                    "\n    Deregistration from those domains failed! ", 4);
        }
        if (execEnvUnregisteredInDomains.length() > 0) {
            printDebugString(
                    ".removeExecEnvInfoFromEachDomainInfo: the following execution environment has not been registered in domains: \n Exec env: " +
                    execEnvID + " unregistered in: " +
                    execEnvUnregisteredInDomains.toString() +
                    "\n    Deregistration from those domains failed! ", 4);
            throw new NotRegisteredException("\n Exec env: " + execEnvID +
                    " unregistered in: " + execEnvUnregisteredInDomains.toString());
        }
    }

    /**
     * Same pattern for a host: the host gets an empty branch in each registered domain not listing
     * it yet.
     */
    private void addHostInfoToEachDomainInfo(List domainNames,
            String hostAddress, String hostName) throws AlreadyRegisteredException {
        StringBuffer hostAlreadyRegisteredInDomains = new StringBuffer();
        StringBuffer unregisteredDomains = new StringBuffer();
        for (Iterator elements = domainNames.iterator(); elements.hasNext(); ) {
            String domainName = (String) elements.next();
            if (_domains.containsKey(domainName)) {
                Hashtable domain = (Hashtable) _domains.get(domainName);
                if (!isHostInDomain(domain, hostAddress)) {
                    addHostToDomainHosts(domain, hostAddress, hostName);
                } else {
                    hostAlreadyRegisteredInDomains.append(domainName + ":");
                }
            } else {
                unregisteredDomains.append(domainName + ":");
            }
        }
        if (unregisteredDomains.length() > 0) {
            printDebugString(
                    ".addHostInfoToEachDomainInfo: the following domains have not been registered: \n" +
                    unregisteredDomains.toString() +
                    "\n    Registration in those domains failed! ", 4);
        }
        if (hostAlreadyRegisteredInDomains.length() > 0) {
            printDebugString(".addHostInfoToEachDomainInfo: Host: " + hostAddress +
                    " already registered in: " + "\n" +
                    hostAlreadyRegisteredInDomains.toString() +
                    "\n    Registration in those domains failed! ", 4);
            throw new AlreadyRegisteredException("Host: " + hostAddress +
                    " already registered in: " +
                    hostAlreadyRegisteredInDomains.toString());
        }
    }

    /**
     * Host membership is the key set of the domain's HOSTS tree; there is no separate id Vector
     * for hosts as there is for agents or containers.
     */
    private boolean isHostInDomain(Hashtable domain, String hostAddress) {
        if (hostAddress != null && domain.containsKey(HOSTS)) {
            Hashtable hosts = (Hashtable) domain.get(HOSTS);
            return hosts.containsKey(hostAddress);
        }
        return false;
    }

    /**
     * Counterpart for hosts: each domain listing the host loses its whole branch, and domains not
     * listing it lead to NotRegisteredException after the loop.
     */
    private void removeHostInfoFromEachDomainInfo(List domainNames,
            String hostAddress) throws NotRegisteredException {
        StringBuffer unregisteredDomains = new StringBuffer();
        StringBuffer hostUnregisteredInDomains = new StringBuffer();
        for (Iterator elements = domainNames.iterator(); elements.hasNext(); ) {
            String domainName = (String) elements.next();
            if (_domains.containsKey(domainName)) {
                Hashtable domain = (Hashtable) _domains.get(domainName);
                if (isHostInDomain(domain, hostAddress)) {
                    removeHostFromDomain(domain, hostAddress);
                } else {
                    hostUnregisteredInDomains.append(domainName + ":");
                }
            } else {
                unregisteredDomains.append(domainName + ":");
            }
        }
        if (unregisteredDomains.length() > 0) {
            printDebugString(
                    ".removeHostInfoFromEachDomainInfo: the following domains have not been registered: \n" +
                    unregisteredDomains.toString() +
                    "\n    Deregistration from those domains failed! ", 4);
        }
        if (hostUnregisteredInDomains.length() > 0) {
            printDebugString(
                    ".removeHostInfoFromEachDomainInfo: the following host has not been registered in domains: \n Host: " +
                    hostAddress + " unregistered in: " +
                    hostUnregisteredInDomains.toString() +
                    "\n    Deregistration from those domains failed! ", 4);
            throw new NotRegisteredException("\n  Host: " + hostAddress +
                    " unregistered in: " + hostUnregisteredInDomains.toString());
        }
    }

    /**
     * Holds _domains' own monitor while walking the domains, in addition to the instance lock held
     * by register and modify; domains already listing the agent are collected and thrown as
     * AlreadyRegisteredException after the loop.
     */
    private void addAgentInfoToEachDomainInfo(List domainNames,
            String hostAddress, String hostName, String execEnvID,
            String containerID, String agentName, String agentNickname)
            throws AlreadyRegisteredException {
        StringBuffer unregisteredDomains = new StringBuffer();
        StringBuffer agentAlreadyRegisteredInDomains = new StringBuffer();
        synchronized (_domains) {
            for (Iterator elements = domainNames.iterator(); elements.hasNext(); ) {
                String domainName = (String) elements.next();
                if (_domains.containsKey(domainName)) {
                    Hashtable domain = (Hashtable) _domains.get(domainName);
                    if (!isAgentInDomain(domain, agentName)) {
                        addAgentToDomain(domain, hostAddress, hostName, execEnvID,
                                containerID, agentName, agentNickname);
                    } else {
                        agentAlreadyRegisteredInDomains.append(domainName + ":");
                    }
                } else {
                    unregisteredDomains.append(domainName);
                    printDebugString(".addAgentInfoToEachDomainInfo: the following domain: " +
                            domainName + " is not in _domains \n " + _domains, 4);
                }
            }
        }
        if (unregisteredDomains.length() > 0) {
            printDebugString(
                    ".addAgentInfoToEachDomainInfo: the following domains have not been registered: \n" +
                    unregisteredDomains.toString() +
                    "\n    Registration in those domains failed! ", 4);
        }
        if (agentAlreadyRegisteredInDomains.length() > 0) {
            printDebugString(".addAgentInfoToEachDomainInfo: agent: " + agentNickname +
                    " is already registered in domains: \n" +
                    agentAlreadyRegisteredInDomains.toString() +
                    "\n    Registration in those domains failed! ", 4);
            throw new AlreadyRegisteredException("Agent: " + agentName +
                    " already registered in: " +
                    agentAlreadyRegisteredInDomains.toString());
        }
    }

    /**
     * Places the agent under its container if it has one, else directly under its exec env,
     * creating missing branches, then lists its name in the domain's AGENTS vector. Example: agent
     * a1 in container c1 on exec env e1 and host h1 lands in HOSTS, h1, EXEC_ENVS, e1, CONTAINERS,
     * c1, AGENTS, mapped to its nickname.
     */
    private void addAgentToDomain(Hashtable domain, String hostAddress,
            String hostName, String execEnvID, String containerID,
            String agentName, String agentNickname) {
        if (containerID != null) {
            if (!isContainerInDomain(domain, containerID)) {
                addContainerToDomain(domain, hostAddress, hostName, execEnvID,
                        containerID);
            }
            Hashtable runningEnv = getContainerFromDomain(domain, hostAddress,
                    execEnvID, containerID);
            if (!runningEnv.containsKey(AGENTS)) {
                runningEnv.put(AGENTS, new Hashtable());
            }
            Hashtable agents = (Hashtable) runningEnv.get(AGENTS);
            agents.put(agentName, agentNickname);
        } else {
            if (!isExecEnvInDomain(domain, execEnvID)) {
                addExecEnvToDomain(domain, hostAddress, hostName, execEnvID);
            }
            Hashtable runningEnv = getExecEnvFromDomain(domain, hostAddress,
                    execEnvID);
            if (!runningEnv.containsKey(AGENTS)) {
                runningEnv.put(AGENTS, new Hashtable());
            }
            Hashtable agents = (Hashtable) runningEnv.get(AGENTS);
            agents.put(agentName, agentNickname);
        }
        addAgentIDToDomainAgents(domain, agentName);
        printDebugString("addAgentToDomain: after registering agent in domain: \n " +
                domain, 4);
    }

    /**
     * Returns false for a name already listed, so each agent appears once per domain.
     */
    private boolean addAgentIDToDomainAgents(Hashtable domain, String agentID) {
        if (!domain.containsKey(AGENTS)) {
            domain.put(AGENTS, new Vector());
        }
        Vector domainAgents = (Vector) domain.get(AGENTS);
        if (!domainAgents.contains(agentID)) {
            domainAgents.add(agentID);
            return true;
        }
        return false;
    }

    private boolean isAgentInDomain(Hashtable domain, String agentID) {
        if (agentID != null && domain.containsKey(AGENTS)) {
            Vector agents = (Vector) domain.get(AGENTS);
            return agents.contains(agentID);
        }
        return false;
    }

    /**
     * Reverses addAgentToDomain for the same location; if the container or exec env branch or its
     * AGENTS table is missing, false is returned and the id stays in the domain's AGENTS vector.
     */
    private boolean removeAgentFromDomain(Hashtable domain, String hostAddress,
            String execEnvID, String containerID, String agentName) {
        if (agentName == null) {
            _logger.logMessage(".removeAgentFromDomain: agent name is null!", 2);
            return false;
        }
        // Locks the domain table so the tree walk and both removals happen as one step for other
        // code that locks the same domain.
        synchronized (domain) {
            if (containerID != null) {
                Hashtable runningEnv = getContainerFromDomain(domain, hostAddress,
                        execEnvID, containerID);
                if (runningEnv == null) {
                    _logger.logMessage(
                            ".removeAgentFromDomain: could not get container info for agent " +
                            agentName + " (container " + containerID +
                            "), unable to remove agent from domain map", 2);
                    return false;
                }
                Hashtable agents = (Hashtable) runningEnv.get(AGENTS);
                if (agents == null) {
                    if (_logger.isEnabledFor(3)) {
                        _logger.logMessage(
                                ".removeAgentFromDomain: there is no AGENTS table in the container, cannot remove: " +
                                agentName + " from container " + containerID, 3);
                    }
                    return false;
                }
                agents.remove(agentName);
                if (_logger.isEnabledFor(5)) {
                    _logger.logMessage(".removeAgentFromDomain: Removed agent " +
                            agentName + " from container " + containerID, 5);
                }
            } else {
                Hashtable runningEnv = getExecEnvFromDomain(domain, hostAddress,
                        execEnvID);
                if (runningEnv == null) {
                    _logger.logMessage("Could not get execenv info for agent " +
                            agentName + " (execenv " + execEnvID +
                            "), unable to remove agent from domain map", 2);
                    return false;
                }
                Hashtable agents = (Hashtable) runningEnv.get(AGENTS);
                if (agents == null) {
                    if (_logger.isEnabledFor(3)) {
                        _logger.logMessage(
                                ".removeAgentFromDomain: there is no AGENTS table in the exec env, cannot remove: " +
                                agentName + " from exec env: " + execEnvID, 3);
                    }
                    return false;
                }
                agents.remove(agentName);
                if (_logger.isEnabledFor(5)) {
                    _logger.logMessage(".removeAgentFromDomain: Removed agent " +
                            agentName + " from execEnv " + execEnvID, 5);
                }
            }
            // The domain-level id is removed only after the tree entry, so a failed lookup above
            // leaves the domain's membership unchanged.
            removeAgentIDFromDomainAgents(domain, agentName);
            return true;
        }
    }

    private boolean removeAgentIDFromDomainAgents(Hashtable domain, String agentID) {
        if (agentID != null) {
            Vector agents = (Vector) domain.get(AGENTS);
            if (agents != null) {
                return agents.remove(agentID);
            }
        }
        return false;
    }

    /**
     * Returns false for a null id or one already listed.
     */
    private boolean addContainerIDToDomainContainers(Hashtable domain,
            String containerID) {
        if (containerID != null) {
            if (!domain.containsKey(CONTAINERS)) {
                domain.put(CONTAINERS, new Vector());
            }
            Vector containers = (Vector) domain.get(CONTAINERS);
            if (!containers.contains(containerID)) {
                containers.add(containerID);
                return true;
            }
        }
        return false;
    }

    private boolean isContainerInDomain(Hashtable domain, String containerID) {
        if (containerID != null && domain.containsKey(CONTAINERS)) {
            Vector containers = (Vector) domain.get(CONTAINERS);
            return containers.contains(containerID);
        }
        return false;
    }

    private boolean removeContainerIDFromDomainContainers(Hashtable domain,
            String containerID) {
        if (containerID != null) {
            Vector containers = (Vector) domain.get(CONTAINERS);
            return containers.remove(containerID);
        }
        return false;
    }

    /**
     * Ensures the exec env branch, and through it the host branch, exists before adding an empty
     * container entry; the id Vector is updated only when the entry is new, keeping the two in
     * step.
     */
    private void addContainerToDomain(Hashtable domain, String hostAddress,
            String hostName, String execEnvID, String containerID) {
        synchronized (domain) {
            if (!isExecEnvInDomain(domain, execEnvID)) {
                addExecEnvToDomain(domain, hostAddress, hostName, execEnvID);
            }
            Hashtable execEnv = getExecEnvFromDomain(domain, hostAddress, execEnvID);
            if (!execEnv.containsKey(CONTAINERS)) {
                execEnv.put(CONTAINERS, new Hashtable());
            }
            Hashtable containers = (Hashtable) execEnv.get(CONTAINERS);
            if (!containers.containsKey(containerID)) {
                containers.put(containerID, new Hashtable());
                addContainerIDToDomainContainers(domain, containerID);
            }
        }
    }

    /**
     * Returns null when the host, exec env or container level is missing.
     */
    private Hashtable getContainerFromDomain(Hashtable domain, String hostAddress,
            String execEnvID, String containerID) {
        Hashtable execEnv = getExecEnvFromDomain(domain, hostAddress, execEnvID);
        if (execEnv != null) {
            Hashtable containers = (Hashtable) execEnv.get(CONTAINERS);
            if (containers != null) {
                return (Hashtable) containers.get(containerID);
            }
        }
        return null;
    }

    /**
     * Agent ids found under the container's AGENTS table leave the domain's AGENTS vector with it,
     * since addAgentToDomain placed those agents under the container.
     */
    private boolean removeContainerFromDomain(Hashtable domain, String hostAddress,
            String execEnvID, String containerID) {
        if (containerID == null) {
            return false;
        }
        synchronized (domain) {
            Hashtable execEnv = getExecEnvFromDomain(domain, hostAddress, execEnvID);
            if (execEnv != null) {
                Hashtable containers = (Hashtable) execEnv.get(CONTAINERS);
                // the container's agents leave the domain with it
                Enumeration ids = getRequestedEntities(
                        (Hashtable) containers.get(containerID), AGENTS);
                while (ids.hasMoreElements()) {
                    String agentID = (String) ids.nextElement();
                    removeAgentIDFromDomainAgents(domain, agentID);
                }
                containers.remove(containerID);
            }
            // The container id leaves the domain's vector even when the exec env branch was not
            // found, and the method returns true in both cases.
            removeContainerIDFromDomainContainers(domain, containerID);
        }
        return true;
    }

    /**
     * A null id is ignored, and an id already listed is not added twice.
     */
    private void addExecEnvIDToDomainExecEnvs(Hashtable domain, String execEnvID) {
        if (execEnvID != null) {
            if (!domain.containsKey(EXEC_ENVS)) {
                domain.put(EXEC_ENVS, new Vector());
            }
            Vector execEnvs = (Vector) domain.get(EXEC_ENVS);
            if (!execEnvs.contains(execEnvID)) {
                execEnvs.add(execEnvID);
            }
        }
    }

    private boolean isExecEnvInDomain(Hashtable domain, String execEnvID) {
        if (execEnvID != null && domain.containsKey(EXEC_ENVS)) {
            Vector execEnvs = (Vector) domain.get(EXEC_ENVS);
            return execEnvs.contains(execEnvID);
        }
        return false;
    }

    private boolean removeExecEnvIDFromDomainExecEnvs(Hashtable domain,
            String execEnvID) {
        if (execEnvID != null) {
            Vector execEnvs = (Vector) domain.get(EXEC_ENVS);
            return execEnvs.remove(execEnvID);
        }
        return false;
    }

    /**
     * Creates the host branch if needed, then an empty exec env entry that later holds AGENTS and
     * CONTAINERS; the id Vector is updated only for a new entry.
     */
    private void addExecEnvToDomain(Hashtable domain, String hostAddress,
            String hostName, String execEnvID) {
        synchronized (domain) {
            if (!isHostInDomain(domain, hostAddress)) {
                addHostToDomainHosts(domain, hostAddress, hostName);
            }
            Hashtable host = getHostFromDomainHosts(domain, hostAddress);
            Hashtable allExecEnvs = (Hashtable) host.get(EXEC_ENVS);
            if (!allExecEnvs.containsKey(execEnvID)) {
                allExecEnvs.put(execEnvID, new Hashtable(2));
                addExecEnvIDToDomainExecEnvs(domain, execEnvID);
            }
        }
    }

    /**
     * Returns null when the host branch or its EXEC_ENVS table is missing, or the exec env is not
     * in it.
     */
    private Hashtable getExecEnvFromDomain(Hashtable domain, String hostAddress,
            String execEnvID) {
        Hashtable host = getHostFromDomainHosts(domain, hostAddress);
        if (host != null) {
            Hashtable allExecEnvs = (Hashtable) host.get(EXEC_ENVS);
            if (allExecEnvs != null) {
                return (Hashtable) allExecEnvs.get(execEnvID);
            }
        }
        return null;
    }

    /**
     * Expects the host branch and exec env entry to exist; removeExecEnvInfoFromEachDomainInfo
     * calls it only after isExecEnvInDomain confirmed the id.
     */
    private void removeExecEnvFromDomain(Hashtable domain, String hostAddress,
            String execEnvID) {
        synchronized (domain) {
            Hashtable host = getHostFromDomainHosts(domain, hostAddress);
            Hashtable execEnvs = (Hashtable) host.get(EXEC_ENVS);
            Hashtable execEnv = (Hashtable) execEnvs.get(execEnvID);
            // the agents and containers of the execution environment
            // leave the domain with it
            if (execEnv.containsKey(AGENTS)) {
                Hashtable agents = (Hashtable) execEnv.get(AGENTS);
                Enumeration myEnum = agents.keys();
                while (myEnum.hasMoreElements()) {
                    String id = (String) myEnum.nextElement();
                    removeAgentIDFromDomainAgents(domain, id);
                }
            }
            if (execEnv.containsKey(CONTAINERS)) {
                Hashtable containers = (Hashtable) execEnv.get(CONTAINERS);
                Enumeration myEnum = containers.keys();
                while (myEnum.hasMoreElements()) {
                    String id = (String) myEnum.nextElement();
                    Enumeration ids = getRequestedEntities(
                            (Hashtable) containers.get(id), AGENTS);
                    while (ids.hasMoreElements()) {
                        String agentID = (String) ids.nextElement();
                        removeAgentIDFromDomainAgents(domain, agentID);
                    }
                    removeContainerIDFromDomainContainers(domain, id);
                }
            }
            removeExecEnvIDFromDomainExecEnvs(domain, execEnvID);
            execEnvs.remove(execEnvID);
        }
    }

    /**
     * A host entry holds its name and an EXEC_ENVS table; an existing entry is kept, so the first
     * registrant's host name stays.
     */
    private void addHostToDomainHosts(Hashtable domain, String hostAddress,
            String hostName) {
        synchronized (domain) {
            if (!domain.containsKey(HOSTS)) {
                domain.put(HOSTS, new Hashtable());
            }
            Hashtable hosts = (Hashtable) domain.get(HOSTS);
            if (!hosts.containsKey(hostAddress)) {
                hosts.put(hostAddress, new Hashtable(2));
                Hashtable host = (Hashtable) hosts.get(hostAddress);
                host.put(KAoSConstants.NAME, hostName);
                host.put(EXEC_ENVS, new Hashtable());
            }
        }
    }

    private Hashtable getHostFromDomainHosts(Hashtable domain, String hostAddress) {
        Hashtable hosts = (Hashtable) domain.get(HOSTS);
        if (hosts != null) {
            return (Hashtable) hosts.get(hostAddress);
        }
        return null;
    }

    /**
     * Walks every exec env under the host and drops the ids found there from the domain's agent,
     * container and exec env vectors, then removes the host branch itself.
     */
    private void removeHostFromDomain(Hashtable domain, String hostAddress) {
        synchronized (domain) {
            Hashtable hosts = (Hashtable) domain.get(HOSTS);
            Hashtable host = (Hashtable) hosts.get(hostAddress);
            Hashtable execEnvs = (Hashtable) host.get(EXEC_ENVS);
            // every execution environment of the host, with its agents
            // and containers, leaves the domain
            Enumeration execEnvKeys = execEnvs.keys();
            while (execEnvKeys.hasMoreElements()) {
                String execEnvID = (String) execEnvKeys.nextElement();
                Hashtable execEnv = (Hashtable) execEnvs.get(execEnvID);
                if (execEnv.containsKey(AGENTS)) {
                    Hashtable agents = (Hashtable) execEnv.get(AGENTS);
                    Enumeration myEnum = agents.keys();
                    while (myEnum.hasMoreElements()) {
                        String id = (String) myEnum.nextElement();
                        removeAgentIDFromDomainAgents(domain, id);
                    }
                }
                if (execEnv.containsKey(CONTAINERS)) {
                    Hashtable containers = (Hashtable) execEnv.get(CONTAINERS);
                    Enumeration myEnum = containers.keys();
                    while (myEnum.hasMoreElements()) {
                        String id = (String) myEnum.nextElement();
                        Hashtable agents = (Hashtable) containers.get(id);
                        Enumeration ids = agents.keys();
                        while (ids.hasMoreElements()) {
                            String agentID = (String) ids.nextElement();
                            removeAgentIDFromDomainAgents(domain, agentID);
                        }
                        removeContainerIDFromDomainContainers(domain, id);
                    }
                }
                removeExecEnvIDFromDomainExecEnvs(domain, execEnvID);
            }
            hosts.remove(hostAddress);
        }
    }

    // checks that a requested host / execution env / container path
    // matches the path already stored for an existing container or
    // execution environment; unknown environments are always valid
    private boolean validateHierarchyPath(String host, String execEnvID,
            String containerID) {
        // An existing container fixes its exec env and, through it, its host, and the request must
        // name both. Example: container c1 stored on e1 and h1; the request h1, e1, c1 passes,
        // while h2, e1, c1 or h1, e2, c1 fails.
        if (containerID != null && _containers.containsKey(containerID)) {
            Hashtable containerInfo = (Hashtable) _containers.get(containerID);
            String myExecEnv = (String) containerInfo.get(MY_EXECUTION_ENV);
            Hashtable execEnvIndexInfo = (Hashtable) _executionEnvs.get(myExecEnv);
            String myHost = (String) execEnvIndexInfo.get(MY_HOST);
            if (myExecEnv.equals(execEnvID) && myHost.equals(host)) {
                return true;
            }
            printDebugString(
                    ".validateHierarchyPath: requested hierarchy path does not match existing path. \n Existing path: host: " +
                    myHost + " exec env: " + myExecEnv + " container: " + containerID +
                    "\n    Requested path: host: " + host + " exec env: " + execEnvID +
                    " container: " + containerID +
                    "\n    Both paths must be equal for an existing container!  Operation fails.", 4);
            return false;
        }
        // An unknown exec env is always accepted; a new container on an existing exec env falls
        // through to the host check below.
        if (!_executionEnvs.containsKey(execEnvID)) {
            return true;
        }
        Hashtable execEnvIndexInfo = (Hashtable) _executionEnvs.get(execEnvID);
        String myHost = (String) execEnvIndexInfo.get(MY_HOST);
        // An existing exec env must lie on the requested host.
        if (myHost.equals(host)) {
            return true;
        }
        printDebugString(
                ".validateHierarchyPath: requested hierarchy path does not match existing path. Hosts are not equal. \n     Existing path: host: " +
                myHost + " exec env: " + execEnvID + "\n    Requested path: host: " +
                host + " exec env: " + execEnvID +
                "\n    Both paths must be equal for an existing environment!", 4);
        return false;
    }

    /**
     * Every debug message gets a prefix of asterisks and the class name and is passed to the
     * logger at the given level.
     */
    private void printDebugString(String msg, int loggerDisplayLevel) {
        _logger.logMessage("**** " + getClass().getName() + "[  ]" + msg,
                loggerDisplayLevel);
    }

    /**
     * MY_ keys hold an entity's own facts inside its table: its domains, host, exec env,
     * container, description and the guards protecting it.
     */
    private static final String MY_DOMAINS = "My_Domains";
    private static final String MY_HOST = "My_Host";
    private static final String MY_EXECUTION_ENV = "My_Exec_Env";
    private static final String MY_CONTAINER = "My_Container";
    private static final String MY_DESCRIPTION = "My_Description";
    private static final String MY_GUARDS = "My_Guards";
    /**
     * AGENTS, CONTAINERS, EXEC_ENVS and HOSTS are reused at several levels: as id Vectors or the
     * host tree in a domain, as subtables inside the domain tree, and as the kinds of a guard's
     * guarded-entity index.
     */
    private static final String AGENTS = "AGENTS";
    private static final String CONTAINERS = "CONTAINERS";
    private static final String EXEC_ENVS = "EXEC_ENVS";
    private static final String HOSTS = "HOSTS";
    /**
     * GUARDS is a Vector of guard ids in a domain and a table of the guards running there in an
     * exec env's running entities.
     */
    private static final String GUARDS = "Guards";
    private static final String GUARDED_ENTITIES = "Guarded_Entities";
    /**
     * CONTAINER, EXEC_ENV and HOST are marker values in a guard's index and the type selectors
     * accepted by getRunningEntitiesForEnv.
     */
    private static final String CONTAINER = "CONTAINER";
    private static final String EXEC_ENV = "EXEC_ENV";
    private static final String HOST = "HOST";
    /**
     * A RUNNING_ENTITIES table is shared between an entity's own table and its parent's guarded or
     * unguarded list.
     */
    private static final String RUNNING_ENTITIES = "Running_Entities";
    /**
     * The UNGUARDED_ and GUARDED_ keys name the two lists a parent keeps for each child kind;
     * deregisterGuard moves entries from a guarded list to the matching unguarded one.
     */
    private static final String UNGUARDED_AGENTS = "UNGUARDED_AGENTS";
    private static final String UNGUARDED_CONTAINERS = "UNGUARDED_CONTAINERS";
    private static final String UNGUARDED_EXEC_ENVS = "UNGUARDED_EXEC_ENVS";
    private static final String UNGUARDED_HOSTS = "UNGUARDED_HOSTS";
    private static final String GUARDED_AGENTS = "GUARDED_AGENTS";
    private static final String GUARDED_CONTAINERS = "GUARDED_CONTAINERS";
    private static final String GUARDED_EXEC_ENVS = "GUARDED_EXEC_ENVS";
    private static final String GUARDED_HOSTS = "GUARDED_HOSTS";

    private static final String DEREGISTER = "Deregister";
    private static final String MODIFY = "Modify";

    private Hashtable _agents; // agents indexed by their name
    private Hashtable _containers; // containers indexed by their id
    private Hashtable _directory; // guarded and unguarded hosts
    private Hashtable _domains; // domains indexed by their name
    private Hashtable _executionEnvs; // execution environments indexed by their id
    private Hashtable _guards; // guards indexed by their names
    private Hashtable _hosts; // hosts indexed by their address
    /**
     * Maps an entity id to a table of policy id and policy, filled by addPolicy under each
     * policy's first subject.
     */
    private Hashtable _policiesByEntities;
    /**
     * Holds every policy by id; addPolicy, removePolicy and changePolicy keep it in step with
     * _policiesByEntities.
     */
    private Hashtable _policies;

    /**
     * Prints the raw contents of the structure tables to standard output; the policy tables are
     * not printed.
     */
    public void printDomainStatus() {
        System.out.println("\n     Domain status: ");
        System.out.println("\n     Directory: " + _directory);
        System.out.println("\n     Domains: " + _domains);
        System.out.println("\n    _hosts: " + _hosts);
        System.out.println("\n    _executionEnvs: " + _executionEnvs);
        System.out.println("\n    _containers: " + _containers);
        System.out.println("\n    _agents: " + _agents);
        System.out.println("\n    _guards: " + _guards);
    }

}
