package kaos.core.csi;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.ActionConcepts;

/**
 * Implementation of <code>ActionInstanceDescription</code>. The action class is
 * the first type of the instance and the actor is also stored as the
 * <code>performedBy</code> property.
 */
public class ActionInstanceDescriptionImpl extends OntInstanceDescriptionImpl implements ActionInstanceDescription {

	private static final long serialVersionUID = 1L;

	/**
	 * Concept mapping of every description built here: no translation needed.
	 */
	private static final String KAOS_CONCEPT_MAPPING = "KAoS";

	private String _actor;
	private String _actionClassName;

	/**
	 * @param id - URI of the instance; null gives a generated one
	 * @param actionClassName - URI of the action class
	 * @param actor - ID of the actor performing the action
	 * @throws URISyntaxException if the id or the class is not a URI (or the class is null)
	 */
	public ActionInstanceDescriptionImpl(String id, String actionClassName, String actor)
		throws URISyntaxException {
		// The action class becomes the first type of the instance, which is where the
		// model-reading constructor looks for it.
		super(id, actionClassName);
		_actionClassName = actionClassName;
		_actor = actor;
		// A null actor adds no performedBy property, so a description read back from its model
		// also has a null actor.
		if (actor != null) {
			OntPropertyDescription performedBy = new OntPropertyDescriptionImpl(ActionConcepts.performedBy());
			performedBy.addValue(actor);
			addProperty(performedBy);
		}
	}

	/**
	 * @param id - URI of the instance; null gives a generated one
	 * @param actionClassName - URI of the action class
	 * @param actor - ID of the actor performing the action
	 * @param properties - property URI to (String) value
	 * @throws URISyntaxException if a URI is not valid
	 */
	public ActionInstanceDescriptionImpl(String id, String actionClassName, String actor, HashMap properties)
		throws URISyntaxException {
		this(id, actionClassName, actor);
		// A null map gives the same description as the three-argument constructor.
		if (properties == null) {
			return;
		}
		Iterator it = properties.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			OntPropertyDescription prop = new OntPropertyDescriptionImpl((String)entry.getKey());
			// Every value is stored as text; a null value becomes the string "null".
			prop.addValue(String.valueOf(entry.getValue()));
			addProperty(prop);
		}
	}

	/**
	 * Reads the description from the singleton model of the instance.
	 *
	 * @param instanceModel - model holding the instance named by its structure id
	 * @throws URISyntaxException if the model holds no valid instance
	 */
	public ActionInstanceDescriptionImpl(SerializableOntModelImpl instanceModel)
		throws URISyntaxException {
		super(instanceModel);
		// The first type is taken as the action class; with no types the class name stays null.
		Iterator typesIt = getTypes().iterator();
		if (typesIt.hasNext()) {
			_actionClassName = (String)typesIt.next();
		}
		OntPropertyDescription performedBy = getProperty(ActionConcepts.performedBy());
		// Only the first performedBy value becomes the actor; a missing property or an empty one
		// leaves it null.
		if (performedBy != null && !performedBy.getValues().isEmpty()) {
			_actor = (String)performedBy.getValues().iterator().next();
		}
	}

	public String getActor() {
		return _actor;
	}

	public String getActionClassName() {
		return _actionClassName;
	}

	public String getConceptMappingName() {
		return KAOS_CONCEPT_MAPPING;
	}

	/**
	 * No populator is named for descriptions built here.
	 */
	public String getPropertyPopulatorKey() {
		return null;
	}

	public String toString() {
		return super.toString() + "\n\tactor: " + _actor + "\n\taction class: " + _actionClassName;
	}
}
