package kaos.core.util;

import java.io.Serializable;

/**
 * The subject of a policy: an entity id and name, and the scope of the subject (for example
 * "Agent", "Container", "Host" or a domain). A complemented subject stands for everything except
 * the named entity.
 */
public class SubjectMsg implements Serializable {

    /**
     * Not complemented until setComplement(true) is called.
     */
    public SubjectMsg(String id, String name, String scope) {
        _id = id;
        _name = name;
        _scope = scope;
    }

    public String getId() {
        return _id;
    }

    public String getScope() {
        return _scope;
    }

    public boolean isComplement() {
        return _complement;
    }

    public void setComplement(boolean complement) {
        _complement = complement;
    }

    /**
     * For example "not Agent a1 (worker)" for a complemented subject; null fields print as "null".
     */
    public String toString() {
        return (_complement ? "not " : "") + _scope + " " + _id + " (" + _name + ")";
    }

    private String _id;
    private String _name;
    private String _scope;
    private boolean _complement;
}
