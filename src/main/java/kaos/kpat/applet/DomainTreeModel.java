/*
 * Mirrors a domain hierarchy as a Swing tree of nodes. A full build walks each domain recursively
 * into host, exec env, agent container and agent nodes, adds grouping nodes for running and
 * virtual entities, and registers every domain node by name. Listener callbacks then patch the
 * live tree through insertNodeInto and removeNodeFromParent, which fire the events a JTree needs
 * to redraw. They find domain nodes through the name table and find lower nodes by scanning
 * children. An add or remove whose domain name is not in the table is logged and skipped, so
 * domain nodes must be registered before the objects beneath them arrive.
 */
package kaos.kpat.applet;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.tree.DefaultTreeModel;

import kaos.core.util.Logger;
import kaos.kpat.models.ModelAgent;
import kaos.kpat.models.ModelAgentContainer;
import kaos.kpat.models.ModelDomain;
import kaos.kpat.models.ModelDomainList;
import kaos.kpat.models.ModelExecEnv;
import kaos.kpat.models.ModelHost;
import kaos.kpat.models.ModelObject;
import kaos.kpat.models.iModelDomain;
import kaos.kpat.models.iModelHost;

/**
 * Tree model whose root is a synthetic domain node; every other node holds either a model object
 * or one of the plain labels "Running Entities" and "Virtual Entities", and the lookups below
 * recognise the groups by that label.
 */
public class DomainTreeModel extends DefaultTreeModel implements DomainListener 
{
    public DomainTreeModel(ModelDomainList rootDomains) 
    {
        // The root is set afterwards by setRootDomains; field initializers have already run once
        // super returns, so the name table exists when the build starts.
        super(null);
        setRootDomains(rootDomains);
    }
    
    public void setRootDomains(ModelDomainList rootDomains)
    {
        // Synthetic container domain named "Root" that holds the top-level list; it is never
        // entered in the name table, so a new domain reaches it only through the null-parent case
        // in modelObjectAdded.
        ModelDomain root = new ModelDomain("Root", false, null, null, rootDomains, null);
        SortableTreeNode rootNode = new SortableTreeNode(root);
        Iterator it = rootDomains.iterator();
        while(it.hasNext()) {
            ModelDomain domain = (ModelDomain)it.next();
            // Each top-level domain becomes a child in list order; the recursive call also
            // registers that domain and all its subdomains by name.
            rootNode.add(getRootNodeForDomain(domain));
        }
        
        // setRoot fires a structure-changed event, so any JTree showing this model redraws from
        // the new root.
        setRoot(rootNode);        
    }
    
    /**
     * Builds a detached subtree for one domain and returns it for the caller to attach. Children
     * come in this order: a "Running Entities" group if the domain has at least one host, then one
     * node per subdomain, then a "Virtual Entities" group if it has virtual agents. For example, a
     * domain with one host, two subdomains and no virtual agents gets three children.
     */
    public SortableTreeNode getRootNodeForDomain(ModelDomain modelDomain) 
    {
        SortableTreeNode rootNode = new SortableTreeNode(modelDomain);
        // Registered by name before descending; a later domain with the same name replaces this
        // entry, and every listener lookup goes through this table.
        _domainNodeTable.put(modelDomain.getName(), rootNode);
        
        Iterator hosts = modelDomain.getHosts().iterator();
        // The group is created only when a host exists, so a domain without hosts shows no running
        // group until modelObjectAdded creates one on demand.
        if(hosts.hasNext()) {
            //there are hosts in this domain
            SortableTreeNode runningEntities = new SortableTreeNode("Running Entities");
            rootNode.add(runningEntities);
            
            while(hosts.hasNext()) {
                ModelHost host = (ModelHost)hosts.next();
                SortableTreeNode hostNode = new SortableTreeNode(host);
                runningEntities.add(hostNode);
                
                // Under each host, every exec env node holds its agent container nodes, each with
                // its own agents, followed by the agents held directly by that exec env.
                Iterator execEnvs = host.getExecEnvs().iterator();
                while(execEnvs.hasNext()) {
                    ModelExecEnv execEnv = (ModelExecEnv)execEnvs.next();
                    SortableTreeNode execEnvNode = new SortableTreeNode(execEnv);
                    hostNode.add(execEnvNode);
                    
                    Iterator agentContainers = execEnv.getAgentContainers().iterator();
                    while(agentContainers.hasNext()) {
                        ModelAgentContainer agentContainer = (ModelAgentContainer)agentContainers.next();
                        SortableTreeNode agentContainerNode = new SortableTreeNode(agentContainer);
                        execEnvNode.add(agentContainerNode);
                        
                        Iterator agents = agentContainer.getAgents().iterator();
                        while(agents.hasNext()) {
                            ModelAgent agent = (ModelAgent)agents.next();
                            SortableTreeNode agentNode = new SortableTreeNode(agent);
                            agentContainerNode.add(agentNode);
                        }
                    }
                    
                    // Agents held directly by the exec env are appended after the container nodes,
                    // so they sit beside the containers as siblings.
                    Iterator agents = execEnv.getAgents().iterator();
                    while(agents.hasNext()) {
                        ModelAgent agent = (ModelAgent)agents.next();
                        SortableTreeNode agentNode = new SortableTreeNode(agent);
                        execEnvNode.add(agentNode);
                    }
                }
            }
        }    
        
        Iterator subdomains = modelDomain.getSubdomains().iterator();
        while(subdomains.hasNext()) {
            ModelDomain subDomain = (ModelDomain)subdomains.next();
            // The recursion registers the subdomain's whole subtree in the name table before that
            // subtree is attached here.
            SortableTreeNode subDomainNode = getRootNodeForDomain(subDomain);
            rootNode.add(subDomainNode);
        }
        
        Iterator virtualAgents = modelDomain.getVirtualAgents().iterator();
        // Same on-demand rule as the running group: the virtual group exists only when the domain
        // lists virtual agents, and here it is placed after the subdomain nodes.
        if(virtualAgents.hasNext()) {
            SortableTreeNode virtualEntities = new SortableTreeNode("Virtual Entities");
            rootNode.add(virtualEntities);
            while(virtualAgents.hasNext()) {
                ModelAgent agent = (ModelAgent)virtualAgents.next();
                SortableTreeNode agentNode = new SortableTreeNode(agent);
                virtualEntities.add(agentNode);
            }
        }
        
        return rootNode;
    }

    /**
     * Inserts nodes for a newly reported agent or domain; other model object types are ignored.
     * Each insertion appends at the parent's current child count, so a parent with 2 children gets
     * the new node at index 2.
     */
    public void modelObjectAdded(ModelObject obj) 
    {
        if(obj instanceof ModelAgent) {
            ModelAgent agent = (ModelAgent)obj;
            agent.getAgentDescription();
            // A node can have only one parent, so each matching exec env or domain gets its own
            // agentNode.
            SortableTreeNode agentNode = new SortableTreeNode(agent);
            
            // A running agent is placed under every exec env it reports, found through exec env,
            // then host, then the host's domain. A virtual agent is placed under every domain
            // named in its description.
            if(agent.getAgentDescription().isEntityRunning()) {
                
                Iterator execEnvs = agent.getExecEnvs().iterator();
                while (execEnvs.hasNext()) {
                    ModelExecEnv execEnv = (ModelExecEnv)execEnvs.next();
                    iModelHost host = execEnv.getHost();
                    iModelDomain domain = host.getDomain();
                    // Looked up by domain name; if the domain is not yet in the table, this exec
                    // env is logged and skipped, and the loop moves on to the next one.
                    SortableTreeNode domainNode = (SortableTreeNode)_domainNodeTable.get(domain.getName());
                    if(domainNode == null) {
                        _logger.logMessage("modelObjectAdded: can't find domain node for domain " + domain.getName(), 2);
                        continue;
                    }
                    // A fresh node is made for each exec env because a tree node has one parent,
                    // so an agent on two exec envs ends up as two nodes.
                    agentNode = new SortableTreeNode(agent);
                    
                    SortableTreeNode runningEntitiesNode = null;
                    Enumeration children = domainNode.children();
                    while(children.hasMoreElements()) {
                        SortableTreeNode child = (SortableTreeNode)children.nextElement();
                        // The running group is recognised by comparing its user object with the
                        // label string.
                        if(child.getUserObject().equals("Running Entities")) {
                            runningEntitiesNode = child;
                            break;
                        }
                    }
                                       
                    // If no group exists yet, the chain of group, host, exec env and agent is
                    // built detached and inserted once, so listeners get a single insert event for
                    // the whole subtree.
                    if(runningEntitiesNode == null) {
                        runningEntitiesNode = new SortableTreeNode("Running Entities");
                        SortableTreeNode hostNode = new SortableTreeNode(host);
                        SortableTreeNode execEnvNode = new SortableTreeNode(execEnv);                        
                        runningEntitiesNode.add(hostNode);
                        hostNode.add(execEnvNode);
                        execEnvNode.add(agentNode);
                        insertNodeInto(runningEntitiesNode, domainNode, domainNode.getChildCount());
                    } else {
                        SortableTreeNode hostNode = null;
                        children = runningEntitiesNode.children();
                        while(children.hasMoreElements()) {
                            SortableTreeNode child = (SortableTreeNode)children.nextElement();
                            // Hosts, exec envs and agents are matched by reference, not equals; a
                            // different host instance would not match here and would get its own
                            // new host node.
                            if(child.getUserObject() == host) {
                                hostNode = child;
                                break;
                            }
                        }
                        
                        // If the host is missing, host and exec env nodes are built detached
                        // around the agent and inserted as one subtree at the end of the group.
                        if(hostNode == null) {
                            hostNode = new SortableTreeNode(host);
                            SortableTreeNode execEnvNode = new SortableTreeNode(execEnv);
                            hostNode.add(execEnvNode);
                            execEnvNode.add(agentNode);
                            insertNodeInto(hostNode, runningEntitiesNode, runningEntitiesNode.getChildCount());
                        } else {
                            SortableTreeNode execEnvNode = null;
                            Enumeration execEnvNodes = hostNode.children();
                            while(execEnvNodes.hasMoreElements()) {
                                SortableTreeNode node = (SortableTreeNode)execEnvNodes.nextElement();
                                if(node.getUserObject() == execEnv) {
                                    execEnvNode = node;
                                    break;
                                }
                            }
                            
                            // If the host exists but the exec env does not, a new exec env node
                            // holding the agent is appended to the host; otherwise only the agent
                            // node is inserted. Either way the agent goes directly under the exec
                            // env, never under an agent container node.
                            if(execEnvNode == null) {
                                execEnvNode = new SortableTreeNode(execEnv);
                                execEnvNode.add(agentNode);
                                insertNodeInto(execEnvNode, hostNode, hostNode.getChildCount());
                            } else {
                                insertNodeInto(agentNode, execEnvNode, execEnvNode.getChildCount());
                            }
                        }
                    }
                }
            } else {
                //it's virtual
                Iterator domainNames = agent.getAgentDescription().getDomainNames().iterator();
                while(domainNames.hasNext()) {
                    String domainName = (String)domainNames.next();
                    // Each named domain gets its own agent node under its "Virtual Entities"
                    // group; names missing from the table are logged and skipped.
                    SortableTreeNode domainNode = (SortableTreeNode)_domainNodeTable.get(domainName);
                    if(domainNode == null) {
                        _logger.logMessage("modelObjectAdded: can't find domain node for domain " + domainName, 2);
                        continue;
                    }
                    agentNode = new SortableTreeNode(agent);
                    
                    Enumeration children = domainNode.children();
                    SortableTreeNode virtualAgentNode = null;
                    while(children.hasMoreElements()) {
                        SortableTreeNode child = (SortableTreeNode)children.nextElement();
                        if(child.getUserObject().equals("Virtual Entities")) {
                            virtualAgentNode = child;
                            break;
                        }
                    }
                    
                    // A missing group is created with the agent already inside and appended after
                    // the domain's existing children.
                    if(virtualAgentNode == null) {
                        virtualAgentNode = new SortableTreeNode("Virtual Entities");
                        virtualAgentNode.add(agentNode);
                        insertNodeInto(virtualAgentNode, domainNode, domainNode.getChildCount());
                    } else {
                        insertNodeInto(agentNode, virtualAgentNode, virtualAgentNode.getChildCount());
                    }
                }
            }
                  
        } else if (obj instanceof ModelDomain) {
            ModelDomain domain = (ModelDomain)obj;
            SortableTreeNode domainNode = new SortableTreeNode(domain);
            
            // A domain reporting a null parent name goes directly under the synthetic root; any
            // other domain attaches to its registered parent.
            String parentName = domain.getDescription().getParentName();
            if(parentName == null) {
                SortableTreeNode rootNode = (SortableTreeNode)getRoot();
                insertNodeInto(domainNode, rootNode, rootNode.getChildCount());
            } else {
                SortableTreeNode parentNode = (SortableTreeNode)_domainNodeTable.get(parentName);
                // If the parent is not registered, the domain is logged and dropped without
                // entering the table, so later agents and subdomains that name it are skipped too.
                if(parentNode == null) {
                    _logger.logMessage("could not find parent domain node " + parentName + " for domain " + domain.getName(), 2);
                    return;
                }
                insertNodeInto(domainNode, parentNode, parentNode.getChildCount());
            }
            
            // Registered after insertion so later agents and subdomains can find this node; only
            // the bare domain node is added, not any hosts or subdomains the domain object already
            // holds.
            _domainNodeTable.put(domain.getName(), domainNode);
        }
    }

    /**
     * No node is inserted, removed or updated here, and no model event fires.
     */
    public void modelObjectChanged(ModelObject  obj) 
    {
    }

    /**
     * Removes the nodes for an agent or domain along the same paths modelObjectAdded uses. The
     * emptiness tests read the model's current collections. When a domain has no hosts, a host no
     * exec envs, or an exec env no agents, the whole group, host or exec env node is removed
     * instead of just the agent node.
     */
    public void modelObjectRemoved(ModelObject obj) 
    {
        if(obj instanceof ModelAgent) {
            ModelAgent agent = (ModelAgent)obj;
            if(agent.getAgentDescription().isEntityRunning()) {
                
                Iterator execEnvs = agent.getExecEnvs().iterator();
                while (execEnvs.hasNext()) {
                    ModelExecEnv execEnv = (ModelExecEnv)execEnvs.next();
                    iModelHost host = execEnv.getHost();
                    iModelDomain domain = host.getDomain();
                    // For each of the agent's exec envs, the domain is resolved as in
                    // modelObjectAdded; a missing domain or group node is logged and that exec env
                    // is skipped.
                    SortableTreeNode domainNode = (SortableTreeNode)_domainNodeTable.get(domain.getName());
                    if(domainNode == null) {
                        _logger.logMessage("modelObjectRemoved: can't find domain node for domain " + domain.getName(), 2);
                        continue;
                    }
                    
                    SortableTreeNode runningEntitiesNode = null;
                    Enumeration children = domainNode.children();
                    while(children.hasMoreElements()) {
                        SortableTreeNode child = (SortableTreeNode)children.nextElement();
                        if(child.getUserObject().equals("Running Entities")) {
                            runningEntitiesNode = child;
                            break;
                        }
                    }
                    
                    
                    if(runningEntitiesNode == null) {
                        _logger.logMessage("modelObjectRemoved: can't find running entities node for domain " + domain.getName(), 2);
                        continue;
                    } else if(domain.getHosts().isEmpty()) {
                        removeNodeFromParent(runningEntitiesNode);
                        continue;
                    }
                    
                    children = runningEntitiesNode.children();
                    SortableTreeNode hostNode = null;
                    while(children.hasMoreElements()) {
                        SortableTreeNode child = (SortableTreeNode)children.nextElement();
                        if(child.getUserObject() == host) {
                            hostNode = child;
                            break;
                        }
                    }
                        
                    if(hostNode == null) {
                        _logger.logMessage("modelObjectRemoved: can't find host node for host " + host.getName(), 2);
                    } else if(host.getExecEnvs().isEmpty()) {
                        removeNodeFromParent(hostNode);
                    } else {
                        Enumeration execEnvNodes = hostNode.children();
                        SortableTreeNode execEnvNode = null;
                        while(execEnvNodes.hasMoreElements()) {
                            SortableTreeNode child = (SortableTreeNode)execEnvNodes.nextElement();
                            if(child.getUserObject() == execEnv) {
                                execEnvNode = child;
                                break;
                            }
                        }
                        
                        if(execEnvNode == null) {
                            _logger.logMessage("modelObjectRemoved: can't find node for execEnv " + execEnv.getName(), 2);
                        } else if(execEnv.getAgents().isEmpty()) {
                            removeNodeFromParent(execEnvNode);
                        } else {
                            Enumeration agentNodes = execEnvNode.children();
                            SortableTreeNode agentNode = null;
                            while(agentNodes.hasMoreElements()) {
                                SortableTreeNode child = (SortableTreeNode)agentNodes.nextElement();
                                // Agent nodes are searched only among the exec env node's direct
                                // children, matched by reference.
                                if(child.getUserObject() == agent) {
                                    agentNode = child;
                                    break;
                                }
                            }
                            
                            if(agentNode == null) {
                                _logger.logMessage("modelObjectRemoved: can't find node for agent " + agent.getName(), 2);
                            } else {
                                removeNodeFromParent(agentNode);
                            }
                        }
                    }
                }                
                
            } else {
                //it's virtual
                Iterator domainNames = agent.getAgentDescription().getDomainNames().iterator();
                while(domainNames.hasNext()) {
                    String domainName = (String)domainNames.next();
                    // Each domain named by the virtual agent is handled on its own; a missing node
                    // is logged and that name is skipped.
                    SortableTreeNode domainNode = (SortableTreeNode)_domainNodeTable.get(domainName);
                    if(domainNode == null) {
                        _logger.logMessage("modelObjectRemoved: can't find domain node for domain " + domainName, 2);
                        continue;
                    }
                    
                    Enumeration children = domainNode.children();
                    SortableTreeNode virtualAgentNode = null;
                    while(children.hasMoreElements()) {
                        SortableTreeNode child = (SortableTreeNode)children.nextElement();
                        if(child.getUserObject().equals("Virtual Entities")) {
                            virtualAgentNode = child;
                            break;
                        }
                    }
                    
                    if(virtualAgentNode == null) {
                        _logger.logMessage("modelObjectRemoved: can't find virtual agent node for domain " + domainName, 2);
                    } else {
                        // The domain whose virtual agent list is tested is the user object stored
                        // in the node when it was built or inserted.
                        ModelDomain domain = (ModelDomain)domainNode.getUserObject();
                        // An empty list removes the whole virtual group instead of searching for
                        // the single agent node.
                        if(domain.getVirtualAgents().isEmpty()) {
                            removeNodeFromParent(virtualAgentNode);
                        } else {
                            children = virtualAgentNode.children();
                            SortableTreeNode agentNode = null;
                            while(children.hasMoreElements()) {
                                SortableTreeNode child = (SortableTreeNode)children.nextElement();
                                if(child.getUserObject() == agent) {
                                    agentNode = child;
                                    break;
                                }
                            }
                            
                            if(agentNode == null) {
                                _logger.logMessage("modelObjectRemoved: can't find agent node for agent " + agent.getName(), 2);
                                continue;
                            }
                            
                            removeNodeFromParent(agentNode);                   
                        }
                    }
                }
            }
        } else if (obj instanceof ModelDomain) {
            ModelDomain domain = (ModelDomain)obj;
            // Removing the domain node removes its whole subtree in one event.
            SortableTreeNode domainNode = (SortableTreeNode)_domainNodeTable.get(domain.getName());
            if(domainNode == null) {
                _logger.logMessage("modelObjectRemoved: can't find domain node for domain " + domain.getName(), 2);
                return;
            }
            removeNodeFromParent(domainNode);
        }

    }
    
    /**
     * Rebuilds the whole tree from the new list instead of patching nodes, and fires one structure
     * change through setRoot.
     */
    public void modelRefreshed(ModelDomainList rootDomains)
    {
        setRootDomains(rootDomains);
    }

    /**
     * Maps domain name to that domain's tree node; filled by the full build and by domain adds,
     * and read by every agent and domain callback.
     */
    private HashMap _domainNodeTable = new HashMap();    
    /**
     * Failed lookups are reported through this logger and then skipped rather than thrown.
     */
    private Logger _logger = Logger.getLogger(DomainTreeModel.class);
}
