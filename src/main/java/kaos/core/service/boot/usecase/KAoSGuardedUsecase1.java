/*
 * Runs a standalone agent that registers in domains named by a system property and answers
 * incoming messages. receiveMessage unwraps the content and takes the sender from the ACL message.
 * It sends the ACL fields back to the transport sender unless that ACL sender is this agent's own
 * name, in which case it logs an acknowledgement. After each reply it asks checkPermission whether
 * a communication action aimed at the directory service is allowed, and logs the outcome. main
 * parses the command line, picks the domains, starts the agent through the bootstrapper and then
 * blocks its thread.
 */
package kaos.core.service.boot.usecase;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.agent.TransportMessage;

import kaos.core.service.boot.KAoSAgent;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.util.KAoSConstants;
import kaos.core.util.MsgUtils;
import kaos.ontology.vocabulary.ActionConcepts;

import ri.acr.AclMessage;
import ri.acr.AcrAgentName;
import ri.acr.AcrPayload;

public class KAoSGuardedUsecase1 extends KAoSAgent {

    protected static final String CONVERSATION_FLAG =
            "conversation-flag";
    protected static final String[] STATEMENT =
            new String[] {"Here I am!", "I hear you.", "Life is good.", "So it is..."};

    protected static final PrintStream LOGGER = System.out;

    public KAoSGuardedUsecase1() {
        super();
    }

    /**
     * Lets the superclass build the description for the given domains, then overwrites its
     * ontological type with the robot actor type and returns the same _agentDescription field.
     */
    @Override
    protected KAoSAgentDescription establishAgentDescription(Vector domainNames) {
        super.establishAgentDescription(domainNames);
        _agentDescription.setEntityOntologicalType("http://ontology.ihmc.us/Actor.owl#Robot");
        return _agentDescription;
    }

    public void receiveMessage(TransportMessage tmsg) {

        printTransportMessage(tmsg);

        // Content is unwrapped as an object rather than a string, so non-text payloads are
        // accepted; a null result ends handling after a log line.
        Object msgObject = MsgUtils.unwrapObjectContent(tmsg);
        if (msgObject == null) {
            LOGGER.println("\n receiveMessage: could not retrieve the content from: " + tmsg);
            return;
        }

        AcrAgentName msender;

        AclMessage acrAclMsg = MsgUtils.getAclMessage(tmsg);
        if (acrAclMsg == null) {
            // without an ACL message the sender is unknown
            msender = new AcrAgentName("UNKNOWN");
        } else {
            msender = acrAclMsg.getSender();
        }

        LOGGER.println(" received content: " + msgObject + " from: " + msender);

        // The reply below keeps the original ACL sender, so a peer running this same handler sees
        // its own name there and logs an acknowledgement instead of replying again, ending the
        // exchange after one round.
        if (!msender.equals(_name)) {
            LOGGER.println(" sending acknowledgement ");
            AclMessage oPayloadMessage = new AclMessage("inform");
            oPayloadMessage.setSender(acrAclMsg.getSender());
            oPayloadMessage.addReceiver(acrAclMsg.getReceivers()[0]);
            oPayloadMessage.setContent(acrAclMsg.getContent());

            AcrPayload oPayload = new AcrPayload(oPayloadMessage);

            TransportMessage replyTMsg =
                    _messageTransportService.createTransportMessage();
            // Only the transport envelope is reversed; the ACL part keeps its sender, first
            // receiver and content.
            replyTMsg.setSender(tmsg.getReceiver());
            replyTMsg.setReceiver(tmsg.getSender());
            replyTMsg.setPayload(oPayload);
            // A send failure is only printed, and the permission test below still runs.
            try {
                _messageTransportService.sendMessage(replyTMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Test permission:
            testCheckPermission();
        } else {
            LOGGER.println(" received acknowledgement ");
        }
    }

    /**
     * Any exception from checkPermission counts as a denial and is logged with the action and
     * properties, never rethrown.
     */
    private void testCheckPermission() {
        HashMap properties = new HashMap();
        properties.put(ActionConcepts.hasDestination(),
                       "urn:KAoS#KAoSDirectoryService");
        try {
            checkPermission(ActionConcepts.CommunicationAction(),
                            properties);
            LOGGER.println(" Permission granted for action:\n   " +
                        ActionConcepts.CommunicationAction() + "\n    " +
                        properties);
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.println("\n Permission *not* granted for action:\n   " +
                        ActionConcepts.CommunicationAction() + "\n    " +
                        properties);
        }
    }

    public static void main(String[] args) throws Exception {

        String name = null;
        String transport = null;

        // Flags match case-insensitively and consume the next argument; unknown arguments are
        // skipped, and a flag given last without a value exits with status 0. Either value stays
        // null when its flag is absent.
        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                if (args[i].equalsIgnoreCase("-name")) {
                    if ((i+1) < args.length) {
                        name = args[i+1];
                        i++;
                    } else {
                        System.out.println("Must specify Agent Name with -name");
                        System.exit(0);
                    }
                } else if (args[i].equalsIgnoreCase("-transport")) {
                    if ((i+1) < args.length) {
                        transport = args[i+1];
                        i++;
                    } else {
                        System.out.println("Must specify Agent transport with -transport");
                        System.exit(0);
                    }
                }
            }
        }

        Vector names = new Vector();
        // Get a list of the domains to register the agent in
        String domainNamesStr =
                System.getProperty(KAoSConstants.DOMAIN_NAMES);
        if (domainNamesStr != null) {
            // A property value of "DomA,DomB" yields [DomA, DomB]; StringTokenizer drops empty
            // tokens, so "," alone yields no names and the default below applies.
            StringTokenizer st = new StringTokenizer(domainNamesStr, ",");
            while(st.hasMoreTokens()) {
                String domainName = st.nextToken();
                names.addElement(domainName);
            }
        }

        if (names.isEmpty()) {
            names.add("TestDomain");
            System.out.println(" <>    Warning: No Domain Names specified,"
                    +" using default: " +
                                names);
        }
        System.out.println("   Will register in the following domains: " +
                                 names);

        LOGGER.println("\nJAS Use Case I : " + name + " is using transport: " +
                transport + ". It starts, registers and waits for messages\n" +
                "=================================================================================================================\n");

        try {

            KAoSBootstrapper.instantiateKAoSAgent(null,
                                                  "kaos.core.service.boot.usecase.KAoSGuardedUsecase1",
                                                  names, name,
                                                  true, true,
                                                  transport);
        } catch(Exception e) {
            // On failure main returns without waiting, so the process does not stay up.
            e.printStackTrace();
            return;
        }

        LOGGER.println(name + " waiting for incoming messages ...");

        // wait() needs the monitor of the object it is called on, hence the synchronized block; it
        // parks main so the process stays up while the agent receives messages.
        synchronized (Thread.currentThread()) {
            Thread.currentThread().wait();
        }

    }

}
