/*
 * Stand-in for the reference implementation of the Java Agent Services API (ri): written from its callers in this project;
 * only the members they use.
 */
package ri.service;

import java.util.Hashtable;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;
import javax.agent.service.ServiceRoot;
import javax.agent.service.directory.AgentDirectoryService;
import javax.agent.service.naming.AgentNamingService;
import javax.agent.service.transport.TransportSystem;

import ri.service.spi.ServiceManager;

/**
 * The one service root of the process. It holds the services bound by type; a getter returns
 * null until its service is set.
 */
public class DefaultServiceRoot implements ServiceRoot {

    private static final String ANS_TYPE = "agent-naming-service";
    private static final String ADS_TYPE = "agent-directory-service";
    private static final String MTS_TYPE = "message-transport-system";

    private static Hashtable _services = new Hashtable();

    private static final DefaultServiceRoot INSTANCE = new DefaultServiceRoot();

    private DefaultServiceRoot() {
    }

    public static ServiceRoot getInstance() {
	return INSTANCE;
    }

    /** Binds service under type; a null service unbinds it. */
    public static void setService(String type, Service service) {
	if (service == null)
	    _services.remove(type);
	else
	    _services.put(type, service);
    }

    public AgentNamingService getAgentNamingService() {
	return (AgentNamingService) _services.get(ANS_TYPE);
    }

    public AgentDirectoryService getAgentDirectoryService() {
	return (AgentDirectoryService) _services.get(ADS_TYPE);
    }

    public TransportSystem getTransportSystem() {
	return (TransportSystem) _services.get(MTS_TYPE);
    }

    public Service getService(String type) {
	return (Service) _services.get(type);
    }

    /** Builds a new service from props, with the factory they name. */
    public Service getService(ServiceProperties props) throws ServiceException, ServiceFailure {
	return ServiceManager.getService(props);
    }
}
