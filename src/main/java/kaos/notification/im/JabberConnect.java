/*
 * Owns one session with a Jabber server. It holds the login parameters, opens the session, caches
 * the session's services, attaches the listeners a JabberListenerProvider supplies and keeps a
 * local Presence_Tree named roster. connectToJabber must run before any method that uses _session
 * or a cached service, because those fields are unset until then. Sending messages, adding roster
 * entries and subscribing all catch send failures and write them only to the optional text area
 * screen. getOnlineState reads presence back from the local tree, which JabberClient's listeners
 * fill as traffic arrives.
 */
package kaos.notification.im;

import com.echomine.common.SendMessageFailedException;
import com.echomine.jabber.Jabber;
import com.echomine.jabber.JabberChatMessage;
import com.echomine.jabber.JabberChatService;
import com.echomine.jabber.JabberClientService;
import com.echomine.jabber.JabberConnection;
import com.echomine.jabber.JabberContext;
import com.echomine.jabber.JabberMessageException;
import com.echomine.jabber.JabberPresenceService;
import com.echomine.jabber.JabberRosterService;
import com.echomine.jabber.JabberServerService;
import com.echomine.jabber.JabberSession;
import com.echomine.jabber.JabberUserService;
import com.echomine.jabber.RosterIQMessage;
import com.echomine.jabber.RosterItem;
import com.echomine.net.ConnectionFailedException;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JTextArea;

public class JabberConnect
{
	/**
	 * Null until connectToJabber creates it; JabberClient closes it directly to disconnect.
	 */
	public JabberSession _session;

	/**
	 * Read by connectToJabber and registerUser; changes made through the setters take effect only
	 * at the next connect.
	 */
	public String the_user_name = "";
	public String the_password = "";
	public String the_server = "";
	public int the_port = 0;
	public String error;
	
	/**
	 * Optional error output. While it is null, send and subscribe failures go unreported and a
	 * login error is rethrown instead of triggering registration.
	 */
	JTextArea screen;
	Jabber jabber;
	JabberContext the_context;
	JabberConnection the_connection;
	
    /**
     * This field and the service fields below are filled from the session by retrieveServices and
     * are null before then.
     */
    JabberRosterService _rosterService;
    /*** the chat service. Used to chat with user */
    JabberChatService _chatService;
    /** the client service object, allowing client related request/status */
    JabberClientService _clientService;
    /** the presence service, used to send presence information */
    JabberPresenceService _presenceService;
    /** the server service, used to send/receive information to the jabber server */
    JabberServerService _serverService;
    /** the user service, used to send/receive information about jabber users */
    JabberUserService _userService;
	 /**
	  * Created in the constructor, so it exists before any connection. JabberClient's listeners
	  * and getOnlineState read and update it.
	  */
	 public Presence_Tree roster;
	boolean _cleaningContactList = false;
	private Hashtable _jabberWnds = new Hashtable();

	//Constructor
	public JabberConnect(String name,String server,String password,int port)
	{		
		// Only stores the parameters and builds an empty local tree; no network activity happens
		// until connectToJabber.
		roster = new Presence_Tree();

		the_user_name = name;
		the_password = password;
		the_server = server;
		the_port = port;
	}
	

	public void setScreenTarget( JTextArea new_screen )
	{
		// Must be set before connectToJabber for the registration path to be taken.
		screen = new_screen;
	}
	//Methods
	public void set_the_user_name( String name )
	{
	   the_user_name = name;
	}
	public String get_the_user_name()
	{
	   return the_user_name;
	}
	
	public void set_the_server( String server )
	{
	   the_server = server;
	}
	public String get_the_server()
	{
	   return the_server;
	}
	
	public void set_the_password( String password )
	{
	   the_password = password;
	}
	public String get_the_password()
	{
	   return the_password;
	}
	
	public void set_the_port( int port )
	{
	   the_port = port;
	}
	public int get_the_port()
	{
	   return the_port;
	}
	
	public void connectToJabber(JabberListenerProvider jabberListeners)
   throws UnknownHostException, ConnectionFailedException, SendMessageFailedException
	{
		jabber = new Jabber();
		// Each call creates a new Jabber and session. The context carries the credentials, while
		// the host and port are given to connect below.
		_session = jabber.createSession(new JabberContext(the_user_name , the_password , the_server));
		
		// Services must be cached before login and presence use _userService and _presenceService.
		// Listeners are attached before connecting so they receive this session's connection
		// events.
		retrieveServices();
		addSessionListeners( jabberListeners );
			
		int level = 0;
		try
		{
			_session.connect( the_server , the_port );
			// The level returned by login is used only in the registration message on screen.
			// After login, the account is announced as available.
			level= _userService.login();
			_presenceService.setToAvailable(null,null,false);
		}
		catch ( UnknownHostException UHEx )
		{
			// Host lookup and connection failures are rethrown unchanged.
			throw UHEx;
		}
		catch ( ConnectionFailedException ex )
		{
			throw ex;
		}
		catch ( JabberMessageException ex )
		{
			// With screen set, any JabberMessageException whose text is not "Unauthorized" is only
			// written to screen, and the method returns normally.
			if( screen != null ) 
			{
				screen.append( ex.toString() + "\n" );
				// Registration is tried only when screen is set and the error text equals
				// "Unauthorized"; with no screen, the login failure is thrown to the caller.
				if( "Unauthorized".equals( ex.getMessage() ) )
				{
					if( screen != null ) 
					{
						screen.append( "Registering failed level:" + level + "\n" );
						}
					// Returns right after the registration attempt and does not retry login.
					registerUser();
					return;
				}
			}
			else
			{
				throw new ConnectionFailedException( ex.toString() );
			}
		}
		catch ( SendMessageFailedException ex )
		{
			// Send failures during login or the presence announcement are written to screen when
			// it is set. The method returns normally in either case.
			if( screen != null ) 
			{
				screen.append( ex.toString() + "\n" );
			}
		}
	}
	private void cleanUpContactList(RosterIQMessage msg)
	{
		Iterator items = msg.getRosterItems().iterator();
		while (items.hasNext())
		{
			try
			{
				_rosterService.removeFromRoster(((RosterItem)items.next()), false);
			}
			catch (SendMessageFailedException sendXcp)
			{
				//connection closed?
			}
		}
		
		_cleaningContactList = false;
	}
	private void registerUser()
	{
		//instantiate the user info
		HashMap userInfo = new HashMap(); 
		userInfo.put("username", the_user_name);
		userInfo.put("password", the_password);
		userInfo.put("email", the_user_name + '@' + the_server);
		
		try
		{
			_userService.register(the_server, userInfo);
		}
		catch (SendMessageFailedException ex)
		{					
			screen.append( ex.toString() + "\n" );
		}
		catch (JabberMessageException msgXcp)
		{
			screen.append( msgXcp.toString() + "\n" );
		}
	}
	private void addSessionListeners( JabberListenerProvider jabberListeners )
	{
		// Attaches one connection listener and seven message listeners. Every message listener
		// sees every incoming message and filters for itself. Nothing is attached while _session
		// is null.
		if ( _session != null )
		{
			_session.getConnection().addConnectionListener (jabberListeners.getConnectionListener());
		   _session.getConnection().addMessageListener (jabberListeners.getPresenceListener());
		   _session.getConnection().addMessageListener (jabberListeners.getErrorListener());
		   _session.getConnection().addMessageListener (jabberListeners.getStatusListener());
		   _session.getConnection().addMessageListener (jabberListeners.getRequestListener());
		   _session.getConnection().addMessageListener (jabberListeners.getRosterListener());
		   _session.getConnection().addMessageListener (jabberListeners.getBrowseListener());
		   _session.getConnection().addMessageListener(jabberListeners.getChatListener());
		}
	}

	public void sendMessageToUser(String to, String from, String subject, String message, String type)
	{
		// Builds a message of the given type with every field set and sends it on the session's
		// connection. A failure is written to screen when it is set and is otherwise not reported.
		JabberChatMessage jmsg = new JabberChatMessage(type);
		jmsg.setBody(message);
		jmsg.setSubject(subject);
		jmsg.setTo(to);
		jmsg.setFrom(from);
		try
		{	   
			_session.getConnection().send(jmsg); //send the message
		}
		catch (SendMessageFailedException ex)
		{
			if( screen != null )
			{
				screen.append( ex.toString() + "\n" );
			}
		}
	}
	public void addToRoster( String jgroup , String nJID , String juname )
	{
	  // Sends a roster add for nJID, named juname in group jgroup with the flag true, then
	  // requests a presence subscription. The local tree entry is added after the try block, so it
	  // is recorded even when a send fails.
	  try
	  {
		_rosterService.addToRoster( nJID, juname, jgroup , true );
		subscribeTo( nJID );
	  }
	  catch ( SendMessageFailedException ex )
	  {
		  if( screen != null )
		  {
			  screen.append( ex.toString() );
		  }
	  }

	  roster.addContact( jgroup,juname,nJID ); 
	}
   public String getOnlineState( String jid )
    {
        // Returns "available" only when the stored type is "available" and the show state is
        // "unknown" or "chat" or the status differs from "Physically elsewhere". Example: type
        // "available", state "away", status "Physically elsewhere" gives "unavailable", while the
        // same entry with status "In a meeting" gives "available". Any other type, or none, gives
        // "unavailable".
        String type = roster.getPresType(jid);
        String state = roster.getState(jid);
        String status = roster.getStatus(jid);

        if (type != null && type.equals("available"))
        {
            if (state.equals("unknown") ||
                 state.equals("chat") || !status.equals("Physically elsewhere"))
            {
                return "available";
            }
        }
	return "unavailable";
    }
	
	public String get_presence_of( String ugroup , String uname )
	{
		// Looks up by uname alone; ugroup is not used.
		return roster.getState( uname );
	}
	
	public void subscribeTo( String nJID )
	{
		// A failure is reported only as a line on screen when it is set.
		try
		{
			_presenceService.subscribe( nJID );
		}
		catch ( SendMessageFailedException ex )
		{
			if( screen != null )
			{
				screen.append( "Subscribe Presence Failed!\n" );
			}
		}
	}

	private String[] parseSender(String fromHeader)
	{
		String[] res = new String[2];
		char current;
		String chatRoom = "";
		String sender = "";
		int i = 0;
		while(i<fromHeader.length())
		{
			current = fromHeader.charAt(i);
			if(current=='@')
			{
				//got the chatroom
				int j =i+33;
				while(j<fromHeader.length())
				{
					char next = fromHeader.charAt(j);
					sender += next;
					j++;
				}
				break; //got everything
			}
			else chatRoom += current;
			i++;
		}
		res[0] = chatRoom;
		res[1] = sender;
		return res;
	}
	
    /*
    ** retrieveServices
    **
    ** Retrieves all of the services from the session.
    **
    */
    public void retrieveServices()
    {
        // When _session is null, the service fields keep their earlier values and only a console
        // line is printed.
        if (_session != null) // Make sure there is a valid session
        {
            _chatService = _session.getChatService();
            _clientService = _session.getClientService();
            _presenceService = _session.getPresenceService();
			_rosterService = _session.getRosterService();
			_serverService = _session.getServerService();
            _userService = _session.getUserService();
        }
        else
		  {
            System.out.println("_session null in retrieve services!");
		  }
    }
	
	/**
	 * Works like JabberClient.logMessage but uses its own lock and the "[JabberConnect]" prefix.
	 */
	public synchronized void logMessage(String message, int indentLevel)
	{
		for (int i=0; i<indentLevel; i++)
		{
			System.out.print("\t");
		}
		System.out.println("[JabberConnect] " + message);
	}
	
}
