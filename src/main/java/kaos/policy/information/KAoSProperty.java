package kaos.policy.information;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * <p>KAoSProperty holds the range of one property of a policy action: the instances the property
 * may take, the class they were read from and how the range is to be read.</p>
 * <p>When the range is a complement, the instances are the excluded ones and the range is every
 * instance of the parent class except them.</p>
 */
public class KAoSProperty implements Serializable {

  /**
   * Keep this value while the serialized form stays compatible, or instances sent between VMs no
   * longer deserialize.
   */
  private static final long serialVersionUID = -1482745596620817439L;

  private String _propertyName;
  /**
   * Raw set of Strings: isInRange casts every element to String, so only Strings may be added.
   */
  private HashSet _instances;
  private String _className;
  private String _parentClassName;
  private boolean _complement = false;
  /**
   * "coginst_ToClassRestriction" (every value must lie in the range) or
   * "coginst_HasClassRestriction" (some value must).
   */
  private String _restrictionType;
  private boolean _dataContext = false;
  private Vector _schema;
  private HashSet _subpropertyNames;

  public KAoSProperty(String name) {
    _propertyName = name;
    _instances = new HashSet();
    _subpropertyNames = new HashSet();
  }

  public String getPropertyName() {
    return _propertyName;
  }

  public void addInstance(String inst) {
    _instances.add(inst);
  }

  /**
   * A null set adds nothing.
   */
  public void addMultipleInstances(Set insts) {
    if (insts != null) {
      _instances.addAll(insts);
    }
  }

  /**
   * Returns a copy, so callers may change it freely.
   */
  public Set getAllInstances() {
    return new HashSet(_instances);
  }

  public void removeAllInstances() {
    _instances.clear();
  }

  public void setClassName(String className) {
    _className = className;
  }

  public String getClassName() {
    return _className;
  }

  public void setParentClassName(String parentClassName) {
    _parentClassName = parentClassName;
  }

  public String getParentClassName() {
    return _parentClassName;
  }

  public void setComplement(boolean complement) {
    _complement = complement;
  }

  public boolean isComplement() {
    return _complement;
  }

  public void setRestrictionType(String type) {
    _restrictionType = type;
  }

  public String getRestrictionType() {
    return _restrictionType;
  }

  public void setDataContext(boolean dataContext) {
    _dataContext = dataContext;
  }

  public void setSchema(Vector schema) {
    _schema = schema;
  }

  public Vector getSchema() {
    return _schema;
  }

  public void addSubpropertyNames(Set names) {
    if (names != null) {
      _subpropertyNames.addAll(names);
    }
  }

  public Set getSubpropertyNames() {
    return new HashSet(_subpropertyNames);
  }

  /**
   * Replaces the known sub-properties.
   */
  void setSubpropertyNames(java.util.Collection names) {
    // Installs a fresh set. A null collection leaves no sub-properties.
    _subpropertyNames = new HashSet();
    if (names != null) {
      _subpropertyNames.addAll(names);
    }
  }

  /**
   * Replaces the range instances; used when the directory reports new instances of the range
   * class.
   */
  void setInstances(java.util.Collection insts) {
    // A null collection leaves the range with no instances.
    _instances = new HashSet();
    if (insts != null) {
      _instances.addAll(insts);
    }
  }

  /**
   * True if the value lies in the range, honouring a complement. A value matches an instance if
   * both are equal or if one of them is the other's local name (the part after '#').
   */
  public boolean isInRange(String value) {
    boolean found = false;
    Iterator it = _instances.iterator();
    // Stops at the first matching instance.
    while (it.hasNext() && !found) {
      found = sameInstance(value, (String) it.next());
    }
    // With a complement, the value is in range only if it matches none of the excluded instances.
    // So an empty complement accepts every value, and an empty plain range accepts none.
    return _complement ? !found : found;
  }

  /**
   * True if the range stands for any value: no instances were listed and the range class is
   * either unknown, a datatype range (data context) or owl:Thing.
   */
  public boolean isUnrestricted() {
    // A complement never counts as unrestricted, even when it excludes nothing.
    if (_complement || !_instances.isEmpty()) {
      return false;
    }
    return _className == null || _dataContext ||
      _className.equals("http://www.w3.org/2002/07/owl#Thing");
  }

  static boolean sameInstance(String a, String b) {
    if (a == null || b == null) {
      return false;
    }
    if (a.equals(b)) {
      return true;
    }
    // "ns#Foo" matches "Foo", but "a#Foo" does not match "b#Foo": a bare local name matches only
    // when at least one side has no namespace.
    return localName(a).equals(localName(b)) && (a.indexOf('#') < 0 || b.indexOf('#') < 0);
  }

  static String localName(String s) {
    int i = s.lastIndexOf('#');
    // Cuts at the last '#', so "a#b#c" gives "c"; a string without '#' is returned whole.
    return i < 0 ? s : s.substring(i + 1);
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append("\n      property: ").append(_propertyName);
    if (_className != null) {
      buffer.append("\n        range class: ").append(_className);
    }
    if (_parentClassName != null) {
      buffer.append("\n        parent class: ").append(_parentClassName);
    }
    // Printed even when unset, showing "null".
    buffer.append("\n        restriction: ").append(_restrictionType);
    buffer.append("\n        complement: ").append(_complement);
    if (_dataContext) {
      buffer.append("\n        data context");
    }
    buffer.append("\n        instances: ").append(_instances);
    if (!_subpropertyNames.isEmpty()) {
      buffer.append("\n        sub-properties: ").append(_subpropertyNames);
    }
    return buffer.toString();
  }
}
