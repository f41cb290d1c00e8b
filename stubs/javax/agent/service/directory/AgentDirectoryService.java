/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service.directory;

import javax.agent.service.Service;

/** The directory in which agents register their descriptions. */
public interface AgentDirectoryService extends Service {

    public void register(AgentDescription desc)
	throws AlreadyRegisteredException, DirectoryFailure;

    public void deregister(AgentDescription desc)
	throws NotRegisteredException, DirectoryFailure;

    public void modify(AgentDescription desc)
	throws NotRegisteredException, DirectoryFailure;

    public AgentDescription[] search(AgentDescription query)
	throws SearchException, DirectoryFailure;

    public AgentDescription[] search(AgentDescription query, int maxResults)
	throws SearchException, DirectoryFailure;

    public AgentDescription createAgentDescription();
}
