/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jivesoftware.smack.packet.RosterPacket;

/**
 * A roster list or roster change from the server (jabber:iq:roster).
 */
public class RosterIQMessage extends AbstractJabberMessage {

    RosterIQMessage(RosterPacket packet) {
        super(packet, JabberCode.MSG_IQ_ROSTER);
    }

    /** the RosterItems the message holds */
    public List getRosterItems() {
        Vector items = new Vector();
        Iterator it = ((RosterPacket) _packet).getRosterItems().iterator();
        while (it.hasNext())
            items.add(new RosterItem((RosterPacket.Item) it.next()));
        return items;
    }
}
