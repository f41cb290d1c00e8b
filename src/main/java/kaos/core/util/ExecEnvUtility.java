package kaos.core.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Facts about the execution environment of this virtual machine.
 */
public class ExecEnvUtility {

    /**
     * @return the IP address of the local host, or "127.0.0.1" if it cannot be resolved
     */
    public static String getHostIP() {
        try {
            // Resolved on every call, not cached; a failure is logged at level 3 and the loopback
            // address returned.
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException xcp) {
            _logger.logMessage(".getHostIP: unable to resolve the local host", xcp, 3);
            return "127.0.0.1";
        }
    }

    /**
     * @return the name of the local host, or "localhost" if it cannot be resolved
     */
    public static String getHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException xcp) {
            _logger.logMessage(".getHostName: unable to resolve the local host", xcp, 3);
            return "localhost";
        }
    }

    /**
     * @return the id of this virtual machine, the same for all calls
     */
    public static String getVMID() {
        // The same id is the suffix of every MethodCallRequestMsg sequence id created in this
        // virtual machine.
        return VMIDGenerator.getInstance().vmID();
    }

    private static Logger _logger = Logger.getLogger(ExecEnvUtility.class);
}
