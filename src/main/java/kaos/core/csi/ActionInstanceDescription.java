package kaos.core.csi;

import java.io.Serializable;

/**
 * Describes one instance of an action: its class, the actor performing it and
 * its properties (<code>OntPropertyDescription</code>s keyed by property URI).
 * The actor is also held as the <code>performedBy</code> property.
 * <p>
 * Travels in remote method calls, so it is <code>Serializable</code>.
 */
public interface ActionInstanceDescription extends OntInstanceDescription, Serializable {

	/**
	 * Returns the ID of the actor performing the action.
	 *
	 * @return the actor ID
	 */
	public String getActor();

	/**
	 * Returns the URI of the action class the instance was created for.
	 *
	 * @return the action class URI
	 */
	public String getActionClassName();

	/**
	 * Returns the name of the concept mapping the description is expressed in;
	 * <code>"KAoS"</code> means no translation is needed.
	 *
	 * @return the concept mapping name
	 */
	public String getConceptMappingName();

	/**
	 * Returns the key of the <code>PropertySpecializedPopulator</code> to be used
	 * for the description, or null if none.
	 *
	 * @return the populator key or null
	 */
	public String getPropertyPopulatorKey();
}
