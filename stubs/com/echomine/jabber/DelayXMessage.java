/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

import java.util.Date;

import org.jivesoftware.smackx.packet.DelayInformation;

/**
 * The delay stamp of a message the server stored before delivering it.
 */
public class DelayXMessage {

    private DelayInformation _delay;

    DelayXMessage(DelayInformation delay) {
        _delay = delay;
    }

    /** when the message was first sent */
    public Date getTimeInLocal() {
        return _delay.getStamp();
    }
}
