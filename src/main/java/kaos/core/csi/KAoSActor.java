package kaos.core.csi;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.registration.Property;

/**
 * An entity (agent, robot, legacy system...) known to KAoS: its identity,
 * domains, types, capabilities and properties, and the messages it sends and
 * receives.
 */
public interface KAoSActor {

	/**
	 * Returns the name of the concept mapping the actor uses.
	 *
	 * @return the concept mapping name
	 */
	public String getConceptMappingName();

	/**
	 * Returns the names of the domains of the actor.
	 *
	 * @return the domain names
	 */
	public List getDomainNames();

	/**
	 * Returns the globally unique ID (entity name) of the actor.
	 *
	 * @return the GUID
	 */
	public String getGUID();

	/**
	 * Returns the name (nickname) of the actor.
	 *
	 * @return the name
	 */
	public String getName();

	/**
	 * Returns the names of the actor's ontological types keyed by their qualified names.
	 *
	 * @return the ontological types
	 */
	public Map getEntityOntologicalTypes();

	/**
	 * Returns the names of the actor's ontological types.
	 *
	 * @return an enumeration of the type names
	 */
	public Enumeration getEntityOntologicalTypeNames();

	/**
	 * Returns whether the actor is guarded by KAoS.
	 *
	 * @return true if guarded
	 */
	public boolean isGuarded();

	/**
	 * Returns whether the actor has registered with KAoS.
	 *
	 * @return true if registered
	 */
	public boolean isRegistered();

	/**
	 * Sets the registration state of the actor.
	 *
	 * @param registered
	 */
	public void setRegistered(boolean registered);

	/**
	 * Returns the <code>AgentCapability</code>s of the actor.
	 *
	 * @return the capabilities
	 */
	public List getCapabilities();

	/**
	 * Returns the properties of the actor (name to <code>Property</code>).
	 *
	 * @return the properties
	 */
	public Hashtable getProperties();

	/**
	 * Returns the property with the given name, or null.
	 *
	 * @param name
	 * @return the property
	 */
	public Property getProperty(String name);

	/**
	 * Returns the value of the given property.
	 *
	 * @param property
	 * @return the value
	 */
	public Object getPropertyValue(Property property);

	/**
	 * Sends a message to another actor.
	 *
	 * @param messageContent
	 * @param receiver
	 */
	public void sendMessage(Serializable messageContent, KAoSActor receiver)
		throws NotLocatableException, TransportFailure;

	/**
	 * Receives a message sent by another actor.
	 *
	 * @param messageContent
	 * @param sender
	 */
	public void receiveMessage(Serializable messageContent, KAoSActor sender);

	/**
	 * Returns the transports of the actor.
	 *
	 * @return a List of <code>Transport</code>s
	 */
	public List getTransports();

	/**
	 * Returns the transport with the given name, or null.
	 *
	 * @param name
	 * @return the transport
	 */
	public Transport getTransport(String name);
}
