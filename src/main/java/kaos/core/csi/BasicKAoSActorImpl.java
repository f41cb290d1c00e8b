/*
 * Lets a KAoSAgentDescription be used as a KAoSActor. Almost every getter reads the description on
 * each call, so results follow any later change to it; only the registered flag is held here.
 * Properties are built on demand by wrapping the description's serializable values in PropertyImpl
 * objects. Transports come from the transport names of the description's KAoS locators. Sends hand
 * both actors' descriptions to the transport support from CSIFactory.
 */
package kaos.core.csi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.agent.Locator;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.KAoSLocator;
import kaos.core.csi.registration.Property;
import kaos.core.csi.registration.PropertyImpl;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.Logger;

/**
 * A <code>KAoSActor</code> read from a <code>KAoSAgentDescription</code>, e.g. the
 * sender of a received message or an actor found in the directory: the name is
 * the nickname and the GUID the entity name of the description.
 */
public class BasicKAoSActorImpl implements KAoSActor {

	/**
	 * Shared with the caller, not copied, so changes made through another reference show up here.
	 */
	protected KAoSAgentDescription _actorDesc;
	/**
	 * Kept only in this object, not in the description; false until setRegistered changes it.
	 */
	protected boolean _registered = false;
	protected Logger _logger = Logger.getLogger(this);

	/**
	 * @param desc - the description of the actor
	 */
	public BasicKAoSActorImpl(KAoSAgentDescription desc) {
		_actorDesc = desc;
	}

	public KAoSAgentDescription getAgentDescription() {
		return _actorDesc;
	}

	public String getConceptMappingName() {
		return _actorDesc.getConceptMappingName();
	}

	public List getDomainNames() {
		return _actorDesc.getDomainNames();
	}

	public String getGUID() {
		return _actorDesc.getEntityNameAsString();
	}

	public String getName() {
		return _actorDesc.getAgentNickname();
	}

	public Map getEntityOntologicalTypes() {
		return _actorDesc.getEntityOntologicalTypes();
	}

	public Enumeration getEntityOntologicalTypeNames() {
		return _actorDesc.getEntityOntologicalTypeNames();
	}

	public boolean isGuarded() {
		List guardIDs = _actorDesc.getGuardIDs();
		// A null or empty guard ID list means the actor is not guarded.
		return (guardIDs != null && guardIDs.size() > 0);
	}

	public boolean isRegistered() {
		return _registered;
	}

	public void setRegistered(boolean registered) {
		_registered = registered;
	}

	public List getCapabilities() {
		return _actorDesc.getCapabilities();
	}

	/**
	 * Entries whose values are not Serializable are left out.
	 */
	public Hashtable getProperties() {
		Hashtable properties = new Hashtable();
		Enumeration keys = _actorDesc.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			// Keys whose value is not serializable come back as null here and are skipped.
			Property prop = getProperty(key);
			if (prop != null) {
				properties.put(key, prop);
			}
		}
		return properties;
	}

	public Property getProperty(String name) {
		Object value = _actorDesc.get(name);
		// A missing key gives a null value, which also fails instanceof, so it returns null.
		if (!(value instanceof Serializable)) {
			return null;
		}
		// A new PropertyImpl is built on each call, so changes to it do not reach the description.
		Property prop = new PropertyImpl();
		prop.setName(name);
		prop.setValue((Serializable)value);
		return prop;
	}

	public Object getPropertyValue(Property property) {
		// Returns the raw value by name, whether or not it is serializable, unlike getProperty.
		return _actorDesc.get(property.getName());
	}

	/**
	 * Sends from this actor's first locator to the receiver's first locator; the
	 * receiver must be a <code>BasicKAoSActorImpl</code> or a <code>KAoSActorImpl</code>.
	 */
	public void sendMessage(Serializable messageContent, KAoSActor receiver)
		throws NotLocatableException, TransportFailure {
		KAoSAgentDescription receiverDesc = null;
		if (receiver instanceof BasicKAoSActorImpl) {
			receiverDesc = ((BasicKAoSActorImpl)receiver).getAgentDescription();
		}
		else if (receiver instanceof KAoSActorImpl) {
			receiverDesc = ((KAoSActorImpl)receiver).getAgentDescription();
		}
		// Any other KAoSActor type gives no description to address, so the send fails before the
		// transport is called.
		if (receiverDesc == null) {
			throw new NotLocatableException("\n   *** Unable to obtain Locator for the following receiver: " + receiver.getName() + " Message: " + messageContent + "\n cannot be sent!");
		}
		CSIFactory.getTransportSupport().sendMessageTo(_actorDesc, receiverDesc, messageContent);
	}

	public void receiveMessage(Serializable messageContent, KAoSActor sender) {
		// The log text is built only when level 4 is enabled.
		if (_logger.isEnabledFor(4)) {
			_logger.logMessage(".receiveMessage: \n *** RECEIVED: " + messageContent + "\n  Sender: " + sender.getName(), 4);
		}
	}

	/**
	 * One <code>Transport</code> per transport name of the actor's KAoS locators.
	 */
	public List getTransports() {
		List transports = new ArrayList();
		Locator[] locators = _actorDesc.getLocators();
		if (locators == null) {
			return transports;
		}
		for (int i = 0; i < locators.length; i++) {
			// Other locator types carry no transport name and are skipped. For example, two tcp
			// locators and one udp locator give two transports, tcp first.
			if (locators[i] instanceof KAoSLocator) {
				String name = ((KAoSLocator)locators[i]).getTransportName();
				if (getTransport(transports, name) == null) {
					transports.add(new TransportImpl(name));
				}
			}
		}
		return transports;
	}

	public Transport getTransport(String name) {
		// The list is rebuilt on every lookup, so the result reflects the description's current
		// locators.
		return getTransport(getTransports(), name);
	}

	public String toString() {
		return "BasicKAoSActor: " + getName() + " (" + getGUID() + ")";
	}

	private Transport getTransport(List transports, String name) {
		for (int i = 0; i < transports.size(); i++) {
			Transport transport = (Transport)transports.get(i);
			// A transport with a null name is skipped, and a null requested name never matches.
			if (transport.getName() != null && transport.getName().equals(name)) {
				return transport;
			}
		}
		return null;
	}
}
