/*
 * Test agent that registers with KAoS and then keeps sending NotifyRequest messages to the agent
 * nicknamed "NotifyAgent". Each pass of runTests builds a MoveTo trigger action that names this
 * agent as actor and sends it twice. The first request gives recipient and email mode as plain
 * strings. The second gives a notification action whose properties carry the same mode and
 * recipient. removeAgent sets _exiting, which stops the loop before its next pass.
 */
package kaos.notification;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.agent.AgentName;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.DirectoryFailure;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.service.directory.DefaultKAoSAgentDescription;
import kaos.notification.ontologies.NotificationActionConcepts;
import kaos.notification.ontologies.NotificationEntityInstances;
import kaos.ontology.util.ClassNameNotSet;
import kaos.ontology.util.InstanceNotInThisRange;
import kaos.ontology.util.RangeIsBasedOnAClass;
import kaos.ontology.util.ValueNotSet;
import kaos.robots.ontology.RobotActionConcepts;

public class TestMonitor extends KaosAgent {
    /**
     * Set only by removeAgent; runTests checks it at the top of every pass.
     */
    private boolean _exiting = false;

    public TestMonitor() {
    }

    public static void main(String[] args) {
        TestMonitor tm = new TestMonitor();
        tm.start(args);
    }

    /**
     * Registers the agent with KAoS and then runs the tests.
     */
    public void initialize(String domainName, String agentNickname, String parentDomainName) throws Exception {
        // The base initialization runs first so that registerWithKaos and the directory service
        // can be used.
        super.initialize(domainName, agentNickname, parentDomainName);

        try {
            registerWithKaos();
        } catch (Exception e) {
            // A registration failure removes the agent, which also sets _exiting, and rethrows, so
            // runTests never starts.
            logMessage("Failed to register agent.", e, 1);
            removeAgent();
            throw e;
        }

        runTests();
    }

    protected void runTests() throws IOException, ClassNameNotSet,
            RangeIsBasedOnAClass,
            InstanceNotInThisRange,
            ValueNotSet,
            DirectoryFailure {

        while (!_exiting) {
            _exiting = false;
            try {
                // Send test move request
                ActionInstanceDescription aid = new ActionInstanceDescriptionImpl("myId", RobotActionConcepts.MoveTo(), _agentDesc.getEntityNameAsString());

                NotifyRequest nReq = new NotifyRequest(aid, (String) null, // subject
                        null,    // body
                        "notify.recipient@mail.example", // recipient
                        NotificationEntityInstances.Email()); // mode

                // Send test notification request
                sendMessageTo("NotifyAgent", nReq);

                // The notification action's actor is NotifyAgent's full name from the directory;
                // it is null when the lookup finds nothing.
                ActionInstanceDescription naid = new ActionInstanceDescriptionImpl("myId", NotificationActionConcepts.NotificationAction(), getAgentNameFromNickname("NotifyAgent"));

                OntPropertyDescription prop = new OntPropertyDescriptionImpl(NotificationActionConcepts.hasNotificationMode());
                prop.addValue(NotificationEntityInstances.Email());

                naid.addProperty(prop);

                prop = new OntPropertyDescriptionImpl(NotificationActionConcepts.hasRecipientRestriction());
                prop.addValue("notify.recipient@mail.example");

                naid.addProperty(prop);

                // This second request carries the notification action instead of recipient and
                // mode strings, so subject, body, recipient and mode are all null.
                nReq = new NotifyRequest(aid, naid);

                // Send test notification request
                sendMessageTo("NotifyAgent", nReq);
            } catch (URISyntaxException uriException) {
                // A bad URI only skips the rest of this pass; the loop still sleeps and then tries
                // again.
                uriException.printStackTrace();
            }

            try {
                // Paces the test at one round of two requests every ten seconds.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /*
     * Look up the AgentName that is associated with the given nickname
     */
    public String getAgentNameFromNickname(String nickname) {
        // Queries the directory with a description that has only the nickname set, and reads no
        // more than the first match.
        DefaultKAoSAgentDescription desc = (DefaultKAoSAgentDescription) _ads.createAgentDescription();
        desc.setAgentNickname(nickname);

        AgentDescription[] searchList = null;
        try {
            searchList = _ads.search(desc, 1);
        } catch (Exception err) {
            // A failed search is logged and then handled like an empty result, so the method
            // returns null.
            logMessage("Error searching for agent", err, 2);
        }

        // If agent not found, return null to indicate failure
        if (searchList == null || searchList.length == 0) {
            logMessage("\n\nAgent.sendMessageTo: did not receive any results for agent search: " + desc, 4);
            return null;
        } else {
            // because search is successful, return AgentName of agent
            AgentDescription result = searchList[0];
            AgentName agtName = result.getAgentName();
            return agtName.toString();
        }
    }

    protected void removeAgent() {
        // The flag is set before the base removal so the test loop ends after its current pass.
        _exiting = true;
        super.removeAgent();
    }
}
