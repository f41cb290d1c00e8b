/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service.transport;

/** A sender is not yet bound to a remote locator. */
public class NotBoundException extends Exception {

    public NotBoundException() {
	super();
    }

    public NotBoundException(String msg) {
	super(msg);
    }
}
