/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.net;

/**
 * Told when a connection is about to open, has opened and has closed (by request or on an error).
 */
public interface ConnectionListener {

    void connectionStarting(ConnectionEvent event) throws ConnectionVetoException;

    void connectionEstablished(ConnectionEvent event);

    void connectionClosed(ConnectionEvent event);
}
