/*
 * Stand-in for the Java Agent Services API (javax.agent): written from its callers in this project;
 * only the members they use.
 */
package javax.agent.service;

/** A service of the agent platform, configured by its properties. */
public interface Service {

    public ServiceProperties getServiceProperties() throws ServiceException, ServiceFailure;

    public void setServiceProperties(ServiceProperties props) throws ServiceException, ServiceFailure;
}
