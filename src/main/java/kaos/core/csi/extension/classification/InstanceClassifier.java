/*
 * Extension component that answers a boolean classify query over actor, action, target and value,
 * given ontology interfaces by a setter.
 */
package kaos.core.csi.extension.classification;

import kaos.core.csi.extension.KAoSExtensionComponent;
import kaos.ontology.management.UnknownConceptException;
import kaos.policy.information.OntologyInterfaces;

public interface InstanceClassifier extends KAoSExtensionComponent{

	public boolean classify(String actor, Object action, String target, Object value) throws UnknownConceptException;

	public void setOntologyInterfaces(OntologyInterfaces ontologyInterfaces);
	
}
