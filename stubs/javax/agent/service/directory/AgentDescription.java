/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service.directory;

import javax.agent.AgentName;
import javax.agent.JasBean;
import javax.agent.Locator;

/** What a directory keeps about an agent: its name, its locators and other properties. */
public interface AgentDescription extends JasBean {

    public AgentName getAgentName();

    public void setAgentName(AgentName name);

    public Locator[] getLocators();

    public void addLocator(Locator locator);
}
