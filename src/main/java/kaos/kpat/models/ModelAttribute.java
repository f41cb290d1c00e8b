/*
 * Editor-side form of a policy attribute that converts to and from AttributeMsg; name and
 * selection can be changed here, the value cannot.
 */
package kaos.kpat.models;

import java.io.Serializable;

import kaos.core.util.AttributeMsg;

/**
 * A policy attribute as the editor shows it: name, value and whether it is selected.
 */
public class ModelAttribute implements iModelAttribute, Serializable {
  private String _name;
  private Object _value;
  private boolean _selected;

  /**
   * Takes name, value and selected from the message; later renaming or reselecting here leaves the
   * message unchanged.
   */
  public ModelAttribute(AttributeMsg attributeMsg) {
    this(attributeMsg.getName(), attributeMsg.getValue(), attributeMsg.isSelected());
  }

  public ModelAttribute(String name, Object value, boolean selected) {
    _name = name;
    _value = value;
    _selected = selected;
  }

  public String getName() {
    return _name;
  }

  public void setName(String newName) {
    _name = newName;
  }

  public Object getValue() {
    return _value;
  }

  public boolean isSelected() {
    return _selected;
  }

  public void setSelected(boolean isSelected) {
    _selected = isSelected;
  }

  /**
   * Builds a fresh AttributeMsg on each call from the current name, value and selection.
   */
  public AttributeMsg toAttributeMsg() {
    return new AttributeMsg(_name, _value, _selected);
  }
}
