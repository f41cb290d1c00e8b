package kaos.kpat.policyTemplates;

import java.io.Serializable;

/**
 * Extends Serializable, so implementations and everything they hold must be serializable.
 */
public interface TemplateComponentValue extends Serializable
{
    /**
     * Returns a string that constitutes the object's value. This will
	 * typically be displayed to the user.
	 */
	public String getUserFriendlyString();
}
