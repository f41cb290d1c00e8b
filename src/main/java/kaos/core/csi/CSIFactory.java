package kaos.core.csi;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.csi.extension.history.logging.HistoryMonitor;
import kaos.core.csi.extension.history.logging.HistoryMonitorImpl;
import kaos.core.csi.observe.ObserverManager;
import kaos.core.csi.observe.ObserverManagerImpl;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.csi.policy.PolicyCheckingImpl;
import kaos.core.csi.policy.enforcement.EnforcerManager;
import kaos.core.csi.policy.enforcement.EnforcerManagerImpl;
import kaos.core.csi.query.QueryRegistration;
import kaos.core.csi.query.QueryRegistrationImpl;
import kaos.core.csi.query.QueryState;
import kaos.core.csi.query.QueryStateImpl;
import kaos.core.csi.registration.Registration;
import kaos.core.csi.registration.RegistrationImpl;
import kaos.core.csi.request.RequestManager;
import kaos.core.csi.request.RequestManagerImpl;
import kaos.core.csi.transport.PolicyEnforcedTransportSupportImpl;
import kaos.core.csi.transport.TransportSupport;
import kaos.core.csi.transport.TransportSupportImpl;
import kaos.core.csi.util.xmlSupport.XMLToCSILink;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.policy.guard.GuardRetriever;
import kaos.spatial.SpatialReasoner;
import kaos.spatial.SpatialReasonerProxy;

/**
 * Static facade of the CSI: hands out the CSI services for the current transport.
 * <p>
 * The transport is set with <code>setCurrentTransport</code>; with none set, the
 * services fall back to the transport named by the system property
 * <code>directory.transport</code> (as <code>RegistrationImpl.getInstance()</code> does).
 * <p>
 * The transport support handed out checks the sends of a guarded actor against
 * policy: a message goes through <code>PolicyEnforcedTransportSupportImpl</code>
 * when a guard runs in this VM and the sender is registered in the directory, or the
 * directory cannot tell; otherwise (no guard here, or a sender the directory does not
 * list) it goes through the plain <code>TransportSupportImpl</code>.
 */
public class CSIFactory {

	/**
	 * Read and written only under the class lock, through setCurrentTransport and
	 * getTransportOrNull.
	 */
	private static String __currentTransport = null;

	private static HistoryMonitor __historyMonitor = null;

	private static SpatialReasoner __spatialReasoner = null;

	/**
	 * One instance serves the whole VM; creating it at class load also obtains the plain
	 * TransportSupportImpl then.
	 */
	private static final TransportSupport __TRANSPORT_SUPPORT = new GuardAwareTransportSupport();

	private static Logger __logger = Logger.getLogger(CSIFactory.class);

	private CSIFactory() {
	}

	/**
	 * Sets the transport the services are obtained for.
	 *
	 * @param transportName - name of the transport (e.g. "tcp")
	 */
	public static synchronized void setCurrentTransport(String transportName) {
		// Services obtained after this call use the new name; a spatial reasoner already cached
		// keeps the one it was built for.
		__currentTransport = transportName;
	}

	/**
	 * Returns the transport support (see the class comment for when policy is enforced).
	 */
	public static TransportSupport getTransportSupport() {
		return __TRANSPORT_SUPPORT;
	}

	public static Registration getRegistration() throws Exception {
		return RegistrationImpl.getInstance(getTransport());
	}

	public static QueryRegistration getQueryRegistration() throws Exception {
		return QueryRegistrationImpl.getInstance(getTransport());
	}

	public static QueryState getQueryState() throws Exception {
		return QueryStateImpl.getInstance(getTransport());
	}

	/**
	 * With no transport set and no <code>directory.transport</code> property, the policy
	 * checking is handed out uninitialized; it then works with the guard of this VM.
	 */
	public static PolicyChecking getPolicyChecking() throws Exception {
		// Null only when neither a current transport nor the directory.transport property is set.
		String transportName = getTransportOrNull();
		if (transportName == null) {
			return PolicyCheckingImpl.getInstance();
		}
		return PolicyCheckingImpl.getInstance(transportName);
	}

	public static EnforcerManager getPolicyEnforcement() {
		return EnforcerManagerImpl.getInstance();
	}

	public static RequestManager getRequestManager() throws Exception {
		return RequestManagerImpl.getInstance(getTransport());
	}

	/**
	 * Returns the SpatialReasoner registered in the directory by another VM (the directory's
	 * global one, or else the first VM's), through a proxy; without one, this VM's own.
	 */
	public static SpatialReasoner getSpatialReasoner() throws Exception {
		// Locks on SpatialReasoner.class, not on CSIFactory, so a slow directory lookup does not
		// block setCurrentTransport. getTransport throws before anything is cached when no
		// transport is known.
		synchronized (SpatialReasoner.class) {
			if (__spatialReasoner == null) {
				// A null result means no other VM registered one, so this VM's own reasoner is
				// created and cached for good.
				__spatialReasoner = SpatialReasonerProxy.lookup(getTransport());
				if (__spatialReasoner == null) {
					__spatialReasoner = SpatialReasoner.getInstance(getTransport());
				}
			}
			return __spatialReasoner;
		}
	}

	/**
	 * Returns the history monitor of this VM, logging every action; created on the first call.
	 */
	public static synchronized HistoryMonitor getHistoryMonitor() {
		// Monitoring the root Action class is what makes the monitor log every action.
		if (__historyMonitor == null) {
			__historyMonitor = new HistoryMonitorImpl(ActionConcepts.Action());
		}
		return __historyMonitor;
	}

	/**
	 * Returns the observer manager for the current transport. It serves every observer of
	 * this VM; observers are told apart by their IDs when they register with it.
	 *
	 * @param observerId - ID of the observer asking for the manager
	 */
	public static ObserverManager getObserverManager(String observerId) throws Exception {
		// The observerId is not used; every caller gets the same manager for the transport.
		return ObserverManagerImpl.getInstance(getTransport());
	}

	public static XMLToCSILink getXMLToCSILink(String transportName) throws Exception {
		return XMLToCSILink.getInstance(transportName);
	}

	/**
	 * The current transport, or else the <code>directory.transport</code> property, or null.
	 */
	private static synchronized String getTransportOrNull() {
		// An explicit setting wins over the property. The property is read on each call, so
		// changing it takes effect while no transport is set.
		if (__currentTransport != null) {
			return __currentTransport;
		}
		return System.getProperty(KAoSConstants.DIRECTORY_TRANSPORT);
	}

	private static String getTransport() throws Exception {
		String transportName = getTransportOrNull();
		if (transportName == null) {
			throw new Exception("No current transport set and system property: directory.transport is null, unable to connect to the Directory Service!");
		}
		return transportName;
	}

	/**
	 * Sends through the policy enforced transport support when the sender is guarded (a guard
	 * runs in this VM and the sender is registered, or its lookup fails), otherwise through the
	 * plain one.
	 */
	private static class GuardAwareTransportSupport implements TransportSupport {

		/**
		 * Every operation except sending is passed to the plain support unchanged.
		 */
		private TransportSupport _plain = TransportSupportImpl.getInstance();

		/**
		 * Nicknames of senders found registered. Only found ones are kept, since a sender may
		 * register after its first send.
		 */
		private Hashtable _registeredSenders = new Hashtable();

		public Locator createLocator(String name, JasBean agentInitInfo, String transportName) {
			return _plain.createLocator(name, agentInitInfo, transportName);
		}

		public void bindMsgListenerToTransport(MessageListener listener, String listenerName, Locator locator, String transportName)
			throws NotLocatableException, TransportFailure {
			_plain.bindMsgListenerToTransport(listener, listenerName, locator, transportName);
		}

		public void bindMsgListenerToTransport(MessageListener listener, String listenerName, KAoSAgentDescription listenerDesc)
			throws NotLocatableException, TransportFailure {
			_plain.bindMsgListenerToTransport(listener, listenerName, listenerDesc);
		}

		public MessageReceiver bindToTransport(String receiverName, Locator receiverLocator, String transportName)
			throws NotLocatableException, TransportFailure {
			return _plain.bindToTransport(receiverName, receiverLocator, transportName);
		}

		public void sendMessageTo(KAoSAgentDescription senderDesc, TransportMessage receivedMsg, Serializable content)
			throws NotLocatableException, TransportFailure {
			// The sender's nickname decides the route.
			select(senderDesc.getAgentNickname()).sendMessageTo(senderDesc, receivedMsg, content);
		}

		public void sendMessageTo(KAoSAgentDescription senderDesc, KAoSAgentDescription receiverDesc, Serializable content)
			throws NotLocatableException, TransportFailure {
			select(senderDesc.getAgentNickname()).sendMessageTo(senderDesc, receiverDesc, content);
		}

		public void sendMessageTo(Locator senderLocator, Locator receiverLocator, String senderName, String receiverName,
				String fipaPerformative, Serializable msg, String transportName)
			throws NotLocatableException, TransportFailure {
			select(senderName).sendMessageTo(senderLocator, receiverLocator, senderName, receiverName, fipaPerformative, msg, transportName);
		}

		public void sendMessageTo(Locator senderLocator, Locator receiverLocator, String senderName, String receiverName,
				String fipaPerformative, Serializable msg)
			throws NotLocatableException, TransportFailure {
			select(senderName).sendMessageTo(senderLocator, receiverLocator, senderName, receiverName, fipaPerformative, msg);
		}

		public List getSupportedTransportsNames() {
			return _plain.getSupportedTransportsNames();
		}

		public boolean isTransportSupported(String name) {
			return _plain.isTransportSupported(name);
		}

		public KAoSServiceRoot getServiceRoot(String transportName) {
			return _plain.getServiceRoot(transportName);
		}

		private TransportSupport select(String senderName) {
			// The guard is checked first, so a VM without a guard never queries the directory.
			if (GuardRetriever.getGuard() == null || !isRegistered(senderName)) {
				return _plain;
			}
			return PolicyEnforcedTransportSupportImpl.getInstance();
		}

		/**
		 * Looks the nickname up in the directory; a failed lookup counts as registered.
		 */
		private boolean isRegistered(String senderName) {
			// A sender with no name always uses the plain support.
			if (senderName == null) {
				return false;
			}
			if (_registeredSenders.containsKey(senderName)) {
				return true;
			}
			try {
				Hashtable searchHash = new Hashtable();
				// Directory attribute holding the agent nickname.
				searchHash.put("kaos.core.service.directory.agent-nickname", senderName);
				List found = getQueryRegistration().getActorsWithAttributes(searchHash);
				if (found != null && found.size() > 0) {
					_registeredSenders.put(senderName, Boolean.TRUE);
					return true;
				}
			}
			catch (Exception e) {
				if (__logger.isEnabledFor(3)) {
					__logger.logMessage("CSIFactory: unable to find whether sender " + senderName + " is registered: " + e, 3);
				}
				// A failed lookup routes the send through policy enforcement. It is not cached, so
				// the next send retries the lookup.
				return true;
			}
			return false;
		}
	}
}
