/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

/**
 * Told of every message the session receives; it picks the kinds it wants by
 * JabberMessageEvent.getMessageType().
 */
public interface JabberMessageListener {

    void messageReceived(JabberMessageEvent event);
}
