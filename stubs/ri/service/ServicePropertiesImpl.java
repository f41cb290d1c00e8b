/*
 * Stand-in for the reference implementation of the Java Agent Services API (ri): written from its callers in this project;
 * only the members they use.
 */
package ri.service;

import javax.agent.service.ServiceProperties;

import ri.JasBeanImpl;

/** ServiceProperties kept in a Hashtable. */
public class ServicePropertiesImpl extends JasBeanImpl implements ServiceProperties {

    public ServicePropertiesImpl() {
    }
}
