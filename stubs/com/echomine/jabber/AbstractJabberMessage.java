/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.MessageEvent;

/**
 * A message over a Smack packet; toString() is its XML.
 */
public abstract class AbstractJabberMessage implements JabberMessage {

    Packet _packet;
    private int _messageType;

    AbstractJabberMessage(Packet packet, int messageType) {
        _packet = packet;
        _messageType = messageType;
    }

    public String getMessageID() {
        return _packet.getPacketID();
    }

    public int getMessageType() {
        return _messageType;
    }

    public Object getXMessage(String namespace) {
        PacketExtension ext = _packet.getExtension(namespace);
        if (ext instanceof MessageEvent)
            return new EventXMessage((MessageEvent) ext);
        if (ext instanceof DelayInformation)
            return new DelayXMessage((DelayInformation) ext);
        return null;
    }

    /**
     * The stanza's type attribute: for a message normal, chat, groupchat, headline or error; for a
     * presence available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed or error;
     * for a query get, set, result or error.
     */
    public String getType() {
        Object type = null;
        if (_packet instanceof Message)
            type = ((Message) _packet).getType();
        else if (_packet instanceof Presence)
            type = ((Presence) _packet).getType();
        else if (_packet instanceof IQ)
            type = ((IQ) _packet).getType();
        return type == null ? null : type.toString();
    }

    public String getFrom() {
        return _packet.getFrom();
    }

    public String toString() {
        return _packet.toXML();
    }

    Packet getPacket() {
        return _packet;
    }

    /** the delay stamp (jabber:x:delay, or urn:xmpp:delay) of a stored message, else null */
    DelayXMessage delay() {
        PacketExtension ext = _packet.getExtension("jabber:x:delay");
        if (ext == null)
            ext = _packet.getExtension("urn:xmpp:delay");
        return ext instanceof DelayInformation ? new DelayXMessage((DelayInformation) ext) : null;
    }
}
