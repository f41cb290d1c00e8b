/*
 * Connects one account to a Jabber server through JabberConnect and supplies the listeners that
 * react to what the server sends. A constructor stores the credentials and calls connect. connect
 * builds a fresh JabberConnect, registers this object's listeners on it, logs in and asks for the
 * roster. The roster and presence listeners add unknown contacts to JabberConnect's local roster
 * tree, and the presence listener stores each sender's presence there for checkPresence to read.
 * The inner listener classes read the enclosing _jabberConnection field each time a message
 * arrives, so after a reconnect they act on the newest connection.
 */
package kaos.notification.im;

import com.echomine.common.SendMessageFailedException;
import com.echomine.jabber.AbstractJabberMessage;
import com.echomine.jabber.BrowseIQMessage;
import com.echomine.jabber.DelayXMessage;
import com.echomine.jabber.EventXMessage;
import com.echomine.jabber.JID;
import com.echomine.jabber.JIDType;
import com.echomine.jabber.JabberChatMessage;
import com.echomine.jabber.JabberCode;
import com.echomine.jabber.JabberMessage;
import com.echomine.jabber.JabberMessageEvent;
import com.echomine.jabber.JabberMessageListener;
import com.echomine.jabber.JabberPresenceMessage;
import com.echomine.jabber.LastIQMessage;
import com.echomine.jabber.RosterIQMessage;
import com.echomine.jabber.RosterItem;
import com.echomine.net.ConnectionEvent;
import com.echomine.net.ConnectionFailedException;
import com.echomine.net.ConnectionListener;
import com.echomine.net.ConnectionVetoException;

import java.net.UnknownHostException;
import java.util.Date;
import java.util.Iterator;

public class JabberClient implements JabberListenerProvider 
{
	/**
	 * Replaced by each call to connect. The inner listeners and disconnect read it without a null
	 * check, so connect must have completed before they run.
	 */
	JabberConnect _jabberConnection = null;
	/**
	 * These two strings are the only values JabberConnect.getOnlineState returns, so results of
	 * checkPresence can be compared against them.
	 */
	public static final String PRESENCE_AVAILABLE = "available";
	public static final String PRESENCE_UNAVAILABLE = "unavailable";
	/**
	 * Defaults used by the no-argument constructor. DefaultConnectionListener reconnects with
	 * these fields, not with the arguments last passed to the public connect method.
	 */
	private String _userName = "example-agent";
	private String _hostAddr = "jabber.org";
	private String _userPass = "PASSWORD_PLACEHOLDER";
	private int _hostPort = 5222;
	/**
	 * Set by disconnect and never cleared, so once it is set no closed connection is
	 * re-established automatically, even after a later manual connect.
	 */
	private boolean _disconnect = false;

	
	/**
	 * Connects at once with the default field values; any failure from connect propagates out of
	 * the constructor.
	 */
	public JabberClient()
	throws UnknownHostException, ConnectionFailedException, SendMessageFailedException
	{
		this.connect(this._userName, this._hostAddr, this._userPass, this._hostPort);
	}

	/**
	 * The arguments are stored before connecting so later reconnects reuse them. The parameter
	 * order differs from connect, which takes the host address before the password.
	 */
	public JabberClient(String userName, String userPwd, String imHostAddress, int imHostPort)
	throws UnknownHostException, ConnectionFailedException, SendMessageFailedException
	{		
		_userName = userName;
		_userPass = userPwd;
		_hostAddr = imHostAddress;
		_hostPort = imHostPort;
		
		this.connect(this._userName, this._hostAddr, this._userPass, this._hostPort);
	}
	
	public void connect(String userName, String hostAddr, String userPass, int hostPort)
	throws UnknownHostException, ConnectionFailedException, SendMessageFailedException
	{
		// Order matters: connectToJabber registers the listeners and logs in before the roster
		// request below. DefaultRosterListener handles the roster reply. If connectToJabber takes
		// its registration branch and returns normally, the roster request is still sent.
		_jabberConnection = new JabberConnect(userName, hostAddr, userPass, hostPort);
		_jabberConnection.connectToJabber(this);
		_jabberConnection._rosterService.requestRosterList(true);		
	}
	
	/**
	 * The result reflects only presence already stored in the connection's local roster tree, and
	 * is either "available" or "unavailable".
	 */
	public String checkPresence(String jid)
	{
		return _jabberConnection.getOnlineState(jid);
	}

	/**
	 * Uses the configured user name as the sender address.
	 */
	public void send(String to, String subject, String message, String type)
	{
		this.send(to, this._userName, subject, message, type);
	}
	/**
	 * Send failures are not thrown; JabberConnect writes them to its text area only when one is
	 * set.
	 */
	public void send(String to, String from, String subject, String message, String type)
	{
		_jabberConnection.sendMessageToUser(to, from, subject, message, type);
	}
	
	public void disconnect()
	{
		// The flag is set before the session is closed, so the connectionClosed callback fired by
		// the close sees it and skips reconnecting.
		this._disconnect = true;
		if (this._jabberConnection._session != null)
			this._jabberConnection._session.disconnect();
	}
	
	/**
	 * Writes indentLevel tabs and then the prefixed text: level 2 with "x" prints two tabs
	 * followed by "[Jabber] x", and zero or a negative level prints no tabs. It is synchronized,
	 * so the tab and text writes from concurrent callbacks on this client do not interleave.
	 */
	public synchronized void logMessage(String message, int indentLevel)
	{
		for (int i=0; i<indentLevel; i++)
		{
			System.out.print("\t");
		}
		System.out.println("[Jabber] " + message);
	}

	
	/**
	 * Registered as the error listener, but it filters nothing, so it logs every incoming message
	 * and only tags those of type "error" differently.
	 */
	class DefaultMessageListener implements JabberMessageListener
	{
		/*call back method if a jabber message wants to be listened
		note that you can trap for message types by readjusting 
		the the getXXXListener() methods and register your own interface*/
		public void messageReceived(JabberMessageEvent event)
		{
		   JabberMessage msg = event.getMessage();
		   try
		   {
				// The cast fails for messages that do not derive from AbstractJabberMessage. That
				// case is caught below and logged as a plain message without the error check.
				AbstractJabberMessage jmsg = (AbstractJabberMessage)msg;
				if (jmsg.getType() != null && jmsg.getType().equals("error"))
				{
					logMessage("[Error ID " + msg.getMessageID() + "] " + msg, 2);
				}
				else
				{
					logMessage("[Message ID " + msg.getMessageID() + "] " + msg, 2);
				}
		   }
		   catch (ClassCastException ex)
			{
				logMessage("[Message ID " + msg.getMessageID() + "] " + msg, 2);
		   }
		   catch (Throwable t)
			{
				// Catching Throwable keeps any other failure from leaving this callback; it is
				// only printed.
				t.printStackTrace();
			}
		}
	}

	/** logs connection events and reconnects unless disconnect() was called */
	class DefaultConnectionListener implements ConnectionListener
	{
	   public void connectionStarting(ConnectionEvent event)
		throws ConnectionVetoException
		{
			logMessage("Connection Starting: " + event.getConnectionModel(), 2);
		}
	
		public void connectionEstablished(ConnectionEvent event)
		{
			logMessage("Connection established: " + event.getConnectionModel(), 2);
		}
	
		public void connectionClosed(ConnectionEvent event)
		{
			// After logging, reconnects with the stored fields unless disconnect was called. The
			// new connect creates a new JabberConnect and registers new listener instances,
			// including a new connection listener. A failed reconnect is logged and printed but
			// not retried.
			logMessage("Connection closed: " + event.getConnectionModel(), 2);
			if (_disconnect)
			{
				return;
			}
			logMessage("Restoring connection.", 2);
			try
			{
				connect(_userName, _hostAddr, _userPass, _hostPort);			
			}
			catch (Exception e)
			{
				logMessage("Error connecting to Jabber server.", 0);
				e.printStackTrace();
			}
		}
	}
	
	class DefaultBrowseListener implements JabberMessageListener
	{
	   public void messageReceived(JabberMessageEvent event)
		{
			// Only messages whose type code is 18 are handled; the cast below depends on this
			// filter.
			if (event.getMessageType() != 18)
				return;
		
			BrowseIQMessage msg = (BrowseIQMessage)event.getMessage();
			JIDType type = msg.getJIDType();
			logMessage("[Browse Message " + type.getJIDType() + "] " + type, 2);
		}
	}
	
	//handles presence notification messages from presence tags
	class DefaultPresenceListener implements JabberMessageListener
	{
		public void messageReceived(JabberMessageEvent event)
		{
			String fromContactName;
			// Only messages whose type code is 2 are handled; the cast below depends on this
			// filter.
			if (event.getMessageType() != 2)
				return;
		
			//get the actual message from the event
			JabberPresenceMessage msg = (JabberPresenceMessage)event.getMessage();
			String fromJid = msg.getFrom();
			// A full address "user@host/res" becomes "user@host"; an address without a slash is
			// kept whole.
			int slashIdx = fromJid.indexOf('/');
			if (slashIdx != -1) fromJid = fromJid.substring(0, slashIdx); //strip the resource part; jid/resource
			
			// For example, "user@host" gives the contact name "user_host".
			fromContactName = fromJid.replaceAll("@", "_");
			
			//check if someone is trying to subscribe
			if (msg.getType() != null && msg.getType().equals("subscribe"))
			{
				// The request is accepted, then the sender is added to the server roster in the
				// "monitoring" group when the local tree returns an empty contact. This path
				// passes false and calls the roster service directly, so it neither subscribes
				// back nor records the contact in the local tree.
				try
				{
					_jabberConnection._presenceService.acceptSubscribe(msg);
					
					if ("".equals(_jabberConnection.roster.getContact(fromJid, 1)))
						_jabberConnection._rosterService.addToRoster(fromJid, fromContactName,"monitoring",false);
				}
				catch (SendMessageFailedException e)
				{
					e.printStackTrace();
					logMessage(e.toString(), 2);
				}
			}
			else
			{		 
				//check if the presence message has a delayX (delay) message embedded
				DelayXMessage delay = msg.getDelayMessage();
				// Defaults to the current epoch milliseconds as digits; an embedded delay element
				// replaces it with its local time text.
				String timestamp = Long.toString(System.currentTimeMillis());
				if (delay != null)
				{
					timestamp = delay.getTimeInLocal().toString();
				}			
		
				logMessage("[Presence Listener (" + timestamp + ")" + fromJid + " is " +
						msg.getType() + ": " + msg.getShowState() + ": " + msg.getStatus() + "\n", 2);
				// Unknown senders go through JabberConnect.addToRoster, which also subscribes to
				// them and records them in the tree. The presence type, show state and status are
				// then stored for every sender.
				if (_jabberConnection.roster.getContact(fromJid, 1).equals(""))
				{
					_jabberConnection.addToRoster("monitoring", fromJid, fromContactName);
				}
				_jabberConnection.roster.updatePresence(fromJid, msg.getType(), msg.getShowState(), msg.getStatus());
			}
		}
	}
	
	class DefaultRosterListener implements JabberMessageListener
	{
		public void messageReceived(JabberMessageEvent event)
		{
			// Only messages whose type code is 12 are handled; the cast below depends on this
			// filter.
			if (event.getMessageType() != 12)
				return;

			RosterIQMessage msg = (RosterIQMessage)event.getMessage();
			Iterator items = msg.getRosterItems().iterator();
			while (items.hasNext())
			{
				RosterItem item = (RosterItem)items.next();
				logMessage("[Roster Listener] " + item, 2);
				// Each item that is missing from the local tree is added under "monitoring", named
				// by its address with "@" replaced by "_". Items that are already present are only
				// logged.
				if (_jabberConnection.roster.getContact(item.getJID(), 1).length() == 0)
				{					
					String contactName = item.getJID().replaceAll("@", "_"); 
					_jabberConnection.addToRoster("monitoring", item.getJID(), contactName);
				}
			}
		}
	}

	/** handles chat and group chat related messages */
	class DefaultChatListener implements JabberMessageListener
	{
		public void messageReceived(JabberMessageEvent event)
		{
			// Only messages whose type code is 3 are handled; the cast below depends on this
			// filter.
			if (event.getMessageType() != 3)
				return;

			JabberChatMessage msg = (JabberChatMessage)event.getMessage();
			DelayXMessage delay = msg.getDelayMessage();
			// Uses the local receive time unless a delay element carries a time.
			String timestamp = (new Date()).toString();
			//check if the chat message has a delayX (delay) message embedded
			if (delay != null && delay.getTimeInLocal() != null)
			{
				timestamp = delay.getTimeInLocal().toString();
			}			
			
			// Roster messages log only a header line. Other messages log a header for their kind,
			// then a second line with the timestamp, thread, sender and body.
			if (msg.isRosterMessage())
			{
				logMessage("Roster Private Msg (", 2);
			}
			else
			{
				if (msg.getType().equals("chat") || msg.getType().equals("normal"))
				{
					logMessage("[Private Message (", 2);
				}
				else if (msg.getType().equals("groupchat"))
				{
					logMessage("[Group Chat (", 2);
				}
				else
				{
					logMessage("Chat Msg (", 2);
				}
				//get the message, body, and who it is from
				logMessage(timestamp + ") " + msg.getThreadID() +
					" ] From: " + msg.getFrom() + "Msg; " + msg.getBody(), 2);
			}
		}
	}

	class DefaultRequestListener implements JabberMessageListener
	{
		public void messageReceived(JabberMessageEvent event)
		{
			JabberMessage msg = event.getMessage();
			try
			{
			// Only type code 17 is handled. Any exception, including a failed cast, is printed
			// here and does not leave the listener.
			if (msg.getMessageType()==17)
			{
				LastIQMessage lmsg = (LastIQMessage)msg;
				// A reply is sent only when the message is not an error and is of type "get"; the
				// idle time reported is fixed at 2000.
				if (!lmsg.isError() && lmsg.getType().equals("get"))
				{		   
					// The reply goes to the requester's address and reuses the request's message
					// ID, which lets the requester match the reply to its query.
					event.getSession().getClientService().sendIdleTimeReply(
				   new JID(lmsg.getFrom()), lmsg.getMessageID(), 2000L);
				}
			}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/* The status message listener logs the event notifications
		(composing, delivered, offline, displayed) attached to a message.
	*/
	class DefaultStatusListener implements JabberMessageListener
	{	
		public void messageReceived(JabberMessageEvent event)
		{
			JabberMessage msg = event.getMessage();
			// Looks up the event extension by its namespace; a message without it gives null and
			// logs nothing. One message can set several flags, and each is logged on its own line.
			EventXMessage emsg = (EventXMessage)msg.getXMessage(JabberCode.XMLNS_X_EVENT.getURI());
			if (emsg != null)
			{
				logMessage("Received Events for " +
			   emsg.getEventMessageID() + ": ", 2);
				if (emsg.isComposing())
					logMessage(" Composing \n", 2);
				if (emsg.isDelivered())
					logMessage(" Delivered \n", 2);
				if (emsg.isOffline())
					logMessage(" Offline \n", 2);
				if (emsg.isDisplayed())
					logMessage(" Displayed \n", 2);
			}
		}
	}

	/**
	 * Each getter returns a new instance, so every connect registers fresh listeners on its new
	 * session.
	 */
	public ConnectionListener getConnectionListener() {
		return new DefaultConnectionListener();
	}

	public JabberMessageListener getErrorListener() {
		return new DefaultMessageListener();
	}

	public JabberMessageListener getStatusListener() {
		return new DefaultStatusListener();
	}

	public JabberMessageListener getRequestListener() {
		return new DefaultRequestListener();
	}

	public JabberMessageListener getRosterListener() {
		return new DefaultRosterListener();
	}

	public JabberMessageListener getPresenceListener() {
		return new DefaultPresenceListener();
	}

	public JabberMessageListener getBrowseListener() {
		return new DefaultBrowseListener();
	}

	public JabberMessageListener getChatListener() {
		return new DefaultChatListener();
	}

	
	
}
