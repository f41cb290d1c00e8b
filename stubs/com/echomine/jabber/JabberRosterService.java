/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

import com.echomine.common.SendMessageFailedException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * The account's roster on the server (jabber:iq:roster). With wait set, each call blocks until the
 * server answers and fails if the server refuses; the answer to requestRosterList also reaches the
 * message listeners as a RosterIQMessage.
 */
public class JabberRosterService {

    private JabberSession _session;

    JabberRosterService(JabberSession session) {
        _session = session;
    }

    public void requestRosterList(boolean wait) throws SendMessageFailedException {
        send(new RosterPacket(), wait);
    }

    public void addToRoster(String jid, String name, String group, boolean wait) throws SendMessageFailedException {
        RosterPacket.Item item = new RosterPacket.Item(jid, name);
        if (group != null)
            item.addGroupName(group);
        RosterPacket request = new RosterPacket();
        request.setType(IQ.Type.SET);
        request.addRosterItem(item);
        send(request, wait);
    }

    public void removeFromRoster(RosterItem rosterItem, boolean wait) throws SendMessageFailedException {
        RosterPacket.Item item = new RosterPacket.Item(rosterItem.getJID(), null);
        item.setItemType(RosterPacket.ItemType.remove);
        RosterPacket request = new RosterPacket();
        request.setType(IQ.Type.SET);
        request.addRosterItem(item);
        send(request, wait);
    }

    private void send(RosterPacket request, boolean wait) throws SendMessageFailedException {
        if (!wait) {
            _session.getConnection().xmpp().sendPacket(request);
            return;
        }
        IQ reply = _session.getConnection().sendAndWait(request);
        if (reply.getType() == IQ.Type.ERROR)
            throw new SendMessageFailedException("Roster request refused: " + reply.getError());
    }
}
