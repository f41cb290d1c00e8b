package kaos.core.service.transport.tcp;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.agent.service.transport.TransportFailure;

import kaos.core.util.Logger;

/** A TCPCommServer is the Comm Server for the TCP transport.
 * With TCPCommServer, the server is able to receive objects
 * from the TCPCommClient through the established socket connection.
 */
public class TCPCommServer implements CommServer
{
    /** The Server Socket with a persistent TCP Connection. */
    protected ServerSocket _serverSocket = null;

    /**
     * Holds -1 after a failed init or after close, otherwise the port actually bound.
     */
    protected int _port;
    protected String _host;

    /** The reference to the TCPMessageReceiver object which handles the 
     * message objects received by this server. 
     */
    protected TCPMessageReceiver _messageReceiver = null;
    
    private Logger _logger = Logger.getLogger(this);
    
    public TCPCommServer(TCPMessageReceiver mr)
    {
        printDebugString(".CommServer: creating a new comm server. ", 5);
        _messageReceiver = mr;
    }

    public TCPCommServer() {
        printDebugString(".CommServer: creating a new comm server. ", 5);
    }

    
    /** Initialize the server for an object on an available port.
     * @throws TransportFailure If there is problem initializing the comm server.
     * @see CommServer
     */
    public void init() throws TransportFailure
    {
        printDebugString(".init: initializing comm server on any available port. ", 5);
        try {
            // Port 0 lets the system pick a free port; getPort reports the one chosen.
            init(0);
        } catch (TransportFailure tfe) {
            throw tfe;
        }
        
    }

    
    /** Initialize the comm server for an object on a given port.
     * @param iPort The port on which the server should listen. If value is 0, then the system
     * will assign an available port on which to listen. 
     * @throws TransportFailure If there is problem initializing the comm server.
     */
    public void init(int iPort) throws TransportFailure
    {

        printDebugString(".init: initializing comm server on port = " + iPort, 5);

        try
        {
            _serverSocket = new ServerSocket(iPort);
        }
        catch (IOException xcp)
        {
            printDebugString(".init: Error Creating Server Socket on port: " + iPort, 2);
            xcp.printStackTrace();
            _serverSocket = null;
            _port = -1;
            throw new TransportFailure("Error Creating Server Socket on port: " + iPort);
        }

        // Read back from the socket because iPort may be 0.
        _port = _serverSocket.getLocalPort();

        // start the thread to accept connections from clients
        Thread svrThrd = new Thread(new ServerThread());
        // Daemon, so the accept thread alone never keeps the JVM running.
        svrThrd.setDaemon(true);
        svrThrd.start();

        // get the host address
        _host = null;
        try
        {
            // A lookup failure leaves _host null, but the server keeps listening.
            _host = InetAddress.getLocalHost().getHostAddress();
        }
        catch (UnknownHostException xcp)
        {
            xcp.printStackTrace();
            _host = null;
        }

        printDebugString(".init: comm server started listening on:\n\thost = " + _host + "\n\tport = " + _port, 5);
    }

    /** Removes the comm server.
     */
    public void close()
    {
        // Any exception is swallowed, including the NullPointerException when init never
        // succeeded, so repeating close is harmless. Closing makes the blocked accept throw, and
        // the accept loop then ends.
        try
        {
            _serverSocket.close();
        }
        catch (Exception xcp)
        {
        }

        _serverSocket = null;
        _port = -1;
        _host = null;
    }

    /** 
     * @return String representing the current host where the server is running.
     */
    public String getHost()
    {
        return _host;
    }

    /** 
     * @return integer representing the current port where the server is running.
     */
    public int getPort()
    {
        return _port;
    }

    private void printDebugString(String msg, int loggerDisplayLevel) {
        _logger.logMessage(msg, loggerDisplayLevel); 
    }


    /** Server Accept Thread
     *        Listens for a client and then starts a client handler thread to handle the client
     * activity
     */
    public class ServerThread implements Runnable
    {

        /**
         * Accepts clients until the server socket is closed or cleared by close. Each connection
         * gets its own ClientHandler thread.
         */
        public void run()
        {

            // Make sure that ServerSocket is still alive
            while (_serverSocket != null && !_serverSocket.isClosed())
            {
                Socket clientSocket;

                try
                {
                    printDebugString(".ServerThread_" + _port + ": Waiting for next client", 5);
                    clientSocket = _serverSocket.accept();
                    
                    printDebugString(".ServerThread_" + _port + ": Got a connection handling on Port: " + clientSocket.getPort(), 5);
                    
                    ClientHandler ch = new ClientHandler(clientSocket);
                    try {
                        ch.start();
                    }
                    catch (TransportFailure tfe) {
                        printDebugString(".ServerThread_" + _port + ": problem starting client handler.", 3);
                    }
                }
                catch (SocketException xcp)
                {
                    // A SocketException reading "socket closed" is not printed. Any other accept
                    // failure is printed, and the loop tries again.
                    if (!"socket closed".equals(xcp.getMessage()))
                    {
                        xcp.printStackTrace();
                    }
                }
                catch (IOException xcp)
                {

                    xcp.printStackTrace();
                }

            }

            printDebugString(".ServerThread: ServerAccept Thread has Stopped.", 5);

        }

    } // end ServerThread Class

    public class ClientHandler implements Runnable
    {
        protected Socket _clientSocket = null;
        protected ObjectInputStream _ois = null;
        protected boolean _disconnected = false;
        protected int _clientPort = -1;
        protected String _clientHost = null;
		

        public ClientHandler(Socket clientSocket)
        {
            _clientSocket = clientSocket;
            _clientPort = clientSocket.getPort();
        }

        public void start() throws TransportFailure
        {
			if (_clientSocket == null) {
				_disconnected = true;
				throw new TransportFailure("client socket is null");
			}
            Thread thrd = new Thread(this);
            // One daemon thread per client, so open connections never keep the JVM alive.
            thrd.setDaemon(true);
            thrd.start();
        }

        public void stop()
        {
            // The flag is only checked between reads, so a handler blocked in readObject stops
            // after its next message or stream failure.
            _disconnected = true;
        }

        public void run()
        {
            Object msg;

    		try {
                // Constructing the stream blocks until the client's stream header arrives. If that
                // fails, the handler ends at once.
                _ois = new ObjectInputStream(_clientSocket.getInputStream()) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                        // Any class descriptor other than byte[], and any proxy class, is refused
                        // with InvalidClassException. That is an IOException, so it disconnects
                        // the client and closes its socket.
                        if (!byte[].class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "unexpected message type");
                        }
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces)
                        throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("proxy", "unexpected message type");
                    }
                };
            } catch (IOException xcp) {
            	_ois = null;
                _disconnected = true;
            	return;
            }


            while (!_disconnected)
            {
                try
                {
                    msg = _ois.readObject();
                    printDebugString(".ClientHandler: received object " + msg, 5);
                    // Without a receiver, as with the no-argument constructor, objects are read
                    // and logged, then dropped.
                    if (_messageReceiver != null) {
                    	_messageReceiver.acceptMessage((byte[])msg);                    	
                    } 
                }
                catch (IOException xcp) {
                	_disconnected = true;                	
                }
                catch (ClassCastException xcp) {
                    _disconnected = true;
                }
                catch (ClassNotFoundException xcp) {
                    _disconnected = true;                	
                }

            }

            // close everything down
            try {
                // Reached once _disconnected is set, whether by a read failure or by stop.
                _clientSocket.close();
            } catch (IOException xcp2) {
                ; // ignore
            }
            _ois = null;
            _clientSocket = null;

        }

        public boolean isConnected() {
            return !_disconnected;
        }


        public String getHost() {
            return _clientHost;
        }

        public int getPort() {
            return _clientPort;
        }


    }


    /** Method used to debug TCPCommServer.
     * @param args Parameters passed from the command line at runtime.
     */
    public static void main(String[] args)
    {
        TCPCommServer cs = new TCPCommServer();
        int iPort = 0;
        if (args.length > 0) {
            iPort = Integer.parseInt(args[0]);
        }
        
        try {
            cs.init(iPort);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(0);
        }
        
        System.out.println("comm server listening on " + iPort);
        try
        {
            // The accept and handler threads are daemons, so main waits on its own monitor, which
            // is never notified, to keep the JVM alive.
            synchronized (Thread.currentThread())
            {
            
                Thread.currentThread().wait();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	
	
}
