package kaos.kpat.models;

import java.io.Serializable;
import java.util.HashSet;

/**
 * Set of agents; add rejects anything that is not an iModelAgent, logging it and returning false
 * instead of throwing.
 */
public class ModelAgentList extends HashSet implements Serializable {
  public boolean add(Object o) {
    // ModelAgent nodes compare by identity, so two agents with the same name are both kept.
    if(o instanceof iModelAgent) {
      return super.add(o);
    } else {
      System.err.println("ModelAgentList: Error: Can't add object of type " + (o == null ? "null" : o.getClass().getName()));
      return false;
    }
  }
  public String toString() {
    return new StringBuffer().append("(ModelAgentList: ").append(super.toString()).append(")").toString();
  }
}
