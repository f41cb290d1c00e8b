/*
 * Entry point: applies the platform look and feel, then opens the tool window at screen position
 * 12,12 with the command-line arguments.
 */
package kaos.kpat.applet;

import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.UIManager;

public class KPATAppletMain {

    private static int  INITIAL_WINDOW_WIDTH  = 1000;
    private static int  INITIAL_WINDOW_HEIGHT = 750;
    
    public static void main(String[] args) 
    {
        // set native look and feel
        try {
            // On failure the stack trace is printed and the default look and feel stays in use.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception xcp) {
            xcp.printStackTrace();
        }
        
        new KPATAppletFrame("Applet Frame");

        Toolkit.getDefaultToolkit().getScreenSize();
        int x = 12;
        int y = 12;
        
        KPATAppletFrame.startApplet("KPAT ][ - KAoS Policy Administration Tool v2.0", args, new Point(x, y));
    }
}
