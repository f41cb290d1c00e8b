package kaos.core.service.transport.tcp;

import javax.agent.service.transport.TransportFailure;

/** The interface all Comm Servers must implement.
 * Establishes connection and then runs,
 *        receiving transport objects through the established socket connection
 * and passing them to the listening system object.
 */

public interface CommServer
{
    /** Initialize the comm server for an object on an available port.
     * @throws TransportFailure If there is problem initializing the comm server.
     */
    public void init() throws TransportFailure;
    
    /** Initialize the comm server for an object on a given port.
     * @param iPort The port on which the server should listen. If value is 0, then the system will find
     * an available port on which to listen. 
     * @throws TransportFailure If there is problem initializing the comm server.
     */
    public void init(int iPort) throws TransportFailure;
    
    /** Removes the comm server.
     */
    public void close();


/** 
 * @return String representing the current host where the server is running.
 */
    public String getHost();
    
    /** 
     * @return integer representing the current port where the server is running.
     */
    public int getPort();

}
