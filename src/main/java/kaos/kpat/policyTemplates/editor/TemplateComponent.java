package kaos.kpat.policyTemplates.editor;

import java.awt.Component;
import java.io.Serializable;

import kaos.kpat.policyTemplates.PolicyTemplate;

/** The primary contract for classes to display themselves during the activity
  of creating a policy template.  As opposed to displaying themselves to a
  user of a policy template.
  */

public interface TemplateComponent extends Cloneable, Serializable {
  /** Return a clone of the object. */
  public Object clone() throws CloneNotSupportedException;

  /**
   * Returns the component used to edit this template component while the template is being built.
   */
  public Component getEditor();

  /** Returns single component that displays display of this.  This
    component should handle events appropriately. */
  public Component getDisplayComponent(PolicyTemplate temp);
}
