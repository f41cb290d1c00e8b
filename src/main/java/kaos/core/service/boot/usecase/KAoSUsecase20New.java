/*
 * Runs an agent that starts in TestDomain, looks up the agent with nickname AgentA in the
 * directory, sends it the first STATEMENT as an inform message, and then deregisters itself.
 * Incoming messages go to the handler inherited from KAoSUsecase10New. Unlike the other use cases,
 * main does not block; it returns after deregistration. The helper methods use the directory and
 * transport services and the _name, _lctr and _agentDescription fields of a running agent, so main
 * calls them on the instance the bootstrapper returns.
 */
package kaos.core.service.boot.usecase;

import java.util.Vector;

import javax.agent.AgentName;
import javax.agent.Locator;
import javax.agent.TransportMessage;
import javax.agent.service.directory.AgentDescription;

import kaos.core.service.boot.KAoSAgent;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.core.util.MsgUtils;

public class KAoSUsecase20New extends KAoSUsecase10New {
    
    public KAoSUsecase20New() {
        super();
    } 

    /**
     * Fills a blank description from the directory service with only the nickname AgentA, so the
     * search matches on that one field; returns the first hit, or null when search gives null or
     * an empty array.
     */
    protected AgentDescription findAgentA()
        throws Exception {

        AgentDescription query =
                _agentDirectoryService.createAgentDescription();
        DefaultKAoSAgentDescription desc =
                (DefaultKAoSAgentDescription) query;
        
        // set the search criteria(s)
        desc.setAgentNickname("AgentA");
        
        LOGGER.println("Created search query for Agent 'A' ...\n" + desc);
        AgentDescription[] searchList = _agentDirectoryService.search(desc);
        LOGGER.println("Submitted search query ...\n");
        return (searchList == null || searchList.length == 0) ? null : searchList[0];

    }

    /**
     * Returns null when the target has no locators; otherwise wraps STATEMENT[0] as an inform
     * message from this agent's locator and name to the target's first locator and name.
     */
    protected TransportMessage buildTransportMessage(AgentDescription agt) {
        AgentName agtName = agt.getAgentName();
        Locator[] agtLocs = agt.getLocators();
        if (agtLocs.length == 0) {
            return null;
        }
        TransportMessage tMsg =
                MsgUtils.wrapObject(_lctr, agtLocs[0],
                                         _name, agtName,
                                         "inform", STATEMENT[0]);
        return tMsg;

    }

    protected void sendTransportMessage(TransportMessage msg)
        throws Exception {
        _messageTransportService.sendMessage(msg);
    }

    protected void deregister() throws Exception {
        _agentDirectoryService.deregister(_agentDescription);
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

        KAoSAgent kaosagent;

        Vector names = new Vector(1);
        names.add("TestDomain");

        LOGGER.println("\nJAS Use Case I : " + name + " is using transport: " +
                transport + ". It starts, registers and waits for messages\n" +
                "===================================================================\n");

        try {

            // The result is cast to this class below, so the class name passed here must name this
            // class or a subclass.
            kaosagent =
                    KAoSBootstrapper.instantiateKAoSAgent(null,
                                                          "kaos.core.service.boot.usecase.KAoSUsecase20New",
                                                          names, name, false,
                                                          true,
                                                          transport);
        } catch(Exception e) {
            e.printStackTrace();
            return;
        }

        System.out.println("\n " + name + " waiting for incoming messages ...");
        
        KAoSUsecase20New agentB = (KAoSUsecase20New) kaosagent;
        
        LOGGER.println(name + " ready!\n");
        
        // Try to find Agent A 
        AgentDescription agentA = agentB.findAgentA();
        
        // When no AgentA is found, no message is sent, but the agent still deregisters.
        if (agentA != null) {
            LOGGER.println("First matching result : \n" + agentA + "\n");
            TransportMessage tmsg = agentB.buildTransportMessage(agentA);
            try {
                LOGGER.println("Sending message ...\n" + tmsg);
                agentB.sendTransportMessage(tmsg);
                LOGGER.println("Message sent.\n");
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        LOGGER.println("Deregistering " + name + " ...\n");

        try {
            // Removes the description this agent registered; a failure is printed and main still
            // ends.
            agentB.deregister();
            LOGGER.println("Usecase 2 complete! AgentB done.");
        } catch (Exception err) {
            err.printStackTrace();
        }

    }

}
