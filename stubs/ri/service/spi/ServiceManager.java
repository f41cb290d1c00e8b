/*
 * Stand-in for the reference implementation of the Java Agent Services API (ri): written from its callers in this project;
 * only the members they use.
 */
package ri.service.spi;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceProperties;

/** Builds services with the factory their properties name. */
public class ServiceManager {

    /** The key of the factory's class name. */
    public static final String FACTORY = "javax.agent.service.service-factory";

    private ServiceManager() {
    }

    /**
     * Creates the ServiceFactory named under FACTORY in props and lets it build the service.
     *
     * @exception ServiceException if no factory is named or it cannot be created or fails
     */
    public static Service getService(ServiceProperties props) throws ServiceException {
	String name = (String) props.get(FACTORY);
	if (name == null)
	    throw new ServiceException("no " + FACTORY + " in " + props);
	ServiceFactory factory;
	try {
	    factory = (ServiceFactory) Class.forName(name).getDeclaredConstructor().newInstance();
	} catch (Exception e) {
	    throw new ServiceException("cannot create service factory " + name, e);
	}
	return factory.getService(props);
    }
}
