package kaos.core.util;

import java.io.Serializable;

/**
 * A named attribute of a policy, for example "ONTOLOGY_CONTENT" holding the policy's ontology
 * content.
 */
public class AttributeMsg implements Serializable {

    /**
     * @param selected whether the attribute is selected for display
     */
    public AttributeMsg(String name, Object value, boolean selected) {
        // PolicyMsg.setAttribute compares names with equals, so a null name makes that lookup
        // throw.
        _name = name;
        _value = value;
        _selected = selected;
    }

    public String getName() {
        return _name;
    }

    public Object getValue() {
        return _value;
    }

    /**
     * Only the value can change; the name and the selection stay as constructed.
     */
    public void setValue(Object value) {
        _value = value;
    }

    public boolean isSelected() {
        return _selected;
    }

    public String toString() {
        return _name + " = " + _value;
    }

    private String _name;
    private Object _value;
    private boolean _selected;
}
