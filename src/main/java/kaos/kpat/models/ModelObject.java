package kaos.kpat.models;

/**
 * Base of the tree nodes that may carry policies: a name, whether policies may be set on it, and
 * its own policy list. Equality is identity, since the trees and the policy-to-object map hold
 * these nodes by reference.
 */
public abstract class ModelObject implements iModelObject {
  private String _name;
  private boolean _governable;
  private ModelPolicyList _policies;

  public ModelObject(String name, boolean governable, ModelPolicyList policies) {
    _name = name;
    _governable = governable;
    // Held by reference, so adding to getPolicies() changes this node's own policies.
    _policies = policies;
  }

  public String getName() {
    return _name;
  }

  /**
   * Fixed at construction; false means no policy may be set on this node.
   */
  public boolean isGovernable() {
    return _governable;
  }

  /**
   * The level name used as the subject scope of policies set on this node, e.g. "Domain".
   */
  public abstract String getScope();

  public ModelPolicyList getPolicies() {
    return _policies;
  }

  public String toString() {
    return _name;
  }
}
