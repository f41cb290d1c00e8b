/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

/**
 * Protocol names; and the message type codes that JabberMessage.getMessageType() gives.
 */
public class JabberCode {

    /** message events (composing, delivered, offline, displayed) */
    public static final JabberCode XMLNS_X_EVENT = new JabberCode("jabber:x:event");

    /** any message of a kind that has no code of its own */
    static final int MSG_OTHER = 0;
    static final int MSG_PRESENCE = 2;
    /** every <message>, whatever its type (normal, chat, groupchat, headline, error) */
    static final int MSG_CHAT = 3;
    static final int MSG_IQ_ROSTER = 12;
    static final int MSG_IQ_LAST = 17;
    static final int MSG_IQ_BROWSE = 18;

    private String _uri;

    private JabberCode(String uri) {
        _uri = uri;
    }

    public String getURI() {
        return _uri;
    }
}
