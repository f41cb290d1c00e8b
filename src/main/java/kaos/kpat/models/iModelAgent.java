/*
 * Model object for an agent: its GUID, directory description, agent container and execution
 * environments.
 */
package kaos.kpat.models;

import kaos.core.service.directory.KAoSAgentDescription;

public interface iModelAgent extends iModelObject {
  public String getGUID();
  public KAoSAgentDescription getAgentDescription();
  public iModelAgentContainer getAgentContainer();
  public ModelExecEnvList getExecEnvs();
}
