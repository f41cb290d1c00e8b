/*
 * Hosts the tool's applet in a standalone window: startApplet initialises the applet with the
 * command-line arguments, sizes the window to the applet and makes closing ask for confirmation.
 */
package kaos.kpat.applet;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class KPATAppletFrame extends JFrame 
{
    public static void startApplet(String name, String[] args, Point location)
    {
        final KPATApplet      applet = new KPATApplet();
        final KPATAppletFrame kpeaf = new KPATAppletFrame(name);
        
        kpeaf.getContentPane().add("Center", applet);
        applet.setArgs(args);
        applet.init();
        
        // The size is read after init, and setSize after pack replaces the packed size with it.
        Dimension appletSize = applet.getSize();

        kpeaf.pack();
        kpeaf.setSize(appletSize);
        kpeaf.setLocation(location);
        // Closing does nothing by itself; the listener asks first and exits the JVM with status
        // 100 only on Yes, so No keeps the tool running.
        kpeaf.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        kpeaf.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent we) 
                {
                    int result = JOptionPane.showConfirmDialog(kpeaf, "Do you really want to quit?", "Quit?", JOptionPane.YES_NO_OPTION);
                    if(result == JOptionPane.YES_OPTION) {
                        System.out.println();
                        System.out.println("KPAT shutting down by user request!");
                        System.out.println();
                        System.exit(100);
                    }
                }
            });
        kpeaf.show();
    }

    public KPATAppletFrame(String name)
    {
        super(name);
    }
}
