package kaos.core.service.directory;

import java.util.List;

/**
 * A guard description is an entity description plus two lists: the actor classes and the action
 * classes it controls. Each setter takes a whole list.
 */
public interface KAoSGuardDescription extends KAoSEntityDescription {

  /**
   * Set the Guard's controlled class classifications given a List.  This
   * list will represent all the classes of agents controlled by the Guard.
   *
   * @param classOrProperties the controlled actor classes
   */
  public void setControlledActorClasses(List classOrProperties);

  /**
   * Get the Guard's controlled class classifications.
   *
   * @return a list of class classifications
   */
  public List getControlledActorClasses();

  /**
   * Set the Guard's controlled action classes.  
   *
   * @param classes the controlled action classes
   */
  public void setControlledActionClasses(List classes);

  /**
   * Get the Guard's controlled action classes.
   *
   * @return a list of class classifications
   */
  public List getControlledActionClasses();

}
