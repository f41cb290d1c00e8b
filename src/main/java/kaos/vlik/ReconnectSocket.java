/*
 * Serves a single TCP client on a port. When writing to it fails, a background thread accepts a
 * replacement client on the same port. Reads use a BufferedReader that is swapped on reconnect.
 * Writes use an inner PrintWriter that redirects to the new connection's stream. The constructor
 * blocks until the first client connects.
 */
package kaos.vlik;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A socket that supports one connection at
 * a time.  If the connection is lost, it
 * blocks until a new one is made.
 */
public class ReconnectSocket implements Transport {

    public static String CONNECTION_IP_ADDRESS = "127.0.0.1";

    private Socket socket;
    /**
     * Declared volatile so threads polling getIn see the reader that the reconnect thread swaps
     * in.
     */
    private volatile BufferedReader in;
    private Printer out;
    private int reconnectPort;

    public ReconnectSocket(int port){
        try {
            reconnectPort = port;
            this.serve();
            in = new BufferedReader(
                new InputStreamReader(socket.getInputStream()));
            out = new Printer(socket.getOutputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static ReconnectSocket serveOn(int port){
        return new ReconnectSocket(port);
    }

    private void serve() throws IOException{
        ServerSocket server = new ServerSocket(reconnectPort);
        socket = server.accept();
        // The server socket is closed after one accept, which frees the port so a later reconnect
        // can bind it again.
        server.close();
    }
    private void serveReconnect(){
        try{
            this.serve();
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // The Printer handed out earlier stays the same object and only its delegate changes,
            // so holders of getOut keep working.
            out.setReconnectedWriter(socket.getOutputStream());
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    public void close(){
        try{
            out.close();
            in.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void put(String s) {
        out.println(s);
    }

    public String get() {
        try {
            // Returns null at end of stream as well as on an IOException.
            String s = in.readLine();
            return s;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public BufferedReader getIn() {
        return in;
    }

    public PrintWriter getOut() {
        return out;
    }

    class Printer extends PrintWriter {
        /**
         * Starts as itself, meaning write to the original stream; after a reconnect it points to
         * the new connection's writer.
         */
        private PrintWriter reconnectedWriter = this;
        public Printer(OutputStream out){ super(out, true); }
        public void println(Object x){
            // checkError flushes and reports any earlier write failure. On failure a reconnect
            // starts and the line is dropped, not queued. Until the reconnect finishes, every line
            // fails this check again and is dropped.
            if(reconnectedWriter.checkError()){
                handleLostConnection();
                return;
            }
            if(this == reconnectedWriter){
                super.println(x);
            }else{
                reconnectedWriter.println(x);
            }
        }
        public void println(String s){ println((Object)s); }

        public synchronized void setReconnectedWriter(OutputStream out){
            reconnectedWriter = new PrintWriter(out, true);
        }
    }
    private boolean isHandlingLostConnection=false;
    protected void handleLostConnection(){
        // will block until a connection is accepted.
        if(isHandlingLostConnection){return;}
        // The flag stops repeated failures from starting a second reconnect thread while one is
        // still waiting in accept.
        isHandlingLostConnection = true;
        new Thread() {
            public void run() {
                System.out.print("Lost connection. ");
                System.out.println("Reconnect serving on: " + reconnectPort);
                serveReconnect();
                System.out.println("Reconnected.");
                isHandlingLostConnection = false;
            }
        }.start();
    }
}
