/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service.transport;

/** A locator cannot be reached by the transport. */
public class NotLocatableException extends Exception {

    public NotLocatableException() {
	super();
    }

    public NotLocatableException(String msg) {
	super(msg);
    }
}
