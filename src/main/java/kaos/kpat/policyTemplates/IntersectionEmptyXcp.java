/*
 * Checked exception declared by TemplateComponentReference when a binding is added or changed.
 */
package kaos.kpat.policyTemplates;

public class IntersectionEmptyXcp extends Exception
{

}
