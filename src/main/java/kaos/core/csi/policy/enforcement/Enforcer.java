package kaos.core.csi.policy.enforcement;

import kaos.core.csi.extension.KAoSExtensionComponent;

/**
 * Interface for a component that enforces constraints specified in Ontology-based Policies.
 */
public interface Enforcer extends KAoSExtensionComponent
{
}
