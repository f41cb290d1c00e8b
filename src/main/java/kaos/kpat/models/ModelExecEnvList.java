package kaos.kpat.models;

import java.io.Serializable;
import java.util.HashSet;

/**
 * Set of execution environments; add rejects anything that is not an iModelExecEnv, logging it and returning false
 * instead of throwing.
 */
public class ModelExecEnvList extends HashSet implements Serializable {
  public boolean add(Object o) {
    // Null and other types are logged to standard error and refused; addAll on this set goes
    // through the same check.
    if(o instanceof iModelExecEnv) {
      return super.add(o);
    } else {
      System.err.println("ModelExecEnvList: Error: Can't add object of type " + (o == null ? "null" : o.getClass().getName()));
      return false;
    }
  }
  public String toString() {
    return new StringBuffer().append("(ModelExecEnvList: ").append(super.toString()).append(")").toString();
  }
}
