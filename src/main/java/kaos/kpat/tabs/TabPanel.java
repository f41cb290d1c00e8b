/*
 * Contract for applet tabs: set up with the applet and tunnel client, then named and displayed.
 */
package kaos.kpat.tabs;

import java.awt.Component;

import kaos.kpat.applet.KPATApplet;
import kaos.kpat.tunnel.TunnelClient;

public interface TabPanel
{
   public void initialize(KPATApplet kpat, TunnelClient tunnelClient);
   public String getName();
   public Component getDisplayComponent();
}
