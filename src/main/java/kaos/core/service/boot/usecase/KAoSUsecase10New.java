/*
 * Runs an agent in the fixed domain TestDomain, first registering that domain through the
 * registration interface for the chosen transport so the agent can be instantiated into it.
 * receiveMessage unwraps the content as a string and logs it. Unless the ACL sender is this
 * agent's own name, it sends the unchanged ACL fields back to the transport sender. A message
 * carrying its own name as sender is logged as an acknowledgement. main parses the command line,
 * registers the domain, starts the agent and then blocks its thread. KAoSUsecase20New reuses this
 * handler together with the STATEMENT and LOGGER constants.
 */
package kaos.core.service.boot.usecase;

import java.io.PrintStream;
import java.util.Vector;

import javax.agent.TransportMessage;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.registration.Registration;
import kaos.core.service.boot.KAoSAgent;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.DomainDescription;
import kaos.core.util.MsgUtils;

import ri.acr.AclMessage;
import ri.acr.AcrAgentName;
import ri.acr.AcrPayload;

public class KAoSUsecase10New extends KAoSAgent {

    protected static final String CONVERSATION_FLAG =
            "conversation-flag";
    protected static final String[] STATEMENT =
            new String[] {"Here I am!", "I hear you.", "Life is good.", "So it is..."};
    /**
     * The one domain that main both registers and passes to the bootstrapper.
     */
    protected static final String myDomain =
        "TestDomain";
    
    protected static final PrintStream LOGGER = System.out;

    public KAoSUsecase10New() {
        super();
    }

    public void receiveMessage(TransportMessage tmsg) {

        printTransportMessage(tmsg);

        // Only string content is handled; a payload that cannot be read as a string ends handling
        // after a log line.
        String msgString = MsgUtils.unwrapStringContent(tmsg);
        if (msgString == null) {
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

        LOGGER.println(" received content: " + msgString + " from: " + msender);

        // The reply keeps the original ACL sender, so a peer with this handler sees its own name
        // there and logs an acknowledgement rather than answering back.
        if (!msender.equals(_name)) {
            LOGGER.println(" sending acknowledgement ");
            AclMessage oPayloadMessage = new AclMessage("inform");
            oPayloadMessage.setSender(acrAclMsg.getSender());
            oPayloadMessage.addReceiver(acrAclMsg.getReceivers()[0]);
            oPayloadMessage.setContent(acrAclMsg.getContent());

            AcrPayload oPayload = new AcrPayload(oPayloadMessage);

            TransportMessage replyTMsg =
                    _messageTransportService.createTransportMessage();
            // Transport sender and receiver are swapped, while the ACL message keeps its sender,
            // first receiver and content.
            replyTMsg.setSender(tmsg.getReceiver());
            replyTMsg.setReceiver(tmsg.getSender());
            replyTMsg.setPayload(oPayload);
            try {
                _messageTransportService.sendMessage(replyTMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            LOGGER.println(" received acknowledgement ");
        }

    }

    public static void main(String[] args) throws Exception {

        String name = null;
        String transport = null;

        // -name and -transport match case-insensitively and take the next argument; other
        // arguments are ignored, and a trailing flag with no value exits with status 0.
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

        Vector names = new Vector(1);
        names.add(myDomain);

        LOGGER.println("\nJAS Use Case I : " + name + " is using transport: " +
                transport + ". It starts, registers and waits for messages\n" +
                "===================================================================\n");

        try {

            // Register the test domain before starting the agent:
            CSIFactory.setCurrentTransport(transport);
            // The transport is set on the factory before the registration object is fetched, so
            // domain registration and agent start use the same transport value.
            Registration _registration = CSIFactory.getRegistration();
            // Create a domain description:
            DomainDescription domainDesc = new DefaultDomainDescription();
            domainDesc.setDomainName(myDomain);
            try {
                // The domain must exist before the agent is instantiated into it. An
                // AlreadyRegisteredException, for example on a second run, means it already exists.
                _registration.registerEntity((AgentDescription) domainDesc, false, false);
            } catch (DirectoryFailure df) {
                // A directory failure is rethrown to the outer catch, which prints it and returns
                // without starting the agent.
                throw df;
            } catch (AlreadyRegisteredException are) {
                LOGGER.println(" domain " + myDomain + " is already registered");
            }

            // Reached only once the domain exists, either just registered or already present.
            KAoSBootstrapper.instantiateKAoSAgent(null,
                                                  "kaos.core.service.boot.usecase.KAoSUsecase10New",
                                                  names, name, false,
                                                  true,
                                                  transport);
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }

        System.out.println("\n " + name + " waiting for incoming messages ...");

        // Parks main on its own monitor so the process stays up while the agent receives messages.
        synchronized (Thread.currentThread()) {
            Thread.currentThread().wait();
        }
    }

}
