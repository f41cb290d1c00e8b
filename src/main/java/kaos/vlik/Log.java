/*
 * Prints to standard output. p and print behave the same, and clearing shouldLog silences both.
 */
package kaos.vlik;

public class Log {

    public static boolean shouldLog = true;
    public static void p(Object o){
        if(shouldLog){ System.out.println(o); }
    }
    public static void print(Object o){
        if(shouldLog){ System.out.println(o); }
    }

}
