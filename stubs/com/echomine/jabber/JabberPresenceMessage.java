/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

import org.jivesoftware.smack.packet.Presence;

/**
 * A received presence stanza.
 */
public class JabberPresenceMessage extends AbstractJabberMessage {

    JabberPresenceMessage(Presence presence) {
        super(presence, JabberCode.MSG_PRESENCE);
    }

    /** the show element (chat, away, xa, dnd), or null when there is none */
    public String getShowState() {
        Presence.Mode mode = ((Presence) _packet).getMode();
        return mode == null ? null : mode.toString();
    }

    public String getStatus() {
        return ((Presence) _packet).getStatus();
    }

    public DelayXMessage getDelayMessage() {
        return delay();
    }
}
