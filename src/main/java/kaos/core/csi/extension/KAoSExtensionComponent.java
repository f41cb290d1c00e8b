/*
 * Contract for a named plug-in tied to ontology concepts, with a settable enabled flag.
 */
package kaos.core.csi.extension;

import java.util.List;

public interface KAoSExtensionComponent {

	/*
	 * Accessor Methods
	 */

	public List getOntologicalAttributes();

	public String getName();

	public void setEnabledStatus(boolean status);

	public boolean getEnabledStatus();

}
