/*
 * Builds an OWL class in a Jena ontology model that describes a history of actions. The class is
 * an intersection based on ActionHistory, with an all-values-from restriction on
 * hasRegisteredAction naming the registered action class and an optional min-cardinality
 * restriction on the same property. setRegisteredAction and setMinCardinality each create their
 * restriction once, and later calls only overwrite its range or count.
 * getOntologyActionHistoryContainer packs the history model, the action's model and its role-value
 * map container into one container. readFromActionHistoryContainer rebuilds the builder from such
 * a container, telling restrictions apart by their label.
 */
package kaos.policy.history;

import com.hp.hpl.jena.ontology.AllValuesFromRestriction;
import com.hp.hpl.jena.ontology.MinCardinalityRestriction;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.Restriction;

import java.util.Iterator;

import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.ClassNameNotSet;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.util.ValueNotSet;
import kaos.ontology.vocabulary.ActionHistoryConcepts;

public class ActionHistoryBuilder extends KAoSClassBuilderImpl {

  // minimum cardinality restriction on the registered action property
  private MinCardinalityRestriction _minCardinality;
  // all values from restriction on the registered action property
  private Restriction _historyRestriction;

  // property holding the registered action
  private OntProperty _hasRegisteredAction;
  /**
   * Builder of the action class the history records. It stays null until setRegisteredAction or
   * readFromActionHistoryContainer sets it, and the getters below throw while it is null.
   */
  private KAoSClassBuilderImpl _registeredAction;
  /**
   * Only carried along into and out of the container; it is never added to the ontology model.
   */
  private KAoSRoleValueMapContainer _registeredActionRVMContainer;

  public ActionHistoryBuilder(String classURI) {
    super(classURI);
    // ActionHistory is the base class
    try {
      // A failure here is only printed, so construction goes on without the base class.
      super.addBaseClass(ActionHistoryConcepts.ActionHistory);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Created in this builder's own model. readActionHistoryFromModel replaces it with the
    // property found on a loaded coginst_Class restriction.
    _hasRegisteredAction =
      _currentClassModel.createObjectProperty(ActionHistoryConcepts
          .hasRegisteredAction());
  }

  public void setRegisteredAction(KAoSClassBuilderImpl action)
    throws ClassNameNotSet {

    // Stored before the model check, so the action is kept even when ClassNameNotSet is thrown.
    _registeredAction = action;
    if (_currentClassModel == null)
      throw new ClassNameNotSet();

    OntClass newRangeCls = null;
    try {
      // If creation fails, newRangeCls stays null and the restriction below is built or updated
      // with that null range.
      newRangeCls = _currentClassModel.createClass(action.getClassName());
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // Only the first call builds the restriction and adds it to the intersection, so the class
    // never gets a second all-values-from operand for this property.
    if (_historyRestriction == null) {
      // The name is the namespace plus the current restriction count. For example, "ns#" with two
      // stored restrictions gives "ns#Restriction2".
      String restrictionName =
        _classNameSpace + "Restriction" + _restrictions.size();

      _historyRestriction =
        _currentClassModel.createAllValuesFromRestriction(restrictionName,
            _hasRegisteredAction, newRangeCls);
      // This label is how readActionHistoryFromModel later recognizes the registered action
      // restriction.
      _historyRestriction.addLabel("coginst_Class", null);
      _restrictions.put(ActionHistoryConcepts.hasRegisteredAction(),
          _historyRestriction);
      _currentClass.asIntersectionClass().addOperand(_historyRestriction);

      // also update the list of known role properties
      _propertyNames.add(ActionHistoryConcepts.hasRegisteredAction());
    }
    else {
      // the restriction exists, overwrite its range
      AllValuesFromRestriction avfr =
        _historyRestriction.asAllValuesFromRestriction();
      // Changes the range in place; the restriction's name and its map entry stay the same.
      avfr.setAllValuesFrom(newRangeCls);
    }

    return;
  }

  /**
   * If getClassName fails, the error is printed and control falls through to ClassNameNotSet.
   */
  public String getRegisteredActionClassName() throws ClassNameNotSet {
    if (_registeredAction != null) {
      try {
        return _registeredAction.getClassName();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    throw new ClassNameNotSet();
  }

  public KAoSClassBuilderImpl getRegisteredActionClass() throws ValueNotSet {
    if (_registeredAction != null)
      return _registeredAction;
    throw new ValueNotSet();
  }

  public SerializableOntModelImpl getRegisteredActionClassModel()
    throws ValueNotSet {
    if (_registeredAction != null) {
      try {
        // The action builder's getOntClass supplies the serializable model that the container
        // stores next to the history model.
        return _registeredAction.getOntClass();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    throw new ValueNotSet();
  }

  /** Sets the minimum cardinality of the registered actions */
  public void setMinCardinality(int count) throws ClassNameNotSet {
    if (_currentClassModel == null)
      throw new ClassNameNotSet();

    if (_minCardinality == null) {
      // The name is fixed, so a builder holds at most one min-cardinality restriction.
      String restrictionName = _classNameSpace + "MinCardinalityRestriction";
      _minCardinality =
        _currentClassModel.createMinCardinalityRestriction(restrictionName,
            _hasRegisteredAction, count);
      // Any label other than coginst_Class makes the reader treat the restriction as this
      // cardinality restriction.
      _minCardinality.addLabel("coginst_Cardinality", null);
      _currentClass.asIntersectionClass().addOperand(_minCardinality);
    }
    else {
      MinCardinalityRestriction mcr =
        _minCardinality.asMinCardinalityRestriction();
      // For example, setMinCardinality(1) followed by setMinCardinality(3) leaves one restriction
      // with count 3.
      mcr.setMinCardinality(count);
    }
    return;
  }

  public int getMinCardinality() throws ValueNotSet {
    if (_minCardinality != null) {
      // Set only by setMinCardinality or by reading a model that has a restriction not labelled
      // coginst_Class.
      return _minCardinality.getMinCardinality();
    }

    throw new ValueNotSet();
  }

  /**
   * Needs a registered action. Without one, getRegisteredActionClassName throws, the exception is
   * printed, and null is returned.
   */
  public OntologyActionHistoryContainer getOntologyActionHistoryContainer() {
    OntologyActionHistoryContainer oac = null;
    try {
      oac =
        new OntologyActionHistoryContainer(this.getClassName(), this
            .getOntClass(), this.getRegisteredActionClassName(), this
            .getRegisteredActionClassModel());
    }
    catch (Exception e) {
      e.printStackTrace();
    }

    // The role-value map container is attached only when the container was built.
    if (oac != null && _registeredActionRVMContainer != null) {
      oac.setRegisteredActionRVMContainer(_registeredActionRVMContainer);
    }
    return oac;
  }

  public void setRegisteredActionRVMContainer(
    KAoSRoleValueMapContainer actionContainer) {
    _registeredActionRVMContainer = actionContainer;
  }

  public KAoSRoleValueMapContainer getRegisteredActionRVMContainer() {
    return _registeredActionRVMContainer;
  }

  /**
   * Two separate try blocks, so the role-value map container is still copied when reading either
   * model fails.
   */
  public void readFromActionHistoryContainer(OntologyActionHistoryContainer oac) {
    try {
      SerializableOntModelImpl history = oac.getHistoryBuilderModel();
      String historyClass = oac.getHistoryBuilderClassName();
      readActionHistoryFromModel(history, historyClass);

      readRegisteredActionFromModel(oac.getRegisteredActionModel(), oac
          .getRegisteredActionClassName());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    try {
      setRegisteredActionRVMContainer(oac.getRegisteredActionRVMContainer());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return;
  }

  /**
   * Replaces this builder's model and namespace with the loaded ones, so later setters and
   * generated restriction names work on the loaded model.
   */
  private void readActionHistoryFromModel(SerializableOntModelImpl model,
    String classURI) {
    _currentClassModel = model;
    _classNameSpace = classURI;

    Restriction res = null;
    OntProperty dc = null;

    Iterator it = _currentClassModel.listRestrictions();
    while (it.hasNext()) {
      res = (Restriction) it.next();
      // The label is read with no language filter, and it alone decides how each restriction is
      // classified.
      String resType = res.getLabel(null);
      printDebugString(("\n\n found restriction " + res.getURI()), 5);
      dc = res.getOnProperty();
      printDebugString(("on property " + dc.getURI()), 5);

      // The all-values-from restriction also yields the property and its role name, recorded as
      // when setRegisteredAction creates it.
      if (resType.equals("coginst_Class")) {
        // save it as the registered action restriction
        _historyRestriction = res.asAllValuesFromRestriction();
        _hasRegisteredAction = dc;
        String roleName = dc.getURI();
        _propertyNames.add(roleName);
        _restrictions.put(roleName, res);

      }
      else {
        // assuming all other restrictions are cardinality restrictions
        _minCardinality = res.asMinCardinalityRestriction();
      }
    }

  }

  private void readRegisteredActionFromModel(SerializableOntModelImpl model,
    String classURI) {
    // Rebuilds the action builder directly from its own model and class URI.
    _registeredAction = new KAoSClassBuilderImpl(model, classURI);

  }

}
