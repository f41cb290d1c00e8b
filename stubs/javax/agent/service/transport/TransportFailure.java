/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service.transport;

/** The transport failed while doing its work. */
public class TransportFailure extends Exception {

    public TransportFailure() {
	super();
    }

    public TransportFailure(String msg) {
	super(msg);
    }

    public TransportFailure(String msg, Throwable cause) {
	super(msg, cause);
    }
}
