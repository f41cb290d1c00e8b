/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service.directory;

import javax.agent.service.ServiceFailure;

/** The directory service failed. */
public class DirectoryFailure extends ServiceFailure {

    public DirectoryFailure() {
	super();
    }

    public DirectoryFailure(String msg) {
	super(msg);
    }

    public DirectoryFailure(String msg, Throwable cause) {
	super(msg, cause);
    }
}
