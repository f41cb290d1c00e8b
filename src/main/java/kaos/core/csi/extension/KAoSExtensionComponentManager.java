/*
 * Service contract for a registry of extension components of one repository type: components are
 * registered and removed by name, found by ontology concept, switched on or off, listed, cleared
 * and summarised as a concept-to-name table.
 */
package kaos.core.csi.extension;

import java.util.Hashtable;
import java.util.Vector;

import javax.agent.service.Service;

public interface KAoSExtensionComponentManager extends Service {
	
	public String getRepositoryManagerType();

	public boolean registerComponent(KAoSExtensionComponent extensionComponent);

	public boolean deregisterComponent(String name);

	public KAoSExtensionComponent getComponent(String associatedOntType);

	public void changeComponentEnabledStatus(String associatedOntType, boolean state);

	public boolean getComponentEnabledStatus(String associatedOntType);

	public Vector getAllKAoSExtensionComponents();

	public void removeAllKAoSExtensionComponents();
	
	public Hashtable getRepositoryTableInformation();
}
