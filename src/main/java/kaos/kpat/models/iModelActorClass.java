/*
 * Model object that also lists its subclasses.
 */
package kaos.kpat.models;

public interface iModelActorClass extends iModelObject {
  public ModelActorClassList getSubclasses();
}
