/*
 * Carries a policy condition as given values rather than as a builder. The constructor takes the
 * class names, the models and the history container, and the two role-value map containers are
 * attached afterwards through their setters. The getters hand back the stored references, and
 * toString lists the parts that are set, reading the history's builder class name and registered
 * action class name from its container.
 */
package kaos.policy.information;

import java.io.Serializable;

import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.policy.history.OntologyActionHistoryContainer;

/**
 * <p>OntologyConditionContainer carries the condition of a policy: the condition class and its
 * model, the pertinent action history, if any, and the pertinent state class and its model, if
 * any, with their role-value maps.</p>
 */
public class OntologyConditionContainer implements Serializable {

  private static final long serialVersionUID = -7026419655321846213L;

  private String _conditionClassName;
  private SerializableOntModelImpl _conditionModel;
  private KAoSRoleValueMapContainer _conditionRVMContainer;
  private OntologyActionHistoryContainer _pertinentHistory;
  private String _pertinentStateClassName;
  private SerializableOntModelImpl _pertinentStateModel;
  private KAoSRoleValueMapContainer _pertinentStateRVMContainer;

  /**
   * The history and the state parts may be null.
   */
  public OntologyConditionContainer(String condClass,
                                    SerializableOntModelImpl condModel,
                                    OntologyActionHistoryContainer history,
                                    String stateClass,
                                    SerializableOntModelImpl stateModel) {
    // The arguments are stored without checks, so a null condition class or model is kept as
    // given; both role-value map fields start out null.
    _conditionClassName = condClass;
    _conditionModel = condModel;
    _pertinentHistory = history;
    _pertinentStateClassName = stateClass;
    _pertinentStateModel = stateModel;
  }

  public String getConditionClassName() {
    return _conditionClassName;
  }

  public SerializableOntModelImpl getConditionModel() {
    return _conditionModel;
  }

  /**
   * Until this is called, getConditionRVM returns null; a later call replaces the earlier
   * container.
   */
  public void setConditionRVM(KAoSRoleValueMapContainer container) {
    _conditionRVMContainer = container;
  }

  public KAoSRoleValueMapContainer getConditionRVM() {
    return _conditionRVMContainer;
  }

  public OntologyActionHistoryContainer getPertinentHistoryContainer() {
    return _pertinentHistory;
  }

  public String getPertinentStateClassName() {
    return _pertinentStateClassName;
  }

  public SerializableOntModelImpl getPertinentStateModel() {
    return _pertinentStateModel;
  }

  /**
   * The same holds for the state maps, which can be set even when no pertinent state class was
   * given.
   */
  public void setPertinentStateRVM(KAoSRoleValueMapContainer container) {
    _pertinentStateRVMContainer = container;
  }

  public KAoSRoleValueMapContainer getPertinentStateRVM() {
    return _pertinentStateRVMContainer;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("\n  condition class: ").append(_conditionClassName);
    if (_conditionRVMContainer != null) {
      buffer.append("\n  condition role-value maps: ").append(_conditionRVMContainer);
    }
    // Only the history's two class names are printed, not the container itself, so the container's
    // own toString plays no part here.
    if (_pertinentHistory != null) {
      buffer.append("\n  pertinent history class: ")
        .append(_pertinentHistory.getHistoryBuilderClassName())
        .append("\n  registered action class: ")
        .append(_pertinentHistory.getRegisteredActionClassName());
    }
    // The state model is never printed; only its class name is, and only when present.
    if (_pertinentStateClassName != null) {
      buffer.append("\n  pertinent state class: ").append(_pertinentStateClassName);
    }
    if (_pertinentStateRVMContainer != null) {
      buffer.append("\n  pertinent state role-value maps: ").append(_pertinentStateRVMContainer);
    }
    return buffer.toString();
  }
}
