/*
 * Wraps the shared TransportSupportImpl so that every outgoing message is first checked against
 * communication policy before it is handed on. Locator creation, listener and receiver binding,
 * and the transport queries pass straight through to the wrapped instance. Each of the four send
 * overloads works out a transport name and a sender and receiver entity name, calls the inherited
 * authorizeCommunicationAction, and only sends when that call returns normally. A policy refusal,
 * a NullPointerException inside the check, or a policy service failure becomes a TransportFailure,
 * so nothing is sent. Nickname-to-entity lookups go through a directory query that is obtained
 * once and then cached.
 */
package kaos.core.csi.transport;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;

import javax.agent.JasBean;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.ServiceFailure;
import javax.agent.service.transport.MessageListener;
import javax.agent.service.transport.MessageReceiver;
import javax.agent.service.transport.NotLocatableException;
import javax.agent.service.transport.TransportFailure;

import kaos.core.KAoSLocator;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.policy.KAoSSecurityException;
import kaos.core.csi.policy.enforcement.CommunicationActionEnforcerImpl;
import kaos.core.csi.query.QueryRegistration;
import kaos.core.service.KAoSServiceRoot;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.MsgUtils;

/**
    Implementation of <code>TransportSupport</code> interface that enforces
    policy during simple transport-based message sending.
 */
public class PolicyEnforcedTransportSupportImpl extends CommunicationActionEnforcerImpl implements TransportSupport
{
    /**
     * Created when the class is loaded; getInstance hands out this one object, so the cached query
     * below is shared by all callers.
     */
    private final static PolicyEnforcedTransportSupportImpl __INSTANCE = new PolicyEnforcedTransportSupportImpl();
    /**
     * Instance initializers run before the constructor body, so the delegate is already set when
     * initializeVars is called.
     */
    private TransportSupport _transportSupport = TransportSupportImpl.getInstance();
    /**
     * Null until the first successful getEntityGUID lookup; after that it is reused for every
     * later lookup, whatever transport name those calls pass.
     */
    private QueryRegistration _query;
    
    public static TransportSupport getInstance()
    {
        return __INSTANCE;
    }

    private PolicyEnforcedTransportSupportImpl()
    {
        // Sets up the state held by the inherited enforcer before any authorization is attempted.
        initializeVars();
    }

    public Locator createLocator(String name, JasBean agentInitInfo, String transportName)
    {
        return _transportSupport.createLocator(name, agentInitInfo, transportName);
    }

    public void bindMsgListenerToTransport(MessageListener listener, String listenerName,
                                           KAoSAgentDescription listenerDesc)
        throws NotLocatableException, TransportFailure
    {
        _transportSupport.bindMsgListenerToTransport(listener, listenerName, listenerDesc);
    }

    public void bindMsgListenerToTransport(MessageListener listener, String listenerName, Locator locator,
                                           String transportName)
        throws NotLocatableException, TransportFailure
    {
        _transportSupport.bindMsgListenerToTransport(listener, listenerName, locator, transportName);
    }

    public MessageReceiver bindToTransport(String receiverName, Locator receiverLocator, String transportName)
        throws NotLocatableException, TransportFailure
    {
        return _transportSupport.bindToTransport(receiverName, receiverLocator, transportName);
    }

    public void sendMessageTo(KAoSAgentDescription senderDesc, TransportMessage receivedMsg, Serializable content)
        throws NotLocatableException, TransportFailure
    {

        // The transport comes from the sender's first locator. A missing description or an empty
        // locator array fails here, outside the try below, so it is not turned into a
        // TransportFailure.
        Locator sender = senderDesc.getLocators()[0];
        if(!(sender instanceof KAoSLocator))
             throw new NotLocatableException(" Locator not instance of KAoSLocator!  Unable to send the following message: \n" + content);
        KAoSLocator loc = (KAoSLocator)sender;
        String transportName = loc.getTransportName();
        try
        {
            // The sender is identified by its entity name from the description. The receiver is
            // found by looking up, through the directory, the nickname of the received message's
            // sender; a failed lookup yields "UNKNOWN" rather than null.
            authorizeCommunicationAction(senderDesc.getEntityNameAsString(), getEntityGUID(MsgUtils.getSender(receivedMsg), transportName, "UNKNOWN"), null, null, transportName);
        }
        catch (KAoSSecurityException kse)
        {
            kse.printStackTrace();
            // Any refusal stops the method here, so the wrapped send below is never reached.
            throw new TransportFailure("\n\n  !!!! TRANSPORT FAILURE DUE TO SECURITY VIOLATION!  MESSAGE SEND NOT ALLOWED!\n\n");
        }
        catch (NullPointerException npe)
        {
            npe.printStackTrace();
            // Only NullPointerExceptions thrown while building the arguments or during
            // authorization are caught here.
            throw new TransportFailure("\n\n  !!!! TRANSPORT FAILURE DUE TO INCOMPLETE SENDER/RECEIVER INFO!\n\n");
        }
        catch (ServiceFailure sfe)
        {
            sfe.printStackTrace();
            throw new TransportFailure("\n\n  !!!! TRANSPORT FAILURE DUE TO POLICY SERVICE FAILURE! MESSAGE SEND NOT ALLOWED!\n\n");
                    
        }
        // Reached only after authorization returned normally; the wrapped send then replies with
        // the "inform" performative.
        _transportSupport.sendMessageTo(senderDesc, receivedMsg, content);
    }

    public void sendMessageTo(KAoSAgentDescription senderDesc, KAoSAgentDescription receiverDesc, Serializable content)
        throws NotLocatableException, TransportFailure
    {
        
        // As in the reply overload, the transport name comes from the sender's first locator, not
        // from the receiver's.
        Locator sender = senderDesc.getLocators()[0];
        if(!(sender instanceof KAoSLocator))
             throw new NotLocatableException(" Locator not instance of KAoSLocator!  Unable to send the following message: \n" + content);
        KAoSLocator loc = (KAoSLocator)sender;
        String transportName = loc.getTransportName();
        try
        {
            // Both entity names come straight from the descriptions, so no directory lookup is
            // needed for this overload.
            authorizeCommunicationAction(senderDesc.getEntityNameAsString(), receiverDesc.getEntityNameAsString(), null, null, transportName);
        }
        catch (KAoSSecurityException kse)
        {
            kse.printStackTrace();
            throw new TransportFailure("\n\n  !!!! TRANSPORT FAILURE DUE TO SECURITY VIOLATION!  MESSAGE SEND NOT ALLOWED!\n\n");
        }
        catch (NullPointerException npe)
        {
            npe.printStackTrace();
            throw new TransportFailure("\n\n  !!!! TRANSPORT FAILURE DUE TO INCOMPLETE SENDER/RECEIVER INFO!\n\n");
        }
        catch (ServiceFailure sfe)
        {
            sfe.printStackTrace();
            throw new TransportFailure("\n\n  !!!! TRANSPORT FAILURE DUE TO POLICY SERVICE FAILURE! MESSAGE SEND NOT ALLOWED!\n\n");
                    
        }
        _transportSupport.sendMessageTo(senderDesc, receiverDesc, content);
    }

    public void sendMessageTo(Locator senderLocator, Locator receiverLocator, String senderName, String receiverName,
                              String fipaPerformative, Serializable content, String transportName)
        throws NotLocatableException, TransportFailure
    {
        
        // Checked before authorization, so a missing transport name gives NotLocatableException
        // and not a policy failure.
        if(transportName == null)
        {    
           throw new NotLocatableException(" Transport name is null, message: " + content + "\n cannot be sent out!");
		}
        try
        {
            // Both names are nicknames that are resolved through the directory. A failed sender
            // lookup yields null, while a failed receiver lookup yields "UNKNOWN", so an
            // unresolved sender is passed to the check differently from an unresolved receiver.
            authorizeCommunicationAction(getEntityGUID(senderName, transportName, null), getEntityGUID(receiverName, transportName, "UNKNOWN"), null, null, transportName);
        }
        catch (KAoSSecurityException kse)
        {
            kse.printStackTrace();
            throw new TransportFailure("\n\n  !!!! TRANSPORT FAILURE DUE TO SECURITY VIOLATION!  MESSAGE SEND NOT ALLOWED!\n\n");
        }
        catch (NullPointerException npe)
        {
            npe.printStackTrace();
            throw new TransportFailure("\n\n  !!!! TRANSPORT FAILURE DUE TO INCOMPLETE SENDER/RECEIVER INFO!\n\n");
        }
        catch (ServiceFailure sfe)
        {
            sfe.printStackTrace();
            throw new TransportFailure("\n\n  !!!! TRANSPORT FAILURE DUE TO POLICY SERVICE FAILURE! MESSAGE SEND NOT ALLOWED!\n\n");
                    
        }
        // The wrapped overload checks the transport name again and requires the transport to
        // support both locators.
        _transportSupport.sendMessageTo(senderLocator, receiverLocator, senderName, receiverName, fipaPerformative, content, transportName);
    }

    public void sendMessageTo(Locator senderLocator, Locator receiverLocator, String senderName, String receiverName,
                              String fipaPerformative, Serializable content) throws NotLocatableException, TransportFailure
    {        
        // Unlike the description-based overloads, this one takes the transport from the receiver's
        // locator, so that locator must be a KAoSLocator.
        if(!(receiverLocator instanceof KAoSLocator))
            throw new NotLocatableException("Receiver Locator not instance of KAoSLocator!  Unable to send a message to: \n" +
                         "   Receiver name: " + receiverName +
                         "\n   Receiver locator: " + receiverLocator +
                         "\n   Message to send: " + content);
        KAoSLocator loc = (KAoSLocator)receiverLocator;
        String transportName = loc.getTransportName();        
        try
        {
            // The same nickname resolution is used as in the overload that takes an explicit
            // transport name.
            authorizeCommunicationAction(getEntityGUID(senderName, transportName, null), getEntityGUID(receiverName, transportName, "UNKNOWN"), null, null, transportName);
        }
        catch (KAoSSecurityException kse)
        {
            kse.printStackTrace();
            throw new TransportFailure("\n\n  !!!! TRANSPORT FAILURE DUE TO SECURITY VIOLATION!  MESSAGE SEND NOT ALLOWED!\n\n");
        }
        catch (NullPointerException npe)
        {
            npe.printStackTrace();
            throw new TransportFailure("\n\n  !!!! TRANSPORT FAILURE DUE TO INCOMPLETE SENDER/RECEIVER INFO!\n\n");
        }
        catch (ServiceFailure sfe)
        {
            sfe.printStackTrace();
            throw new TransportFailure("\n\n  !!!! TRANSPORT FAILURE DUE TO POLICY SERVICE FAILURE! MESSAGE SEND NOT ALLOWED!\n\n");
                    
        }
        // After authorization passes, the wrapped overload derives the same transport from the
        // receiver locator and sends.
        _transportSupport.sendMessageTo(senderLocator, receiverLocator, senderName, receiverName, fipaPerformative, content);
    }

    public List getSupportedTransportsNames()
    {
        return _transportSupport.getSupportedTransportsNames();
    }

    public boolean isTransportSupported(String name)
    {
        return _transportSupport.isTransportSupported(name);
    }

    public KAoSServiceRoot getServiceRoot(String transportName)
    {
        return _transportSupport.getServiceRoot(transportName);
    }

    /**
     * Turns a nickname into an entity name by a directory query. It returns "UNKNOWN" on a null
     * argument or when nothing matches, and onError when no query can be obtained or on any query
     * error: a sender then gets null, which the authorization refuses. When several actors match,
     * the first one returned is used.
     */
    private String getEntityGUID(String nickname, String dsTransportName, String onError)
    {
        // A null transport also returns "UNKNOWN" and not onError, so even a sender lookup with a
        // null transport yields "UNKNOWN".
        if((nickname == null) || (dsTransportName == null))
             return "UNKNOWN";
        
        if(_query == null)
        {
            try
            {
                // The factory's current transport must be set before getQueryRegistration is
                // called, because the registration is fetched for whichever transport is current.
                CSIFactory.setCurrentTransport(dsTransportName);
                _query = CSIFactory.getQueryRegistration();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                // _query stays null, so the next call tries again to obtain a registration.
                return onError;
            }      
        }
                
        Hashtable searchHash = new Hashtable();
        // The directory is searched by the nickname attribute. For example, nickname "alpha" with
        // one matching actor returns that actor's entity name.
        searchHash.put("kaos.core.service.directory.agent-nickname", nickname);
        try
        {
            List descriptions = _query.getActorsWithAttributes(searchHash);
            // Both a null result and an empty result count as "no match".
            if((descriptions == null) || (descriptions.size() <= 0))
               return "UNKNOWN";
            KAoSAgentDescription desc = (KAoSAgentDescription)descriptions.get(0);
            return desc.getEntityNameAsString();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return onError;
        }
    }


}
