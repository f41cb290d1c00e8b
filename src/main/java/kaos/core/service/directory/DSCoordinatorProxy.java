package kaos.core.service.directory;

import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;

import kaos.core.service.util.MethodCallProxy;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;

/**
 * Client-side proxy of the DSCoordinator, the service that knows the
 * directory services of a distributed setup: a directory registers itself
 * with it and asks it for the description of another directory service.
 */
public class DSCoordinatorProxy extends MethodCallProxy {

    public DSCoordinatorProxy() {
        super();
    }

    /**
     * Registers a directory service with the coordinator.
     */
    public void register(KAoSEntityDescription desc)
            throws AlreadyRegisteredException, DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(desc);
        try {
            invokeMethod("register", args);
        } catch (AlreadyRegisteredException are) {
            throw are;
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with DSCoordinator", xcp);
        }
    } // register

    /**
     * @param dsName the name of a directory service
     * @return the description of the named directory service
     */
    public KAoSAgentDescription getDirectoryService(String dsName)
            throws DirectoryFailure {
        Vector args = new Vector(1);
        args.addElement(dsName);
        try {
            // If the coordinator returns some other type, the cast throws ClassCastException,
            // which is wrapped below as a DirectoryFailure. A null result is returned as null.
            return (KAoSAgentDescription) invokeMethod("getDirectoryService", args);
        } catch (DirectoryFailure df) {
            throw df;
        } catch (Exception xcp) {
            throw new DirectoryFailure("Error communicating with DSCoordinator", xcp);
        }
    } // getDirectoryService

    /**
     * Sends the request and returns its result, or throws the exception the
     * result carries.
     */
    private Object invokeMethod(String methodName, Vector args)
            throws Exception {
        MethodCallRequestMsg requestMsg = new MethodCallRequestMsg(methodName, args);
        MethodCallResultMsg resultMsg = getResult(requestMsg);
        // No answer is turned into a DirectoryFailure, so a missing reply is not mistaken for a
        // null result.
        if (resultMsg == null) {
            throw new DirectoryFailure("No answer from DSCoordinator to " + methodName);
        }
        if (resultMsg.getException() != null) {
            // The exception from the remote side is rethrown, so the callers' catch clauses see
            // its real type.
            throw resultMsg.getException();
        }
        return resultMsg.getResult();
    } // invokeMethod
}
