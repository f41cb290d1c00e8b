/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

import com.echomine.common.SendMessageFailedException;
import com.echomine.net.ConnectionEvent;
import com.echomine.net.ConnectionFailedException;
import com.echomine.net.ConnectionListener;
import com.echomine.net.ConnectionVetoException;

import java.net.UnknownHostException;
import java.util.Vector;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.packet.LastActivity;

/**
 * The session's connection over a Smack XMPPConnection: it tells the connection listeners when it
 * opens and closes, and hands every incoming packet, as a JabberMessage, to each message listener.
 */
public class JabberConnection {

    private JabberSession _session;
    private Vector _connectionListeners = new Vector();
    private Vector _messageListeners = new Vector();
    private XMPPConnection _xmpp;

    JabberConnection(JabberSession session) {
        _session = session;
    }

    public void addConnectionListener(ConnectionListener listener) {
        _connectionListeners.add(listener);
    }

    public void addMessageListener(JabberMessageListener listener) {
        _messageListeners.add(listener);
    }

    public void send(JabberMessage msg) throws SendMessageFailedException {
        xmpp().sendPacket(((AbstractJabberMessage) msg).getPacket());
    }

    /**
     * Plain stream on host:port (no TLS), with no presence and no roster request at login: the
     * callers send those themselves. Smack does not reconnect on its own.
     */
    void open(String host, int port, String server) throws UnknownHostException, ConnectionFailedException {
        final ConnectionEvent event = new ConnectionEvent(host + ":" + port);
        Object[] listeners = _connectionListeners.toArray();
        for (int i = 0; i < listeners.length; i++) {
            try {
                ((ConnectionListener) listeners[i]).connectionStarting(event);
            }
            catch (ConnectionVetoException e) {
                throw new ConnectionFailedException("Connection vetoed: " + e.getMessage());
            }
        }
        ConnectionConfiguration config = new ConnectionConfiguration(host, port, server);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        config.setSendPresence(false);
        config.setRosterLoadedAtLogin(false);
        XMPPConnection xmpp = new XMPPConnection(config);
        xmpp.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                dispatch(packet);
            }
        }, null);
        try {
            xmpp.connect();
        }
        catch (XMPPException e) {
            if (e.getWrappedThrowable() instanceof UnknownHostException)
                throw (UnknownHostException) e.getWrappedThrowable();
            throw new ConnectionFailedException(e.getMessage());
        }
        // this connection's subscription requests go to the callers' listeners, which decide on
        // them; Smack would otherwise accept them by itself
        xmpp.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
        xmpp.addConnectionListener(new org.jivesoftware.smack.ConnectionListener() {
            private boolean _closed = false;

            public void connectionClosed() {
                closed();
            }

            public void connectionClosedOnError(Exception e) {
                closed();
            }

            public void reconnectingIn(int seconds) {
            }

            public void reconnectionSuccessful() {
            }

            public void reconnectionFailed(Exception e) {
            }

            // one closed event per connection, however Smack reports the close
            private synchronized void closed() {
                if (_closed)
                    return;
                _closed = true;
                Object[] listeners = _connectionListeners.toArray();
                for (int i = 0; i < listeners.length; i++)
                    ((ConnectionListener) listeners[i]).connectionClosed(event);
            }
        });
        _xmpp = xmpp;
        for (int i = 0; i < listeners.length; i++)
            ((ConnectionListener) listeners[i]).connectionEstablished(event);
    }

    void close() {
        if (_xmpp != null)
            _xmpp.disconnect();
    }

    XMPPConnection xmpp() throws SendMessageFailedException {
        if (_xmpp == null || !_xmpp.isConnected())
            throw new SendMessageFailedException("Not connected to the Jabber server");
        return _xmpp;
    }

    /**
     * Sends the request and returns the server's reply to it (of type result or error).
     */
    IQ sendAndWait(IQ request) throws SendMessageFailedException {
        XMPPConnection xmpp = xmpp();
        PacketCollector collector = xmpp.createPacketCollector(new PacketIDFilter(request.getPacketID()));
        xmpp.sendPacket(request);
        IQ reply = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        if (reply == null)
            throw new SendMessageFailedException("No reply from the Jabber server");
        return reply;
    }

    /**
     * Hands a received stanza to the listeners; Smack's stream-level packets (SASL) are not
     * messages and are not passed on.
     */
    private void dispatch(Packet packet) {
        if (!(packet instanceof Message || packet instanceof Presence || packet instanceof IQ))
            return;
        JabberMessage msg;
        if (packet instanceof Presence)
            msg = new JabberPresenceMessage((Presence) packet);
        else if (packet instanceof Message)
            msg = new JabberChatMessage((Message) packet);
        else if (packet instanceof RosterPacket)
            msg = new RosterIQMessage((RosterPacket) packet);
        else if (packet instanceof LastActivity)
            msg = new LastIQMessage((LastActivity) packet);
        else
            msg = new AbstractJabberMessage(packet, JabberCode.MSG_OTHER) {};
        JabberMessageEvent event = new JabberMessageEvent(_session, msg);
        Object[] listeners = _messageListeners.toArray();
        for (int i = 0; i < listeners.length; i++) {
            // a listener that fails does not keep the message from the others
            try {
                ((JabberMessageListener) listeners[i]).messageReceived(event);
            }
            catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
