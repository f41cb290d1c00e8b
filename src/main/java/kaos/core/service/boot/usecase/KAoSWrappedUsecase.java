/*
 * Runs a plain message listener inside an agent built by the bootstrapper, which returns a helper
 * holding the agent's ID, its description and its transport access. main creates the listener,
 * asks the bootstrapper for a helper bound to it, then hands the helper back through
 * setKAoSAgentHelper before blocking. receiveMessage relies on that helper both to recognize
 * messages from its own agent ID and to send each acknowledgement. Each acknowledgement carries
 * the fixed second STATEMENT instead of echoing the content.
 */
package kaos.core.service.boot.usecase;

import java.io.PrintStream;
import java.util.Vector;

import javax.agent.TransportMessage;
import javax.agent.service.transport.MessageListener;

import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.util.KAoSAgentHelper;
import kaos.core.util.MsgUtils;

import ri.acr.AclMessage;
import ri.acr.AcrAgentName;
import ri.acr.AcrPayload;

public class KAoSWrappedUsecase implements MessageListener {
    
    protected static final String CONVERSATION_FLAG =
            "conversation-flag";
    protected static final String[] STATEMENT =
            new String[] {"Here I am!", "I hear you.", "Life is good.", "So it is..."};
    
    protected static final PrintStream LOGGER = System.out;

    /**
     * Set through setKAoSAgentHelper after construction; receiveMessage dereferences it, so
     * messages are expected only after that call.
     */
    private KAoSAgentHelper _kaosHelper;
    /**
     * Nickname from the command line; it also drives equals and hashCode.
     */
    private String _name;
    
    public KAoSWrappedUsecase(String name) {
        _name = name;
    }


    public void receiveMessage(TransportMessage tmsg) {

        System.out.println("\n   *****   Incoming transport message:\n" + tmsg);

        String msgString = MsgUtils.unwrapStringContent(tmsg);
        if (msgString == null) {
            LOGGER.println("\n receiveMessage: could not retrieve the content from: " 
                           + tmsg);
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

        // _name is the nickname, while ACL sender names are agent IDs, so msender is compared with
        // the helper's agent ID through AcrAgentName.equals. An "UNKNOWN" sender goes on with a
        // null acrAclMsg.
        if (!msender.equals(_kaosHelper.getAgentID())) {
            LOGGER.println(" sending acknowledgement ");
            AclMessage oPayloadMessage = new AclMessage("inform");
            // The ACL sender stays the original one, so a peer comparing it with its own ID logs
            // an acknowledgement and does not reply again.
            oPayloadMessage.setSender(acrAclMsg.getSender());
            oPayloadMessage.addReceiver(acrAclMsg.getReceivers()[0]);
            oPayloadMessage.setContent(STATEMENT[1]);

            AcrPayload oPayload = new AcrPayload(oPayloadMessage);

            TransportMessage replyTMsg =
                    _kaosHelper.createTransportMessage();
            // Transport sender and receiver are swapped to address the reply back to where the
            // message came from.
            replyTMsg.setSender(tmsg.getReceiver());
            replyTMsg.setReceiver(tmsg.getSender());
            replyTMsg.setPayload(oPayload);
            try {
                _kaosHelper.sendMessage(replyTMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            LOGGER.println(" received acknowledgement ");
        }
    }

    /**
     * Equality is decided by hashCode alone: two listeners built with the name "AgentB" are equal,
     * while a listener with a null name falls back to the identity hash from Object.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof KAoSWrappedUsecase)) {
            return false;
        }
        return this.hashCode() == ((KAoSWrappedUsecase) obj).hashCode();
    }

    @Override
    public int hashCode() {
        return (_name == null) ? super.hashCode()
               : _name.hashCode();
    }

    /**
     * Stores the helper and logs the agent description it reports.
     */
    public void setKAoSAgentHelper(KAoSAgentHelper helper) {
       _kaosHelper = helper;
       LOGGER.println("\n setKAoSAgentHelper: received agent description from helper: \n   " +
                   _kaosHelper.getKAoSAgentDescription() + "\n    ");
    }
    
    public static void main(String[] args) throws Exception {

        String name = null;
        String transport = null;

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

        KAoSAgentHelper helper;

        Vector names = new Vector(1);
        names.add("TestDomain");

        LOGGER.println("\nKAoSWrappedusecase : " + name + " is using transport: " +
                transport + ". It starts, registers and waits for messages\n" +
                "=================================================================================================================\n");

        // Instantiate the message listener:

        KAoSWrappedUsecase usecase = new KAoSWrappedUsecase(name);
        try {
            // The listener is passed in before it has a helper, so the helper is attached right
            // after this call returns; on failure main prints the trace and returns without
            // waiting.
            helper = KAoSBootstrapper.instantiateKAoSAgentHelper(null, usecase,
                                                          names, name, true,
                                                          transport);
           
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }

        usecase.setKAoSAgentHelper(helper);
        
        LOGGER.println(name + " waiting for incoming messages ...");

        // Parks main on its own monitor so the process stays up while the listener receives
        // messages.
        synchronized (Thread.currentThread()) {
            Thread.currentThread().wait();
        }

    }

    
}
