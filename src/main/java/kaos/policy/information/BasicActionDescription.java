package kaos.policy.information;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.OntPropertyDescription;
import kaos.ontology.vocabulary.ActionConcepts;

/**
 * <p>BasicActionDescription is the guard's reading of an action class of a policy (the controlled
 * or the trigger action): the action classes it covers, the range of its actor and the ranges of
 * its other properties, each a KAoSProperty.</p>
 * <p>The action classes are kept as the instances of a property named ActionConcepts.Action(), so
 * they compare like any other property. The actor (performedBy) is kept apart from the other
 * properties.</p>
 */
public class BasicActionDescription implements Serializable {

  /**
   * Keep this value unchanged while instances are exchanged, or deserialization fails.
   */
  private static final long serialVersionUID = 6392014985542473191L;

  private String _baseActionClassName;
  /**
   * Keyed by property name; setActionTypes stores the action classes here under
   * ActionConcepts.Action().
   */
  private Hashtable _properties;
  private KAoSProperty _actorProperty;

  public BasicActionDescription() {
    _properties = new Hashtable();
  }

  public void setBaseActionClassName(String name) {
    _baseActionClassName = name;
  }

  public String getBaseActionClassName() {
    return _baseActionClassName;
  }

  /**
   * The given classes become the instances of the Action property, replacing earlier ones.
   */
  public void setActionTypes(Vector types) {
    KAoSProperty action = new KAoSProperty(ActionConcepts.Action());
    if (types != null) {
      for (int i = 0; i < types.size(); i++) {
        // Elements may be any objects; only their toString() form is stored and compared.
        action.addInstance(types.elementAt(i).toString());
      }
    }
    _properties.put(ActionConcepts.Action(), action);
  }

  public void setActorProperty(KAoSProperty actor) {
    _actorProperty = actor;
  }

  /**
   * Adds or replaces the property of the same name. A null property is ignored.
   */
  public void addProperty(KAoSProperty prop) {
    if (prop != null) {
      _properties.put(prop.getPropertyName(), prop);
    }
  }

  /**
   * Returns the property of that name, the actor property for performedBy, or null.
   */
  public KAoSProperty getProperty(String name) {
    KAoSProperty prop = (KAoSProperty) _properties.get(name);
    // A property in the map wins over the actor, which is returned only when the map has no entry
    // of that name.
    if (prop == null && _actorProperty != null && _actorProperty.getPropertyName().equals(name)) {
      prop = _actorProperty;
    }
    return prop;
  }

  public void removeProperty(String name) {
    _properties.remove(name);
  }

  /**
   * Enumerates the properties, the Action property included and the actor property left out.
   */
  public Enumeration getAllProperties() {
    return _properties.elements();
  }

  /**
   * Null when the description has no actor or the actor's range is a list of instances.
   */
  public String getActorRangeClassName() {
    return _actorProperty == null ? null : _actorProperty.getClassName();
  }

  public KAoSProperty getActorProperty() {
    return _actorProperty;
  }

  public void removeAllActorInstances() {
    if (_actorProperty != null) {
      _actorProperty.removeAllInstances();
    }
  }

  /**
   * Creates the actor property on first use.
   */
  public void addActorInstance(String actor) {
    if (_actorProperty == null) {
      _actorProperty = new KAoSProperty(ActionConcepts.performedBy());
    }
    _actorProperty.addInstance(actor);
  }

  /**
   * Null when the description has no actor property.
   */
  public Set getAllActorInstances() {
    return _actorProperty == null ? null : _actorProperty.getAllInstances();
  }

  /**
   * Returns a new Vector of the names of the properties other than Action, which callers may
   * extend.
   */
  public Vector getTargetRoleNames() {
    Vector names = new Vector();
    Enumeration keys = _properties.keys();
    while (keys.hasMoreElements()) {
      String name = (String) keys.nextElement();
      if (!name.equals(ActionConcepts.Action())) {
        names.addElement(name);
      }
    }
    return names;
  }

  public String getTargetClassName(String role) {
    KAoSProperty prop = (KAoSProperty) _properties.get(role);
    return prop == null ? null : prop.getClassName();
  }

  public void removeAllTargetInstances(String role) {
    KAoSProperty prop = (KAoSProperty) _properties.get(role);
    if (prop != null) {
      prop.removeAllInstances();
    }
  }

  public void addMultipleTargetInstances(String role, Set instances) {
    KAoSProperty prop = (KAoSProperty) _properties.get(role);
    if (prop != null) {
      prop.addMultipleInstances(instances);
    }
  }

  /**
   * Null when the description has no property of that name.
   */
  public Set getInstancesForTarget(String role) {
    KAoSProperty prop = (KAoSProperty) _properties.get(role);
    return prop == null ? null : prop.getAllInstances();
  }

  public void updateSubpropertyNamesForProperty(String propName, Collection subProps) {
    KAoSProperty prop = getProperty(propName);
    if (prop != null) {
      prop.setSubpropertyNames(subProps);
    }
  }

  /**
   * Every property, the actor included, whose range class is the given class gets the given
   * instances as its range.
   */
  public void updateInstancesForClass(String className, Collection instances) {
    if (className == null) {
      return;
    }
    Iterator it = allProperties().iterator();
    while (it.hasNext()) {
      KAoSProperty prop = (KAoSProperty) it.next();
      // The call is made on className so that properties whose range is a list of instances, with
      // no class name, are simply skipped.
      if (className.equals(prop.getClassName())) {
        prop.setInstances(instances);
      }
    }
  }

  /**
   * New subclasses of the base action class are added to the covered action classes.
   */
  public void updateActionSubclasses(String className, Collection subclasses) {
    // Only subclasses of the base action class extend the covered classes; any other class name is
    // ignored.
    if (className == null || !className.equals(_baseActionClassName) || subclasses == null) {
      return;
    }
    KAoSProperty action = (KAoSProperty) _properties.get(ActionConcepts.Action());
    // Before setActionTypes has run there is no Action property to extend, so the subclasses are
    // dropped.
    if (action == null) {
      return;
    }
    Iterator it = subclasses.iterator();
    while (it.hasNext()) {
      action.addInstance(it.next().toString());
    }
  }

  /**
   * Names of the properties, the actor included, whose sub-properties matter.
   */
  public List getPropretiesOfInterest() {
    ArrayList ret = new ArrayList();
    Iterator it = allProperties().iterator();
    while (it.hasNext()) {
      String name = ((KAoSProperty) it.next()).getPropertyName();
      if (!name.equals(ActionConcepts.Action())) {
        ret.add(name);
      }
    }
    return ret;
  }

  /**
   * Range classes (and complement parents) whose instances matter.
   */
  public List getClassRangesOfInterest() {
    ArrayList ret = new ArrayList();
    Iterator it = allProperties().iterator();
    while (it.hasNext()) {
      KAoSProperty prop = (KAoSProperty) it.next();
      if (prop.getClassName() != null) {
        ret.add(prop.getClassName());
      }
      if (prop.getParentClassName() != null) {
        ret.add(prop.getParentClassName());
      }
    }
    return ret;
  }

  public List getActionSubclassesOfInterest() {
    ArrayList ret = new ArrayList();
    if (_baseActionClassName != null) {
      ret.add(_baseActionClassName);
    }
    return ret;
  }

  /**
   * Compares the instances of the given property with the range of the property of the same name.
   * @return -2 if this description has no such property, 0 if none of the instances lies in the
   *         range, -1 if all do, otherwise the number that do.
   */
  public int compareProperty(KAoSProperty prop) {
    // prop must not be null. The lookup goes through getProperty, so a performedBy property is
    // compared with the actor's range.
    KAoSProperty own = getProperty(prop.getPropertyName());
    if (own == null) {
      return -2;
    }
    return countInRange(own, prop.getAllInstances());
  }

  /**
   * Tells how far the AID's values of the property (or of one of its sub-properties) lie in the
   * property's range.
   * @return -2 if the AID has no such property, 0 if none of its values lies in the range, -1 if
   *         all do, otherwise the number that do.
   */
  public static int testPropertyPresenceInAID(ActionInstanceDescription aid, KAoSProperty prop) {
    Set values = getValuesInAID(aid, prop);
    if (values == null) {
      return -2;
    }
    // Checked after the presence test, so a missing property still gives -2 even when its range is
    // unrestricted.
    if (prop.isUnrestricted()) {
      return -1;
    }
    return countInRange(prop, values);
  }

  /**
   * The AID's values of the property, gathered also from its sub-properties; null if the AID has
   * none of them.
   */
  public static Set getValuesInAID(ActionInstanceDescription aid, KAoSProperty prop) {
    Set values = null;
    Set names = prop.getSubpropertyNames();
    // The property's own name joins its sub-property names so that one loop reads both.
    names.add(prop.getPropertyName());
    Iterator it = names.iterator();
    while (it.hasNext()) {
      OntPropertyDescription aidProp = aid.getProperty((String) it.next());
      // A property whose values are null counts as absent. One with an empty set makes values
      // non-null, so the result is 0 rather than -2.
      if (aidProp != null && aidProp.getValues() != null) {
        if (values == null) {
          values = new HashSet();
        }
        values.addAll(aidProp.getValues());
      }
    }
    // The AID's actor stands in for performedBy only when neither performedBy nor any of its
    // sub-properties gave a value.
    if (values == null && prop.getPropertyName().equals(ActionConcepts.performedBy())
        && aid.getActor() != null) {
      values = new HashSet();
      values.add(aid.getActor());
    }
    return values;
  }

  private static int countInRange(KAoSProperty range, Set values) {
    // An empty set gives 0, not -1, even though zero matches would equal its size.
    if (values.isEmpty()) {
      return 0;
    }
    int count = 0;
    Iterator it = values.iterator();
    while (it.hasNext()) {
      // Values are tested by their toString() form.
      if (range.isInRange(it.next().toString())) {
        count++;
      }
    }
    // All in range gives -1, so 3 of 3 gives -1 and 2 of 3 gives 2; a count of 0 keeps meaning
    // none.
    if (count == values.size()) {
      return -1;
    }
    return count;
  }

  private List allProperties() {
    // A fresh list holding the actor after the map's properties, so callers may change it without
    // touching the map.
    ArrayList ret = new ArrayList(_properties.values());
    if (_actorProperty != null) {
      ret.add(_actorProperty);
    }
    return ret;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("\n    base action class: ").append(_baseActionClassName);
    buffer.append("\n    actor: ").append(_actorProperty);
    Enumeration props = _properties.elements();
    while (props.hasMoreElements()) {
      buffer.append(props.nextElement());
    }
    return buffer.toString();
  }
}
