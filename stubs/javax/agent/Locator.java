/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent;

import java.io.Serializable;

/** Where a transport can reach an agent. */
public interface Locator extends Serializable {

    /** @return the transport address of this locator */
    public String getAddress();
}
