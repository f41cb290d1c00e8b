/*
 * Model object that also returns a list of hosts.
 */
package kaos.kpat.models;

public interface iModelDomain extends iModelObject {
  public ModelHostList getHosts();
}
