package kaos.core.csi.util.tcpSupport;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import kaos.core.util.Logger;

/**
   This class contains the code necessary to listen for new communication
   connections so that other instances on the end system can petition
   the application layer for action in a timely manner.
   <p>

   This CSIServer implementation lacks facilities for client residence
   management, so any scaling troubles need to be handled in this class (one
   might need to have a connection pooling garbage collection mechanism
   for handling remote long-lived connections if your system endures many
   communications from many more clients)
   <p>

   Here is an example that shows how to create a CSIServer:
   <p>

   <code>
    public static void main(String[] args) {
      int port = 0;
      if (args.length > 0)
        port = Integer.parseInt(args[0]);
      try {
        new KAoSCSIServer(port);
      } catch (Exception e) {
        e.printStackTrace();
        System.exit(0);
      }
      System.out.println("comm server listening on " + port);
      try {
        // Hang around - all the work is done in other threads
        synchronized (Thread.currentThread()) {
          Thread.currentThread().wait();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
   </code>

   It demonstrates that the calling application is truly divorced from the
   inner-workings of how the comm server will handle the process of listening
   for requests from other processes.

 */
public class KAoSCSIServer {
  protected ServerSocket _serverSocket = null;
  protected ServerRequestHandler _serverRequestHandler;
  private Logger logger = Logger.getLogger(this);

  public KAoSCSIServer() throws IOException {

    // Port 0 lets the system choose a free port. main prints the port as given, so it shows 0; the
    // bound port comes from _serverSocket.getLocalPort().
    this(0);

  }

  public KAoSCSIServer(int iPort) throws IOException {

    init(iPort);

  }


  public void init(int iPort) throws IOException {

    /*
     * If the port number is 0, then we will accept connections on any
     * free port
     */
    if (this.logger.isEnabledFor(5)) {
      this.logger.logMessage(".init: trying to create a comm server on port = " + iPort,
                        5);
    }
    // Throws if the port cannot be bound, and then no accept thread is started.
    this._serverSocket = new ServerSocket(iPort);
    if (this.logger.isEnabledFor(5)) {
        this.logger.logMessage(".init: created comm server on port = " + iPort,
                                 5);
    }

    Thread     svrThrd;
    svrThrd = new Thread(new ServerThread());
    // A daemon thread, so the JVM stays up only while some non-daemon thread, such as main's wait,
    // is alive.
    svrThrd.setDaemon(true);
    svrThrd.start();

  }


  /**
   * Gets the request handler held by this instance.
   *
   * @return    The request handler value
   */
  public ServerRequestHandler getMostRecentRequestHandler() {
    return _serverRequestHandler;
  }


  /**
   *  Accepts client connections and starts a request handler for each.
   */
  public class ServerThread implements Runnable {

    public void run() {

      /*
       * This is an infinite loop, but we set it up so that
       * when the server's socket is closed, the socket.accept()
       * method will throw a SocketException
       */
      while ((KAoSCSIServer.this._serverSocket != null)
          && (!KAoSCSIServer.this._serverSocket.isClosed())) {

        Socket clientSocket = null;
        try {
          if (KAoSCSIServer.this.logger.isEnabledFor(4)) {
            KAoSCSIServer.this.logger.logMessage(".ServerThread: Waiting for next client", 4);
          }
          // Blocks until a client connects, or throws once the server socket is closed.
          clientSocket = KAoSCSIServer.this._serverSocket.accept();

          if (KAoSCSIServer.this.logger.isEnabledFor(4)) {
            KAoSCSIServer.this.logger.logMessage(".ServerThread: creating client handler", 4);
          }
          // Each connection gets its own handler and reading thread. The handler is not stored, so
          // it lives as long as its thread.
          ServerRequestHandler requestHandler =
              new ServerRequestHandler(clientSocket);
          if (KAoSCSIServer.this.logger.isEnabledFor(5)) {
              KAoSCSIServer.this.logger.logMessage(".ServerThread: "+
                          "created a new ServerRequestHandler for remote port:"+
                                                              clientSocket.getPort(),5);
          }
          requestHandler.start();
        } catch (Exception se) {
          se.printStackTrace();
          System.out.println("\n  *** ServerThread.run: unable to establish "
                                +
                                "server handler for socket from: "
                                +
                                (clientSocket != null ? clientSocket.getInetAddress() : null));
        }
      }
      if (KAoSCSIServer.this.logger.isEnabledFor(5)) {
        KAoSCSIServer.this.logger.logMessage(".ServerThread: ServerAccept Thread has Stopped.", 5);
      }
    }
  }


  /**
   * Start the comm server and wait for clients
   *
   * @param argv command line arguments:
   *             <CODE>[port]</CODE>
   */
  public static void main(String[] argv) {
    int port = 0;

    if (argv.length > 0)
      port = Integer.parseInt(argv[0]);
    try {
      new KAoSCSIServer(port);
    } catch (Exception e) {
      e.printStackTrace();
      System.exit(0);
    }
    System.out.println("comm server listening on " + port);

    try {
      // Hang around - all the work is done in other threads
      synchronized (Thread.currentThread()) {
        // Nothing notifies the current Thread object, so main blocks here indefinitely and keeps
        // the daemon accept thread alive.
        Thread.currentThread().wait();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
