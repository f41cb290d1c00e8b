package kaos.core.csi;

import java.io.Serializable;

/**
 * A capability of an agent, kept in its description under
 * <code>kaos.core.service.directory.Agent-Capabilities</code>.
 */
public interface AgentCapability extends Serializable {

	/**
	 * Returns the name of the capability.
	 *
	 * @return the name of the capability
	 */
	public String getName();
}
