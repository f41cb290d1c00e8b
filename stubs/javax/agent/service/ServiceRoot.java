/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service;

import javax.agent.service.directory.AgentDirectoryService;
import javax.agent.service.naming.AgentNamingService;
import javax.agent.service.transport.TransportSystem;

/** The entry point to the services of the agent platform. */
public interface ServiceRoot {

    public AgentNamingService getAgentNamingService();

    public AgentDirectoryService getAgentDirectoryService();

    public TransportSystem getTransportSystem();

    /** @return the service bound under type, or null */
    public Service getService(String type);

    /** @return the service built from props */
    public Service getService(ServiceProperties props) throws ServiceException, ServiceFailure;
}
