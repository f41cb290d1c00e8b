/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

import com.echomine.common.SendMessageFailedException;

import org.jivesoftware.smack.packet.Presence;

/**
 * Sends this account's presence and its subscription requests and answers.
 */
public class JabberPresenceService {

    private JabberSession _session;

    JabberPresenceService(JabberSession session) {
        _session = session;
    }

    /**
     * Announces this account as available, with an optional status text and show state (chat,
     * away, xa, dnd; null for none). Presence gets no reply from the server, so wait has nothing
     * to wait for.
     */
    public void setToAvailable(String status, String show, boolean wait) throws SendMessageFailedException {
        Presence presence = new Presence(Presence.Type.available);
        if (status != null)
            presence.setStatus(status);
        if (show != null)
            presence.setMode(Presence.Mode.valueOf(show));
        _session.getConnection().xmpp().sendPacket(presence);
    }

    /** asks jid for a subscription to its presence */
    public void subscribe(String jid) throws SendMessageFailedException {
        Presence presence = new Presence(Presence.Type.subscribe);
        presence.setTo(jid);
        _session.getConnection().xmpp().sendPacket(presence);
    }

    /** grants the subscription that msg asked for */
    public void acceptSubscribe(JabberPresenceMessage msg) throws SendMessageFailedException {
        Presence presence = new Presence(Presence.Type.subscribed);
        presence.setTo(msg.getFrom());
        _session.getConnection().xmpp().sendPacket(presence);
    }
}
