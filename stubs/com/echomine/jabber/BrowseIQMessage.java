/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

import org.jivesoftware.smack.packet.IQ;

/**
 * A browse answer (jabber:iq:browse, type code 18). Smack has no parser for browse, which current
 * servers do not offer (service discovery replaced it), so no received packet becomes one.
 */
public class BrowseIQMessage extends AbstractJabberMessage {

    private JIDType _jidType;

    BrowseIQMessage(IQ packet, JIDType jidType) {
        super(packet, JabberCode.MSG_IQ_BROWSE);
        _jidType = jidType;
    }

    public JIDType getJIDType() {
        return _jidType;
    }
}
