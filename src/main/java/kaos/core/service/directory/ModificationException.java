/*
 * Checked exception for a directory modification that could not be fully applied; it can carry the
 * list of failed modifications.
 */
package kaos.core.service.directory;

import java.util.List;

public class ModificationException extends Exception {
  private List _failedMods;

  public ModificationException() {
    super();
  }

  public ModificationException (String msg) {
    super(msg);
  }

  public List getFailedMods() {
    return _failedMods;
  }

  public void setFailedMods(List mods) {
    _failedMods = mods;
  }
}
