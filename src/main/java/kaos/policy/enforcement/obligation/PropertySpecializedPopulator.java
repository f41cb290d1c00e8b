package kaos.policy.enforcement.obligation;

import java.util.Set;

import kaos.core.csi.ActionInstanceDescription;
import kaos.policy.information.BasicActionDescription;

// populates the properties of a controlled action from the triggering action
public interface PropertySpecializedPopulator
{

  public Set populateProperty(String propertyName, BasicActionDescription controlBasicAD, ActionInstanceDescription triggerAID);

  /**
   * Returns a Set of KAoSProperty. The instantiator treats null or empty as failure and skips null
   * elements.
   */
  public Set populateProperties(BasicActionDescription controlBasicAD, ActionInstanceDescription triggerAID);

}
