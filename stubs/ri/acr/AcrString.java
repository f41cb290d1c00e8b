/*
 * Stand-in for the reference implementation of the Java Agent Services API (ri): written from its callers in this project;
 * only the members they use.
 */
package ri.acr;

import java.io.Serializable;

/** A String value that travels inside a message or locator. */
public class AcrString implements Serializable {

    private String _string;

    public AcrString(String s) {
	_string = s;
    }

    public String getString() {
	return _string;
    }

    public boolean equals(Object o) {
	if (!(o instanceof AcrString))
	    return false;
	String other = ((AcrString) o).getString();
	return (_string == null) ? other == null : _string.equals(other);
    }

    public int hashCode() {
	return (_string == null) ? 0 : _string.hashCode();
    }

    public String toString() {
	return _string;
    }
}
