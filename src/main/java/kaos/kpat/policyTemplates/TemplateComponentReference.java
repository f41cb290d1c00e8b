package kaos.kpat.policyTemplates;

import java.util.List;

/**
 ** A TemplateComponentReference defines a user-selectable input
 ** that allows a template to accept a value.
 */
public interface TemplateComponentReference
{
	/**
	 ** Returns a display label for the reference.
	 **/
    public String getLabel();

	/**
	 * Add a new binding.
	 */
	public void addBinding(TemplateComponentBinding b)
					throws IntersectionEmptyXcp;

	/**
	 ** Change a binding
	 */
	public void changeBinding(TemplateComponentBinding b)
					throws IntersectionEmptyXcp;

    /**
	 ** Removes a binding.
	 **/
    public void removeBinding(TemplateComponentBinding binding);

    /**
	 ** Returns a list of possible values for this binding.
	 ** It is up to implementors of this method to enforce any
	 ** consistency requirements.
	 **/
    public List getPossibleValues();

	/**
	 ** Returns a list of all values the user has selected for
	 ** this binding.
	 **/
	public List getSelectedValues();

	/**
	 ** Assigns the currently selected values for this binding
	 **/
	public void setSelectedValues(List selectedValues);

	/**
	 ** Returns a list of bindings.
	 **/
	public List getBindings();
}
