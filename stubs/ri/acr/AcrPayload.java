/*
 * Stand-in for the reference implementation of the Java Agent Services API (ri): written from its callers in this project;
 * only the members they use.
 */
package ri.acr;

import java.io.Serializable;

/** The payload of a transport message: one ACL message. */
public class AcrPayload implements Serializable {

    private AclMessage _message;

    public AcrPayload(AclMessage message) {
	_message = message;
    }

    public AclMessage getAclMessage() {
	return _message;
    }

    public String toString() {
	return String.valueOf(_message);
    }
}
