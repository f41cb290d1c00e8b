/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.net;

/**
 * Thrown when a connection to the server cannot be opened or its stream cannot be set up.
 */
public class ConnectionFailedException extends Exception {

    public ConnectionFailedException(String msg) {
        super(msg);
    }
}
