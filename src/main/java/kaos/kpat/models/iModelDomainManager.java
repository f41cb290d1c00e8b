/*
 * Agent that also reports a domain, a host and a port string.
 */
package kaos.kpat.models;

public interface iModelDomainManager extends iModelAgent {
  public ModelDomain getDMDomain();
  public ModelHost getDMHost();
  public String getDMPort();
}
