/*
 * Registers only KAoSEventHistoryComponent extensions and totals their event counts for a given
 * action description.
 */
package kaos.policy.history;

import java.io.Serializable;
import java.util.Vector;

import kaos.core.csi.extension.KAoSExtensionComponent;
import kaos.core.csi.extension.KAoSExtensionComponentManagerImpl;
import kaos.policy.information.BasicActionDescription;

public class EventsHistoryManager extends KAoSExtensionComponentManagerImpl
  implements Serializable {

  private static final long serialVersionUID = -6185198045082710013L;

  /**
   * Constructor EventsHistoryManager
   * @param type
   */
  public EventsHistoryManager(String type) {
    super(type);
  }

  /**
   * Registers the given extension component
   * @param associatedOntType
   * @param extComp
   */
  public void setKAoSExtensionComponent(String associatedOntType,
    KAoSExtensionComponent extComp) {
    // This check is what backs the cast in countEventsOfType for components registered through
    // this method.
    if (!(extComp instanceof KAoSEventHistoryComponent)) {
      throw new IllegalArgumentException(
        "Component is not a KAoSEventHistoryComponent");
    }
    super.registerComponent(extComp);
  }

  // return the total number of events of the given type over all components
  public int countEventsOfType(BasicActionDescription eventClass) {
    Vector components = super.getAllKAoSExtensionComponents();
    int count = 0;
    // Sums each component's own count. With no components the result is 0; two components
    // reporting 3 and 4 give 7.
    for (int i = 0; i < components.size(); i++) {
      KAoSEventHistoryComponent khc =
        (KAoSEventHistoryComponent) components.elementAt(i);
      count = count + khc.countEventsOfType(eventClass);
    }
    return count;
  }

}
