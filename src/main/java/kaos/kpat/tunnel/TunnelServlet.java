/*
 * Relays serialized method-call messages between HTTP clients and a remote directory service over
 * an agent message transport, and pushes directory observer updates to held-open client
 * connections. initialize binds a local locator and routes incoming transport messages to
 * receiveMessage. doPut reads a request, stores its response stream under the request's sequence
 * id, sends the message, then waits until receiveMessage writes the result and removes that entry.
 * doGet parks a response stream in the listener set, and update broadcasts each notification to
 * every parked stream. Subclasses supply the configuration through obtainEntityEnv.
 */
package kaos.kpat.tunnel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceRoot;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.observe.NotificationException;
import kaos.core.csi.observe.ObserverManager;
import kaos.core.csi.observe.ObserverManagerImpl;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.MethodCallStatusMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;

public abstract class TunnelServlet extends HttpServlet
	implements MessageListener, KAoSObserver
{
	public static final String DIRECTORY_SERVICE_LOCATOR = "DirectoryServiceLocator";

	/**
	 * Returns false when the environment lacks a directory locator. The transport name is chosen
	 * by exact class-name match, so any other locator class leaves _transportName null. doPut
	 * rejects requests until this has set _mts.
	 */
	public boolean initialize(ServiceRoot sr) throws Exception
	{
		JasBean env = obtainEntityEnv();
		if (env == null || !env.containsKey(DIRECTORY_SERVICE_LOCATOR))
			return false;

		_dsLocator = (Locator)env.get(DIRECTORY_SERVICE_LOCATOR);
		if (_dsLocator.getClass().getName().equals("kaos.core.service.transport.tcp.TCPLocator"))
			_transportName = "tcp";
		else if (_dsLocator.getClass().getName().equals("kaos.core.service.transport.corba.CorbaLocator"))
			_transportName = "corba";
		else if (_dsLocator.getClass().getName().equals("kaos.core.service.util.grid.KAoSGridLocator"))
			_transportName = "grid";
		else _logger.logMessage("initialize: can't determine transport name for Locator of type "
			+ _dsLocator.getClass().getName() + ", auto-refresh will be disabled",
			3);

		// The receiver is bound to a new local locator, which becomes the sender address in
		// sendMsg and the value of getID; adding this as listener sends replies to receiveMessage.
		_mts = sr.getTransportSystem().getMessageTransportService(_dsLocator);
		MessageReceiver rcvr = _mts.newMessageReceiver(env);
		_localLocator = _mts.newLocalLocator(env);
		rcvr.bindToLocalLocator(_localLocator);
		rcvr.addMessageListener(this);
		return true;
	}

	public abstract JasBean obtainEntityEnv();

	protected void doGet(HttpServletRequest req,
			HttpServletResponse resp)
		throws ServletException, IOException
	{
		// Observer registration is done lazily on the first GET; if the observer manager lookup
		// failed, the field stays null and a later GET tries again.
		if (_observerManager == null)
			registerAsObserver();

		// block waiting until client updater exits
		ObjectOutputStream oos = new ObjectOutputStream(resp.getOutputStream());
		// The GET thread holds its response open until update drops this stream after a failed
		// write and calls notifyAll; wait releases the lock so update can write meanwhile.
		synchronized (_clientListeners) {
			_clientListeners.add(oos);
			while (_clientListeners.contains(oos)) {
				try {
					_clientListeners.wait();
				}
				catch (Exception xcp) {
					throw new ServletException("Error waiting", xcp);
				}
			}
		}
	}

	private void initObserverManager() {
		if (_observerManager == null) {
			try {
				_observerManager = ObserverManagerImpl.getInstance(_transportName);
			}
			catch (Exception xcp) {
				_logger.logMessage("Error initializing ObserverManager", xcp, 2);
			}
		}
	}

	/**
	 * All four registrations share one try block, so an exception stops the remaining ones; only
	 * registration updates carry the AGENT_LIST condition.
	 */
	private void registerAsObserver() {

		// set up observerManager
		initObserverManager();

		// create Directory Service agent description
		KAoSAgentDescription remoteDesc = new DefaultKAoSAgentDescription();
		remoteDesc.addLocator(_dsLocator);
		remoteDesc.setEntityNameAsString("KAoSDirectoryService");

		try {
			// register as observer of agent registration
			Hashtable condition = new Hashtable();
			condition.put(KAoSConstants.AGENT_LIST, KAoSConstants.AGENT_LIST);
			_observerManager.registerObserver(this,
				KAoSConstants.REGISTRATION_UPDATE, condition,
				remoteDesc
				);

			// register as observer of agent deregistration
			_observerManager.registerObserver(this, 
				KAoSConstants.DEREGISTRATION_UPDATE, new Hashtable(), 
				remoteDesc
				);

			// register as observer of policies
			_observerManager.registerObserver(this,
				"PolicyUpdate", new Hashtable(),
				remoteDesc
				);

			// register as observer of ontologies
			_observerManager.registerObserver(this,
				"OntologyUpdate", new Hashtable(),
				remoteDesc
				);
		}
		catch (Exception xcp) {
			_logger.logMessage("Exception in registerAsObserver for DS "
				+ remoteDesc.getEntityNameAsString(), xcp, 2);
		}
	}

	protected void doPut(HttpServletRequest req,
			HttpServletResponse resp)
		throws ServletException, IOException
	{
		if (_mts == null)
			throw new ServletException("Servlet has not been initialized");
		ObjectInputStream ois = new ObjectInputStream(req.getInputStream());
		// Deserialization is limited by the MsgUtils.MESSAGE_CLASSES filter; an unknown class
		// leaves requestMsg null and the method returns without writing any message.
		ois.setObjectInputFilter(MsgUtils.MESSAGE_CLASSES);
		ObjectOutputStream oos = new ObjectOutputStream(resp.getOutputStream());
		MethodCallRequestMsg requestMsg = null;
		try {
			requestMsg = (MethodCallRequestMsg)ois.readObject();
		}
		catch (ClassNotFoundException xcp) { xcp.printStackTrace(); }

		if (requestMsg != null) {
			String sequenceId = requestMsg.getSequenceId();
			synchronized (_requestTable) {
				// The stream is registered before sending so that a fast reply already finds it; a
				// second request with the same sequence id replaces the earlier stream.
				_requestTable.put(sequenceId, oos);
			}

			try {
				sendMsg(requestMsg);
			}
			catch (Exception xcp) {
				// A send failure is wrapped as the result so the client receives it in the normal
				// reply format, and the entry is removed because no reply will arrive.
				MethodCallResultMsg resultMsg = new MethodCallResultMsg(sequenceId, xcp);
				oos.writeObject(resultMsg);
				oos.flush();
				oos.close();
				synchronized(_requestTable) {
					_requestTable.remove(sequenceId);
				}
				return;
			}

			// now wait for reply
			synchronized (_requestTable) {
				// The loop ends only when receiveMessage removes this sequence id; an interrupt is
				// printed and the wait resumes.
				while (_requestTable.containsKey(sequenceId)) {
					try {
						_requestTable.wait();
					}
					catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			}
		}
	}

	// transmit a message to the directory service
	protected void sendMsg(Msg content)
		throws NotLocatableException, TransportFailure
	{
		TransportMessage tMsg = MsgUtils.wrapMsg(_localLocator, _dsLocator,
			content);
		_mts.sendMessage(tMsg);
	}

	/**
	 * Status messages are written and flushed but leave the entry in place, so a caller can
	 * receive several statuses before the result. Writing happens under the table lock, so all
	 * replies are delivered one at a time.
	 */
	public void receiveMessage(TransportMessage tMsg)
	{
		try {
			Msg content = MsgUtils.unwrapMsgContent(tMsg);
			if (content instanceof MethodCallStatusMsg) {
				MethodCallStatusMsg statusMsg = (MethodCallStatusMsg)content;
				String sequenceId = statusMsg.getSequenceId();
				synchronized (_requestTable) {
					ObjectOutputStream oos = (ObjectOutputStream)
						_requestTable.get(sequenceId);
					if (oos == null) {
						System.err.println("TunnelServlet.receiveMessage: error receiving status message:\n" +
							statusMsg + "\nNo outputStream for sequenceId " + sequenceId);
						return;
					}
					oos.writeObject(statusMsg);
					oos.flush();
				}
				return;
			}
			// Content that is neither a status nor a result is reported to stderr and dropped.
			if (!(content instanceof MethodCallResultMsg))  {
				System.err.println("TunnelServlet.receiveMessage: Error: unable to handle msg content of type " +
					content.getClass());
				return;
			}
			MethodCallResultMsg resultMsg = (MethodCallResultMsg)content;
			String sequenceId = resultMsg.getSequenceId();
			synchronized (_requestTable) {
				ObjectOutputStream oos = (ObjectOutputStream)
					_requestTable.get(sequenceId);
				if (oos == null) {
					System.err.println("TunnelServlet.receiveMessage: error receiving result message:\n" +
						resultMsg + "\nNo outputStream for sequenceId " + sequenceId);
					return;
				}
				// The finally block removes the entry and wakes doPut even when writing to the
				// client fails, so the PUT thread cannot wait forever on a dead stream.
				try {
					oos.writeObject(resultMsg);
					oos.flush();
					oos.close();
				}
				finally {
					_requestTable.remove(sequenceId);
					_requestTable.notifyAll();
				}
			}
		}
		catch (Exception xcp) {
			xcp.printStackTrace();
			return;
		}
	}

	// implementation of KAoSObserver
	public void update(String observableID, String updateType,
			Object updateCondition, Object update)
			throws NotificationException {
		_logger.logMessage("TunnelServlet got update: " + updateType + update, 4);
		Vector args = new Vector(4);
		args.add(observableID);
		args.add(updateType);
		if (updateCondition == null)
			updateCondition = "no-condition";
		args.add(updateCondition);
		args.add(update);
		MethodCallRequestMsg updateRequest = new MethodCallRequestMsg("updateObservers",args);
		_logger.logMessage("TunnelServlet: sending update to " +
			_clientListeners.size() + " listeners", 4);
		synchronized (_clientListeners) {
			boolean removedAny=false;
			for (Iterator it = _clientListeners.iterator();it.hasNext();) {
				ObjectOutputStream oos = (ObjectOutputStream)(it.next());
				try {
					oos.writeObject(updateRequest);
					oos.flush();
					_logger.logMessage("TunnelServlet: sent update to clientListener", 4);
				}
				catch (Exception xcp) {
					_logger.logMessage("TunnelServlet: failed to send update to clientListener",
						xcp, 4);
					// A stream that fails is closed and removed, and notifyAll below wakes its
					// doGet thread so that request can finish.
					try { oos.close(); }
					catch (IOException xcp2) { }
					it.remove();
					removedAny = true;
				}
			}
			if (removedAny) _clientListeners.notifyAll();
		}
	}

	public String getID() {
		return _localLocator.getAddress();
	}

	/**
	 * Maps a sequence id to the response stream of a waiting PUT; it also serves as the monitor
	 * that doPut waits on.
	 */
	private Hashtable _requestTable = new Hashtable();
	/**
	 * Holds the response streams of pending GETs; its monitor guards both the broadcast and the
	 * doGet wait.
	 */
	private HashSet _clientListeners = new HashSet();
	private Locator _localLocator;
	private Locator _dsLocator;
	private MessageTransportService _mts;
	private static Logger _logger = Logger.getLogger(TunnelServlet.class);
	private ObserverManager _observerManager;
	private String _transportName = null;
}
