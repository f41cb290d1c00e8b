/*
 * Guard id with its directory description; this type does not extend iModelObject.
 */
package kaos.kpat.models;

import kaos.core.service.directory.KAoSGuardDescription;

public interface iModelGuard {
  public String getGuardID();
  public KAoSGuardDescription getGuardDescription();
}
