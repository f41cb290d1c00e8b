/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

/**
 * The kind of a browsed JID (for example "user" or "service/jabber").
 */
public class JIDType {

    private String _type;

    JIDType(String type) {
        _type = type;
    }

    public String getJIDType() {
        return _type;
    }

    public String toString() {
        return _type;
    }
}
