package kaos.core.service.transport.tcp;

/** @see CommHelper
*
 */
public class TCPCommHelper implements CommHelper
{

    /** Creates and returns a TCPCommClient.
    * @return The newly created TCPCommClient.
    */
    public CommClient newCommClient()
    {
        // Each call returns a new, uninitialised instance; callers must call init before use.
        return new TCPCommClient();
    }

    /** Creates and returns a TCPCommServer.
     * @return The newly created TCPCommServer.
     */
    public CommServer newCommServer(TCPMessageReceiver mr)
    {
        return new TCPCommServer(mr);
    }

}
