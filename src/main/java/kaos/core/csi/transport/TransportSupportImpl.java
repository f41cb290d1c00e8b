/*
 * Sends and receives messages through the JAS message transport service of a named transport,
 * using a single shared instance. getServiceRoot asks KAoSBootstrapper for the KAoSServiceRoot of
 * a transport name, and every other operation uses that root's preferred MessageTransportService.
 * The send overloads funnel into one another: the description-based overloads call the locator
 * overload, which takes the transport from the receiver's KAoSLocator and calls the overload with
 * an explicit transport name, which wraps the content with MsgUtils and sends it. A missing
 * service root makes locator creation return null and makes binding and sending throw
 * TransportFailure.
 */
package kaos.core.csi.transport;

import java.io.Serializable;
import java.util.List;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.KAoSLocator;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.KAoSConstants;
import kaos.core.util.Logger;
import kaos.core.util.MsgUtils;

import ri.JasBeanImpl;

/**
    Implementation of <code>TransportSupport</code> interface
 */
public class TransportSupportImpl implements TransportSupport
{
    private final static TransportSupportImpl __INSTANCE = new TransportSupportImpl();
    private Logger _logger = Logger.getLogger(this);

    public static TransportSupport getInstance()
    {
        return __INSTANCE;
    }

    private TransportSupportImpl()
    {

    }

    public Locator createLocator(String name, JasBean agentInitInfo, String transportName)
    {
        // A null initialization bean is replaced by an empty one. A bean supplied by the caller is
        // changed in place.
        if (agentInitInfo == null)
            agentInitInfo = new JasBeanImpl();
        // The name is written under both NAME and AGENT_NAME, and only when AGENT_NAME is missing;
        // a bean that already has an agent name keeps both of its existing entries.
        if (!agentInitInfo.containsKey(KAoSConstants.AGENT_NAME))
        {
            agentInitInfo.set(KAoSConstants.NAME, name);
            agentInitInfo.set(KAoSConstants.AGENT_NAME, name);
        }
        KAoSServiceRoot sr = getServiceRoot(transportName);
        if (sr == null)
            return null;
        MessageTransportService mts = sr.
            getPreferredMessageTransportService();
        Locator locator = null;
        try
        {
            locator = mts.newLocalLocator(agentInitInfo);
        }
        catch (Exception e)
        {
            // Level 2 is used for failures here and level 4 for the success trace below; in either
            // case the caller gets null rather than an exception.
            logMessage(".createLocator: Unable to obtain Locator for agent:  " + name, e, 2);
            return null;
        }
        logMessage(".createLocator: Obtained Agent Locator: " + locator + "\n", 4);
        return locator;
    }

    public void bindMsgListenerToTransport(MessageListener listener, String listenerName, KAoSAgentDescription listenerDesc)
        throws NotLocatableException, TransportFailure
    {
        //Get the specific locator so that transport can be discovered
        Locator receiverLocator = listenerDesc.getLocators()[0];
        if(!(receiverLocator instanceof KAoSLocator))
             throw new NotLocatableException("Locator of MessageListener: " + listenerName + " not instance of KAoSLocator!  " +
                                             "Unable to bind to any transport. Listener described by:\n " + listenerDesc);
        // The transport name is carried by the KAoSLocator itself, so the description only needs a
        // KAoS locator in its first slot.
        KAoSLocator loc = (KAoSLocator)receiverLocator;
        String transportName = loc.getTransportName();
        bindMsgListenerToTransport(listener, listenerName, receiverLocator, transportName);
    }

    public void bindMsgListenerToTransport(MessageListener listener, String listenerName, Locator locator, String transportName)
        throws NotLocatableException, TransportFailure
    {
        KAoSServiceRoot sr = getServiceRoot(transportName);
        if (sr == null)
            throw new TransportFailure("Unable to obtain transport for: " + transportName);
        MessageTransportService mts = sr.
            getPreferredMessageTransportService();

        MessageReceiver rcvr;
        // A null name gives an anonymous receiver. Otherwise the name is set under both NAME and
        // AGENT_NAME, in the same way as in createLocator.
        if (listenerName == null)
            rcvr = mts.newMessageReceiver();
        else
        {
            JasBean agentInitInfo = new JasBeanImpl();
            agentInitInfo.set(KAoSConstants.NAME, listenerName);
            agentInitInfo.set(KAoSConstants.AGENT_NAME, listenerName);
            rcvr = mts.newMessageReceiver(agentInitInfo);
        }
        // The listener is attached before the receiver is bound, so it is already in place when
        // the receiver starts taking messages for the locator.
        rcvr.addMessageListener(listener);
        rcvr.bindToLocalLocator(locator);
    }

    public MessageReceiver bindToTransport(String receiverName, Locator receiverLocator, String transportName)
        throws NotLocatableException, TransportFailure
    {
        KAoSServiceRoot sr = getServiceRoot(transportName);
        if (sr == null)
            throw new TransportFailure("Unable to obtain transport for: " + transportName);
        MessageTransportService mts = sr.
            getPreferredMessageTransportService();

        MessageReceiver rcvr;
        // Same receiver setup as the listener binding above, but no listener is added; the caller
        // gets the bound receiver and attaches its own.
        if (receiverName == null)
            rcvr = mts.newMessageReceiver();
        else
        {
            JasBean agentInitInfo = new JasBeanImpl();
            agentInitInfo.set(KAoSConstants.NAME, receiverName);
            agentInitInfo.set(KAoSConstants.AGENT_NAME, receiverName);
            rcvr = mts.newMessageReceiver(agentInitInfo);
        }
        rcvr.bindToLocalLocator(receiverLocator);
        return rcvr;
    }

    public void sendMessageTo(KAoSAgentDescription senderDesc, TransportMessage receivedMsg, Serializable content)
            throws NotLocatableException, TransportFailure
    {
        // The reply goes back to the locator and sender name taken from the received message, uses
        // "inform", and takes its transport from that returned locator.
        sendMessageTo(senderDesc.getLocators()[0], receivedMsg.getSender(), senderDesc.getAgentNickname(), MsgUtils.getSender(receivedMsg),
                      "inform", content);
    }

    public void sendMessageTo(KAoSAgentDescription senderDesc, KAoSAgentDescription receiverDesc, Serializable content)
            throws NotLocatableException, TransportFailure
    {
        // Uses the first locator and the nickname of each description, with the "request"
        // performative.
        sendMessageTo(senderDesc.getLocators()[0], receiverDesc.getLocators()[0], senderDesc.getAgentNickname(),
                      receiverDesc.getAgentNickname(), "request", content);
    }

    public void sendMessageTo(Locator senderLocator, Locator receiverLocator, String senderName, String receiverName,
                              String fipaPerformative, Serializable content, String transportName)
        throws NotLocatableException, TransportFailure
    {
        if(transportName == null)
        {    
           throw new NotLocatableException(" Transport name is null, message: " + content + "\n cannot be sent out!");
		}
        KAoSServiceRoot sr = getServiceRoot(transportName);
        if(sr == null)
        {
            throw new TransportFailure("   *** Unable to obtain KAoSServiceRoot! Cannot send messages out!");
        }
        MessageTransportService mts = sr.getPreferredMessageTransportService();
        // Both locators must be supported by the preferred service, or NotLocatableException is
        // thrown below and nothing is sent.
        if (mts.isSupported(senderLocator) && mts.isSupported(receiverLocator))
        {
            // Missing names default to "UNKNOWN" and a missing performative defaults to "inform".
            // For example, a call with a null receiverName and a null performative sends an
            // "inform" message addressed to "UNKNOWN".
            if(senderName == null)
            {   senderName = "UNKNOWN"; }

            if(receiverName == null)
            {   receiverName = "UNKNOWN"; }

            if(fipaPerformative == null)
            {   fipaPerformative = "inform"; }

            TransportMessage messageToSend = MsgUtils.wrapObject(senderLocator, receiverLocator,
                                                                 senderName, receiverName,
                                                                 fipaPerformative, content);
            mts.sendMessage(messageToSend);
            return;
        }
        throw new NotLocatableException(" Sender and/or Receiver Locators not supported by the Message Transport System!");
    }
    
    public void sendMessageTo(Locator senderLocator, Locator receiverLocator, String senderName, String receiverName,
                              String fipaPerformative, Serializable content) throws NotLocatableException, TransportFailure
    {        
        // The transport name is read from the receiver's KAoSLocator; a receiver locator of any
        // other type is rejected before any service lookup.
        if(!(receiverLocator instanceof KAoSLocator))
            throw new NotLocatableException("Receiver Locator not instance of KAoSLocator!  Unable to send a message to: \n" +
                         "   Receiver name: " + receiverName +
                         "\n   Receiver locator: " + receiverLocator +
                         "\n   Message to send: " + content);
        KAoSLocator loc = (KAoSLocator)receiverLocator;
        String transportName = loc.getTransportName(); 
        sendMessageTo(senderLocator, receiverLocator, senderName, receiverName, fipaPerformative, content, transportName);
    }
   
    
    public List getSupportedTransportsNames()
    {
        return KAoSBootstrapper.supportedTransports();
    }

    public boolean isTransportSupported(String name)
    {
        return KAoSBootstrapper.isTransportSupported(name);
    }

    public KAoSServiceRoot getServiceRoot(String transportName)
    {
        KAoSServiceRoot sr = null;
        try
        {
            // Any exception from the bootstrapper, including one for an unknown transport name, is
            // logged at level 2 and turned into a null result, which the callers above check for.
            sr = KAoSBootstrapper.getKAoSServiceRootForTransport(transportName);
            return sr;
        }
        catch (Exception e)
        {
            logMessage("\n  *** Unable to obtain KAoSServiceRoot for transport:  " + transportName + "!", e, 2);
            return null;
        }

    }

    protected void logMessage(String msg, int logLevel)
    {
        // The message is handed to the logger only when the given level is enabled for it.
        if (_logger.isEnabledFor(logLevel))
            _logger.logMessage(msg, logLevel);
    }

    protected void logMessage(String msg, Exception e, int logLevel)
    {
        if (_logger.isEnabledFor(logLevel))
            _logger.logMessage(msg, e, logLevel);
    }

}
