/*
 * Creates a TCPTransportSystem from the given service properties and wraps any construction
 * failure in a ServiceException. It also holds one static TCPCommHelper that callers get through
 * getCommHelper.
 */
package kaos.core.service.transport.tcp;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceProperties;

import ri.service.spi.ServiceFactory;

public class TCPTransportSystemFactory implements ServiceFactory {

    public Service getService(ServiceProperties env) throws ServiceException {
        try {
            TCPTransportSystem cts = new TCPTransportSystem(env);
            return cts;
        } 
        catch (Exception e) {
            throw new ServiceException("\n  TCPTransportSystemFactory: Unable to create TCPTransportSystem", e);
        }
    }
    
    public static CommHelper getCommHelper() { return _commHelper;}

    /**
     * This helper is created once when the class loads, and every call to getCommHelper returns
     * it.
     */
    protected static CommHelper _commHelper = new TCPCommHelper();
}
