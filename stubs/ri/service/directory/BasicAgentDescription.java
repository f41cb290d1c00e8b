/*
 * Stand-in for the reference implementation of the Java Agent Services API (ri): written from its callers in this project;
 * only the members they use.
 */
package ri.service.directory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.agent.AgentName;
import javax.agent.Locator;
import javax.agent.service.directory.AgentDescription;

import ri.JasBeanImpl;

/**
 * An agent description kept as properties: the name under "agent-name", the locators as a
 * List under "locators".
 */
public class BasicAgentDescription extends JasBeanImpl implements AgentDescription, Serializable {

    private static final String AGENT_NAME = "agent-name";
    private static final String LOCATORS = "locators";

    public BasicAgentDescription() {
    }

    public AgentName getAgentName() {
	return (AgentName) get(AGENT_NAME);
    }

    public void setAgentName(AgentName name) {
	set(AGENT_NAME, name);
    }

    public Locator[] getLocators() {
	List locators = (List) get(LOCATORS);
	if (locators == null)
	    return new Locator[0];
	return (Locator[]) locators.toArray(new Locator[locators.size()]);
    }

    public void addLocator(Locator locator) {
	List locators = (List) get(LOCATORS);
	if (locators == null) {
	    locators = new ArrayList();
	    set(LOCATORS, locators);
	}
	locators.add(locator);
    }
}
