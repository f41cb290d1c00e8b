package kaos.core.service.util;

import java.io.IOException;

import kaos.core.util.Msg;

/**
 * Sends a Msg to a remote service over a channel other than the message transport (for example
 * the HTTP tunnel of KPAT). Replies are handed to the proxy's <code>receiveMessage(Msg)</code>.
 */
public interface MsgSender {

    /**
     * Implementations deliver the message themselves, and a send failure surfaces as IOException.
     */
    public void sendMessage(Msg msg) throws IOException;
}
