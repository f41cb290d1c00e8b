package kaos.core.service;

import javax.agent.Locator;
import javax.agent.service.ServiceRoot;
import javax.agent.service.transport.MessageTransportService;

import kaos.core.service.directory.KAoSEntityDescription;

/**
 * The service root of a KAoS transport: the JAS services plus the choice of
 * the message transport service and of the locators that go into an
 * entity's description.
 */
public interface KAoSServiceRoot extends ServiceRoot {

    /**
     * @return the message transport service of this root's transport, or null
     */
    public MessageTransportService getPreferredMessageTransportService();

    /**
     * Puts the locator into the description, in the form this root's
     * transport uses.
     *
     * @return the description
     */
    public KAoSEntityDescription setLocatorForDescription(KAoSEntityDescription desc, Locator locator);

    /**
     * Chooses the services this root gives out:
     * "kaos.core.service.directory.directory-service-root" (the directory
     * service itself: naming and transport, no directory proxy is built) or
     * any other type, such as "kaos.core.service.directory.entity-root" (a
     * connected entity: all services).
     */
    public void setRootType(String type);}
