/*
 * Accepts a full policy list, or lists of added, changed and deleted policies.
 */
package kaos.policy.guard;

import java.util.List;

public interface PolicyDistributor {
    void setPolicies(List pl);
    void updatePolicies(List addPols, List changedPols, List delPols);
}
