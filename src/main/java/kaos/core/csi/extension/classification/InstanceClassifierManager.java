/*
 * Extension-component manager service that also looks up an instance classifier for an ontology
 * attribute.
 */
package kaos.core.csi.extension.classification;

import javax.agent.service.Service;

import kaos.core.csi.extension.KAoSExtensionComponentManager;

public interface InstanceClassifierManager extends KAoSExtensionComponentManager, Service {

	public InstanceClassifier getClassifier(String ontologyAttribute);
}
