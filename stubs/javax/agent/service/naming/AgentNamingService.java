/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service.naming;

import javax.agent.AgentName;
import javax.agent.service.Service;

/** Hands out new agent names. */
public interface AgentNamingService extends Service {

    /** @return a new, unique agent name */
    public AgentName createAgentName();
}
