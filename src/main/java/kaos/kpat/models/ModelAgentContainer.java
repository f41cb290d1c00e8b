/*
 * Agent container node: a ModelObject always passed governable true, keeping its guard ids, agents
 * and exec env exactly as the constructor receives them; getScope gives "Container" as the policy
 * subject scope.
 */
package kaos.kpat.models;

import java.util.List;

public class ModelAgentContainer extends ModelObject implements iModelAgentContainer {
  private List _guardIDs;
  private ModelAgentList _agents;
  private ModelExecEnv _execEnv;

  public ModelAgentContainer(String name, List guardIDs, ModelPolicyList policies,
                             ModelAgentList agents, ModelExecEnv execEnv) {
    super(name, true, policies);
    _guardIDs = guardIDs;
    _agents = agents;
    _execEnv = execEnv;
  }

  public String getScope() {
    return "Container";
  }

  public List getGuardIDs() {
    return _guardIDs;
  }

  public ModelAgentList getAgents() {
    return _agents;
  }

  public iModelExecEnv getExecEnv() {
    return _execEnv;
  }
}
