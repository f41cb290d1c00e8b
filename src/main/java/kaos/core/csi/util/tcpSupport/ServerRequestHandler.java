package kaos.core.csi.util.tcpSupport;

import java.io.BufferedReader;
import java.net.Socket;
import java.rmi.dgc.VMID;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.util.xmlSupport.XMLToCSILink;
import kaos.core.csi.util.xmlSupport.XMLToCSITranslator;

/**
    This class represents the server side of a client-server interactive
    session.  An instance is created for each connection accepted by a
    KAoSCSIServer.
    <p>
    The handler extends CommHandler which starts a separate thread to read
    the requests sent by the remote client.  XML requests are forwarded to an
    XMLToCSILink, with this instance as the ResponseSender through which
    responses are sent back to the client.

 */
public class  ServerRequestHandler extends CommHandler
              implements ResponseSender {

  /**
   * Created lazily on the first non-test request, through init().
   */
  private XMLToCSILink    _link;
  /**
   * While set, incoming XML is only parsed locally for timing and is never passed to the link.
   */
  private boolean         _testing = false;
  private long            _timeBegin;
  private String          _id;
  private boolean         _linkInitialized = false;



  public ServerRequestHandler(Socket i_clientSocket) throws Exception {
    super(i_clientSocket);
    // A new VMID for every handler gives each connection its own id, returned by getID().
    VMID vmid = new VMID();
    _id = vmid.toString();
  }


  /**
   * This method assumes the passed line (i_line) to be processed will be one
   * of three types of strings (other line types are passed to processLine()):
   *
   * STRING TYPES AND RESPONSES FOR EACH TYPE:
   * 1. START-TEST
   *          Sets the local _testing flag to true so that later calls
   *          perform file content parsing rather than a 'send'
   *          operation.
   *          This facility is handy for debugging and server-side file testing
   *          performance measurement activities.
   * 2. END---TEST
   *          Based on the assumption that 1 has been executed earlier, this
   *          method clears the _testing flag, prints the test duration and
   *          answers the client with "ENDED-TEST".
   * 3. XML-TRANSMISSION
   *          Transmission being whether XML string file contents will be sent
   *          in line with this message or named.  The term "XML-TRANSMISSION-"
   *          literally precedes a character that signifies whether subsequent
   *          lines will contain the contents of an XML file OR just the name
   *          of a file.  The characters "0" and "1" are used to
   *          signify 'XML file name to be sent' and 'XML file content to be
   *          sent', respectively.  Note that if XML file content is to be sent
   *          the following string will be transmitted across the socket
   *          connection:
   *
   *            line-1: XML-TRANSMISSION-1
   *            line-2: begin xml file content...
   *            ...
   *            line-n: end xml file content...
   *
   * Note that string types not matching the above 'protocol' signatures
   * will be sent to (and processed in) the processLine() method for further
   * interpretation.
   *</p>
   *
   *@param  i_line  the line of text to process in this method
   *@param  i_bufferedReader  buffered reader from which additional XML lines
   * may be necessary to handle the original XML or other type of String passed
   * in the i_line argument to this method.
   */
  protected void processBuffer(String i_line, BufferedReader i_bufferedReader) {
    String              begin = null;
    String              xmlTransmissionType;
    String              first;
    String              startTestLiteral = "START-TEST";
    String              endTestLiteral = "END---TEST";
    String              endedTestLiteral = "ENDED-TEST";
    long                timeEnd = 0;
    String              fileContent = null;

    if ( _logger.isEnabledFor(5) ) {
        _logger.logMessage("processBuffer: received:\n "+i_line+
                         "\n\tLine length:  "+i_line.length(),5);
    }
    // "START-TEST" and "END---TEST" are both ten characters long; a ten-character line matching
    // neither goes to processLine.
    if ( i_line.length() == startTestLiteral.length() ) {
  
      // test control markers
      if ( i_line.equals(startTestLiteral) ) {
        _testing = true;
        // The timer is per connection, and a second START-TEST restarts it.
        _timeBegin = System.currentTimeMillis();
        return;
      } else if ( i_line.equals(endTestLiteral) ) {
        _testing = false;
        timeEnd = System.currentTimeMillis();
        System.out.println("\n*** testFileSend: ended test.  Duration: "+
                                     (timeEnd - _timeBegin)+"ms\n");
        // _os is non-null here because readLine just returned a line. The reply lets the client
        // time the whole run.
        _os.println( endedTestLiteral );
        return;
      }
      processLine(i_line);
    } else {
      if ( i_line.length() > 16 ) {
        // For example, in "XML-TRANSMISSION-1" the prefix fills indices 0 to 16 and the type
        // character sits at index 17.
        begin = i_line.substring(0, 17);
        if ( !begin.equals("XML-TRANSMISSION-") ) {
          processLine(i_line);
          return;
        }
        // need to determine whether we are transmitting file names or file
        // content (based on the next character which will be a single integer).
        xmlTransmissionType = i_line.substring(17, 18);
        if ( xmlTransmissionType.equals("0") ) {
          // In name mode exactly one following line is taken as the file name. End of stream or a
          // read failure means nothing is requested.
          first = this.readLine(i_bufferedReader);
          if ( first != null ) {
            // The parsed document is discarded; test mode measures parsing only and sends nothing
            // back.
            if ( _testing ) XMLToCSITranslator.getDocumentFromXMLFile(first);
            else requestAction(first, xmlTransmissionType);
          }
        } else if ( xmlTransmissionType.equals("1") ) {
          // client is sending file contents
          fileContent = getFileContent(i_bufferedReader);
          if ( _testing ) XMLToCSITranslator.getDocumentFromXMLString(fileContent);
          else requestAction(fileContent, xmlTransmissionType);
        } else {
          processLine(i_line);
        }
      } else {
        processLine(i_line);
      }
    }
  }

  /**
   * Sets up the link to the application running in the layer above.
   */
  private void init() {
    String              dsTransport;

    _linkInitialized = false;
    try {
      // the transport is named by the "agent.msgtransport" property
      dsTransport = System.getProperty("agent.msgtransport");
      // Without the agent.msgtransport property no link is made and the request is dropped. The
      // flag stays false, so the next request tries again.
      if ( dsTransport == null ) return;
      System.out.println("\n  ServerRequestHandler: got DS transport: "+dsTransport);
      //create XMLToCSILink  
      _link = CSIFactory.getXMLToCSILink(dsTransport);
      // Set only after the factory returns, so if it throws, the next request retries.
      _linkInitialized = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   *@param  i_xmlString        String representing either the XML file name
   *   or the file content.
   *@param  i_transmissionType 0=file name contained in i_xmlString, 1=file content contained
   */
  private void requestAction(String i_xmlString, String i_transmissionType) {
    if ( _logger.isEnabledFor(4) ) {
        _logger.logMessage("requestAction: received:\n "+i_xmlString+
                   "\n  transmissionType (0 = file name, 1 = filecontent): "+
                                                             i_transmissionType,4);
    }
    if ( !_linkInitialized ) init();
    if ( _linkInitialized ) {
      try {
        // This handler is passed as the ResponseSender, so responses return through sendResponse.
        // That method is synchronized, so concurrent calls each write a whole line.
        _link.requestAction(this, i_xmlString, i_transmissionType);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   *  This method collects XML lines from the socket up to and including the
   *  line '</Actions>' (or the end of the stream) and returns them to the
   *  current processBuffer method invoker.  Only lines beginning with '<'
   *  are kept, and the XML declaration is skipped.
   *
   *@param  i_bufferedReader  the reader to read the lines from
   *@return                   The fileContent value
   */
  private String getFileContent(BufferedReader i_bufferedReader) {
    String          endOfFile = "</Actions>";
    StringBuffer    buffer = new StringBuffer();
    String                  next;
    boolean               end = false;

    while (!end) {
      if ((next = this.readLine(i_bufferedReader)) != null) {
          if ( _logger.isEnabledFor(5) ) {
              _logger.logMessage("getFileContent: next line:\n "+next,5);
          }
        // Keeps only lines whose trimmed text starts with "<", stored untrimmed, and drops any
        // line containing "?xml". "  <Action/>" is kept; a text-only line such as "hello" is lost.
        if (next.trim().startsWith("<") && next.indexOf("?xml")==-1) {
          buffer.append(next + "\n");
        }
        // Must match exactly: an indented "</Actions>" is kept as content but does not end the
        // block, and reading goes on to the next exact match or end of stream.
        if (next.equals(endOfFile)) {
          end = true;
        }
      } else {
        end = true;
      }
    }
    if ( _logger.isEnabledFor(4) ) {
        _logger.logMessage("getFileContent: returning content:\n "+buffer.toString(),4);
    }
    return buffer.toString();
  }


  public synchronized void sendResponse(String i_response) {
  
    if (_logger.isEnabledFor(5)) {
        _logger.logMessage("sendResponse: sending a response to client:\n "
                                                            + i_response, 5);
    }
    // _os is null once the reading thread has closed the connection, and then the response is only
    // logged.
    if (_os != null) {
        _os.println(i_response);
            System.out.println("ServerRequestHandler.sendResponse:\n"+i_response);
    } else {
        _logger.logMessage("sendResponse: Communication to the "+
       "client disabled! Unable to send the following response:\n "
                               + i_response, 3);    
    }
  }
  
  public String getID() {
      return _id;
  }
}
