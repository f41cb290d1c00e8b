package kaos.kpat.models;

/**
 * Actor class node (an ontology class of actors) with its subclasses.
 */
public class ModelActorClass extends ModelObject implements iModelActorClass {
  private ModelActorClassList _subclasses;

  public ModelActorClass(String name, boolean governable, ModelPolicyList policies,
                         ModelActorClassList subclasses) {
    // Whether policies may be set is left to the caller, unlike agents and hosts, which are always
    // governable.
    super(name, governable, policies);
    _subclasses = subclasses;
  }

  public String getScope() {
    return "Actor Class";
  }

  public ModelActorClassList getSubclasses() {
    return _subclasses;
  }
}
