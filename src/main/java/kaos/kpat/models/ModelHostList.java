package kaos.kpat.models;

import java.io.Serializable;
import java.util.HashSet;

/**
 * Set of hosts; add rejects anything that is not an iModelHost, logging it and returning false
 * instead of throwing.
 */
public class ModelHostList extends HashSet implements Serializable {
  public boolean add(Object o) {
    // Null and other types are logged and refused, leaving the set unchanged.
    if(o instanceof iModelHost) {
      return super.add(o);
    } else {
      System.err.println("ModelHostList: Error: Can't add object of type " + (o == null ? "null" : o.getClass().getName()));
      return false;
    }
  }
  /**
   * Prints, for example, "(ModelHostList: [h1])".
   */
  public String toString() {
    return new StringBuffer().append("(ModelHostList: ").append(super.toString()).append(")").toString();
  }
}
