/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.net;

/**
 * A connection event; its model names the connection as "host:port".
 */
public class ConnectionEvent {

    private String _model;

    public ConnectionEvent(String model) {
        _model = model;
    }

    public String getConnectionModel() {
        return _model;
    }
}
