package kaos.core.service;

import javax.agent.service.Service;
import javax.agent.service.ServiceException;
import javax.agent.service.ServiceFailure;
import javax.agent.service.ServiceProperties;
import javax.agent.service.ServiceRoot;
import javax.agent.service.directory.AgentDirectoryService;
import javax.agent.service.naming.AgentNamingService;
import javax.agent.service.transport.TransportSystem;

import kaos.core.service.boot.SystemBooter;
import kaos.core.util.Logger;

/**
 * Base of the KAoS service roots: the JAS services come from the service
 * root that SystemBooter builds from the boot file. By default that is the
 * connected root, which builds each missing service on first use; with the
 * root type of the directory service it is the root of the directory service,
 * which sets up naming and transport only. All roots share the services
 * already built.
 *
 * @see kaos.core.service.boot.SystemBooter
 */
public abstract class KAoSServiceRootImpl implements KAoSServiceRoot {

    /**
     * Boots the platform if that has not happened yet.
     *
     * @exception Exception if SystemBooter cannot give its service root
     */
    public KAoSServiceRootImpl() throws Exception {
	// Every instance starts on the connected root. The constructor fails if SystemBooter cannot
	// give its root.
	_root = SystemBooter.getServiceRoot();
    }

    /** @see KAoSServiceRoot#setRootType(String) */
    public void setRootType(String type) {
	printDebugString(".setRootType: " + type, 4);
	try {
	    // Any type other than the directory service root, including null, selects the connected
	    // root.
	    if (DS_ROOT.equals(type))
		_root = SystemBooter.getDSServiceRoot();
	    else
		_root = SystemBooter.getServiceRoot();
	} catch (Exception xcp) {
	    // the root in use is kept
	    _logger.logMessage("KAoSServiceRootImpl.setRootType: unable to obtain the service root for " + type, xcp, 2);
	}
    }

    /**
     * Every getter goes through _root at call time, so a later setRootType changes what these
     * calls return.
     */
    public AgentNamingService getAgentNamingService() {
	return _root.getAgentNamingService();
    }

    public AgentDirectoryService getAgentDirectoryService() {
	return _root.getAgentDirectoryService();
    }

    public TransportSystem getTransportSystem() {
	return _root.getTransportSystem();
    }

    public Service getService(String type) {
	return _root.getService(type);
    }

    public Service getService(ServiceProperties props) throws ServiceException, ServiceFailure {
	return _root.getService(props);
    }

    private void printDebugString(String msg, int loggerDisplayLevel) {
	_logger.logMessage("KAoSServiceRootImpl" + msg, loggerDisplayLevel);
    }

    /** the root type of the directory service itself */
    private static final String DS_ROOT = "kaos.core.service.directory.directory-service-root";

    /** the SystemBooter root the services come from */
    private ServiceRoot _root;

    private Logger _logger = Logger.getLogger(this);
}
