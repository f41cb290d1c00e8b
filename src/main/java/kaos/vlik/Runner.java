/*
 * Base runner: subclasses replace run with the real work and getConnectionMethod with a
 * description of how clients connect.
 */
package kaos.vlik;

public class Runner implements Runnable{

    public String getConnectionMethod(){
        return "This runner does not support clients.";
    }

    public static void main(String[] args){
        Runner runner = new Runner();
        runner.printConnectionMethodIfRequested(args);
        runner.run();
    }

    public void run(){
        System.out.println("This runner is a stub.  It doesn't do anything.");
    }

    /**
     * Prints the description once, at the first -cm or --connectionMethod argument; other
     * arguments are ignored.
     */
    public void printConnectionMethodIfRequested(String[] args){
        for(int i = 0; i < args.length; i++){
            if(args[i].equals("-cm") || args[i].equals("--connectionMethod")){
                System.out.println(getConnectionMethod());
                return;
            }
        }
    }

    public static void slumber(){
        try{
            synchronized(Thread.currentThread()){
                // Waits on the current thread's own monitor, which nothing here notifies, so the
                // caller blocks; an interrupt ends the wait silently.
                Thread.currentThread().wait();
            }
        }catch(InterruptedException ex){
        }
    }

}
