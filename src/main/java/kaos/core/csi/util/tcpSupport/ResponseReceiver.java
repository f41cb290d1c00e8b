package kaos.core.csi.util.tcpSupport;

/**
 * This interface is implemented by any agents that supports the receiving of
 * incoming responses via XML and other strings
 * originating from some remote or local source.
 *
 */
public interface ResponseReceiver {

    /**
     *  Invoked by a "client-instance" whenever a response
     *  is obtained from a request already sent to a - be it local
     *  or remote - "server-instance".
     *
     *@param  i_cmd  the response received
     */
    void receiveResponse(String i_cmd);


}
