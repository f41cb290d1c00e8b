package kaos.core.util;

/**
 * Names shared by the KAoS services: the directory requests (which are the names of the
 * directory service methods that handle them), event and update names, entity types, keys of the
 * agent initialization JasBean and the names of system properties.
 */
public class KAoSConstants {

    // Directory requests: method names the directory service dispatches on
    public static final String SEARCH_REQUEST = "search";
    /**
     * Each value is the name of the directory method that handles the request, and method names
     * match exactly, so renaming one here without that method stops the dispatch.
     */
    public static final String DOMAIN_REGISTRATION_REQUEST = "register";
    public static final String DOMAIN_DEREGISTRATION_REQUEST = "deregister";
    public static final String MODIFY_REGISTRATION_REQUEST = "modify";

    /** Symbol marking a request that the directory service forwards to a guard. */
    public static final String FORWARDING_REQUEST = "ForwardingRequest";

    // Observer update types and conditions
    public static final String REGISTRATION_UPDATE = "RegistrationUpdate";
    public static final String DEREGISTRATION_UPDATE = "DeregistrationUpdate";
    public static final String AGENT_LIST = "AgentList";

    // Directory events
    public static final String EVENT_NAME = "EventName";
    public static final String EVENT_DESCRIPTION = "EventDescription";
    public static final String AGENT_REGISTRATION = "AgentRegistration";
    public static final String DOMAIN_REGISTRATION = "DomainRegistration";
    public static final String AGENT_DEREGISTRATION = "AgentDeregistration";
    public static final String DOMAIN_DEREGISTRATION = "DomainDeregistration";
    public static final String AGENT_DESCRIPTION_SYMBOL = "AgentDescription";

    // Entity types
    public static final String AGENT = "Agent";
    public static final String GUARD = "Guard";
    public static final String CONTAINER = "Container";
    public static final String HOST = "Host";

    // Security status of an agent
    public static final String GUARDED = "Guarded";
    public static final String UNGUARDED = "Unguarded";

    // Keys of the agent initialization JasBean
    public static final String NAME = "name";
    /**
     * NAME and AGENT_NAME are separate keys with different values; one does not stand in for the
     * other.
     */
    public static final String AGENT_NAME = "agentName";

    // System properties
    public static final String GUARD_NAME = "kaos.guard.name";
    /**
     * These are property keys, not values; changing one changes which property is read.
     */
    public static final String DOMAIN_NAMES = "kaos.domain.names";
    public static final String DIRECTORY_TRANSPORT = "directory.transport";

    /** Domain of the directory service itself. */
    public static final String POLICY_DOMAIN_NAME = "KAoSPolicyDomain";

    /** Message telling an enabler to wait without a time limit. */
    public static final String WAIT_INDEFINITE = "WaitIndefinite";
}
