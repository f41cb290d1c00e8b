package kaos.core.service.directory;

import java.util.Vector;

import javax.agent.service.directory.AgentDescription;

/**
 * DomainDescription describes a domain registered with the directory: its
 * name, its place in the domain hierarchy (parent and children) and the
 * modality and priority of the domain.
 */
public interface DomainDescription extends AgentDescription {

  /**
   * The values of the description are stored under these strings. Renaming one means values stored
   * under the old string are no longer found.
   */
  public static final String DOMAIN_NAME =
      "kaos.core.service.directory.domain-name";
  public static final String PARENT_NAME =
      "kaos.core.service.directory.domain-parent-name";
  public static final String CHILDREN_NAMES =
      "kaos.core.service.directory.domain-children-names";
  /** The modality of the domain, a policy concept (positive or negative authorization) */
  public static final String MODALITY =
      "kaos.core.service.directory.domain-modality";
  /**
   * The priority is kept as a String, not a number, so comparing priorities needs a parse.
   */
  public static final String PRIORITY =
      "kaos.core.service.directory.domain-priority";

  public String getDomainName();

  public void setDomainName(String name);

  public String getParentName();

  public void setParentName(String name);

  /**
   * Remove the parent of the domain, if it is the named one.
   * @param name the name of the parent to remove
   */
  public void removeParentName(String name);

  /**
   * @return the names (Strings) of the child domains, never null
   */
  public Vector getChildrenNames();

  /**
   * Takes a Vector of domain names as Strings, the same form that getChildrenNames returns.
   */
  public void setChildrenNames(Vector names);

  public void addChildName(String name);

  public boolean removeChildName(String name);

  public String getModality();

  public void setModality(String modality);

  public String getPriority();

  public void setPriority(String priority);

}
