package kaos.core.service.directory;

import java.util.List;

/**
 * The KAoSUserDescription interface describes basic things like 
 * username, password and roles of the user to be registered.
 */
public interface KAoSUserDescription {

  public void setUserid(String userid);

  public String getUserid();
  
  public void setPassword(String password);

  public String getPassword();

  /**
   * Roles are a raw List. This interface does not fix the element type.
   */
  public List getRoleList();

  public void setRoleList(List roles);

}
