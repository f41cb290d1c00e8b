package kaos.kpat.policyTemplates.editor;

import kaos.kpat.policyTemplates.TemplateComponentBinding;

/** Interface for changes to bindings
  @see kaos.kpat.policyTemplates.editor.ReferenceableTemplateComponent */

public interface RTCBindingListener {
    /** Called when a binding is added to the thing in which this listener
      is listening. */
    public void bindingAdded(TemplateComponentBinding binding);
    /** Called when a binding is changed in the thing in which this listener
      is listening. */
    public void bindingChanged(TemplateComponentBinding binding);
    /** Called when a binding is removed from the thing in which this listener
      is listening. */
    public void bindingRemoved(TemplateComponentBinding binding);
}
