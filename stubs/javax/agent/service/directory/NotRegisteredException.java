/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service.directory;

/** The description is not registered. */
public class NotRegisteredException extends Exception {

    public NotRegisteredException() {
	super();
    }

    public NotRegisteredException(String msg) {
	super(msg);
    }
}
