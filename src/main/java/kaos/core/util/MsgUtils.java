package kaos.core.util;

import java.io.ObjectInputFilter;
import java.io.Serializable;

import javax.agent.AgentName;
import javax.agent.Locator;
import javax.agent.TransportMessage;

import ri.acr.AclMessage;
import ri.acr.AcrAgentName;
import ri.acr.AcrPayload;
import ri.acr.AcrString;
import ri.acr.AcrTransportMessage;

/**
 * Wraps contents into, and unwraps them from, the transport envelope KAoS entities exchange:
 * an AcrTransportMessage with the sender and receiver locators, whose payload is an AcrPayload
 * holding an AclMessage (performative, sender and receiver names, content).
 */
public class MsgUtils {

    /**
     * The classes messages between KAoS entities are made of (the transport envelope, KAoS
     * messages and descriptions, the JDK's values and collections, exceptions); a stream that reads
     * messages from the network refuses any other.
     */
    public static final ObjectInputFilter MESSAGE_CLASSES = ObjectInputFilter.Config.createFilter(
        "java.**;sun.util.calendar.ZoneInfo;javax.agent.**;ri.**;kaos.**;jtp.**;pcert.*;com.hp.hpl.jena.**;!*");

    /**
     * Wraps a content (a Msg or any other Serializable) with unknown sender and receiver names and
     * the performative "request".
     *
     * @return the transport message, or null if a locator is missing
     */
    public static TransportMessage wrapMsg(Locator sender, Locator receiver, Serializable content) {
        return wrapObject(sender, receiver, UNKNOWN, UNKNOWN, "request", content);
    }

    /**
     * @return the transport message, or null if a locator is missing
     */
    public static TransportMessage wrapObject(Locator sender, Locator receiver, String senderName,
                                              String receiverName, String performative, Object content) {
        return wrapObject(sender, receiver,
                          senderName == null ? null : new AcrAgentName(senderName),
                          receiverName == null ? null : new AcrAgentName(receiverName),
                          performative, content);
    }

    /**
     * @return the transport message, or null if a locator is missing
     */
    public static TransportMessage wrapObject(Locator sender, Locator receiver, AgentName senderName,
                                              AgentName receiverName, String performative, Object content) {
        if (sender == null || receiver == null)
            return null;
        AclMessage aclMsg = new AclMessage(performative);
        aclMsg.setSender(toAcrAgentName(senderName));
        if (receiverName != null)
            aclMsg.addReceiver(toAcrAgentName(receiverName));
        aclMsg.setContent(content);

        TransportMessage tm = new AcrTransportMessage();
        tm.setSender(sender);
        tm.setReceiver(receiver);
        tm.setPayload(new AcrPayload(aclMsg));
        return tm;
    }

    /**
     * @return the ACL message of the transport message, or null if it carries none
     */
    public static AclMessage getAclMessage(TransportMessage tm) {
        if (tm == null)
            return null;
        Object payload = tm.getPayload();
        if (payload instanceof AcrPayload)
            return ((AcrPayload) payload).getAclMessage();
        return null;
    }

    /**
     * @return the name of the sender in the ACL message, or null if there is none
     */
    public static String getSender(TransportMessage tm) {
        AclMessage aclMsg = getAclMessage(tm);
        if (aclMsg == null || aclMsg.getSender() == null)
            return null;
        return aclMsg.getSender().getName();
    }

    /**
     * @return the content of the ACL message, or null if there is none
     */
    public static Object unwrapObjectContent(TransportMessage tm) {
        AclMessage aclMsg = getAclMessage(tm);
        if (aclMsg == null)
            return null;
        return aclMsg.getContent();
    }

    /**
     * @return the content if it is a Msg, otherwise null
     */
    public static Msg unwrapMsgContent(TransportMessage tm) {
        Object content = unwrapObjectContent(tm);
        if (content instanceof Msg)
            return (Msg) content;
        return null;
    }

    /**
     * @return the content if it is a String (or AcrString), otherwise null
     */
    public static String unwrapStringContent(TransportMessage tm) {
        Object content = unwrapObjectContent(tm);
        if (content instanceof String)
            return (String) content;
        if (content instanceof AcrString)
            return ((AcrString) content).getString();
        return null;
    }

    /**
     * @return true if the value is "true", ignoring case
     */
    public static boolean getBoolean(String value) {
        return Boolean.valueOf(value).booleanValue();
    }

    private static AcrAgentName toAcrAgentName(AgentName name) {
        if (name == null || name instanceof AcrAgentName)
            return (AcrAgentName) name;
        return new AcrAgentName(name.toString());
    }

    private static final String UNKNOWN = "UNKNOWN";
}
