/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

/**
 * A request the server refused; toString() is the error text alone (for example "Unauthorized").
 */
public class JabberMessageException extends Exception {

    public JabberMessageException(String msg) {
        super(msg);
    }

    public String toString() {
        return getMessage();
    }
}
