/*
 * Base for model objects: name, governable flag, scope, policies and string form.
 */
package kaos.kpat.models;

public interface iModelObject {
    public String getName();
    public boolean isGovernable();
    public String getScope();
    public ModelPolicyList getPolicies();
    public String toString();
}
