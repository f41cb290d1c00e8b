/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent;

import java.io.Serializable;

/** The name of an agent. */
public interface AgentName extends Serializable {
}
