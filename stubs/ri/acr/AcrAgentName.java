/*
 * Stand-in for the reference implementation of the Java Agent Services API (ri): written from its callers in this project;
 * only the members they use.
 */
package ri.acr;

import javax.agent.AgentName;

/**
 * An agent name held as a String. Two names are equal when their Strings are; a name also
 * equals a String holding the same text.
 */
public class AcrAgentName implements AgentName {

    private String _name;

    public AcrAgentName(String name) {
	_name = name;
    }

    public String getName() {
	return _name;
    }

    public boolean equals(Object o) {
	if (o instanceof AcrAgentName)
	    o = ((AcrAgentName) o).getName();
	if (o instanceof String)
	    return o.equals(_name);
	return false;
    }

    public int hashCode() {
	return (_name == null) ? 0 : _name.hashCode();
    }

    public String toString() {
	return _name;
    }
}
