package kaos.core.csi.policy.enforcement;

import kaos.core.csi.extension.KAoSExtensionComponentManager;

/**
 * Registry where enforcers register and are looked up by an ontological attribute they control.
 */
public interface EnforcerManager extends KAoSExtensionComponentManager
{


    /**
     * This method returns one of the Enforcers if there is an enforcer
     * managing an attribute that fulfills the ontological description.
     *
     * @param ontologicalDescription
     * @return an Enforcer that meets the description.
     */
    public Enforcer getEnforcer(String ontologicalDescription);

}
