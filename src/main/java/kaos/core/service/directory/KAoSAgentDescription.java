package kaos.core.service.directory;

import java.util.List;

import kaos.core.csi.AgentCapability;

/**
 * KAoSAgentDescription extends KAoSEntityDescription with what the
 * directory keeps about an agent: its nickname, its container, its
 * guards and security status, and its capabilities.
 */
public interface KAoSAgentDescription extends KAoSEntityDescription {

  public static final String AGENT_NICKNAME =
      "kaos.core.service.directory.agent-nickname";
  public static final String AGENT_CONTAINER =
      "kaos.core.service.directory.agent-container";
  /** A List of the ids (Strings) of the guards of the agent */
  public static final String GUARD_IDS =
      "kaos.core.service.directory.guard-ids";
  /** KAoSConstants.GUARDED or KAoSConstants.UNGUARDED */
  public static final String SECURITY_STATUS =
      "kaos.core.service.directory.security-status";
  /** A List of AgentCapability */
  public static final String AGENT_CAPABILITIES =
      "kaos.core.service.directory.Agent-Capabilities";

  /**
   * The keys of the description that are kept for the platform's own use
   * and are not shown as properties of the agent.
   */
  public static final String[] HIDDEN_KEY_NAMES = {
      "agent-name",
      "locators",
      CONCEPT_MAPPING_NAME,
      ENTITY_ONTOLOGICAL_TYPE_NAMES,
      IS_ENTITY_POLICY_SUBJECT,
      IS_ENTITY_RUNNING,
      FULL_SEARCH,
      SEARCH_PARAMS
  };

  public String getAgentNickname();

  public void setAgentNickname(String nickname);

  public String getAgentContainer();

  public void setAgentContainer(String containerId);

  /**
   * @return the ids of the guards of the agent, never null
   */
  public List getGuardIDs();

  /**
   * Returns false when the id was not among the guards. The default implementation does not create
   * a guard list for this call.
   */
  public boolean removeGuardID(String guardId);

  public String getSecurityStatus();

  public void setSecurityStatus(String status);

  public void addCapability(AgentCapability capability);

  public boolean removeCapability(AgentCapability capability);

  /**
   * @return the capabilities of the agent, never null
   */
  public List getCapabilities();

  /**
   * Replaces the whole list. The default implementation stores a copy, so later changes to the
   * caller's list are not seen.
   */
  public void setCapabilities(List capabilities);

}
