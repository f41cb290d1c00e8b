package kaos.vlik;

import java.io.PrintWriter;

/**
 * PrintRunner whose output goes to a socket client on PORT.
 */
public class TorqueRunner extends PrintRunner {

    public static int PORT = 3211;
    public TorqueRunner(PrintWriter out){
        super(out);
    }

    public String getConnectionMethod(){
	    return "This runner supports a single client\n" +
	    "connecting on port " + PORT + "\n" +
	    "using the s-expressions to communicate.\n";
    }

    public static void main(String[] args){
        System.out.println("Waiting on port: " + PORT + "");
        // Blocks until the first client connects.
        ReconnectSocket sock = ReconnectSocket.serveOn(PORT);
        System.out.println("Connected.");

        // Must be set before the runner is built, because the period is read when the life service
        // is constructed; here it becomes 10000 ms.
        PeriodicCheckAgentLifeService.DEFUALT_PERIOD = 1000 * 10;

        Runner runner = new TorqueRunner(sock.getOut());
        runner.printConnectionMethodIfRequested(args);
        runner.run();
    }
}
