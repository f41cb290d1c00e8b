package kaos.core.service.directory;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.service.ServiceProperties;
import javax.agent.service.transport.MessageTransportService;

/**
 * Client-side proxy of the KAoS directory service for the agents of one
 * transport.  A subclass supplies the message transport service, the
 * locator of the remote directory and the environment of the proxy's own
 * locator; initialize then connects the proxy.
 */
public abstract class KAoSAgentDirectoryServiceProxy extends DirectoryServiceProxy {

    /**
     * @param env the service properties of the agent directory service (e.g.
     *        the name, host and port of the remote directory)
     */
    public KAoSAgentDirectoryServiceProxy(ServiceProperties env) {
        // The properties are only stored here; nothing is connected until initialize(String) is
        // called.
        super();
        _serviceProps = env;
    }

    /**
     * Connects the proxy to the remote directory.
     *
     * @param name the name of the proxy
     * @return false if there is no message transport service or no remote
     *         directory locator, or the connection fails
     */
    public boolean initialize(String name) {
        // Each precondition is checked before any connection attempt, and each failure is logged
        // and returns false rather than throwing.
        MessageTransportService mts = acquireMessageTransportService();
        if (mts == null) {
            printDebugString(".initialize: unable to acquire a MessageTransportService", 2);
            return false;
        }
        Locator remoteLocator = acquireRemoteDirectoryLocator();
        if (remoteLocator == null) {
            printDebugString(".initialize: unable to acquire the locator of the remote directory", 2);
            return false;
        }
        try {
            // Without an entity environment the proxy's own locator is left to MethodCallProxy.
            JasBean env = obtainEntityEnv();
            Locator localLocator = null;
            if (env != null) {
                localLocator = mts.newLocalLocator(env);
            }
            initialize(mts, localLocator, remoteLocator, name);
        } catch (Exception xcp) {
            // Any exception from making the local locator or from connecting becomes false, so
            // callers see only the boolean.
            _logger.logMessage(".initialize: unable to connect to the directory at " + remoteLocator, xcp, 2);
            return false;
        }
        return true;
    }

    /**
     * @return the locator of the remote directory service
     */
    protected abstract Locator acquireRemoteDirectoryLocator();

    /**
     * @return the message transport service used to talk to the directory
     */
    protected abstract MessageTransportService acquireMessageTransportService();

    /**
     * @return the environment for the proxy's own locator, or null
     */
    protected abstract JasBean obtainEntityEnv();

}
