package kaos.core.csi.transport;

import java.io.Serializable;
import java.util.List;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.directory.KAoSAgentDescription;

/**
 * Interface common to all Transport Support classes. Decouples underlying transport
 * support from general policy enforcement.*/
public interface TransportSupport
{

    /**
     * Create a Locator for an agent with the given name and initialization info.
     *
     * @param name       Name of the agent which uses a locator
     * @param agentInitInfo The initialization information necessary to create a Locator
     * @param transportName The transport for which the locator is used
     * @return Locator useful for transport messaging
     */
    public  Locator createLocator(String name, JasBean agentInitInfo, String transportName);
    
    /**
     * Bind a message listener to a particular transport so that it can receive
     * a message sent to the particular Locator command.
     * @param listener message listener to bind to transport
     * @param listenerName name of listener info
     * @param locator locator to receive message command on
     * @param transportName  name of the particular transport system binding to
     */
    public  void bindMsgListenerToTransport(MessageListener listener, String listenerName, Locator locator, String transportName)
        throws NotLocatableException, TransportFailure;

    /**
     * Bind a message listener to the transport of the locator in the listener's
     * description so that it can receive messages sent to that locator.
     * @param listener message listener to bind to transport
     * @param listenerName name of listener info
     * @param listenerDesc description of the listener holding its locator
     */
    public  void bindMsgListenerToTransport(MessageListener listener, String listenerName, KAoSAgentDescription listenerDesc)
        throws NotLocatableException, TransportFailure;
    
    /**
     * Bind the message receiver to the particular transport system
     * so that it can listen for any incoming messages on a particular receiver's Locator
     *
     * @param receiverName name of transport-based receiver
     * @param receiverLocator locator that client is registered to receive on
     * @param transportName  name of the particular transport system binding to
     */
    public  MessageReceiver bindToTransport(String receiverName, Locator receiverLocator, String transportName)
        throws NotLocatableException, TransportFailure;

    /**
     * Send a message to another service or participant over the
     * transport specified in the sender locator.  The message is embedded within
     * an FIPA "inform" performative.  The message is sent to the sender of the received
     * message (<code>TransportMessage receivedMsg</code>). The sender's identifier is
     * pulled out of the received message and used as the receiver of the new message.
     * 
     * @param senderDesc     Description of the sender (this system)
     * @param receivedMsg    Message object received from transport
     * @param content        Serializable object representing the content of the message to be sent
     */
    public  void sendMessageTo(KAoSAgentDescription senderDesc, TransportMessage receivedMsg, Serializable content)
            throws NotLocatableException, TransportFailure;

    /**
     * Send a message to another service or participant over the
     * transport specified in the sender locator.  The message is embedded within
     * an FIPA "request" performative.  The message is sent to the intended receiver, the
     * kaos-agent specified  (a KAoSAgentDescription).
     *
     * @param senderDesc     Description of the sender (this system)
     * @param receiverDesc   Description of the remote agent to receive message
     * @param content        Serializable object representing the content of the message to be sent
     */
    public  void sendMessageTo(KAoSAgentDescription senderDesc, KAoSAgentDescription receiverDesc, Serializable content)
            throws NotLocatableException, TransportFailure;

    /**
     * Send a message to another service or participant over the
     * given transport.  The message is embedded within the given FIPA
     * performative. If both the sender and receiver locators are supported, the message
     * is sent.
     *
     * @param senderLocator Locator of the sender (this system)
     * @param receiverLocator Locator of the remote agent/service that message is being sent to
     * @param senderName  Name of the sender (this system)
     * @param receiverName        The receiver's name
     * @param fipaPerformative   Name of FIPA performative to embed the message in
     * @param msg        Serializable object representing the content of the message to be sent
     * @param transportName  name of the transport to send the message over
     */
    public  void sendMessageTo(Locator senderLocator, Locator receiverLocator, String senderName, String receiverName,
                               String fipaPerformative, Serializable msg, String transportName)
        throws NotLocatableException, TransportFailure;
    
    /**
     * Send a message to another service or participant over the
     * transport specified in the receiver locator. The message is embedded within
     * the given FIPA performative. If both the sender and receiver locators are supported, the message
     * is sent.
     *
     * @param senderLocator Locator of the sender (this system)
     * @param receiverLocator Locator of the remote agent/service that message is being sent to
     * @param senderName  Name of the sender (this system)
     * @param receiverName        The receiver's name
     * @param fipaPerformative   Name of FIPA performative to embed the message in
     * @param msg        Serializable object representing the content of the message to be sent
     */
    public  void sendMessageTo(Locator senderLocator, Locator receiverLocator, String senderName, String receiverName,
                               String fipaPerformative, Serializable msg)
        throws NotLocatableException, TransportFailure;

    /**
     * List all the transport names supported by KAoS.
     */
    public  List getSupportedTransportsNames();

    /**
     * Checks whether a transport with the name specified is supported by KAoS.
     */
     public  boolean isTransportSupported(String name);

    /**
     * Return the <code>KAoSServiceRoot</code> for this transport.
     *
     * @param transportName Name of transport
     *
     * @return <code>KAoSServiceRoot</code> for the transport
     */
    public  KAoSServiceRoot getServiceRoot(String transportName);

}
