package kaos.core.csi;

import java.util.Iterator;
import java.util.List;

/**
 * A capability identified by its name.
 */
public class AgentCapabilityImpl implements AgentCapability {

	private static final long serialVersionUID = 1L;

	private String _name;

	/**
	 * @param name - name of the capability
	 */
	public AgentCapabilityImpl(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	/**
	 * Tells whether every requested capability is among the found ones. Capabilities
	 * are compared by name.
	 *
	 * @param requested - the <code>AgentCapability</code>s searched for
	 * @param found - the <code>AgentCapability</code>s of an agent
	 * @return true if each requested capability has a found one with the same name
	 */
	public static boolean capabilitiesMatch(List requested, List found) {
		// A null or empty request matches anything, even a null found list.
		if (requested == null || requested.isEmpty()) {
			return true;
		}
		if (found == null) {
			return false;
		}
		Iterator reqIt = requested.iterator();
		while (reqIt.hasNext()) {
			String reqName = ((AgentCapability)reqIt.next()).getName();
			boolean matched = false;
			Iterator foundIt = found.iterator();
			while (foundIt.hasNext()) {
				String foundName = ((AgentCapability)foundIt.next()).getName();
				// Two null names count as a match. Several requested capabilities may all be
				// satisfied by the same found one.
				if (reqName == null ? foundName == null : reqName.equals(foundName)) {
					matched = true;
					break;
				}
			}
			if (!matched) {
				return false;
			}
		}
		return true;
	}

	public String toString() {
		return "AgentCapability: " + _name;
	}
}
