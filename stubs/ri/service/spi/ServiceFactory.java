/*
 * Stand-in for the reference implementation of the Java Agent Services API (ri): written from its callers in this project;
 * only the members they use.
 */
package ri.service.spi;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceProperties;

/** Builds a service from its properties; ServiceManager creates it by class name. */
public interface ServiceFactory {

    public Service getService(ServiceProperties env) throws ServiceException;
}
