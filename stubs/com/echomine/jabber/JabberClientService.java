/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

import com.echomine.common.SendMessageFailedException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.packet.LastActivity;

/**
 * Client requests and replies (jabber:iq:last).
 */
public class JabberClientService {

    private JabberSession _session;

    JabberClientService(JabberSession session) {
        _session = session;
    }

    /**
     * Answers the last-activity request msgId from to with the given idle time (in seconds, as
     * jabber:iq:last counts it).
     */
    public void sendIdleTimeReply(JID to, String msgId, long idleTime) throws SendMessageFailedException {
        LastActivity reply = new LastActivity();
        reply.setType(IQ.Type.RESULT);
        reply.setTo(to.toString());
        reply.setPacketID(msgId);
        reply.setLastActivity(idleTime);
        _session.getConnection().xmpp().sendPacket(reply);
    }
}
