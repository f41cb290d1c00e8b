package kaos.policy.history;

import kaos.core.csi.extension.KAoSExtensionComponent;
import kaos.policy.information.BasicActionDescription;

/**
 * An extension component that keeps a history of events and counts those of a given class.
 */
public interface KAoSEventHistoryComponent extends KAoSExtensionComponent {

  /**
   * Returns how many of the recorded events fully match the given event class.
   */
  public int countEventsOfType(BasicActionDescription eventClass);

}
