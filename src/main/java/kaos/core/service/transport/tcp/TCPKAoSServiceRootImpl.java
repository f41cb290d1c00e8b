/*
 * Service root for the TCP transport. It picks the TCP message transport service out of the
 * transport system's list. It copies a TCP locator's name, host, port and address into an entity
 * description. It also exposes the agent directory service only when that service is a KAoS
 * directory proxy. Failures are logged and returned as null rather than thrown.
 */
package kaos.core.service.transport.tcp;

import javax.agent.Locator;
import javax.agent.service.directory.AgentDirectoryService;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.TransportSystem;

import kaos.core.service.KAoSServiceRootImpl;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.service.directory.KAoSEntityDescription;
import kaos.core.util.Logger;

public class TCPKAoSServiceRootImpl extends KAoSServiceRootImpl
{

	public TCPKAoSServiceRootImpl() throws Exception {
		super();
	}
	
    /** @see KAoSServiceRoot#getPreferredMessageTransportService()
     */
    public MessageTransportService getPreferredMessageTransportService()
    {
        printDebugString(".getPreferredMessageTransportService: getting preferred mts.", 5);
        
        // Any exception while listing the transport services is printed and turns into a null
        // result.
        TransportSystem ts = getTransportSystem();
        MessageTransportService [] list = null;
        try
        {
            list = ts.getMessageTransportServices();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        
        // The first entry that is a TCPMessageTransportService wins. For example, with a list of
        // [other, tcpA, tcpB], tcpA is returned. If no entry matches, the result is null.
        for (int i = 0; i < list.length; i++)
        {
            if (list[i] instanceof TCPMessageTransportService)
            {
            	printDebugString(".getPreferredMessageTransportService: returning TCPMessageTransportService.", 5);
            	return list[i];
            }
        }
        printDebugString(".getPreferredMessageTransportService: retunring null.", 5);
        return null;
    }

    /** Sets the locator into the agent's description file.
     *  
     * @see kaos.core.service.KAoSServiceRoot#setLocatorForDescription(kaos.core.service.directory.KAoSEntityDescription, javax.agent.Locator loc)
     */
    public KAoSEntityDescription setLocatorForDescription(KAoSEntityDescription desc, Locator locator)
    {
        // The cast throws ClassCastException if the caller passes a locator of another transport
        // type.
        TCPLocator loc = (TCPLocator)locator;
        printDebugString("loc=>" + loc, 5);
        
        // A new TCPLocator, rather than the caller's object, is added to the description. It
        // carries the same host, port, name and address values. Null host, port or name values are
        // skipped by the setters, so the new locator keeps its defaults for those fields.
        TCPLocator tcpLocator = new TCPLocator();
        tcpLocator.setHost(loc.getHost());
        tcpLocator.setPort(loc.getPort());
        tcpLocator.setName(loc.getName());
        tcpLocator.setAddress(loc.getAddress());
        desc.addLocator(tcpLocator);
        
        
        
        return desc;
    }
    
    /** Returns a current reference to the KAoSAgentDirectoryServiceProxy
     * @return reference to the KAoSAgentDirectoryServiceProxy.
     */
    public KAoSAgentDirectoryServiceProxy getDirectoryProxy()
    {
        // There are two distinct null outcomes: no directory service at all, or one that is not a
        // KAoSAgentDirectoryServiceProxy. Each is logged at level 2 before returning.
        AgentDirectoryService agentDirSer = this.getAgentDirectoryService();
        
        if (agentDirSer == null)
        {
            printDebugString(".getDirectoryProxy: unable to obtain reference to KAoSDirectoryServiceProxy!", 2);
            return null;
        }
        
        if (!(agentDirSer instanceof KAoSAgentDirectoryServiceProxy))
        {
            printDebugString(
                ".getDirectoryProxy: returned directory proxy not instance of KAoSAgentDirectoryServiceProxy!"
                + " \n Instance of: " + agentDirSer.getClass().getName(), 2);
            return null;
        }
        
        return (KAoSAgentDirectoryServiceProxy) agentDirSer;
    }    

   /**
    * Prefixes every message with the runtime class name, so subclasses log under their own name.
    */
   private void printDebugString(String msg, int loggerDisplayLevel) {
       _logger.logMessage("**** " + this.getClass().getName() + msg, loggerDisplayLevel); 
   }
   /** the logger for this class */
   private Logger _logger = Logger.getLogger(this);

}
