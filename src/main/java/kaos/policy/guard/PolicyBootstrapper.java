/*
 * Supplies the initial policies for a given root and a default modality.
 */
package kaos.policy.guard;

import java.util.List;

public interface PolicyBootstrapper {
    List getBootPolicies(String root);
    boolean getDefaultModality();
}
