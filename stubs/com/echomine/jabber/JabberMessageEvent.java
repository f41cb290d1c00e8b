/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

/**
 * A received message and the session it came in on.
 */
public class JabberMessageEvent {

    private JabberSession _session;
    private JabberMessage _message;

    JabberMessageEvent(JabberSession session, JabberMessage message) {
        _session = session;
        _message = message;
    }

    public JabberMessage getMessage() {
        return _message;
    }

    /** the message's type code (see JabberMessage.getMessageType) */
    public int getMessageType() {
        return _message.getMessageType();
    }

    public JabberSession getSession() {
        return _session;
    }
}
