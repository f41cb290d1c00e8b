package kaos.core.service.directory;

import java.util.ArrayList;
import java.util.List;

import kaos.core.csi.AgentCapability;
import kaos.core.util.KAoSConstants;
import kaos.ontology.vocabulary.ActorConcepts;

/** Default implementation of KAoSAgentDescription.  A new description is
 * of entity type AGENT, of ontological type Agent, and UNGUARDED.
 * @see KAoSAgentDescription
 */
public class DefaultKAoSAgentDescription extends DefaultKAoSEntityDescription
	                                     implements KAoSAgentDescription {

	/**
	 * Fixed so that descriptions serialized earlier can still be read; change it only when the
	 * serialized form is meant to change.
	 */
	static final long serialVersionUID = -5274381086620495214L;

	public DefaultKAoSAgentDescription() {
		super();
	}

	/**
	 * @see KAoSAgentDescription#getAgentNickname()
	 */
	public String getAgentNickname() {
		return (String) get(AGENT_NICKNAME);
	}

	/**
	 * @see KAoSAgentDescription#setAgentNickname()
	 */
	public void setAgentNickname(String nickname) {
		set(AGENT_NICKNAME, nickname);
	}

	/**
	 * @see KAoSAgentDescription#getAgentContainer()
	 */
	public String getAgentContainer() {
		return (String) get(AGENT_CONTAINER);
	}

	/**
	 * @see KAoSAgentDescription#setAgentContainer()
	 */
	public void setAgentContainer(String containerId) {
		set(AGENT_CONTAINER, containerId);
	}

	/**
	 * The stored list is created on first access and returned itself, so a guard
	 * adds its id to this list.
	 * @see KAoSAgentDescription#getGuardIDs()
	 */
	public List getGuardIDs() {
		if (!containsKey(GUARD_IDS)) {
			set(GUARD_IDS, new ArrayList());
		}
		return (List) get(GUARD_IDS);
	}

	/**
	 * @see KAoSAgentDescription#removeGuardID()
	 */
	public boolean removeGuardID(String guardId) {
		// Checked first so that a remove on a description with no guards does not create an empty
		// guard list.
		if (!containsKey(GUARD_IDS))
			return false;
		return getGuardIDs().remove(guardId);
	}

	/**
	 * @see KAoSAgentDescription#getSecurityStatus()
	 */
	public String getSecurityStatus() {
		return (String) get(SECURITY_STATUS);
	}

	/**
	 * @see KAoSAgentDescription#setSecurityStatus()
	 */
	public void setSecurityStatus(String status) {
		set(SECURITY_STATUS, status);
	}

	/**
	 * @see KAoSAgentDescription#addCapability()
	 */
	public void addCapability(AgentCapability capability) {
		// getCapabilities stores an empty list when none exists, so the first add needs no
		// separate set.
		getCapabilities().add(capability);
	}

	/**
	 * @see KAoSAgentDescription#removeCapability()
	 */
	public boolean removeCapability(AgentCapability capability) {
		// Checked first so that a remove does not create an empty capability list that was never
		// set.
		if (!containsKey(AGENT_CAPABILITIES))
			return false;
		return getCapabilities().remove(capability);
	}

	/**
	 * @see KAoSAgentDescription#getCapabilities()
	 */
	public List getCapabilities() {
		if (!containsKey(AGENT_CAPABILITIES)) {
			set(AGENT_CAPABILITIES, new ArrayList());
		}
		return (List) get(AGENT_CAPABILITIES);
	}

	/**
	 * The caller's list is copied.
	 * @see KAoSAgentDescription#setCapabilities()
	 */
	public void setCapabilities(List capabilities) {
		set(AGENT_CAPABILITIES, new ArrayList(capabilities));
	}

	/**
	 * Called from the DefaultKAoSEntityDescription constructor.
	 */
	protected void initialize() {
		// The base setup runs before the agent values, so the type, ontological type and status
		// below are the last ones written. This runs during the superclass constructor, so it must
		// not rely on instance fields of this class.
		super.initialize();
		setEntityType(KAoSConstants.AGENT);
		// every agent is of ontological type Agent, further types are added to it
		addEntityOntologicalType(ActorConcepts.Agent(), "");
		// A new agent stays UNGUARDED until setSecurityStatus is called again.
		setSecurityStatus(KAoSConstants.UNGUARDED);
	}
}
