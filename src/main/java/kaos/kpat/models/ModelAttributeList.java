package kaos.kpat.models;

import java.io.Serializable;
import java.util.Vector;

/**
 * Attributes of a policy in their original order (the first is the ONTOLOGY_CONTENT one); add
 * rejects anything that is not an iModelAttribute, logging it and returning false instead of
 * throwing.
 */
public class ModelAttributeList extends Vector implements Serializable {
  public boolean add(Object o) {
    // Unlike the set-based lists, this Vector keeps duplicates and insertion order, which the
    // ONTOLOGY_CONTENT-first rule depends on.
    if(o instanceof iModelAttribute) {
      return super.add(o);
    } else {
      System.err.println("ModelAttributeList: Error: Can't add object of type " + (o == null ? "null" : o.getClass().getName()));
      return false;
    }
  }
  public String toString() {
    return new StringBuffer().append("(ModelAttributeList: ").append(super.toString()).append(")").toString();
  }
}
