/*
 * Turns the nested maps that describe a domain, its hosts, execution environments, agent
 * containers, agents and their policies into a tree of model objects. createDomain walks one
 * domain's structure map from the top down, building each node with empty child lists and then
 * filling those lists, and calls itself for every subdomain once its hosts are done. Policies are
 * taken out of the shared policyTable by the id of the node that owns them, wrapped as
 * ModelPolicy, and recorded both in policyToObjectMap (policy to owner) and in policiesById.
 * agentMap and domainMap are shared across the whole recursion, so an agent met more than once is
 * normally built once and then reused. createActorClass applies the same policy handling to a
 * single actor class.
 */
package kaos.kpat.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.KAoSConstants;
import kaos.core.util.PolicyMsg;
import kaos.kpat.models.ModelActorClass;
import kaos.kpat.models.ModelActorClassList;
import kaos.kpat.models.ModelAgent;
import kaos.kpat.models.ModelAgentContainer;
import kaos.kpat.models.ModelAgentContainerList;
import kaos.kpat.models.ModelAgentList;
import kaos.kpat.models.ModelDomain;
import kaos.kpat.models.ModelDomainList;
import kaos.kpat.models.ModelExecEnv;
import kaos.kpat.models.ModelExecEnvList;
import kaos.kpat.models.ModelHost;
import kaos.kpat.models.ModelHostList;
import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicyList;

/**
 * Holds only static builders and no state of its own; both methods change the maps they are
 * passed, so after a call the caller's policyTable holds only the entries that were not consumed.
 */
public class ModelUtils {
    /**
     * Builds the domain named domainName and, recursively, its subtree. domainStructure maps host
     * IPs to host-info maps and also holds the SUBDOMAINS and DOMAIN_DESC keys. policyTable maps
     * an owner id (domain name, host IP, exec env id, container id or agent id) to a map whose
     * values are PolicyMsg objects. agentDescTable maps agent id to description, and
     * virtualAgentsTable maps domain name to a Vector of descriptions. The remaining four maps are
     * outputs filled as nodes are built.
     */
    public static ModelDomain createDomain(String                                     domainName,
                                           Map                                        domainStructure,
                                           Map                                        policyTable,
                                           Map                                        agentDescTable,
                                           Map                                        virtualAgentsTable,
                                           Map                                        policyToObjectMap,
                                           Map                                        policiesById,
                                           Map                                        agentMap,
                                           Map                                        domainMap)
    {
        ModelHostList    modelHostList      = new ModelHostList();
        ModelDomainList  subdomainList      = new ModelDomainList();
        ModelAgentList   virtualAgentList   = new ModelAgentList();
        ModelPolicyList  domainPolicyList   = new ModelPolicyList();

        // The domain is put in domainMap before any of its children are processed, so it is
        // registered even before its hosts and subdomains are built.
        ModelDomain      domain = new ModelDomain(domainName, true, domainPolicyList, modelHostList, subdomainList, virtualAgentList);
        domainMap.put(domainName, domain);

        // Process domain policies
        Map domainPolicyTable = (Map)policyTable.remove(domainName);
        // Using remove instead of get means an owner's policies are attached at most once;
        // anything still left in policyTable after the whole recursion matched no node. A null
        // result means the domain has no policies.
        if (domainPolicyTable != null) {
            Iterator domainPolicies = domainPolicyTable.values().iterator();
            while (domainPolicies.hasNext()) {
                // Only the values of the per-owner policy map are used; its keys are ignored.
                PolicyMsg policy = (PolicyMsg)domainPolicies.next();
                ModelPolicy mp = new ModelPolicy(policy);
                domainPolicyList.add(mp);
                policyToObjectMap.put(mp, domain);
                // A later policy with the same ID replaces the earlier one in policiesById,
                // although both remain in their owners' lists and in policyToObjectMap.
                policiesById.put(mp.getID(), mp);
            }
        }

        // Process virtual agents
        Vector virtualAgents = (Vector)virtualAgentsTable.get(domainName);
        // The virtual agents table is read with get, not remove, so it is left unchanged for the
        // caller.
        if (virtualAgents != null) {
            Iterator it = virtualAgents.iterator();
            while (it.hasNext()) {
                KAoSAgentDescription   agentDesc      = (KAoSAgentDescription)it.next();
                String                 agentId        = agentDesc.getEntityNameAsString();
                ModelAgent             agent          = (ModelAgent)agentMap.get(agentId);
                // A new agent is built, and its policies consumed, only the first time its id is
                // seen. On any later sighting the existing ModelAgent is reused and added to this
                // domain's virtual list as well.
                if (agent == null) {
                    String              agentName      = agentDesc.getAgentNickname();
                    // A description without a nickname falls back to the entity name, so the
                    // display name is never null here.
                    if (agentName == null)  agentName = agentId;
                    ModelPolicyList     agentPolicyList = new ModelPolicyList();

                    // Virtual agents belong to no container or execution environment, hence the
                    // two null arguments.
                    agent =
                        new ModelAgent(agentName,
                                       agentId,
                                       agentDesc,
                                       agentPolicyList,
                                       null,
                                       null);
                    agentMap.put(agentId, agent);
                    Map agentPolicyTable = (Map)policyTable.remove(agentId);
                    if (agentPolicyTable != null) {
                        Iterator agentPolicies = agentPolicyTable.values().iterator();
                        while (agentPolicies.hasNext()) {
                            PolicyMsg policy = (PolicyMsg)agentPolicies.next();
                            ModelPolicy mp = new ModelPolicy(policy);
                            agentPolicyList.add(mp);
                            policyToObjectMap.put(mp, agent);
                            policiesById.put(mp.getID(), mp);
                        }
                    }
                }
                // Runs for both new and reused agents, so the same ModelAgent object can appear in
                // several lists.
                virtualAgentList.add(agent);
            }
        }
        
        // Now process the domain structure (hosts, etc.)
        Map subdomains = (Map)domainStructure.remove(SUBDOMAINS);
        DomainDescription domainDesc = (DomainDescription)domainStructure.remove(DOMAIN_DESC);
        domain.setDescription(domainDesc);
        Iterator hostIPs = domainStructure.keySet().iterator();
        while (hostIPs.hasNext()) {
            String ip = (String)hostIPs.next();
            // Every remaining value must be a Map; any other type would fail this cast with a
            // ClassCastException.
            Map hostInfo = (Map)domainStructure.get(ip);
            String hostName = (String)hostInfo.get(NAME);
            ModelPolicyList hostPolicyList = 
                new ModelPolicyList();
            ModelExecEnvList modelExecEnvList =
                new ModelExecEnvList();
            // The host is given its domain as its parent and starts with empty policy and exec-env
            // lists, which are filled below.
            ModelHost host =
                new ModelHost(hostName,
                              ip,
                              "unknown",
                              "unknown",
                              (List)hostInfo.get(GUARDS),
                              hostPolicyList,
                              modelExecEnvList,
                              domain);
            modelHostList.add(host);
            
            // Process host policies
            Map hostPolicyTable = (Map)policyTable.remove(ip);
            // Host policies are keyed by the host's IP, which is the same key used in
            // domainStructure.
            if (hostPolicyTable != null) {
                Iterator hostPolicies = hostPolicyTable.values().iterator();
                while (hostPolicies.hasNext()) {
                    PolicyMsg policy = (PolicyMsg)hostPolicies.next();
                    ModelPolicy mp =
                        new ModelPolicy(policy);
                    hostPolicyList.add(mp);
                    policyToObjectMap.put(mp, host);
                    policiesById.put(mp.getID(), mp);
                }
            }
            
            // If a host has no EXEC_ENVS entry, it is left with an empty exec-env list.
            Map execEnvs = (Map)hostInfo.get(EXEC_ENVS);
            if (execEnvs != null) {
                Iterator execEnvIds = execEnvs.keySet().iterator();
                while (execEnvIds.hasNext()) {
                    String execEnvId = (String)execEnvIds.next();
                    Map    execEnvInfo           = (Map)execEnvs.get(execEnvId);
                    ModelPolicyList execEnvPolicyList = 
                        new ModelPolicyList();
                    ModelAgentContainerList modelAgentContainerList =
                        new ModelAgentContainerList();
                    ModelAgentList execEnvModelAgentList =
                        new ModelAgentList();
                    // An execution environment holds two agent lists: one for containers, and one
                    // for agents placed directly under it, which are filled in the AGENTS step
                    // below.
                    ModelExecEnv  execEnv =
                        new ModelExecEnv(execEnvId,
                                         (List)execEnvInfo.get(GUARDS),
                                         execEnvPolicyList,
                                         modelAgentContainerList,
                                         execEnvModelAgentList,
                                         host);
                    modelExecEnvList.add(execEnv);
                    
                    // Process exec env policies
                    Map execEnvPolicyTable = (Map)policyTable.remove(execEnvId);
                    // Exec env policies are keyed by the exec env id, the same id that is used as
                    // the key in the execEnvs map.
                    if (execEnvPolicyTable != null) {
                        Iterator execEnvPolicies = execEnvPolicyTable.values().iterator();
                        while (execEnvPolicies.hasNext()) {
                            PolicyMsg policy = (PolicyMsg)execEnvPolicies.next();
                            ModelPolicy mp =
                                new ModelPolicy(policy);
                            execEnvPolicyList.add(mp);
                            policyToObjectMap.put(mp, execEnv);
                            policiesById.put(mp.getID(), mp);
                        }
                    }
                    
                    // The CONTAINERS map goes from container id to an info map that holds GUARDS
                    // and AGENTS.
                    Map agentContainers = (Map)execEnvInfo.get(CONTAINERS);
                    if (agentContainers != null) {
                        Iterator agentContainerIds = agentContainers.keySet().iterator();
                        while (agentContainerIds.hasNext()) {
                            String agentContainerId = (String)agentContainerIds.next();
                            Map    agentContainerInfo           = (Map)agentContainers.get(agentContainerId);
                            ModelPolicyList agentContainerPolicyList = 
                                new ModelPolicyList();
                            ModelAgentList modelAgentList =
                                new ModelAgentList();
                            // The container records the exec env it belongs to as its parent.
                            ModelAgentContainer agentContainer =
                                new ModelAgentContainer(agentContainerId,
                                                        (List)agentContainerInfo.get(GUARDS),
                                                        agentContainerPolicyList,
                                                        modelAgentList,
                                                        execEnv);
                            modelAgentContainerList.add(agentContainer);
                            
                            // Process agent container policies
                            Map agentContainerPolicyTable = (Map)policyTable.remove(agentContainerId);
                            // Container policies are keyed by container id. Because policyTable is
                            // one flat map, whichever node is processed first claims the entry for
                            // an id that more than one node shares.
                            if (agentContainerPolicyTable != null) {
                                Iterator agentContainerPolicies = agentContainerPolicyTable.values().iterator();
                                while (agentContainerPolicies.hasNext()) {
                                    PolicyMsg policy = (PolicyMsg)agentContainerPolicies.next();
                                    ModelPolicy mp =
                                        new ModelPolicy(policy);
                                    agentContainerPolicyList.add(mp);
                                    policyToObjectMap.put(mp, agentContainer);
                                    policiesById.put(mp.getID(), mp);
                                }
                            }
                            
                            // In an AGENTS map each key is an agent id and each value is the
                            // agent's display name, not a description.
                            Map agents = (Map)agentContainerInfo.get(AGENTS);
                            if (agents != null) {
                                Iterator agentIds = agents.keySet().iterator();
                                while (agentIds.hasNext()) {
                                    String agentId = (String)agentIds.next();
                                    // The lookup in the shared agentMap lets an agent that was
                                    // already built, here or in an earlier domain, be reused
                                    // instead of rebuilt.
                                    ModelAgent agent = (ModelAgent)agentMap.get(agentId);
                                    if (agent == null) {
                                        String          agentName      = (String)agents.get(agentId);
                                        KAoSAgentDescription agentDesc = 
                                            (KAoSAgentDescription)agentDescTable.get(agentId);
                                        // When the description is missing, the agent is reported
                                        // on standard error and skipped. It is added neither to
                                        // agentMap nor to this container, so a later appearance of
                                        // the same id will try again.
                                        if (agentDesc == null) {
                                            System.err.println(
                                                           "ModelUtils: error: no agent description could be found for agent " +
                                                           agentId);
                                            continue;
                                        }
                                        ModelPolicyList agentPolicyList = new ModelPolicyList();
                                        
                                        // Agents inside a container record both the container and
                                        // the enclosing exec env.
                                        agent =
                                            new ModelAgent(agentName,
                                                           agentId,
                                                           agentDesc,
                                                           agentPolicyList,
                                                           agentContainer,
                                                           execEnv);
                                        agentMap.put(agentId, agent);
                                        Map agentPolicyTable = (Map)policyTable.remove(agentId);
                                        if (agentPolicyTable != null) {
                                            Iterator agentPolicies = agentPolicyTable.values().iterator();
                                            while (agentPolicies.hasNext()) {
                                                PolicyMsg policy = (PolicyMsg)agentPolicies.next();
                                                ModelPolicy mp = new ModelPolicy(policy);
                                                agentPolicyList.add(mp);
                                                policyToObjectMap.put(mp, agent);
                                                policiesById.put(mp.getID(), mp);
                                            }
                                        }
                                    }
                                    // Runs for new and reused agents alike; a reused agent keeps
                                    // the container and exec env it was first built with.
                                    modelAgentList.add(agent);
                                }
                            }
                        }
                    }
                    // Handles agents placed directly under the exec env, outside any container,
                    // using the same reuse and policy steps as the container branch.
                    Map agents = (Map)execEnvInfo.get(AGENTS);
                    if (agents != null) {
                        Iterator agentIds = agents.keySet().iterator();
                        while (agentIds.hasNext()) {
                            String agentId = (String)agentIds.next();
                            ModelAgent agent = (ModelAgent)agentMap.get(agentId);
                            if (agent == null) {
                                String          agentName      = (String)agents.get(agentId);
                                KAoSAgentDescription agentDesc = 
                                    (KAoSAgentDescription)agentDescTable.get(agentId);
                                ModelPolicyList agentPolicyList = new ModelPolicyList();
                                
                                // With no container, the agent is built with a null container and
                                // only the exec env as its location.
                                agent =
                                    new ModelAgent(agentName,
                                                   agentId,
                                                   agentDesc,
                                                   agentPolicyList,
                                                   null,
                                                   execEnv);
                                agentMap.put(agentId, agent);
                                Map agentPolicyTable = (Map)policyTable.remove(agentId);
                                if (agentPolicyTable != null) {
                                    Iterator agentPolicies = agentPolicyTable.values().iterator();
                                    while (agentPolicies.hasNext()) {
                                        PolicyMsg policy = (PolicyMsg)agentPolicies.next();
                                        ModelPolicy mp = new ModelPolicy(policy);
                                        agentPolicyList.add(mp);
                                        policyToObjectMap.put(mp, agent);
                                        policiesById.put(mp.getID(), mp);
                                    }
                                }
                            }
                            // The agent is added to the exec env's direct agent list, separate
                            // from the agent lists of its containers.
                            execEnvModelAgentList.add(agent);
                        }
                    }
                }
            }
        }
        
        // Process subdomains
        if (subdomains != null) {
            // Subdomains are built only after all of this domain's hosts, with the same shared
            // maps. This means agents and policies already claimed here are not rebuilt or claimed
            // again inside the subdomains.
            Iterator subdomainIt = subdomains.keySet().iterator();
            while (subdomainIt.hasNext()) {
                String subdomainName = (String)subdomainIt.next();
                Map subdomainStructure = (Map)subdomains.get(subdomainName);
                ModelDomain subdomain =
                    createDomain(subdomainName,
                                 subdomainStructure,
                                 policyTable,
                                 agentDescTable,
                                 virtualAgentsTable,
                                 policyToObjectMap,
                                 policiesById,
                                 agentMap,
                                 domainMap);
                // Each subdomain is returned fully built, and the recursive call has already
                // registered it in domainMap.
                subdomainList.add(subdomain);
            }
        }
        
        // The root is returned, while every domain in the subtree, nested ones included, can also
        // be reached through domainMap by name.
        return domain;
    }
    
    /**
     * Builds a single actor class with an empty subclass list and attaches the policies stored
     * under its name, consuming that entry from policyTable. The policies are registered in the
     * two lookup maps in the same way createDomain does.
     */
    public static ModelActorClass createActorClass(String actorClassName,
                                                   Map policyTable,
                                                   Map policyToObjectMap,
                                                   Map policiesById)
    {
        ModelPolicyList  mpl = new ModelPolicyList();        
        ModelActorClass actorClass = 
            new ModelActorClass(actorClassName, true, mpl,new ModelActorClassList());
        
        // Process Actor Class policies
        Map actorPolicyTable = (Map)policyTable.remove(actorClassName);
        // When the actor class name has no entry in policyTable, the class is returned with an
        // empty policy list.
        if (actorPolicyTable != null) {
            Iterator actorPolicies = actorPolicyTable.values().iterator();
            while (actorPolicies.hasNext()) {
                PolicyMsg policy = (PolicyMsg)actorPolicies.next();
                ModelPolicy mp = new ModelPolicy(policy);
                mpl.add(mp);
                policyToObjectMap.put(mp, actorClass);
                // As in createDomain, a policy ID that is already present in policiesById is
                // overwritten by the newer policy.
                policiesById.put(mp.getID(), mp);
            }
        }
        return actorClass;
    }
    
    
    /* ****************************************************************
     * Constants
     ******************************************************************/
    private static final String                   NAME            = KAoSConstants.NAME;
    /**
     * These keys must match the keys written into the structure maps passed to createDomain; any
     * other key in domainStructure is treated as a host IP.
     */
    private static final String                   SUBDOMAINS      = "Subdomains";
    private static final String                   DOMAIN_DESC     = "DomainDescription";
    private static final String                   AGENTS          = "AGENTS";
    private static final String                   CONTAINERS      = "CONTAINERS";
    private static final String                   EXEC_ENVS       = "EXEC_ENVS";
    private static final String                   HOSTS           = "HOSTS";    
    /**
     * The value stored under GUARDS is cast to List and passed to the constructors as is, so a
     * missing entry arrives there as null.
     */
    private static final String                   GUARDS          = "Guards";    
}
