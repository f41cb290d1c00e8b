/*
 * Builds the TCP directory service proxy from the given service properties and returns it only if
 * it reports a successful initialize call.
 */
package kaos.core.service.directory.tcp;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceProperties;

import ri.service.spi.ServiceFactory;

public class TCPAgentDirectoryServiceFactory implements ServiceFactory {
		
	public Service getService(ServiceProperties env) 
		 throws ServiceException {
			TCPAgentDirectoryServiceProxy svcProxy = new TCPAgentDirectoryServiceProxy(env);
			// A false result from initialize becomes a ServiceException, so callers never receive
			// a proxy that did not initialize.
			if (!svcProxy.initialize(" ")) {
				throw new ServiceException("\n\n    *** Unable to initialize TCPAgentDirectoryServiceProxy! ");
			}
			return svcProxy;
		}
}
