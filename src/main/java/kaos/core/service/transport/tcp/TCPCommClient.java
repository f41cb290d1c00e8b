package kaos.core.service.transport.tcp;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.agent.service.transport.TransportFailure;

import kaos.core.util.Logger;

/** Class that does simple Client services.
 * Establishes connection and then sends objects
 * to the Comm Server on the other side.
 */
public class TCPCommClient implements CommClient
{

    protected Socket _socket = null;
    protected ObjectOutputStream _oos = null;



    /** The logger for this class.  */
    private Logger _logger = Logger.getLogger(this);

    
    
    
    
    public TCPCommClient()
    {

        printDebugString(".CommClient: creating a new comm client. ", 5);
    }


    /** Initializes the comm client.
     * @param iPort The port to send tcpMessagEnvelope to.
     * @param sHost The host to send tcpMessagEnvelope to.
     * @throws TransportFailure If there is a problem initiailizing the comm client.
     */

    public void init(String sHost, int iPort) throws TransportFailure
    {
    
        printDebugString(
            ".CommClient: initializing comm client to: \n\thost = "
                + sHost
                + "\n\tport = "
                + iPort,
            5);

        //
        // get the socket for communicating with the server
        //
        try
        {
            _socket = new Socket(sHost, iPort);
        }
        catch (UnknownHostException xcp)
        {
        	_socket = null;
        	throw new TransportFailure("unknown host :" + sHost);        	
        } catch (IOException xcp)
        {
            _socket = null;
            throw new TransportFailure("problem creating client socket on: " + sHost + ":" + iPort);
        }

		
		try { 
			// The stream header is written here, at connect time, so the server's
			// ObjectInputStream constructor, which reads that header, can return before the first
			// send.
			_oos = new ObjectOutputStream(_socket.getOutputStream());
		}
		catch (IOException xcp) {
			// On failure the socket is closed and both fields are cleared, so a later SendObject
			// throws TransportFailure instead of writing.
			xcp.printStackTrace();
			try {
				_socket.close();
			}
			catch (IOException xcp2) {
                ; // ignore
            }
            _oos = null;
            _socket = null;
            throw new TransportFailure("problem getting output stream");
		}

    }


    /** Ends the client session.
     */
    public void close()
    {
        // Close the socket connection        
        if (_socket != null)
        {
			try {_socket.close();}
			catch (IOException xcp2) {
                ; // ignore
            }
	        // Clearing _oos makes any SendObject after close fail with "output stream is null".
	        _oos = null;
	        _socket = null;
        }
    }

    /** Sends a given object to the comm client's host and port.
     * @param objSend The object to send through the established socket.
     * @throws TransportFailure If there is a problem sending the object.
     */

    public synchronized void SendObject(Serializable objSend) throws TransportFailure
    {
        // The method is synchronized so objects written from several threads never interleave on
        // the one stream.
        if (_oos == null) {
            throw new TransportFailure("output stream is null");
        }
        
        try
        {
            _oos.writeObject(objSend);
            _oos.flush();
            // Reset drops the stream's table of already written objects. Each send then carries
            // the full current state of the object, and the table does not grow across sends.
            _oos.reset();
        }
        catch (IOException xcp)
        {
            throw new TransportFailure ("problem writing object", xcp);
        }
        
    }

	
	
    private void printDebugString(String msg, int loggerDisplayLevel) {
        _logger.logMessage(msg, loggerDisplayLevel); 
    }

    /** Use this main method to debug the CommClient.
     * @param args The command line arguments passed to the JVM.
     */
    public static void main(String[] args)
    {

        // Expects host and port. A bad port or a failed init is printed, and the sends then fail
        // with TransportFailure, also printed.
        if (args.length < 2)
        {
            System.out.println("Usage: CommClient host port");
            return;
        }

        final TCPCommClient cc = new TCPCommClient();

        try
        {
            cc.init(args[0], Integer.parseInt(args[1]));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        System.out.println("sending hello...");

        try
        {
            cc.SendObject("Hello 1");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            Thread.sleep(3000);
        }
        catch (InterruptedException xcp)
        {

            xcp.printStackTrace();
        }

        System.out.println("sending goodbye");

        try
        {
            cc.SendObject("Goodbye 2");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            Thread.sleep(1000);
        }
        catch (InterruptedException xcp)
        {
            xcp.printStackTrace();
        }

        cc.close();
    }

	
}
