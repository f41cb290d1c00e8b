/*
 * Model object with execution environments, domain, guard ids and IP, MAC and OS strings.
 */
package kaos.kpat.models;

import java.util.List;

public interface iModelHost extends iModelObject {
  public ModelExecEnvList getExecEnvs();
  public iModelDomain getDomain();
  public List getGuardIDs();
  public String getIP();
  public String getMAC();
  public String getOS();
}
