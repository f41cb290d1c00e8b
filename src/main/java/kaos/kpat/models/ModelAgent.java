package kaos.kpat.models;

import kaos.core.service.directory.KAoSAgentDescription;

/**
 * Agent node. Container and exec env may be null (virtual agents have neither); the exec env
 * list is always present and starts with the given exec env, if any, since a running agent is
 * added to further exec envs as they are found.
 */
public class ModelAgent extends ModelObject implements iModelAgent {
  private String _guid;
  private KAoSAgentDescription _agentDescription;
  private ModelAgentContainer _agentContainer;
  /**
   * Created here so the list is never null, even for an agent built without an exec env.
   */
  private ModelExecEnvList _execEnvs = new ModelExecEnvList();

  public ModelAgent(String name, String guid, KAoSAgentDescription agentDescription,
                    ModelPolicyList policies, ModelAgentContainer agentContainer, ModelExecEnv execEnv) {
    // Agents are always governable.
    super(name, true, policies);
    _guid = guid;
    _agentDescription = agentDescription;
    _agentContainer = agentContainer;
    if (execEnv != null) {
      _execEnvs.add(execEnv);
    }
  }

  public String getScope() {
    return "Agent";
  }

  public String getGUID() {
    return _guid;
  }

  public KAoSAgentDescription getAgentDescription() {
    return _agentDescription;
  }

  /**
   * Returned as the interface type; null when the agent was built without a container.
   */
  public iModelAgentContainer getAgentContainer() {
    return _agentContainer;
  }

  public ModelExecEnvList getExecEnvs() {
    return _execEnvs;
  }
}
