/*
 * Holds the persisted directory state on top of PolicyState: agent descriptions keyed by name,
 * plus lists of declared instances, loaded ontologies and conditional policies. Agent descriptions
 * are keyed by agent name, or by domain name for a DomainDescription without one, so adding a
 * description under an existing key replaces it. The list getters return the stored lists
 * themselves, while getAgentDescriptions returns a new copy.
 */
package kaos.core.service.directory.persistence;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.agent.service.directory.AgentDescription;

import kaos.core.service.directory.DomainDescription;
import kaos.core.util.Logger;
import kaos.policy.management.PolicyState;

/**
 * This class extends PolicyState.
 *
 */

public class DirectoryServiceState extends PolicyState {
    public DirectoryServiceState() {

    }

    /**
     * Field initializers run after super(policies) and before this body, so _agentDescriptions and
     * _logger already exist when setAgentDescriptions is called.
     */
    public DirectoryServiceState(List policies,
                            List agentDescriptions,
                            List DAMLobjs,
                            List ontModels,
                            List conditionalPolicies) {
        super(policies);
        _declaredInstances = DAMLobjs;
        _loadedOntologies = ontModels;
        _conditionalPolicies = conditionalPolicies;
        // Descriptions go through addAgentDescription one by one, so entries with no usable name
        // are logged and dropped, and a later duplicate name overwrites an earlier one.
        setAgentDescriptions(agentDescriptions);
    }


    private Hashtable _agentDescriptions = new Hashtable();
    private List _declaredInstances = new Vector();
    private List _loadedOntologies = new Vector();
    private List _conditionalPolicies = new Vector();

    /**
     * A new Vector built from the table's values; its order follows the Hashtable and is not the
     * order of insertion.
     */
    public java.util.List getAgentDescriptions() {
        return new Vector(_agentDescriptions.values());

    }

    public void setAgentDescriptions(List agentDescs) {
        _agentDescriptions.clear();
        Iterator it = agentDescs.iterator();
        while(it.hasNext())
            addAgentDescription((AgentDescription)it.next());
    }

    /**
     * Example: a DomainDescription with a null agent name and domain name "D" is stored under "D";
     * any other description with a null name is logged at level 2 and skipped.
     */
    public void addAgentDescription(AgentDescription desc) {
        Object agentName = desc.getAgentName();
        if(agentName == null) {
            if(desc instanceof DomainDescription)
                agentName = ((DomainDescription)desc).getDomainName();
            else {
                _logger.logMessage("addAgentDescription: agent name is null for " + desc,
                                  2);
                return;
            }
        }
        _agentDescriptions.put(agentName,desc);
    }

    /**
     * Modifying is the same as adding: the description is stored again under its derived key,
     * replacing the old entry.
     */
    public void modifyAgentDescription(AgentDescription desc) {
        addAgentDescription(desc);
    }

    /**
     * The key is derived the same way as in addAgentDescription, so a description is removed under
     * the key it was stored with; an absent key changes nothing.
     */
    public void removeAgentDescription(AgentDescription desc) {
        Object agentName = desc.getAgentName();
        if(agentName == null) {
            if(desc instanceof DomainDescription)
                agentName = ((DomainDescription)desc).getDomainName();
            else {
            _logger.logMessage("removeAgentDescription: agent name is null for " + desc,
                                  2);
                return;
            }
        }
        _agentDescriptions.remove(agentName);
    }

    public List getDeclaredInstances() {
        return _declaredInstances;

    }

    public void addDeclaredInstance(DeclaredInstance obj) {
        _declaredInstances.add(obj);
    }

    public void setDeclaredInstances(List objs) {
        _declaredInstances = objs;
    }

    public void addLoadedOntology(LoadedOntology ontology) {
        _loadedOntologies.add(ontology);
    }

    public List getLoadedOntologies() {
        return _loadedOntologies;
    }

    public void setLoadedOntologies(List loadedOntologies) {
        _loadedOntologies = loadedOntologies;
    }

    public List getConditionalPolicies() {
        return _conditionalPolicies;
    }

    public void setConditionalPolicies(List conditionalPolicies) {
        _conditionalPolicies = conditionalPolicies;
    }

    private static final long serialVersionUID = 133511748062920024L;
    private Logger _logger = Logger.getLogger(DirectoryServiceState.class);
}
