/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.net;

/**
 * Thrown by ConnectionListener.connectionStarting to stop the connection from being opened.
 */
public class ConnectionVetoException extends Exception {

    public ConnectionVetoException(String msg) {
        super(msg);
    }
}
