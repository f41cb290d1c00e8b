/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service;

/** A service failed while doing its work. */
public class ServiceFailure extends Exception {

    public ServiceFailure() {
	super();
    }

    public ServiceFailure(String msg) {
	super(msg);
    }

    public ServiceFailure(String msg, Throwable cause) {
	super(msg, cause);
    }
}
