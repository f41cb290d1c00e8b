package kaos.core.service.directory;

import java.util.List;

/**
 * KAoSAgentContainerDescription describes an agent container (entity type
 * CONTAINER) registered with the directory, with its guards and its
 * security status.
 */
public interface KAoSAgentContainerDescription extends KAoSEntityDescription {

  /**
   * @return the ids (Strings) of the guards of the container
   */
  public List getGuardIDs();

  /**
   * @return KAoSConstants.GUARDED, KAoSConstants.UNGUARDED or null
   */
  public String getSecurityStatus();

}
