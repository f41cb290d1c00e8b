/*
 * Model object with guard ids, a list of agents and its execution environment.
 */
package kaos.kpat.models;

import java.util.List;

public interface iModelAgentContainer extends iModelObject {
  public List getGuardIDs();
  public ModelAgentList getAgents();
  public iModelExecEnv getExecEnv();
}
