package kaos.core.csi.util.tcpSupport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;

import kaos.core.util.Logger;

/**
    This class represents the base class for the socket handlers on both
    sides of a connection.  It reads lines from the socket in its own thread
    and hands them to processBuffer().<p>

    Basically, sub-classes will augment this class with additional instance
    variables and methods needed to handle the specific needs of a client-server
    style interaction.<p>

    There usually will be one CommHandler instance created for each remote
    client connecting into the server.

 */
public class CommHandler implements Runnable {

  protected PrintStream   _os;
  protected Socket        _clientSocket;
  protected Logger        _logger = Logger.getLogger(this);


  /*
   * This method creates a CommHandler instance that listens for messages from the
   * remote interface and posts new messages to the remote interface on the
   * provided Socket connection.
   */
  public CommHandler(Socket i_clientSocket) throws Exception {

    if ( i_clientSocket == null ) {
        throw new Exception("\n\n    CommHandler.constructor: clientSocket "+
                                                 "is null!!!! Terminating...");
    }
    System.out.println("\n\n    CommHandler.constructor: socket on port: "
                                                          +
                                                          i_clientSocket.getPort()
                                                          + " addreSs: "
                                                          +
                                                          i_clientSocket.getInetAddress());
    // create an output stream for this socket connection
    try {
      // The output stream exists from construction, so sends can begin before start() launches the
      // reading thread.
      _os = new PrintStream(i_clientSocket.getOutputStream());
    } catch(IOException e) {
      e.printStackTrace();
      System.out.println("\n\n    CommHandler.constructor: unable to "+
                  "create PrintStream for client socket on port: "
                  + i_clientSocket.getPort() + "\n  Terminating...");
      throw e;
    }
    _clientSocket = i_clientSocket;
  }


  /**
   * Method 'start()' should be used by subclasses to launch their run() methods
   * in a separate thread.  This is how the CommHandler can be asynchronously
   * notified of messages coming in from the remote interface.
   */
  public void start() {
    Thread              thrd;

    // set up a thread for accepting messages from the remote interface
    thrd = new Thread(this);
    // A daemon thread, so an open connection alone does not keep the JVM running.
    thrd.setDaemon(true);
    thrd.start();
  }


  //
  //     --- Callback methods from subclasses ---
  //
  protected void processBuffer(String line, BufferedReader bufferedReader) {
    System.out.println("\n\n    CommHandler.processBuffer: received line: "
                                                                + line);
  }

  /**
   * Not called from this class; subclasses pass lines that match no protocol marker here.
   */
  protected void processLine(String line) {
    System.out.println("\n\n    CommHandler.processLine: received line: "
                                                                + line);
  }


  protected String readLine(BufferedReader i_bufferedReader) {
    String              line = null;
    // A null _os marks the connection as closed; from then on null is returned at once, which ends
    // the loop in run() and the block readers in subclasses.
    if (_os == null) return null;

    try {
      // Blocks until a whole line arrives; null means the remote end closed the stream.
      line = i_bufferedReader.readLine();
    } catch(IOException e) {
      System.out.println("\n  Unable to read next line from socket on port: "
                                                                 + _clientSocket.getPort()
                                                                 + " addreess: "
                                                                 + _clientSocket.getInetAddress()
                                                                 +
                                                         " Terminating connection!");
      // On a read failure everything is closed here and null is returned, so callers treat a
      // failure the same as end of stream.
      _os.close();
      _os = null;
      // close the reader and the socket
      try {
        i_bufferedReader.close();
        _clientSocket.close();
      } catch(IOException ioe) {
        ioe.printStackTrace();
      }
    }

    if ( _logger.isEnabledFor(5) ) {
        _logger.logMessage("readLine: read:\n "+line, 5);
    }
    return line;
  }

  // run method, an implementation of the Runnable interface
  public void run() {
    InputStream                 is;
    InputStreamReader           isr;
    BufferedReader              bufferedReader;
    String                      line;

    try {
      is = _clientSocket.getInputStream();
      isr = new InputStreamReader(is);
      bufferedReader = new BufferedReader(isr);

      line = null;
      // processBuffer may read further lines from the same reader; the loop resumes with the next
      // unread line.
      while ((line = readLine(bufferedReader)) != null) {
        processBuffer(line, bufferedReader);
      }
      // A null _os means readLine already closed the streams and socket after a failure, so they
      // are closed here only on a normal end of stream.
      if (_os != null) {
        _os.close();
        _os = null;
        bufferedReader.close();
        _clientSocket.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Cleared in every case, including when getting the input stream failed.
    _clientSocket = null;
  }

}
