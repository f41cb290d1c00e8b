/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

import org.jivesoftware.smack.packet.Message;

/**
 * A message stanza, to send (new JabberChatMessage(type)) or received.
 */
public class JabberChatMessage extends AbstractJabberMessage {

    /**
     * @param type normal, chat, groupchat or headline; anything else gives normal
     */
    public JabberChatMessage(String type) {
        super(new Message(), JabberCode.MSG_CHAT);
        message().setType(Message.Type.fromString(type));
    }

    JabberChatMessage(Message message) {
        super(message, JabberCode.MSG_CHAT);
    }

    public void setBody(String body) {
        message().setBody(body);
    }

    public void setSubject(String subject) {
        message().setSubject(subject);
    }

    public void setTo(String to) {
        message().setTo(to);
    }

    public void setFrom(String from) {
        message().setFrom(from);
    }

    public String getBody() {
        return message().getBody();
    }

    public String getThreadID() {
        return message().getThread();
    }

    /** true when the message carries roster items (jabber:x:roster) */
    public boolean isRosterMessage() {
        return message().getExtension("x", "jabber:x:roster") != null;
    }

    public DelayXMessage getDelayMessage() {
        return delay();
    }

    private Message message() {
        return (Message) _packet;
    }
}
