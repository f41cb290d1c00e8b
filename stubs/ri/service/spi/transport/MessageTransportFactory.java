/*
 * Stand-in for the reference implementation of the Java Agent Services API (ri): written from its callers in this project;
 * only the members they use.
 */
package ri.service.spi.transport;

import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.TransportException;
import javax.agent.service.transport.TransportFailure;

/** Builds a message transport service; BasicTransportSystem creates it by class name. */
public interface MessageTransportFactory {

    public MessageTransportService getMessageTransportService(ServiceProperties env)
	throws TransportException, TransportFailure;
}
