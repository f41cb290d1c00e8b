package kaos.core.service.util;

import java.io.Serializable;
import java.util.Hashtable;

import kaos.core.KAoSLocator;

/**
 * Base of the KAoS locators: an address, the name of the transport, and named properties (such
 * as the host and port of a TCP locator). Two locators are equal when their class, address,
 * transport name and properties are equal, so locators of different endpoints differ even when
 * they share an address.
 */
public class DefaultKAoSLocator implements KAoSLocator, Serializable {

    public DefaultKAoSLocator() {
        // The table is never null, so equals and hashCode use it without checks.
        _properties = new Hashtable();
    }

    public String getAddress() {
        return _address;
    }

    public void setAddress(String address) {
        _address = address;
    }

    public String getTransportName() {
        return _transportName;
    }

    public void setTransportName(String transportName) {
        _transportName = transportName;
    }

    /**
     * Sets the property, replacing an earlier value of the same name.
     */
    public void addProperty(String name, Serializable value) {
        // A Hashtable throws NullPointerException for a null name or value.
        _properties.put(name, value);
    }

    /**
     * @return the value of the property, or null if it is not set
     */
    public Serializable getPropertyByName(String name) {
        return (Serializable) _properties.get(name);
    }

    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        // The classes are compared with getClass rather than instanceof, so a subclass locator
        // never equals a base locator and equals stays symmetric.
        if (obj == null || obj.getClass() != getClass())
            return false;
        DefaultKAoSLocator other = (DefaultKAoSLocator) obj;
        return equal(_address, other._address)
            && equal(_transportName, other._transportName)
            && _properties.equals(other._properties);
    }

    public int hashCode() {
        // Starts from the properties hash and mixes in the address, then the transport, with
        // factor 31; a null field is skipped. For example, a properties hash of 7, an address hash
        // of 2 and no transport give 31*7+2 = 219.
        int hash = _properties.hashCode();
        if (_address != null)
            hash = 31 * hash + _address.hashCode();
        if (_transportName != null)
            hash = 31 * hash + _transportName.hashCode();
        return hash;
    }

    public String toString() {
        return "address = " + _address + ", transport = " + _transportName
            + ", properties = " + _properties;
    }

    private static boolean equal(Object a, Object b) {
        return (a == null) ? b == null : a.equals(b);
    }

    private String _address;
    private String _transportName;
    private Hashtable _properties;

    /**
     * Fixed so that locators serialized earlier can still be read.
     */
    private static final long serialVersionUID = 1L;
}
