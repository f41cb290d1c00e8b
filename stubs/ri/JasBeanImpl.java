/*
 * Stand-in for the reference implementation of the Java Agent Services API (ri): written from its callers in this project;
 * only the members they use.
 */
package ri;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.agent.JasBean;

/** A JasBean kept in a Hashtable. */
public class JasBeanImpl implements JasBean, Serializable {

    private Hashtable _table = new Hashtable();

    public JasBeanImpl() {
    }

    public Object get(String key) {
	return _table.get(key);
    }

    /** A null value removes the key, as a Hashtable cannot hold null. */
    public void set(String key, Object value) {
	if (value == null)
	    _table.remove(key);
	else
	    _table.put(key, value);
    }

    public boolean containsKey(String key) {
	return _table.containsKey(key);
    }

    public Object remove(String key) {
	return _table.remove(key);
    }

    public Enumeration keys() {
	return _table.keys();
    }

    public String toString() {
	return _table.toString();
    }
}
