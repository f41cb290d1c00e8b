/*
 * Callbacks told an agent's ID each time that agent appears or disappears.
 */
package kaos.vlik;

public interface AgentLifeListener {
    public void whenAgentAppears(String agentID);
    public void whenAgentDisappears(String agentID);
}
