/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

/**
 * A Jabber ID (user@server/resource); toString() gives it back.
 */
public class JID {

    private String _jid;

    public JID(String jid) {
        _jid = jid;
    }

    public String toString() {
        return _jid;
    }
}
