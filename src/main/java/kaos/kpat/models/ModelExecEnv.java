/*
 * Execution environment node: a ModelObject always passed governable true, keeping its guard ids,
 * agent containers, directly held agents and host as received; getScope names its level "ExecEnv".
 */
package kaos.kpat.models;

import java.util.List;

/**
 * Execution environment node on a host, holding agent containers and agents placed directly in
 * it.
 */
public class ModelExecEnv extends ModelObject implements iModelExecEnv {
  private List _guardIDs;
  private ModelAgentContainerList _agentContainers;
  private ModelAgentList _agents;
  private ModelHost _host;

  public ModelExecEnv(String name, List guardIDs, ModelPolicyList policies,
                      ModelAgentContainerList agentContainers, ModelAgentList agents, ModelHost host) {
    super(name, true, policies);
    _guardIDs = guardIDs;
    _agentContainers = agentContainers;
    _agents = agents;
    _host = host;
  }

  public String getScope() {
    return "ExecEnv";
  }

  public List getGuardIDs() {
    return _guardIDs;
  }

  public ModelAgentContainerList getAgentContainers() {
    return _agentContainers;
  }

  public ModelAgentList getAgents() {
    return _agents;
  }

  /**
   * The host is stored as a ModelHost but handed out only through the iModelHost interface.
   */
  public iModelHost getHost() {
    return _host;
  }
}
