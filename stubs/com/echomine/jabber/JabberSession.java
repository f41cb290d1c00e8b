/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

import com.echomine.net.ConnectionFailedException;

import java.net.UnknownHostException;

/**
 * One account's session: its connection and its services, which all exist before connect() so
 * that listeners can be added first.
 */
public class JabberSession {

    private JabberContext _context;
    private JabberConnection _connection;
    private JabberChatService _chatService;
    private JabberClientService _clientService;
    private JabberPresenceService _presenceService;
    private JabberRosterService _rosterService;
    private JabberServerService _serverService;
    private JabberUserService _userService;

    JabberSession(JabberContext context) {
        _context = context;
        _connection = new JabberConnection(this);
        _chatService = new JabberChatService();
        _clientService = new JabberClientService(this);
        _presenceService = new JabberPresenceService(this);
        _rosterService = new JabberRosterService(this);
        _serverService = new JabberServerService();
        _userService = new JabberUserService(this);
    }

    /**
     * Opens the connection to host:port for the context's server (the Jabber domain); login is a
     * separate step (JabberUserService.login).
     */
    public void connect(String host, int port) throws UnknownHostException, ConnectionFailedException {
        _connection.open(host, port, _context.getServer());
    }

    public void disconnect() {
        _connection.close();
    }

    public JabberConnection getConnection() {
        return _connection;
    }

    public JabberChatService getChatService() {
        return _chatService;
    }

    public JabberClientService getClientService() {
        return _clientService;
    }

    public JabberPresenceService getPresenceService() {
        return _presenceService;
    }

    public JabberRosterService getRosterService() {
        return _rosterService;
    }

    public JabberServerService getServerService() {
        return _serverService;
    }

    public JabberUserService getUserService() {
        return _userService;
    }

    JabberContext getContext() {
        return _context;
    }
}
