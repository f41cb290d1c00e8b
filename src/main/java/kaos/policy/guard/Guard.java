package kaos.policy.guard;

import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;

import kaos.core.csi.policy.enforcement.EnforcerInstantiationException;
import kaos.core.service.directory.DomainDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.ontology.management.UnknownConceptException;
import kaos.policy.query.PolicyDisclosure;

/**
 * The policy guard of one process. It registers the process's guarded actors with the directory
 * service, holds the policies of their domains and answers the policy questions of
 * PolicyDisclosure for them.
 */
public interface Guard extends PolicyDisclosure
{
  /**
   * The guard's id, the name under which it is registered with the directory service.
   */
  public String getID();

  /**
   * Puts the agent under this guard and registers it with the directory service.
   * @param desc the agent's description
   * @param supervisoryGuard a guard above this one, or null
   */
  public void newAgent(KAoSAgentDescription desc, Guard supervisoryGuard)
    throws AlreadyRegisteredException, DirectoryFailure, EnforcerInstantiationException,
           UnknownConceptException;

  /**
   * Deregisters the agent from the directory service and stops guarding it.
   */
  public void removeAgent(AgentDescription desc)
    throws NotRegisteredException, DirectoryFailure;

  /**
   * Adds a domain whose policies this guard enforces.
   */
  public void addDomain(DomainDescription desc);

  /**
   * Loads the concept mapping of the given name from the file, for actions described in
   * that vocabulary.
   */
  public void setConceptMapping(String mappingName, String fileName);
}
