/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

/**
 * The account of a session: user name (without @server), password and server (the Jabber domain).
 */
public class JabberContext {

    private String _username;
    private String _password;
    private String _server;

    public JabberContext(String username, String password, String server) {
        _username = username;
        _password = password;
        _server = server;
    }

    String getUsername() {
        return _username;
    }

    String getPassword() {
        return _password;
    }

    String getServer() {
        return _server;
    }
}
