package kaos.kpat.models;

import java.io.Serializable;
import java.util.HashSet;

/**
 * Set of agent containers; add rejects anything that is not an iModelAgentContainer, logging it and returning false
 * instead of throwing.
 */
public class ModelAgentContainerList extends HashSet implements Serializable {
  public boolean add(Object o) {
    // Anything else, null included, is logged to standard error and refused; addAll goes through
    // this check too.
    if(o instanceof iModelAgentContainer) {
      return super.add(o);
    } else {
      System.err.println("ModelAgentContainerList: Error: Can't add object of type " + (o == null ? "null" : o.getClass().getName()));
      return false;
    }
  }
  public String toString() {
    return new StringBuffer().append("(ModelAgentContainerList: ").append(super.toString()).append(")").toString();
  }
}
