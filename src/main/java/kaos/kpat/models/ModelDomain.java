package kaos.kpat.models;

import kaos.core.service.directory.DomainDescription;

/**
 * Domain node: its hosts, subdomains and virtual agents. Any of the lists may be null (the
 * invisible tree roots are built that way) and is then returned as null.
 */
public class ModelDomain extends ModelObject implements iModelDomain {
  private ModelHostList _hosts;
  private ModelDomainList _subdomains;
  private ModelAgentList _virtualAgents;
  /**
   * Not set by the constructor; null until setDescription is called.
   */
  private DomainDescription _description;

  public ModelDomain(String name, boolean governable, ModelPolicyList policies, ModelHostList hosts,
                     ModelDomainList subdomains, ModelAgentList virtualAgents) {
    // Unlike hosts and agents, a domain's governability is chosen by the caller.
    super(name, governable, policies);
    _hosts = hosts;
    _subdomains = subdomains;
    _virtualAgents = virtualAgents;
  }

  /**
   * Used as the subject scope of policies set on this domain.
   */
  public String getScope() {
    return "Domain";
  }

  public ModelHostList getHosts() {
    return _hosts;
  }

  public ModelDomainList getSubdomains() {
    return _subdomains;
  }

  public ModelAgentList getVirtualAgents() {
    return _virtualAgents;
  }

  public DomainDescription getDescription() {
    return _description;
  }

  public void setDescription(DomainDescription description) {
    _description = description;
  }
}
