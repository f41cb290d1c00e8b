package kaos.kpat.models;

import java.io.Serializable;
import java.util.HashSet;

/**
 * Set of actor classes; add rejects anything that is not an iModelActorClass, logging it and returning false
 * instead of throwing.
 */
public class ModelActorClassList extends HashSet implements Serializable {
  public boolean add(Object o) {
    // Null is refused as well, and logged as "null".
    if(o instanceof iModelActorClass) {
      return super.add(o);
    } else {
      System.err.println("ModelActorClassList: Error: Can't add object of type " + (o == null ? "null" : o.getClass().getName()));
      return false;
    }
  }
  /**
   * Prints, for example, "(ModelActorClassList: [c1, c2])".
   */
  public String toString() {
    return new StringBuffer().append("(ModelActorClassList: ").append(super.toString()).append(")").toString();
  }
}
