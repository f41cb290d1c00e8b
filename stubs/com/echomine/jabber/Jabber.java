/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

import org.jivesoftware.smack.SmackConfiguration;

/**
 * Entry point: makes sessions.
 */
public class Jabber {

    static {
        // Smack's own file-transfer proxy port stays closed.
        SmackConfiguration.setLocalSocks5ProxyEnabled(false);
    }

    public JabberSession createSession(JabberContext context) {
        return new JabberSession(context);
    }
}
