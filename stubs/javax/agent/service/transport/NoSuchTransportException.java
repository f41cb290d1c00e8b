/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service.transport;

/** No transport service handles the locator. */
public class NoSuchTransportException extends Exception {

    public NoSuchTransportException() {
	super();
    }

    public NoSuchTransportException(String msg) {
	super(msg);
    }
}
