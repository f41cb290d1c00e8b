/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

/**
 * The chat service; the callers only fetch it (chat messages go through JabberConnection.send).
 */
public class JabberChatService {

    JabberChatService() {
    }
}
