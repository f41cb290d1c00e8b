/*
 * Message listener that only logs transport messages: it extracts string content from each message
 * and writes it to the logger at level 4.
 */
package kaos.core.service.transport.tcp;

import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;

import kaos.core.util.Logger;
import kaos.core.util.MsgUtils;

public class TCPMessageListenerTest implements MessageListener
{
    
    
    
    /** The class logger.  */
    private Logger _logger = Logger.getLogger(this);
    
    public TCPMessageListenerTest()
    {  
        printDebugString(".TCPMessageListenerTest: creating a new message listener.", 5);
    }

    /** 
     * @see javax.agent.service.transport.MessageListener#receiveMessage(javax.agent.TransportMessage)
     */
    public void receiveMessage(TransportMessage tm)
    {
        // The message content is expected to be string content; whatever MsgUtils returns is
        // logged as-is.
        String msg = MsgUtils.unwrapStringContent(tm);
        printDebugString(".receiveMessage: recieved message: " + msg, 4);
    }

    private void printDebugString(String msg, int loggerDisplayLevel) {
        _logger.logMessage(msg, loggerDisplayLevel); 
    }

  
    /**
     * Empty; running this class does nothing.
     */
    public static void main(String [] args) {
    }
    
}
