/*
 * Runner that prints a stats s-expression line for each agent movement to a stream, standard
 * output by default, and then blocks to keep the process alive.
 */
package kaos.vlik;

import java.io.OutputStream;
import java.io.PrintWriter;

public class PrintRunner extends Runner {

    public PrintRunner(){
        this(System.out);
    }
    public PrintRunner(OutputStream out){
        // Autoflush sends each println to the stream at once.
        this(new PrintWriter(out,true));
    }

    public PrintRunner(PrintWriter out){
        new ObserverService(new SexpTranslator(out),new PeriodicCheckAgentLifeService());
    }

    public String getConnectionMethod(){
        return "This runner does not support clients. \nIt just prints messages to a PrintStream.";
    }

    public void run(){
        // The polling timer is a daemon, so the main thread must block here or the JVM would exit.
        Runner.slumber();
    }


    public static void main(String[] args){

        Runner runner = new PrintRunner();

        runner.printConnectionMethodIfRequested(args);

        runner.run();
    }
}
