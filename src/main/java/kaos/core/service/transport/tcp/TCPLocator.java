/*
 * Describes where a TCP agent can be reached. It stores name, host, port and an extra address
 * string as AcrString properties in the inherited locator property set, under the keys declared
 * here. Getters read those properties back and return null when a key was never set. Setters
 * silently ignore null arguments, so an earlier value survives a null update.
 */
package kaos.core.service.transport.tcp;

import java.io.Serializable;

import kaos.core.service.util.DefaultKAoSLocator;
import kaos.core.util.Logger;

import ri.acr.AcrString;

/** KAoS implementation of javax.agent.Locator.  It provides the name, host, and 
 * port in order to target a particular agent within a host.
 */
public class TCPLocator extends DefaultKAoSLocator implements Serializable 
{

    /**
     * Fixed so that serialized locators stay compatible as long as this value is unchanged.
     */
    private static final long serialVersionUID = -6011347431819917485L;

    private AcrString uaddress;

    /**
     * Property keys under which the string values are stored and later looked up.
     */
    public static final String UADD = "kaos.core.locator.tcp-uadd";
    public static final String AGENT_NAME = "agent-name";
    public static final String AGENT_HOST = "agent-host";
    public static final String AGENT_PORT = "agent-port";
    
    /**
     * Every new locator starts with a fixed default address and the transport name "tcp".
     * setAddress can later replace the address.
     */
    public TCPLocator()
    {
        super();
        setAddress("TCP://dummy:1000/dummy1");
        setTransportName("tcp");
    }
    
    public void setUADD(String uadd)
    {
        // A null argument is only logged at level 4; any previously stored value is left in place.
        if (uadd == null) {
            printDebugString(".setUADD: null uadd.", 4);
            return;
        }
        addProperty(UADD, new AcrString(uadd));
        uaddress = new AcrString(uadd);
    }
    
    public String getUADD()
    {
        // The cast assumes the property under UADD is an AcrString, which setUADD guarantees for
        // values it stores.
        AcrString node = (AcrString)getPropertyByName(UADD);
        if (node != null) {
            return node.getString();
        }
        return null;
    }
    
    public void setName(String name)
    {
        if (name == null) {
            printDebugString(".setName: null tcp locator name.", 4);
            return;
        }
        addProperty(AGENT_NAME, new AcrString(name));
    }
    
    public String getName()
    {
        AcrString node = (AcrString)getPropertyByName(AGENT_NAME);
        if (node != null) {
            return node.getString();
        }
        return null;
    }
    
    public void setHost(String host)
    {
        if (host == null) {
            printDebugString(".setHost: null tcp locator host.", 4);
            return;
        }
        addProperty(AGENT_HOST, new AcrString(host));
    }
    
    @Override
    public String toString()
    	{
    	// Appends the inherited locator text after a newline, so the output spans at least two
    	// lines.
    	return "TCPLocator: name = " + getName() + ", host = " + getHost() +
    	  ", port = " + getPort() + "\n" + super.toString();
    	}

    
    public String getHost()
    {
        AcrString node = (AcrString)getPropertyByName(AGENT_HOST);
        if (node != null) {
            return node.getString();
        }
        return null;
    }

    /**
     * The port is kept as a String and is not parsed or range-checked. For example, "8080" and
     * "abc" are both accepted.
     */
    public void setPort(String port)
    {
        if (port == null) {
            printDebugString(".setPort: null tcp locator port.", 4);
            return;
        }
        addProperty(AGENT_PORT, new AcrString(port));
    }
    
    public String getPort()
    {
        AcrString node = (AcrString)getPropertyByName(AGENT_PORT);
        if (node != null) {
            return node.getString();
        }
        return null;
    }

  private void printDebugString(String msg, int loggerDisplayLevel) {
      _logger.logMessage(msg, loggerDisplayLevel); 
  }

  /** the logger for this class */
  private static Logger _logger = Logger.getLogger(TCPLocator.class);


}
