/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service.directory;

/** A directory search could not be done. */
public class SearchException extends Exception {

    public SearchException() {
	super();
    }

    public SearchException(String msg) {
	super(msg);
    }
}
