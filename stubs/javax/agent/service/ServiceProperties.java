/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service;

import javax.agent.JasBean;

/** The properties a service is built and configured from. */
public interface ServiceProperties extends JasBean {
}
