package kaos.core.csi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;
import javax.agent.service.directory.NotRegisteredException;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.NoSuchTransportException;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.registration.ModificationResult;
import kaos.core.csi.registration.ModificationResultImpl;
import kaos.core.csi.registration.Property;
import kaos.core.csi.registration.PropertyImpl;
import kaos.core.csi.registration.Registration;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.ModificationException;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MsgUtils;

import ri.acr.AclMessage;

/**
 * Wrapper that hides some of the complexity of used classes that are part of the Actor API
 *
 */
public class KAoSActorImpl implements MessageListener, KAoSActor {

	private static final String PROPERTY_UPDATE_KEY = "PROPERTY_UPDATE_KEY";
	protected KAoSAgentDescription _actorDesc;
	protected Registration _registration;
	protected TransportSupport _transportSupport;
	
	protected boolean _autoCommit = true;
	protected boolean _registered = false;
	
	protected String _preferredTransportName = null;
	
	protected Hashtable _transports;
	
	protected List _propertiesToModify = null;
	private Hashtable _updateLock = new Hashtable(1);
	
	protected Logger _logger = Logger.getLogger(this);
	protected Locator _lctr;
	


	/**
	 * @param guid
	 * @param name
	 * @param domainNames
	 * @param transport
	 */
	public KAoSActorImpl(String guid, String name, Vector domainNames, Transport transport) 
		throws Exception {
		
		initialize(guid, name, domainNames, transport);
	}

	/**
	 * Creates the actor from command line arguments (-name, -transport, -domains).
	 * 
	 * @param args
	 */
	public KAoSActorImpl(String[] args) throws Exception {
		String name = null;
		String transport = null;
		Vector domainNames = null;
		if (args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].equalsIgnoreCase("-name")) {
					if (i + 1 >= args.length) {
						System.out.println(
							"\n\t**** Must specify Agent Name with -name");
						throw new Exception();
					}
					name = args[i + 1];
					i++;
				}
				else if (args[i].equalsIgnoreCase("-transport")) {
					if (i + 1 >= args.length) {
						System.out.println(
							"\n\t**** Must specify Agent transport with -transport");
						throw new Exception();
					}
					transport = args[i + 1];
					i++;
				}
				else if ((args[i].equalsIgnoreCase("-domains") && (i + 1 < args.length))) {
					String domainsStr = args[i + 1];
					domainNames = new Vector<String>();
					StringTokenizer tokenizer = new StringTokenizer(domainsStr,",");
					while (tokenizer.hasMoreTokens()) {
						domainNames.add(tokenizer.nextToken());
					}
				}
			}
		}
		// Domains come from the arguments first, then from the system property, and finally fall
		// back to one default domain so the list is never empty.
		if (domainNames == null) {
			domainNames = new Vector<String>();
			String domainNamesStr = System.getProperty(KAoSConstants.DOMAIN_NAMES);
			if (domainNamesStr != null) {
				StringTokenizer st = new StringTokenizer(domainNamesStr,",");
				while (st.hasMoreTokens()) {
					String str = st.nextToken();
					domainNames.addElement(str);
				}
			}
		}
		if (domainNames.isEmpty()) {
			domainNames.add("TestDomain");
			System.out.println(" <>    Warning: No Domain Names specified, using default: " + domainNames);
		}
		Transport trans = new TransportImpl();
		trans.setName(transport);
		initialize(null, name, domainNames, trans);
	}
	
	public KAoSActorImpl(){}

	/**
	 * The order matters here. Transport support and the registration must exist before domains are
	 * registered, and the description must exist before the listener is bound to it.
	 */
	public void initialize(String guid, String name, Vector domainNames, Transport transport) 
		throws Exception {
			_transportSupport = CSIFactory.getTransportSupport();
			String transportName = null;
			if (transport != null) {
				transportName = transport.getName();
				if (transportName != null) {
					// An unsupported transport name fails here, before any domain is registered. A
					// null name falls back to the factory defaults.
					if (!_transportSupport.isTransportSupported(transportName)) {
						throw new Exception("Reguested transport: " + transportName + " is not supported! \n  Supported transports: " + _transportSupport.getSupportedTransportsNames());
					}
				_preferredTransportName = transportName;
				}
			}
			System.out.println("\n     <>  Agent name:                 " + name);
			System.out.println("\n     <>  Requested transport:        " + transportName);
			System.out.println("\n     <>  Requested domains:          " + domainNames + "\n");
			
			// A directory transport set as a system property takes priority over the preferred
			// transport when choosing the registration.
			String dsTransportName = System.getProperty(KAoSConstants.DIRECTORY_TRANSPORT);
			if (dsTransportName != null) {
				CSIFactory.setCurrentTransport(dsTransportName);
				_registration = CSIFactory.getRegistration();
			}
			else {
				CSIFactory.setCurrentTransport(_preferredTransportName);
				_registration = CSIFactory.getRegistration();
			}
		
				
			// Let's register the domains with the directory service!!!
			
			Enumeration domainsEnum = domainNames.elements();
			while (domainsEnum.hasMoreElements()) {
				String domainName = (String)domainsEnum.nextElement();
				System.out.println("\n     <>  Will register domain: " + domainName + "\n");
				try {
					_registration.registerDomain(domainName);
				}
				catch (DirectoryFailure de) {
					System.out.println("\n   Due to Directory Failure unable to register domain: " + domainName);
					de.printStackTrace();
					// A directory failure stops construction. A domain that is already registered
					// is only reported, and construction continues.
					throw de;
				}
				catch (AlreadyRegisteredException ae) {
					System.out.println("    The following domain has already been registered: " + domainName);
				}
			}
		
			_actorDesc = _registration.createKAoSAgentDescription(guid, name, domainNames, 
					_preferredTransportName, null);
		
			_transportSupport.bindMsgListenerToTransport(this, name, _actorDesc);
			
			_transports = new Hashtable();
			
			// let's put the transport specified by the caller in the _transports...
			if (transport != null && transport.getName() != null) {
				_transports.put(transport.getName(), transport);
			}
				
	}

	public String getConceptMappingName() {
		return _actorDesc.getConceptMappingName();
	}

	public void setConceptMappingName(String mappingName) {
		_actorDesc.setConceptMappingName(mappingName);
	}

	public List getDomainNames() {
		return _actorDesc.getDomainNames();
	}

	public String getGUID() {
		return _actorDesc.getEntityNameAsString();
	}

	public void setGUID(String actorGUID) {
		_actorDesc.setEntityNameAsString(actorGUID);
	}

	public String getName() {
		return _actorDesc.getAgentNickname();
	}

	public void setName(String name) {
		_actorDesc.setAgentNickname(name);
	}

	/**
	 * Before registration, changes go only to the local description. Afterwards, they are queued
	 * or committed to the directory through updatePropertyValue.
	 */
	public void addOntologicalType(String type, String owlDesc){
		if (!_registered) {
			_actorDesc.addEntityOntologicalType(type, owlDesc);
		} else {
			Hashtable newType = new Hashtable(1);
			newType.put(type, owlDesc);
			ModificationResultImpl modResult = new ModificationResultImpl();
			modResult.setModificationType(ModificationResult.ADD_ELEMENT_TO_TABLE);
			PropertyImpl property = new PropertyImpl("kaos.core.service.directory.entity-ontological-types", "", modResult, 0, newType);
			try {
				updatePropertyValue(property);
			} catch (ModificationException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean removeOntologicalType(String type) {
		// The presence check looks up the type inside the ontological type map.
		Map types = _actorDesc.getEntityOntologicalTypes();
		if (types == null || !types.containsKey(type)) return false;
		if (!_registered) {
			_actorDesc.removeEntityOntologicalType(type);
		} else {
			ModificationResultImpl modResult = new ModificationResultImpl();
			modResult.setModificationType(ModificationResult.DELETE_ELEMENT_FROM_TABLE);
			PropertyImpl property = new PropertyImpl("kaos.core.service.directory.entity-ontological-types", "", modResult, 0, type);
			try {
				updatePropertyValue(property);
			} catch (ModificationException e) {
				e.printStackTrace();
				return false;
			}
				
		}
		
		return true;


	}


	public void setOntologicalTypes(Map types) {
		if (!_registered) {
			_actorDesc.setEntityOntologicalTypes(types);
		} else {
			ModificationResultImpl modResult = new ModificationResultImpl();
			modResult.setModificationType(ModificationResult.REPLACE);
			PropertyImpl property = new PropertyImpl("kaos.core.service.directory.entity-ontological-types", "", modResult, 0, (java.io.Serializable)types);
			try {
				updatePropertyValue(property);
			} catch (ModificationException e) {
				e.printStackTrace();
			}
		}
			
	}
	
	public Map getEntityOntologicalTypes() {
		return _actorDesc.getEntityOntologicalTypes();
	}

	public Enumeration getEntityOntologicalTypeNames() {
		return _actorDesc.getEntityOntologicalTypeNames();
	}
	
	public boolean isGuarded() {
		List guardIDs = _actorDesc.getGuardIDs();
		return (guardIDs.size() > 0 ) ;
	}


	/**
	 * Sets the registered status of the Actor (to be used when another actor passed the
	 * <code>KAoSActor</code> implementation of <code>this</code>, but it has not been registered
	 * in the DS --- yet).
	 * 
	 * @param registered 
	 */
	public void setRegistered(boolean registered) {
		_registered = registered;
		logMessage(".setRegistered: " + _actorDesc.getEntityNameAsString() + " registration status has been set to: " + registered + ".", 4);
	}

	public boolean isRegistered() {
		return _registered;
	}

	public void addCapability(AgentCapability capability) throws ModificationException {
		if (!_registered) {
			_actorDesc.addCapability(capability);
		} else {
			ModificationResultImpl modResult = new ModificationResultImpl();
			modResult.setModificationType(ModificationResult.ADD_ELEMENT_TO_LIST);
			PropertyImpl property = new PropertyImpl("kaos.core.service.directory.Agent-Capabilities", "", modResult, 0, (java.io.Serializable)capability);
			updatePropertyValue(property);
		}
	}

	public boolean removeCapability(AgentCapability capability) throws ModificationException {
		// The presence check looks for the capability in the capability list and returns false
		// without changing anything if it is absent.
		List caps = _actorDesc.getCapabilities();
		if (caps == null || !caps.contains(capability)) return false;
		if (!_registered) {
			_actorDesc.removeCapability(capability);
		} else {
			ModificationResultImpl modResult = new ModificationResultImpl();
			modResult.setModificationType(ModificationResult.DELETE_ELEMENT_FROM_LIST);
			PropertyImpl property = new PropertyImpl("kaos.core.service.directory.Agent-Capabilities", "", modResult, 0, (Serializable)capability);
			updatePropertyValue(property);
		}
		return true;
	}

	public void setCapabilities(List capabilities) throws ModificationException {
		if (!_registered) {
			_actorDesc.setCapabilities(capabilities);
		} else {
			// The directory only accepts Serializable values, so a list that is not Serializable
			// is rejected once the actor is registered.
			if (!(capabilities instanceof java.io.Serializable)) {
				throw new ModificationException("Capabilities not Serializable, unable to update in the DS! They are: " + capabilities.getClass().getName());
			}
			
			java.io.Serializable capabilitiesSer = (java.io.Serializable)capabilities;
			ModificationResultImpl modResult = new ModificationResultImpl();
			modResult.setModificationType(ModificationResult.REPLACE);
			PropertyImpl property = new PropertyImpl("kaos.core.service.directory.Agent-Capabilities", "", modResult, 0, capabilitiesSer);
			updatePropertyValue(property);
		}
	}

	public List getCapabilities() {
		return _actorDesc.getCapabilities();
	}

	public void setProperties(Hashtable properties) {
		Enumeration myEnum = properties.keys();
		String key;
		Object value;
		while (myEnum.hasMoreElements()) {
			key = (String)myEnum.nextElement();
			value = properties.get(key);
			// Property wrappers are unpacked so the description stores the raw value, not the
			// wrapper.
			if (value instanceof Property) {
				Property prop = (Property)value;
				_actorDesc.set(key, prop.getValue());
			} else {
				_actorDesc.set(key,value);
			}
		}
	}

	public Hashtable getProperties() {
		Hashtable properties = new Hashtable();
		Enumeration myEnum = _actorDesc.keys();
		String key;
		Object value;
		Property prop;
		while (myEnum.hasMoreElements()) {
			key = (String)myEnum.nextElement();
			value = _actorDesc.get(key);
			// Entries whose values are not Serializable are left out of the returned table.
			if (value instanceof Serializable) {
				prop = new PropertyImpl();
				prop.setName(key);
				prop.setValue((Serializable)value);
				properties.put(key, prop);
			}
		}
		return properties;
	}

	public boolean isAutoPropertyValueCommit() {
		return _autoCommit;
	}

	public void setAutoPropertyValueCommit(boolean autoCommit) {
		_autoCommit = autoCommit;
	}

	public void addProperty(Property property, Object value) {
		try {
			processPropertyUpdate(ModificationResult.ADD, property, value);
		}
		catch (ModificationException me) {
			me.printStackTrace();
		}
	}

	public void removeProperty(Property property) {
		try {
			// A removal (DELETE) drops the whole property, whatever its value; the name is sent as
			// the value because a modification with a null value is refused.
			processPropertyUpdate(ModificationResult.DELETE, property, property.getName());
		}
		catch (ModificationException me) {
			me.printStackTrace();
		}

	}

	/**
	 * Commits, isntructs the internal business logic to propagate all the changes to the desc 
	 * registered with the DS.
	 * 
	 */
	public void commitPropertyValues() throws ModificationException {
		if ((_propertiesToModify == null) || (_propertiesToModify.isEmpty())) return;
		ModificationException expToThrow = null;
		// Only one commit may talk to the directory at a time. The PROPERTY_UPDATE_KEY entry in
		// _updateLock is the "in progress" flag, and waiters loop on it because wait() can return
		// before the flag is cleared.
		synchronized (_updateLock) {
			while (_updateLock.containsKey(PROPERTY_UPDATE_KEY)) {
				try {
					_updateLock.wait();
				}
				catch (InterruptedException xcp) {
					logMessage(".commitPropertyValues: while waiting to update properties, waiting thread has been interrupted!! ", xcp, 2);
					return;
				}
			}
			// Re-checked after waiting because the commit that held the flag has already sent and
			// replaced the pending list. Without this, an empty list would go to the directory.
			if ((_propertiesToModify == null) || (_propertiesToModify.isEmpty())) return;
			// The flag is set inside the monitor but the remote call runs outside it; other
			// threads wait for the flag to clear before queueing properties.
			_updateLock.put(PROPERTY_UPDATE_KEY, PROPERTY_UPDATE_KEY);
		}
		try {
			_registration.modifyEntityProperties(_actorDesc.getEntityNameAsString(), _propertiesToModify);
			updateLocalActorDescription(_propertiesToModify);
		}
		catch (Exception e) {
			 e.printStackTrace();
			 // a workaround since the ModificationException is thrown and updateLocalActDesc is not called...
			 if (e instanceof ModificationException) {
			 	 ModificationException modException = (ModificationException) e;
			 	 List failures = modException.getFailedMods();
			 	 if ((failures != null) && (!failures.isEmpty())) {
			 	 	Iterator failuresIt = failures.iterator();
			 	 	while (failuresIt.hasNext()) {
			 	 		Property prop = (Property) failuresIt.next();
			 	 		ModificationResult resultEX = prop.getModificationResult();
			 	 		logMessage("\n Modification succeded: " + resultEX.isSuccess() + "\n      Failure description: " + resultEX.getModificationFailureDescription(), 4);
			 	 	}
			 	 	// Only the modifications whose sequence ids are not in the failure list are
			 	 	// applied locally, so the local description follows what the directory
			 	 	// accepted.
			 	 	List validProps = getValidPropertyMods(failures);
					updateLocalActorDescription(validProps);
			 	 }
				 
				 expToThrow = modException;
			 }
			 if (e instanceof DirectoryFailure) {
			 	logMessage("\n\n   Due to Directory Failure the following properties have not been updated: " + _propertiesToModify, 2);
				expToThrow = new ModificationException("\n\n   Due to Directory Failure the included properties have not been updated!!!");
				// A directory failure means nothing was applied, so every pending property is
				// reported as failed and the local description is left unchanged.
				expToThrow.setFailedMods(copyProps(_propertiesToModify));
		 }
			 
		 if (e instanceof NotRegisteredException) {
		 	logMessage("\n\n   Actor: " + _actorDesc.getEntityNameAsString()+ " has not been registered in the DS. The following properties have not been updated: " + _propertiesToModify, 2);
			expToThrow = new ModificationException("\n\n   Actor: " + _actorDesc.getEntityNameAsString()+ " has not been registered in the DS. The included properties have not been updated!!!");
			expToThrow.setFailedMods(copyProps(_propertiesToModify));
		 }
			 
		 }
			// The pending list is replaced whether the commit succeeded or failed. Failed
			// modifications are not retried; they are only reported through the thrown exception's
			// failed mods.
			_propertiesToModify = new ArrayList();
			synchronized (_updateLock) {
				// Clearing the flag and calling notifyAll must both happen, even on failure, or
				// every thread waiting in commitPropertyValues or updatePropertyValue blocks
				// forever.
				_updateLock.remove(PROPERTY_UPDATE_KEY);
				_updateLock.notifyAll();
			}
		if (expToThrow != null) throw expToThrow;
	}

	/**
	 * Gets a Property
	 * 
	 * @param name - Name of the property desired
	 * @return Property object with the given name
	 */
	public Property getProperty(String name) {
		Object value = _actorDesc.get(name);
		// A property that is missing or holds a non-Serializable value gives null.
		if (value instanceof Serializable) {
			Property prop = new PropertyImpl();
			prop.setName(name);
			prop.setValue((Serializable)value);
			return(prop);
		} else
		return null;
	}

	/**
	 * Adds a value to an existing property. 
	 * <P>
	 * Note: this method is only approprite for modifying <code>List</code> and
	 * <code>Hashtable</code> values for the property.
	 * 
	 * @param property - Property to have value added
	 * @param value - Value to add to the existing property
	 */
	public void addPropertyValue(Property property, Object value) throws ModificationException {
			processPropertyUpdate(ModificationResult.ADD_ELEMENT_TO_LIST, property, value);
	}

	/**
	 * Removes a value from an existing property.
	 * <P>
	 * Note: this method is only approprite for modifying <code>List</code> and
	 * <code>Hashtable</code> values for the property.
	 * 
	 * @param property - Property to have value removed
	 * @param value - Value to remove from the existing property
	 */
	public void removePropertyValue(Property property, Object value) throws ModificationException {
			processPropertyUpdate(ModificationResult.DELETE_ELEMENT_FROM_LIST, property, value);
	}

	/**
	 * Sets all values for an existing property
	 * <P>
	 * Note: this method is only approprite for modifying <code>List</code> and
	 * <code>Hashtable</code> values for the property.
	 * 
	 * @param property - Property for which values are to be set.
	 * @param value - Object (List or Hashtable) with all values to be set.
	 */
	public void setPropertyValue(Property property, Object value) throws ModificationException {
			processPropertyUpdate(ModificationResult.REPLACE, property, value);
	}

	/**
	 * Retrieves the value of the given property.
	 * <P>
	 * Note: this method is only approprite for retrieving <code>List</code> and
	 * <code>Hashtable</code> values for the property.
	 * 
	 * @param property - The property whose value is retrieved.
	 * @return The property value object associated with the property's name.
	 */
	public Object getPropertyValue(Property property) {
		return _actorDesc.get(property.getName());
	}
	
	public void sendMessage(Serializable messageContent, KAoSActor receiver) 
		throws NotLocatableException, TransportFailure {
			
			KAoSAgentDescription receiverDesc = null;
			// Only the two known implementations expose a description, so any other KAoSActor is
			// reported as not locatable.
			if (receiver instanceof BasicKAoSActorImpl) {
				BasicKAoSActorImpl basicReceiver = (BasicKAoSActorImpl)receiver;
				
				 receiverDesc = basicReceiver.getAgentDescription();
	
			} else {
				if (receiver instanceof KAoSActorImpl) {
				 KAoSActorImpl receiverActor = (KAoSActorImpl)receiver;
				 receiverDesc = receiverActor.getAgentDescription();
				}
			}
			if (receiverDesc == null) throw new NotLocatableException("\n   *** Unable to obtain Locator for the following receiver: " + receiver.getName() + " Message: " + messageContent + "\n cannot be sent!");
			
			// Only the first locator of each side is used. Both descriptions must hold at least
			// one locator.
			_transportSupport.sendMessageTo(_actorDesc.getLocators()[0], receiverDesc.getLocators()[0], _actorDesc.getAgentNickname(), receiverDesc.getAgentNickname(), null, messageContent, _preferredTransportName);
	}

	public void receiveMessage(
		Serializable messageContent,
		KAoSActor sender) {
			// abstract Receive message when the actor receives a message...
			// should be implemented by the developers...
			logMessage(".receiveMessage: \n *** RECEIVED: "+messageContent + "\n  Sender: " +sender.getName(), 4);
	}


	/**
	 * Returns all available transports for this Agent.
	 * 
	 * @return List of Transports.
	 */
	public List getTransports() {
		ArrayList tranList = new ArrayList();
		Transport transport;
		Enumeration myEnum = _transports.elements();
		while (myEnum.hasMoreElements()) {
			transport = (Transport)myEnum.nextElement();
			tranList.add(transport);
		}
		return (tranList);
	}

	/**
	 * Adds transport to the Agent transports (can be accessed via the 
	 * <code>getTransports</code> or <code>getTransport</code> methods).
	 * 
	 * @param transport Transport configuration to be added
	 */
	public void addTransport(Transport transport) throws NoSuchTransportException{
		// The transport must be supported by transport support. A name that is already present
		// keeps the transport that is already stored.
		if (!_transportSupport.isTransportSupported(transport.getName())) {
			throw new NoSuchTransportException();
		}
		if (_transports.containsKey(transport.getName())) {
			logMessage(".addTransport: Specified transport: " + transport.getName() + " already exists.  Ignoring request.", 4);
			return;
		}
		_transports.put(transport.getName(), transport);
	}

	/**
	 * Removes transport from the Agent transports (can be accessed via the 
	 * <code>getTransports</code> or <code>getTransport</code> methods).
	 * 
	 * @param transport Transport configuration to be removed
	 */
	public void removeTransport(Transport transport) {
		_transports.remove(transport.getName());

	}

	/**
	 * Gets an Agent Transport by name
	 * 
	 * @param name - Name (or type) of transport
	 * @return Transport configuration
	 */
	public Transport getTransport(String name) {
		return((Transport)_transports.get(name));
	}
	
	/**
	 * Receives a transport message from another Agent.
	 * 
	 * @param tmsg
	 */
	public void receiveMessage(TransportMessage tmsg) {
		printTransportMessage(tmsg);
		Object msgContent = MsgUtils.unwrapObjectContent(tmsg);
		if (msgContent == null) {
			logMessage(".receiveMessage: \n receiveMessage: could not retrieve the content from: " + tmsg, 4);
			return;
		}
		String senderName;
		AclMessage acrAclMsg = MsgUtils.getAclMessage(tmsg);
		// When there is no ACL envelope, the sender is named "UNKNOWN" rather than failing.
		if (acrAclMsg == null) {
			senderName = "UNKNOWN";
		} else {
			senderName = acrAclMsg.getSender().getName();
		}
	    logMessage(".receiveMessage: received content: " + msgContent + " from: " + senderName, 4);
		// wrap the sender's locator in a description so the sender can be passed on as an actor
		Locator senderLoc = tmsg.getSender();
		DefaultKAoSAgentDescription desc = new DefaultKAoSAgentDescription();
		// The description only carries the sender's locator and name, so the sender can be
		// answered but not inspected further.
		desc.removeExecutionEnv();
		desc.removeHostAddress();
		desc.removeHostName();
		desc.addLocator(senderLoc);
		desc.setAgentNickname(senderName);
		KAoSActor senderActor=new BasicKAoSActorImpl(desc);

		receiveMessage((Serializable)msgContent, senderActor);
	}
	
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof KAoSActor)) {
			return false;
		}
		// Equality is only as strong as the hash. Distinct GUIDs with equal hashes compare equal,
		// and without a GUID only the same object matches.
		return (this.hashCode() == ((KAoSActor)obj).hashCode());
	}
	
	public int hashCode() {
		return (getGUID() == null ? super.hashCode(): getGUID().hashCode());
	}


	public KAoSAgentDescription getAgentDescription() {
		return _actorDesc;
	}
	
	public void registerWithKAoS() throws Exception {
		_registration.registerEntity(_actorDesc, true, false);
		setRegistered(true);
	}
	
	protected void printTransportMessage(TransportMessage tmsg) {
		logMessage("\n   *****   Incoming transport message:\n" + tmsg, 5);
	}
	
	protected void logMessage(String msg, int logLevel) {
		if (_logger.isEnabledFor(logLevel)) {
			_logger.logMessage(msg, logLevel);
		}
	}
	
	protected void logMessage(String msg, Exception e, int logLevel) {
		if (_logger.isEnabledFor(logLevel)) {
			_logger.logMessage(msg, e, logLevel);
		}
	}

	/**
	 * Sets the internal AgentDescription of this Actor to be used for the business logic.
	 * This is set up to replace the automatically created AD during the construction.
	 * 
	 * Note: THis is to be used when the Actor implementation is serialized and its parts
	 * including the AD are recreated from the serialized data. The AD should be serializable
	 * to make this work.
	 * 
	 * @param desc - the AgentDescription which you desire
	 */
	protected void setMyDescription(KAoSAgentDescription desc){
		// A null description is ignored, so the current one is kept.
		if (desc != null) {
			_actorDesc = desc;
		}

	}
	
	/**
	 * Always stamps the update type onto the property and stores the value on it before
	 * dispatching on scope. Scope 0 sends the change to the directory, scope 1 only changes the
	 * local description, and any other scope is rejected.
	 */
	private void processPropertyUpdate(String updateType, Property property, Object value) throws ModificationException {
		// given the update type construct the mod result...
		ModificationResultImpl modResult = new ModificationResultImpl();
		modResult.setModificationType(updateType);
		property.setModificationResult(modResult);
		// Every update type needs a non-null Serializable value.
		if (!(value instanceof Serializable)) {
			throw new ModificationException("Property value not instance of Serializable: " + value + " The following property cannot be modified: \n" + property);			
		}
		property.setValue((Serializable)value);
		
		switch (property.getScope()) {
			case 0:
				updatePropertyValue(property);
				return;
			case 1:
				break;
			default: 
				throw new ModificationException("Unrecognized scope for property modification: " + property.getScope() + " The following property cannot be modified: \n" + property);
		}
		ArrayList props = new ArrayList(1);
		props.add(property);
		// Only scope 1 properties are modified here. Scope 0 properties are applied locally
		// through updateLocalActorDescription when they are committed.
		_actorDesc.modifyProperties(props);
		
	}
	
	private void updatePropertyValue(Property property) throws ModificationException {
		if (_propertiesToModify == null ) {
			_propertiesToModify = new ArrayList();
		}
		
		// The flag is tested and the property queued while holding _updateLock, so no property
		// is added while a commit is in flight.
		synchronized (_updateLock) {
			while (_updateLock.containsKey(PROPERTY_UPDATE_KEY)) {
				try {
					_updateLock.wait();
				}
				catch (InterruptedException xcp) {
					logMessage(".updatePropertyValue: while waiting to update a property, waiting thread has been inturrupted!!  Property: " + property + "\n    cannot be updated!", xcp, 2);
					// An interrupted wait drops the property silently. The caller gets no exception
					// and the property is never queued.
					return;
				}
			}
			_propertiesToModify.add(property);
		}
			// With auto-commit off, properties pile up in _propertiesToModify until
			// commitPropertyValues is called.
			if (!isAutoPropertyValueCommit()) return;
			commitPropertyValues();
	}
	
	private void updateLocalActorDescription(List modifiedProperties) {
		try {
			_actorDesc.modifyProperties(modifiedProperties);
		} catch (ModificationException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the pending properties whose sequence id matches no failed property. For example,
	 * pending ids 1, 2, 3 with failures 2 give back 1 and 3. The pending properties must have
	 * non-null sequence ids.
	 */
	private List getValidPropertyMods(List failedProperties) {
			List validMods = new ArrayList();
			Property prop, failed;
			boolean foundFailedMatch;
			Iterator propertiesToModifyIt = _propertiesToModify.iterator();
			while (propertiesToModifyIt.hasNext()) {
				prop = (Property) propertiesToModifyIt.next();
				foundFailedMatch = false;
				Iterator failedIt = failedProperties.iterator();
				while (failedIt.hasNext()) {
					 failed = (Property) failedIt.next();
					 if (failed.getSequenceId().equals(prop.getSequenceId())) {
					 	   foundFailedMatch = true;
						   break;
					}
			    }
				if (!foundFailedMatch) validMods.add(prop);
			}
			return validMods;
		}
		

	/**
	 * Shallow copy: the list is new but the Property objects are shared, so it is unaffected when
	 * the pending list is replaced.
	 */
	private List copyProps(List properties) {
		List copy = new ArrayList(properties.size());
		Iterator propIt = properties.iterator();
		Property prop;
		while (propIt.hasNext()) {
			prop = (Property) propIt.next();
			copy.add(prop);
		}
		return copy;
	}
	
	public static void main(String[] args) throws Exception {
		new KAoSActorImpl(args);
		// keep the process alive so the actor can receive messages
		synchronized(Thread.currentThread()) {
		 Thread.currentThread().wait();
		}
	}
	
}
