package kaos.kpat.models;

import java.io.Serializable;
import java.util.HashSet;

/**
 * Set of domains; add rejects anything that is not an iModelDomain, logging it and returning false
 * instead of throwing.
 */
public class ModelDomainList extends HashSet implements Serializable {
  public boolean add(Object o) {
    // Null and other types are logged and refused rather than thrown on.
    if(o instanceof iModelDomain) {
      return super.add(o);
    } else {
      System.err.println("ModelDomainList: Error: Can't add object of type " + (o == null ? "null" : o.getClass().getName()));
      return false;
    }
  }
  /**
   * Prints, for example, "(ModelDomainList: [d1, d2])", each domain by its name.
   */
  public String toString() {
    return new StringBuffer().append("(ModelDomainList: ").append(super.toString()).append(")").toString();
  }
}
