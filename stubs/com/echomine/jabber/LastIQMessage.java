/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.packet.LastActivity;

/**
 * A last-activity query or answer (jabber:iq:last).
 */
public class LastIQMessage extends AbstractJabberMessage {

    LastIQMessage(LastActivity packet) {
        super(packet, JabberCode.MSG_IQ_LAST);
    }

    public boolean isError() {
        return ((IQ) _packet).getType() == IQ.Type.ERROR;
    }
}
