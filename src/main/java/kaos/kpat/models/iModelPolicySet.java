/*
 * Policy set view: name, description, set id and the ids of its policies.
 */
package kaos.kpat.models;

import java.util.Vector;

public interface iModelPolicySet {
   public String getName();
   public String getDescription();
   public String getSetId();
   public Vector getPolicyIDs();
}
