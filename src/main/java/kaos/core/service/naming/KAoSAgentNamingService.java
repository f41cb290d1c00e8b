package kaos.core.service.naming;

import javax.agent.AgentName;
import javax.agent.service.ServiceProperties;
import javax.agent.service.naming.AgentNamingService;

import kaos.core.util.UniqueIdentifier;

import ri.acr.AcrAgentName;

/**
 * The KAoS agent naming service: every name it creates is a new unique
 * URI in the KAoS namespace, <code>urn:KAoS#</code> followed by a unique id.
 *
 * @see kaos.core.service.naming.tcp.TCPAgentNamingServiceFactory
 */
public class KAoSAgentNamingService implements AgentNamingService {

    public KAoSAgentNamingService() {
    }

    public AgentName createAgentName() {
	// Uniqueness rests entirely on UniqueIdentifier.GenerateUID, because the prefix is the same
	// for every name.
	return new AcrAgentName(KAOS_NAMESPACE + UniqueIdentifier.GenerateUID());
    }

    public ServiceProperties getServiceProperties() {
	return _serviceProps;
    }

    public void setServiceProperties(ServiceProperties props) {
	_serviceProps = props;
    }

    /**
     * Changing this prefix changes every name created afterwards, but not the names created
     * before.
     */
    private static final String KAOS_NAMESPACE = "urn:KAoS#";

    private ServiceProperties _serviceProps;
}
