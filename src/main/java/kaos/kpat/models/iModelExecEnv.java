/*
 * Model object with guard ids, agent containers, agents and its host.
 */
package kaos.kpat.models;

import java.util.List;

public interface iModelExecEnv extends iModelObject {
  public List getGuardIDs();
  public ModelAgentContainerList getAgentContainers();
  public ModelAgentList getAgents();
  public iModelHost getHost();
}
