/*
 * Makes a serializable snapshot of an ActionHistoryBuilder: its class name, minimum cardinality,
 * role-value map container, and the registered action converted by PolicyInformationManager into a
 * BasicActionDescription. All values are copied in the constructor, and the getters only read
 * them.
 */
package kaos.policy.history;

import java.io.Serializable;

import kaos.core.util.Logger;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.policy.information.BasicActionDescription;
import kaos.policy.information.PolicyInformationManager;

public class ActionHistoryDescription implements Serializable {

  private static final long serialVersionUID = 3276088289134142618L;

  private String _actionHistoryBuilderClassName;
  private int _minCardinality;
  private BasicActionDescription _registeredAction;
  private KAoSRoleValueMapContainer _registeredActionRVMContainer;

  public ActionHistoryDescription(ActionHistoryBuilder ahb) {

    // A single try block, taken in this order. If getMinCardinality throws ValueNotSet because no
    // cardinality was set, the cardinality stays 0 and both the container and the action stay
    // null.
    try {
      _actionHistoryBuilderClassName = ahb.getClassName();
      _minCardinality = ahb.getMinCardinality();
      _registeredActionRVMContainer = ahb.getRegisteredActionRVMContainer();
      _registeredAction =
        PolicyInformationManager.readFromClassModel(ahb
            .getRegisteredActionClass());
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  public int getMinCardinality() {
    return _minCardinality;
  }

  public BasicActionDescription getRegisteredAction() {
    return _registeredAction;
  }

  public KAoSRoleValueMapContainer getRegisteredActionRVMContainer() {
    return _registeredActionRVMContainer;
  }

  public String getActionHistoryBuilderClassName() {
    return _actionHistoryBuilderClassName;
  }

  /**
   * The role-value map container is left out of this text.
   */
  public String toString() {

    StringBuffer buffer = new StringBuffer();
    buffer.append("\n    history action class name: ");
    buffer.append(_actionHistoryBuilderClassName);
    buffer.append("\n    cardinality: ");
    buffer.append(_minCardinality);
    buffer.append("\n    history action: ");
    buffer.append(_registeredAction);
    return buffer.toString();
  }

  private void printDebugString(String msg, int loggerDisplayLevel) {
    _logger.logMessage(("**** " + this.getClass().getName() + msg),
        loggerDisplayLevel);
    return;
  }

  /**
   * Static, so it is shared by all instances and not written during serialization.
   */
  private static Logger _logger =
    Logger.getLogger(ActionHistoryDescription.class.getName());

}
