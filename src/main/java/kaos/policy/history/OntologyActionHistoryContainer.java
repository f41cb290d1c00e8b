/*
 * Bundles the name and serializable ontology model of a history-builder class with those of a
 * registered action class, so they travel as one Serializable object. The constructor fixes these
 * four values, while the role-value map container for the registered action is attached afterwards
 * through its own setter. Readers therefore have to allow for that container being absent.
 */
package kaos.policy.history;

import java.io.Serializable;

import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.SerializableOntModelImpl;

/**
 * <p>OntologyActionHistoryContainer carries an action history class across the wire: the history
 * class and its model, and the registered action class and its model, with the role-value maps
 * on the registered action.</p>
 */
public class OntologyActionHistoryContainer implements Serializable {

  /**
   * Changing this value makes instances serialized with the current value fail to deserialize.
   */
  private static final long serialVersionUID = 2958140687442251340L;

  private String _historyBuilderClassName;
  private SerializableOntModelImpl _historyBuilderModel;
  private String _registeredActionClassName;
  private SerializableOntModelImpl _registeredActionModel;
  /**
   * The constructor leaves this field unassigned; only setRegisteredActionRVMContainer writes it.
   */
  private KAoSRoleValueMapContainer _registeredActionRVMContainer;

  /**
   * Stores the given references as they are, with no null checks or copying.
   */
  public OntologyActionHistoryContainer(String historyClass,
                                        SerializableOntModelImpl historyModel,
                                        String registeredActionClass,
                                        SerializableOntModelImpl registeredActionModel) {
    _historyBuilderClassName = historyClass;
    _historyBuilderModel = historyModel;
    _registeredActionClassName = registeredActionClass;
    _registeredActionModel = registeredActionModel;
  }

  public String getHistoryBuilderClassName() {
    return _historyBuilderClassName;
  }

  public SerializableOntModelImpl getHistoryBuilderModel() {
    return _historyBuilderModel;
  }

  public String getRegisteredActionClassName() {
    return _registeredActionClassName;
  }

  public SerializableOntModelImpl getRegisteredActionModel() {
    return _registeredActionModel;
  }

  /**
   * Each call replaces the previous container, and passing null clears it.
   */
  public void setRegisteredActionRVMContainer(KAoSRoleValueMapContainer container) {
    _registeredActionRVMContainer = container;
  }

  /**
   * Null until set.
   */
  public KAoSRoleValueMapContainer getRegisteredActionRVMContainer() {
    return _registeredActionRVMContainer;
  }

}
