/*
 * Stand-in for the Echomine Muse Jabber library (com.echomine.*): written from its callers in this project
 * (kaos.notification.im); only the members they use. The XMPP protocol work is handed on to Smack 3.2.1.
 */
package com.echomine.jabber;

import com.echomine.common.SendMessageFailedException;

import java.util.HashMap;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * Logs the session's account in, or registers it in-band (jabber:iq:register).
 */
public class JabberUserService {

    private JabberSession _session;

    JabberUserService(JabberSession session) {
        _session = session;
    }

    /**
     * Logs in with the session context's user name and password.
     *
     * @return 1 once the server has accepted the login
     * @throws JabberMessageException when the server refuses; its text is "Unauthorized" for a
     *         wrong user name or password
     */
    public int login() throws JabberMessageException, SendMessageFailedException {
        JabberContext context = _session.getContext();
        try {
            _session.getConnection().xmpp().login(context.getUsername(), context.getPassword());
        }
        catch (XMPPException e) {
            XMPPError error = e.getXMPPError();
            String text = e.getMessage();
            if ((error != null && error.getCode() == 401)
                    || (text != null && (text.startsWith("SASL authentication") || text.indexOf("not-authorized") >= 0)))
                text = "Unauthorized";
            throw new JabberMessageException(text);
        }
        return 1;
    }

    /**
     * Registers a new account on server; userInfo holds the registration fields (username,
     * password, email...).
     */
    public void register(String server, HashMap userInfo) throws JabberMessageException, SendMessageFailedException {
        Registration request = new Registration();
        request.setType(IQ.Type.SET);
        request.setTo(server);
        request.setAttributes(userInfo);
        IQ reply = _session.getConnection().sendAndWait(request);
        if (reply.getType() == IQ.Type.ERROR)
            throw new JabberMessageException(String.valueOf(reply.getError()));
    }
}
