/*
 * Callbacks that EditablePolicyTemplate fires after it applies a change to its name, description,
 * template components or subtemplates.
 */
package kaos.kpat.policyTemplates.editor;

import kaos.kpat.policyTemplates.PolicyTemplate;

public interface EditablePolicyTemplateListener 
{
	public void changeInName(String name);
	public void changeInDescription(String description);
	public void changeAddedTemplateComponent(TemplateComponent tc);
	public void changeAddedTemplateComponent(int index, TemplateComponent tc);
	public void changeRemovedTemplateComponent(TemplateComponent tc);
	public void changeAddedSubtemplate(PolicyTemplate pt);
	public void changeRemovedSubtemplate(PolicyTemplate pt);
}
