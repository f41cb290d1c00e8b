/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

import org.jivesoftware.smackx.packet.MessageEvent;

/**
 * Message events (jabber:x:event): which events a message reports, or asks to be told of.
 */
public class EventXMessage {

    private MessageEvent _event;

    EventXMessage(MessageEvent event) {
        _event = event;
    }

    /** the ID of the message the events are about; null in a request for events */
    public String getEventMessageID() {
        return _event.getPacketID();
    }

    public boolean isComposing() {
        return _event.isComposing();
    }

    public boolean isDelivered() {
        return _event.isDelivered();
    }

    public boolean isOffline() {
        return _event.isOffline();
    }

    public boolean isDisplayed() {
        return _event.isDisplayed();
    }
}
