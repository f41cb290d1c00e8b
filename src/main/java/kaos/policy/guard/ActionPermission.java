package kaos.policy.guard;

import java.security.Permission;

import kaos.core.csi.ActionInstanceDescription;

/**
 * The permission a guard checks: an action instance, named after the actor that asks for it
 * (or "noName" when there is none).
 */
public class ActionPermission extends Permission
{
  private static final long serialVersionUID = -2760283513650862951L;

  private ActionInstanceDescription _aid;

  public ActionPermission(String name, ActionInstanceDescription aid)
  {
    super(name);
    _aid = aid;
  }

  public ActionInstanceDescription getActionInstanceDescription()
  {
    return _aid;
  }

  /**
   * A permission implies only an equal one; the guard, not this class, decides what an action
   * instance allows.
   */
  public boolean implies(Permission p)
  {
    return equals(p);
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof ActionPermission)) {
      return false;
    }
    ActionPermission other = (ActionPermission) o;
    if (!getName().equals(other.getName())) {
      return false;
    }
    // Permissions are equal only with equal names and equal descriptions, or equal names and no
    // description on either side.
    return _aid == null ? other._aid == null : _aid.equals(other._aid);
  }

  public int hashCode()
  {
    // Only the name is hashed. Equal permissions therefore always hash alike, whatever the
    // description's own hashCode does.
    return getName().hashCode();
  }

  public String getActions()
  {
    // With no description the result is an empty string, not null.
    return _aid == null ? "" : _aid.getActionClassName();
  }
}
