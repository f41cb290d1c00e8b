/*
 * Turns a KAoSConditionBuilder into a serializable description once, in the constructor, and keeps
 * no reference to the builder. The pertinent history is converted through ActionHistoryDescription
 * and the pertinent state through PolicyInformationManager.readFromClassModel, and either stays
 * null when the builder has none. Afterwards only the condition role-value maps and the history
 * can be read back, while toString prints every part that was set.
 */
package kaos.policy.information;

import java.io.Serializable;

import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.policy.history.ActionHistoryBuilder;
import kaos.policy.history.ActionHistoryDescription;
import kaos.policy.util.KAoSConditionBuilder;

/**
 * <p>KAoSConditionDescription is the guard's reading of a policy condition: the pertinent action
 * history (a number of registered actions that must have happened) and the pertinent state, each
 * optional, with the condition's role-value maps.</p>
 */
public class KAoSConditionDescription implements Serializable {

  private static final long serialVersionUID = 8415006214418839756L;

  private String _conditionClassName;
  private KAoSRoleValueMapContainer _conditionRVMContainer;
  private ActionHistoryDescription _pertinentHistory;
  private BasicActionDescription _pertinentState;
  private KAoSRoleValueMapContainer _pertinentStateRVMContainer;

  public KAoSConditionDescription(KAoSConditionBuilder kcb) {
    // If reading the class name fails, the failure is only printed: the name stays null, toString
    // shows it as "null", and the rest of the condition is still read.
    try {
      _conditionClassName = kcb.getConditionClassName();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    _conditionRVMContainer = kcb.getConditionRVMContainer();
    ActionHistoryBuilder history = kcb.getPertinentHistoryClass();
    if (history != null) {
      _pertinentHistory = new ActionHistoryDescription(history);
    }
    KAoSClassBuilderImpl state = kcb.getPertinentStateClass();
    // The state role-value maps are taken only together with a state class, so they stay null when
    // the builder has maps but no state.
    if (state != null) {
      _pertinentState = PolicyInformationManager.readFromClassModel(state);
      _pertinentStateRVMContainer = kcb.getPertinentStateRVMContainer();
    }
  }

  public KAoSRoleValueMapContainer getConditionRVMContainer() {
    return _conditionRVMContainer;
  }

  /**
   * Null when the condition has no pertinent history.
   */
  public ActionHistoryDescription getPertinentHistory() {
    return _pertinentHistory;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    // The class name is always printed; every other part is printed only when it is non-null.
    buffer.append("\n  condition class: ").append(_conditionClassName);
    if (_pertinentHistory != null) {
      buffer.append("\n  pertinent history: ").append(_pertinentHistory);
    }
    if (_pertinentState != null) {
      buffer.append("\n  pertinent state: ").append(_pertinentState);
    }
    if (_conditionRVMContainer != null) {
      buffer.append("\n  role-value maps: ").append(_conditionRVMContainer);
    }
    if (_pertinentStateRVMContainer != null) {
      buffer.append("\n  state role-value maps: ").append(_pertinentStateRVMContainer);
    }
    return buffer.toString();
  }
}
