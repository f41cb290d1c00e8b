/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service.transport;

/** A transport service could not be created. */
public class TransportException extends Exception {

    public TransportException() {
	super();
    }

    public TransportException(String msg) {
	super(msg);
    }
}
