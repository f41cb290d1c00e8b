/*
 * Type that ModelPolicyList admits: name, attribute list and its count, plus settable in-force,
 * fixed-set and single-valued flags.
 */
package kaos.kpat.models;

public interface iModelPolicy {
    public String getName();

    public int getDomainItemCount();
    public ModelAttributeList getAttributeList();

    public boolean isInForce();
    public boolean isFixedSet();
    public boolean isSingleValued();
    public void setInForce(boolean inForce);
    public void setFixedSet(boolean isFixedSet);
    public void setSingleValued(boolean isSingleValued);
}
