package kaos.core.service.transport.tcp;

/** Object that implements the CommHelper interface can instantiate a new CommClient or CommServer.
 * 
 * Primarily used so that a caller need not know what type of 
 * CommClient or CommServer it has to return.
 */
public interface CommHelper
{
    /** Creates and returns a CommClient.
    * @return The newly created CommClient.
    */
    public CommClient newCommClient();
    
    /** Creates and returns a CommServer.
     * @return The newly created CommServer.
     */
    public CommServer newCommServer(TCPMessageReceiver mr);
}
