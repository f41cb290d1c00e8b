package kaos.core.service.directory;

import java.util.ArrayList;
import java.util.List;

import kaos.core.util.KAoSConstants;

/** Default implementation of KAoSGuardDescription.  A new description is
 * of entity type GUARD.
 * @see KAoSGuardDescription
 */
public class DefaultKAoSGuardDescription extends DefaultKAoSEntityDescription
	                                     implements KAoSGuardDescription {

	/**
	 * Fixed so that descriptions serialized earlier can still be read; change it only when the
	 * serialized form is meant to change.
	 */
	static final long serialVersionUID = 4418190957412310628L;

	/**
	 * These key strings are private, unlike the agent keys, so other code reaches these lists only
	 * through the accessors below.
	 */
	private static final String CONTROLLED_ACTOR_CLASSES =
		"kaos.core.service.directory.controlled-actor-classes";
	private static final String CONTROLLED_ACTION_CLASSES =
		"kaos.core.service.directory.controlled-action-classes";

	public DefaultKAoSGuardDescription() {
		super();
	}

	/**
	 * The caller's list is copied.
	 * @see KAoSGuardDescription#setControlledActorClasses()
	 */
	public void setControlledActorClasses(List classOrProperties) {
		set(CONTROLLED_ACTOR_CLASSES, new ArrayList(classOrProperties));
	}

	/**
	 * The stored list is created empty on first access.
	 * @see KAoSGuardDescription#getControlledActorClasses()
	 */
	public List getControlledActorClasses() {
		// The empty list is stored before it is returned, so ids added through the returned list
		// are kept in the description.
		if (!containsKey(CONTROLLED_ACTOR_CLASSES)) {
			set(CONTROLLED_ACTOR_CLASSES, new ArrayList());
		}
		return (List) get(CONTROLLED_ACTOR_CLASSES);
	}

	/**
	 * The caller's list is copied.
	 * @see KAoSGuardDescription#setControlledActionClasses()
	 */
	public void setControlledActionClasses(List classes) {
		set(CONTROLLED_ACTION_CLASSES, new ArrayList(classes));
	}

	/**
	 * The stored list is created empty on first access.
	 * @see KAoSGuardDescription#getControlledActionClasses()
	 */
	public List getControlledActionClasses() {
		if (!containsKey(CONTROLLED_ACTION_CLASSES)) {
			set(CONTROLLED_ACTION_CLASSES, new ArrayList());
		}
		return (List) get(CONTROLLED_ACTION_CLASSES);
	}

	/**
	 * Called from the DefaultKAoSEntityDescription constructor.
	 */
	protected void initialize() {
		super.initialize();
		// Set after the base setup, so GUARD is the last entity type written.
		setEntityType(KAoSConstants.GUARD);
	}
}
