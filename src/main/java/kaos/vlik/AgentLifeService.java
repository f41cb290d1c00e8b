/*
 * Watches agents appear and disappear; addListener returns the agents currently known.
 */
package kaos.vlik;

import java.util.List;

public interface AgentLifeService {
    public List addListener(AgentLifeListener ls);
    public void removeListener(AgentLifeListener ls);
    public void terminate();
}
