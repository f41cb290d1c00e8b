/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

import org.jivesoftware.smack.packet.RosterPacket;

/**
 * One roster entry; toString() is its XML.
 */
public class RosterItem {

    private RosterPacket.Item _item;

    RosterItem(RosterPacket.Item item) {
        _item = item;
    }

    /** the contact's bare JID */
    public String getJID() {
        return _item.getUser();
    }

    public String toString() {
        return _item.toXML();
    }
}
