/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service;

/** A service could not be created or configured. */
public class ServiceException extends Exception {

    public ServiceException() {
	super();
    }

    public ServiceException(String msg) {
	super(msg);
    }

    public ServiceException(String msg, Throwable cause) {
	super(msg, cause);
    }
}
