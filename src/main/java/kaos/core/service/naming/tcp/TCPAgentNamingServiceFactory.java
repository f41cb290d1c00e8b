/*
 * Hands out a fresh KAoS naming service whenever the service framework asks for one.
 */
package kaos.core.service.naming.tcp;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceProperties;

import kaos.core.service.naming.KAoSAgentNamingService;

import ri.service.spi.ServiceFactory;

/** Factory for the KAoS agent naming service.
 */

public class TCPAgentNamingServiceFactory implements ServiceFactory {
	
	
public Service getService(ServiceProperties env) 
     throws ServiceException {
		// The properties argument is ignored, and each call creates a separate instance.
		return new KAoSAgentNamingService();
	}
}
