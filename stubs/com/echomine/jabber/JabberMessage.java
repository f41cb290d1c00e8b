/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

/**
 * A message (stanza) sent or received.
 */
public interface JabberMessage {

    String getMessageID();

    /** the kind of message: 2 presence, 3 chat, 12 roster, 17 last activity, 18 browse, 0 other */
    int getMessageType();

    /**
     * The extension of the given namespace that the message carries: an EventXMessage for
     * jabber:x:event, a DelayXMessage for jabber:x:delay; null when it carries none.
     */
    Object getXMessage(String namespace);
}
