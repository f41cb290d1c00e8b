/*
 * Host node: a ModelObject always passed governable true, carrying its IP, OS and MAC strings,
 * guard ids, execution environments and domain, all kept as given; getScope reports "Host".
 */
package kaos.kpat.models;

import java.util.List;

/**
 * Host node inside a domain, with its address, the guards running on it and its execution
 * environments.
 */
public class ModelHost extends ModelObject implements iModelHost {
  private String _ip;
  private String _os;
  private String _mac;
  private List _guardIDs;
  private ModelExecEnvList _execEnvs;
  private ModelDomain _domain;

  public ModelHost(String name, String ip, String os, String mac, List guardIDs,
                   ModelPolicyList policies, ModelExecEnvList execEnvs, ModelDomain domain) {
    super(name, true, policies);
    _ip = ip;
    _os = os;
    _mac = mac;
    _guardIDs = guardIDs;
    _execEnvs = execEnvs;
    _domain = domain;
  }

  public String getScope() {
    return "Host";
  }

  /**
   * Returns the very set passed to the constructor, so adding exec envs to it changes this host.
   */
  public ModelExecEnvList getExecEnvs() {
    return _execEnvs;
  }

  public iModelDomain getDomain() {
    return _domain;
  }

  public List getGuardIDs() {
    return _guardIDs;
  }

  public String getIP() {
    return _ip;
  }

  public String getMAC() {
    return _mac;
  }

  public String getOS() {
    return _os;
  }
}
