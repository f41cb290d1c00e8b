package kaos.core.util;

import java.util.Vector;

/**
 * A policy as the directory service, the guards and KPAT exchange it: id, name, description,
 * type, priority, modality, subjects (SubjectMsg), attributes (AttributeMsg; the policy's
 * ontology content is the attribute "ONTOLOGY_CONTENT"), the policy sets it belongs to, the
 * template it was built with, whether it is in force, and the policies it harmonized.
 */
public class PolicyMsg extends Msg {

    public PolicyMsg(String id, String name, String description, String type, String priority,
                     Vector subjects, boolean inForce) {
        _id = id;
        _name = name;
        _description = description;
        _type = type;
        _priority = priority;
        // A null subject list becomes empty, so a new policy always has a subject list.
        _subjects = (subjects == null) ? new Vector() : subjects;
        _inForce = inForce;
        // Each policy starts with its own empty list, which setAttribute and getAttributes rely
        // on.
        _attributes = new Vector();
    }

    /**
     * Builds a policy message from the symbols of msg. If msg is itself a PolicyMsg, its fields
     * are copied too; the copy has its own attribute list.
     */
    public PolicyMsg(Msg msg) {
        // Starts with null fields, no subjects and not in force; a plain Msg leaves them so.
        this(null, null, null, null, null, null, false);
        // Only the table entries are copied; the symbol values are shared with msg.
        _symbols.putAll(msg._symbols);
        if (msg instanceof PolicyMsg) {
            PolicyMsg p = (PolicyMsg) msg;
            _id = p._id;
            _name = p._name;
            _description = p._description;
            _type = p._type;
            _priority = p._priority;
            _modality = p._modality;
            // The subject, policy set and harmonized vectors are shared with p, so changes to them
            // show in both.
            _subjects = p._subjects;
            // A new vector, so setAttribute on the copy leaves p's list alone; the AttributeMsg
            // objects are still shared, and setValue on one shows in both.
            _attributes = new Vector(p._attributes);
            _includedInPolicySets = p._includedInPolicySets;
            _templateInstanceId = p._templateInstanceId;
            _usedPolicyTemplate = p._usedPolicyTemplate;
            _inForce = p._inForce;
            _harmonizedPolicies = p._harmonizedPolicies;
        }
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getType() {
        return _type;
    }

    public String getPriority() {
        return _priority;
    }

    public void setPriority(String priority) {
        _priority = priority;
    }

    public void setModality(String modality) {
        _modality = modality;
    }

    public Vector getSubjects() {
        return _subjects;
    }

    public Vector getAttributes() {
        return _attributes;
    }

    /**
     * Adds the attribute, replacing an attribute of the same name.
     */
    public void setAttribute(AttributeMsg attribute) {
        // Names stay unique only if every attribute is added here; getAttributes hands out the
        // list itself.
        for (int i = 0; i < _attributes.size(); i++) {
            AttributeMsg current = (AttributeMsg) _attributes.elementAt(i);
            if (current.getName().equals(attribute.getName())) {
                _attributes.setElementAt(attribute, i);
                return;
            }
        }
        _attributes.addElement(attribute);
    }

    public Vector getIncludedInPolicySets() {
        return _includedInPolicySets;
    }

    public void setIncludedInPolicySets(Vector policySets) {
        _includedInPolicySets = policySets;
    }

    public String getTemplateInstanceId() {
        return _templateInstanceId;
    }

    public void setTemplateInstanceId(String templateInstanceId) {
        _templateInstanceId = templateInstanceId;
    }

    public String getUsedPolicyTemplate() {
        return _usedPolicyTemplate;
    }

    public void setUsedPolicyTemplate(String usedPolicyTemplate) {
        _usedPolicyTemplate = usedPolicyTemplate;
    }

    public boolean isInForce() {
        return _inForce;
    }

    /**
     * @return true if the policy has harmonized policies
     */
    public boolean isHarmonized() {
        // Null and an empty list both mean not harmonized.
        return _harmonizedPolicies != null && !_harmonizedPolicies.isEmpty();
    }

    /**
     * @param harmonizedPolicies ids of the policies harmonized by this one
     */
    public void setHarmonizedPolicies(Vector harmonizedPolicies) {
        _harmonizedPolicies = harmonizedPolicies;
    }

    public String toString() {
        return "PolicyMsg: id = " + _id + ", name = " + _name + ", type = " + _type
            + ", modality = " + _modality + ", priority = " + _priority + ", in force = " + _inForce
            + ", subjects = " + _subjects + ", attributes = " + _attributes;
    }

    private String _id;
    private String _name;
    private String _description;
    private String _type;
    private String _priority;
    private String _modality;
    private Vector _subjects;
    private Vector _attributes;
    private Vector _includedInPolicySets;
    private String _templateInstanceId;
    private String _usedPolicyTemplate;
    private boolean _inForce;
    private Vector _harmonizedPolicies;
}
