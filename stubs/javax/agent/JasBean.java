/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent;

import java.util.Enumeration;

/** A set of named properties. */
public interface JasBean {

    /** @return the value stored under key, or null */
    public Object get(String key);

    /** Stores value under key; a null value removes the key. */
    public void set(String key, Object value);

    public boolean containsKey(String key);

    /** @return the value that was stored under key, or null */
    public Object remove(String key);

    /** @return the keys of this bean */
    public Enumeration keys();
}
