/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.common;

/**
 * Thrown when a message cannot be sent: there is no open connection, or a reply that was waited for
 * did not come.
 */
public class SendMessageFailedException extends Exception {

    public SendMessageFailedException(String msg) {
        super(msg);
    }
}
