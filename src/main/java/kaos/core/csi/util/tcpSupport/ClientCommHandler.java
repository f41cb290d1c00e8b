package kaos.core.csi.util.tcpSupport;

import java.io.BufferedReader;
import java.net.Socket;

/**
    This class represents the client side of a client-server interactive
    session: it holds a socket connection to a server (e.g., a KAoSCSIServer)
    and passes the responses it reads from that server to a ResponseReceiver.
    <p>
    The handler extends CommHandler which starts a separate thread to handle
    communications between the local calling object and the remote server-
    listening instance.
    <p>
    The ClientCommHandler class sends strings and requests received from the
    local calling object (using sendString()) out to the server listening
    instance.<p>

    Because the comm link is a full-duplex pipe between the two communicating
    instances, more asynchronous styles of communication can be enabled by
    clients of this class simply by ignoring system responses initiated by
    posting a message to the local caller.

 */
public class  ClientCommHandler extends CommHandler {

  protected ResponseReceiver    _responseReceiver;


  /**
   * Every response from the server is posted to this receiver, so a null receiver is rejected at
   * construction time.
   */
  public ClientCommHandler(Socket i_socket,
                        ResponseReceiver i_responseReceiver) throws Exception {
    super(i_socket);
    if ( i_responseReceiver == null ) {
      throw new Exception("\n\n    ClientCommHandler.constructor: "+
              "ResponseReceiver is null!!!! Terminating...");
    }
    _responseReceiver = i_responseReceiver;
  }

  /**
   * Sends the string on the remote connection to the server.  If the
   * connection has been closed, the string is only logged.
   *
   *@param  i_string  the string to send
   */
  public synchronized void  sendString(String i_string) {
  
    if (_logger.isEnabledFor(5)) {
        _logger.logMessage("sendString: sending a client message to server:\n "
                                                            + i_string, 5);
    }
    // The reading thread sets _os to null once the connection fails or ends, so after that a send
    // is only logged.
    if (_os != null) {
        _os.println(i_string);
    } else {
        _logger.logMessage("sendString: Communication to the "+
       "server disabled! Unable to send the following msg to the server:\n "
                               + i_string, 3);    
    }
  }


  /**
   * The client-side buffer processing method handles the lines received from
   * the server.<p>
   *
   * No parsing of file content is done on the client side (i.e., the server
   * performs all parsing and interface processing).<p>
   *
   * The "ENDED-TEST" marker and the content of a feedback block (the lines
   * between "S-FEEDBACK" and "E-FEEDBACK") are posted to the local caller
   * using a call to _responseReceiver.receiveResponse().
   *
   *@param line            the line read from the server
   *@param bufferedReader  the reader from which further lines are read
   */
  protected void processBuffer(String line, BufferedReader bufferedReader) {
    String              endedTestLiteral = "ENDED-TEST";
    String              feedbackLiteral = "S-FEEDBACK";
    String              feedbackContent = null;
    // Both markers, "ENDED-TEST" and "S-FEEDBACK", are ten characters long, so a line of any other
    // length is dropped without a string compare.
    if ( line.length() == endedTestLiteral.length() ) {
      if ( line.equals(endedTestLiteral) ) {
        _responseReceiver.receiveResponse(line);
      } else if ( line.equals(feedbackLiteral) ) {
        // The feedback block is read from the same reader on the reading thread, so its lines are
        // consumed here and never reach processBuffer themselves.
        feedbackContent = getFeedbackContent(bufferedReader);
        _responseReceiver.receiveResponse(feedbackContent);
      }
    }
  }

  /**
   *  Reads the lines of a feedback block up to the "E-FEEDBACK" marker
   *  (or the end of the stream).
   *
   *@param  bufferedReader  the reader to read the lines from
   *@return                 the feedback lines, each followed by a newline
   */
  private String getFeedbackContent(BufferedReader bufferedReader) {
    String          endOfFile = "E-FEEDBACK";
    StringBuffer    buffer = new StringBuffer();
    String                  next = null;
    boolean               end = false;

    // Stops at "E-FEEDBACK", which is not included, or when readLine returns null on end of stream
    // or read failure, keeping what was read so far. Lines "a", "b", "E-FEEDBACK" give "a\nb\n".
    while (!end) {
      if ((next = readLine(bufferedReader)) != null) {
        if (next.equals(endOfFile)) {
          end = true;
          continue;
        }
        buffer.append(next + "\n");
      } else {
        end = true;
      }
    }
    if (_logger.isEnabledFor(5)) {
        _logger.logMessage("getFeedbackContent: received feedback "+
                                      "from server:\n "+buffer.toString(),5);
    }
    return buffer.toString();
  }
}
