package kaos.policy.query;

import java.util.Hashtable;
import java.util.Vector;

import javax.agent.service.directory.AlreadyRegisteredException;
import javax.swing.JFrame;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.registration.Registration;
import kaos.core.service.boot.Booter;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.policy.enforcement.test.CheckPermissionPanel;
import kaos.policy.enforcement.test.Driver;
import kaos.policy.enforcement.test.GetAllowableValuesPanel;
import kaos.policy.enforcement.test.GetObligationsPanel;
import kaos.policy.enforcement.test.TestDialog;
import kaos.policy.guard.GuardRetriever;

/** This class is the driver for different
 * test panel facilities provided by KAoS (e.g., Check Permission)
 */
@SuppressWarnings("unchecked")
public class PolicyDisclosureTestAgent extends Driver {

	public PolicyDisclosureTestAgent(KAoSAgentDirectoryServiceProxy dirProxy) {
        super(dirProxy);
    }

	/**
	 * Domain information is ignored here; the panels receive the agent id directly in main.
	 */
	@Override
	public void setAgentInfo(Vector agentDomains, String agentName) {
	}

	@Override
	public void setGuardInfo(Vector guardDomains, String guardName) {
	}

	/**
	 * Builds three test panels and shows them together in one dialog.
	 */
	public static void main(String[] args) throws Exception{
        String agentId = "PolicyDisclosureTestAgent";
        KAoSAgentDirectoryServiceProxy dirProxy = (KAoSAgentDirectoryServiceProxy)Booter.getServiceRoot().getAgentDirectoryService();
        // The instance is created only for what its constructor does; the reference is dropped.
        new PolicyDisclosureTestAgent(dirProxy);
        TestDialog testDialog = new TestDialog();
        // The cast assumes the dialog's parent is a JFrame; any other parent throws
        // ClassCastException.
        JFrame parent = (JFrame)testDialog.getParent();

        // The panels describe actions of this agent, so the directory must know it: it is
        // registered (unguarded) in TestDomain, and a registration left by an earlier run is kept.
        CSIFactory.setCurrentTransport("tcp");
        Registration registration = CSIFactory.getRegistration();
        Vector domains = new Vector();
        domains.add("TestDomain");
        try {
            registration.registerDomain("TestDomain");
        } catch (AlreadyRegisteredException are) {
        }
        KAoSAgentDescription desc = registration.createKAoSAgentDescription(agentId, agentId, domains, "tcp", null);
        try {
            registration.registerEntity(desc, false, false);
        } catch (AlreadyRegisteredException are) {
        }
        agentId = desc.getEntityNameAsString();

        // No guard is made in this process, so the directory service (and its guard) answers.
        PolicyDisclosure guard = GuardRetriever.getGuard() != null ? GuardRetriever.getGuard() : dirProxy;
        CheckPermissionPanel permGUI = new CheckPermissionPanel(dirProxy, agentId, guard, parent);
        GetAllowableValuesPanel gavGUI = new GetAllowableValuesPanel(dirProxy, agentId, guard, parent);
        GetObligationsPanel oblGUI = new GetObligationsPanel(dirProxy, agentId, guard, parent);
        // Keys are the names the panels are registered under. A Hashtable keeps no insertion order
        // and rejects null keys or values.
        Hashtable components = new Hashtable();
        components.put("Check Permission", permGUI);
        components.put("Get Policy Options", gavGUI);
        components.put("Get Obligations", oblGUI);
        testDialog.setComponents(components);
        testDialog.show();
    }

}
