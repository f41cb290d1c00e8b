package kaos.vlik;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import kaos.core.csi.CSIFactory;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.robots.ontology.RobotActionConcepts;
import kaos.robots.util.Coordinate;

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
        readCommands(sock, new CommandService());
        runner.run();
    }

    /**
     * Hands each line the client sends to the command service, on a daemon thread; when the client
     * goes, waits for the socket to reconnect and reads the next client.
     */
    private static void readCommands(final ReconnectSocket sock, final CommandService command){
        Thread reader = new Thread(){
            public void run(){
                BufferedReader in = sock.getIn();
                while(true){
                    String line;
                    try{ line = in.readLine(); }catch(IOException ex){ line = null; }
                    if(line != null){
                        command(command, line);
                        continue;
                    }
                    sock.handleLostConnection();
                    while(sock.getIn() == in){
                        try{ Thread.sleep(500); }catch(InterruptedException ex){ return; }
                    }
                    in = sock.getIn();
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Sends one command line, an s-expression mirroring the stats lines, e.g.
     * (MoveTo :name Robot1 :x 3 :y 4), where the name is the agent as the stats lines print it.
     * A malformed line, or one the agent refuses, is logged and skipped.
     */
    private static void command(CommandService command, String line){
        try{
            StringTokenizer tokens = new StringTokenizer(line, " \t()");
            String trimmed = line.trim();
            if(!trimmed.startsWith("(") || !trimmed.endsWith(")") || !tokens.nextToken().equals("MoveTo")){
                throw new IllegalArgumentException("not a (MoveTo :name N :x X :y Y) line");
            }
            HashMap keys = new HashMap();
            while(tokens.hasMoreTokens()){
                keys.put(tokens.nextToken(), tokens.nextToken());
            }
            HashMap properties = new HashMap();
            properties.put(ActionConcepts.movingTo(), new Coordinate(Double.parseDouble((String)keys.get(":x")),
                Double.parseDouble((String)keys.get(":y")), 0));
            command.requestAction(agentID((String)keys.get(":name")), RobotActionConcepts.MoveTo(), properties);
        }catch(Exception ex){
            Log.p("Skipped command " + line + ": " + ex);
        }
    }

    /**
     * The directory's agent ID whose text after the '#' (as SexpTranslator prints it) is the name.
     */
    private static String agentID(String name) throws Exception{
        Iterator it = CSIFactory.getQueryRegistration().getAllAgents().iterator();
        while(it.hasNext()){
            String agentID = (String)it.next();
            if(agentID.substring(agentID.indexOf("#") + 1).equals(name)){ return agentID; }
        }
        throw new IllegalArgumentException("no agent named " + name);
    }
}
