/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service.directory;

/** The description is already registered. */
public class AlreadyRegisteredException extends Exception {

    public AlreadyRegisteredException() {
	super();
    }

    public AlreadyRegisteredException(String msg) {
	super(msg);
    }
}
