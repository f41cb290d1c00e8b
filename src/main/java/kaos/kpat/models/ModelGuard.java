package kaos.kpat.models;

import kaos.core.service.directory.DefaultKAoSGuardDescription;
import kaos.core.service.directory.KAoSGuardDescription;

/**
 * Guard node of the guard manager tree. Its text is the guard id, which the tab uses as the key
 * of its guard description table. Policies cannot be set on a guard.
 */
public class ModelGuard extends ModelObject implements iModelGuard {
  private String _guardId;
  private DefaultKAoSGuardDescription _guardDescription;

  public ModelGuard(String guardId, DefaultKAoSGuardDescription guardDescription) {
    // Never governable, yet given an empty policy list so getPolicies does not return null; the
    // name is the guard id, so toString shows the id.
    super(guardId, false, new ModelPolicyList());
    _guardId = guardId;
    _guardDescription = guardDescription;
  }

  public String getScope() {
    return "Guard";
  }

  public String getGuardID() {
    return _guardId;
  }

  public KAoSGuardDescription getGuardDescription() {
    return _guardDescription;
  }
}
