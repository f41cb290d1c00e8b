package kaos.core.service.transport.tcp;

import java.io.Serializable;

import javax.agent.service.transport.TransportFailure;

/** Object must implement the CommClient interface in order to be a 
 * Comm Client.
 * 
 * A comm client establishes a socket connection with a comm server and sends 
 * objects through the established socket connection.
 */
public interface CommClient
{

    /** Initializes the comm client.
     * @param iPort The port to send objects to.
     * @param sHost The host to send objects to.
     * @throws TransportFailure If there is a problem initiailizing the comm client.
     */
    public void init(String sHost, int iPort) throws TransportFailure;


    /** Ends the client session.
     */
    public void close();


    /** Sends a given object to the comm client's host and port.
     * @param objSend The object to send through the established socket.
     * @throws TransportFailure If there is a problem sending the object.
     */
    public void SendObject(Serializable objSend) throws TransportFailure;
}
