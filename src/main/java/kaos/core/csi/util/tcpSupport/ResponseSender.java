package kaos.core.csi.util.tcpSupport;

/**
 * This interface is implemented by request handlers that can send responses
 * back to the client that issued a request.  A ServerRequestHandler passes
 * itself as the ResponseSender when it forwards a request to its
 * XMLToCSILink.
 *
 */
public interface ResponseSender {

  /**
   *  Invoked by a "server-instance" whenever a response
   *  is obtained for a request already sent by a - be it local
   *  or remote - "client-instance".
   *
   *@param  i_response  the response to send
   * 
   */
  void sendResponse(String i_response);
  
  /**
   *  Gets the identifier associated with this sender.
   *
   *@return    The iD value for this instance.
   */
  String getID();  

}
