/*
 * Stand-in for the reference implementation of the Java Agent Services API (ri): written from its callers in this project;
 * only the members they use.
 */
package ri.util;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * A map whose values are Strings or nested maps, as read from a boot file by KVTReader.
 */
public class HierarchialMap {

    private Hashtable _table = new Hashtable();

    public HierarchialMap() {
    }

    public boolean containsKey(String key) {
	return _table.containsKey(key);
    }

    /** @return the String or nested map stored under key, or null */
    public Object get(String key) {
	return _table.get(key);
    }

    public void put(String key, Object value) {
	_table.put(key, value);
    }

    /** @return an iterator over the keys of this level */
    public Iterator iterator() {
	return _table.keySet().iterator();
    }

    /**
     * Makes the map for a nested section; subclasses return their own type, so that the
     * whole tree is of one class.
     */
    protected HierarchialMap createSubMap() {
	return new HierarchialMap();
    }

    public String toString() {
	return _table.toString();
    }
}
