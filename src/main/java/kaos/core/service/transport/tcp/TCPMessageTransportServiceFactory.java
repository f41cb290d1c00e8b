/*
 * Creates a TCPMessageTransportService from boot properties. It takes the BootProperties stored
 * under "javax.agent.service.message-transport-service" in env and reads that entry's "TCP"
 * section. It copies each key of that section into a new ServicePropertiesImpl, which becomes the
 * service's own properties.
 */
package kaos.core.service.transport.tcp;

import java.util.Iterator;

import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.TransportException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.util.Logger;

import ri.service.ServicePropertiesImpl;
import ri.service.boot.BootProperties;
import ri.service.spi.transport.MessageTransportFactory;

/**
 * A factory for creating TCPMessageTransportServices.
 */
public class TCPMessageTransportServiceFactory implements MessageTransportFactory {

    /**
     * Creates a TCPMessageTransportService
     *
     * @param env properties for the new TCPMessageTransport service
     * @return the new TCPMessageTransport
     * @exception TransportException
     */
    public MessageTransportService getMessageTransportService(ServiceProperties env)
	throws TransportException, TransportFailure {
	printDebugString(".getMessageTransportService: creating a new " + 
			 "message transport service.", 5);
	// env must hold BootProperties under this key, and they must hold a "TCP" entry; otherwise the
	// next line or the iteration fails with a runtime exception.
	BootProperties val = (BootProperties)
	    env.get("javax.agent.service.message-transport-service");
	BootProperties tcp = (BootProperties) val.get("TCP");
	printDebugString(".getMessageTransportService: boot " + 
			 "properties:\n" + tcp + "\n", 5);
	ServiceProperties temp = new ServicePropertiesImpl();
	Iterator it = tcp.iterator();
	String key;
	// The copy is flat: nested values, such as a "locators" table, are put into the new properties
	// as the same objects.
	while (it.hasNext()) {
	    key = (String) it.next();
	    temp.set(key, tcp.get(key));
	}
	printDebugString(".getMessageTransportService: Service " + 
			 "Properties:\n" + temp + "\n", 5);
	return new TCPMessageTransportService(temp);
    }


    private void printDebugString(String msg, int loggerDisplayLevel) {
	_logger.logMessage(msg, loggerDisplayLevel);
    }

    private Logger _logger = Logger.getLogger(this);
}
