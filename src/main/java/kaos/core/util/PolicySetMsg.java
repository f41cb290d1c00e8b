/*
 * Carries a policy set's id, name and description with a Vector of its policy ids; only the id
 * list can change after construction, and toString shows every field except the description.
 */
package kaos.core.util;

import java.util.Vector;

/**
 * A named set of policies, held by the ids of its policies.
 */
public class PolicySetMsg extends Msg {

    /**
     * Leaves id, name and description null but still starts an empty id list.
     */
    public PolicySetMsg() {
        this(null, null, null);
    }

    public PolicySetMsg(String id, String name, String description) {
        _id = id;
        _name = name;
        _description = description;
        _policiesIDs = new Vector();
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public String getDescription() {
        return _description;
    }

    public Vector getPoliciesIDs() {
        return _policiesIDs;
    }

    public void setPoliciesIDs(Vector policiesIDs) {
        _policiesIDs = policiesIDs;
    }

    public String toString() {
        return "PolicySetMsg: " + _id + " " + _name + " policies = " + _policiesIDs;
    }

    private String _id;
    private String _name;
    private String _description;
    private Vector _policiesIDs;
}
