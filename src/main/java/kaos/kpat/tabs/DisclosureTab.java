package kaos.kpat.tabs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import kaos.kpat.applet.KPATApplet;
import kaos.kpat.tunnel.TunnelClient;
import kaos.policy.enforcement.test.CheckPermissionPanel;
import kaos.policy.enforcement.test.GetAllowableValuesPanel;
import kaos.policy.enforcement.test.GetObligationsPanel;

/**
 * Policy disclosure queries put to the directory through the tunnel: whether an action is
 * authorized, which values its properties may take, and which obligations it triggers. The user
 * describes the action instance in each query panel. A policy named in a denial opens in the
 * applet.
 */
public class DisclosureTab implements TabPanel {
    private JPanel _disclosureTab;

    /**
     * The tab exists from the start; its query panels need the tunnel and are added by
     * initialize.
     */
    public DisclosureTab() {
	// Made here so getDisplayComponent returns the same panel before and after initialize. The
	// query tabs are added into it later.
	_disclosureTab = new JPanel(new BorderLayout());
    }

    public void initialize(KPATApplet kpat, TunnelClient tunnelClient) {
	JFrame frame = kpat.getAppletFrame();
	// All three query panels get both tree models, keyed by these names.
	Hashtable treeModels = new Hashtable();
	treeModels.put("Domain View", kpat.newDomainTree().getModel());
	treeModels.put("Actor Classes", kpat.newActorClassTree().getModel());

	// The tunnel client is the policy disclosure service: it forwards the queries to the
	// directory.
	CheckPermissionPanel checkPermissionPanel =
	    new CheckPermissionPanel(tunnelClient, treeModels, tunnelClient, frame);
	// Only the permission panel gets a policy viewer. A policy named in a denial is opened through
	// the applet.
	checkPermissionPanel.setPolicyViewer(kpat);
	GetAllowableValuesPanel getAllowableValuesPanel =
	    new GetAllowableValuesPanel(tunnelClient, treeModels, tunnelClient, frame);
	GetObligationsPanel getObligationsPanel =
	    new GetObligationsPanel(tunnelClient, treeModels, tunnelClient, frame);

	JTabbedPane queryTabs = new JTabbedPane();
	queryTabs.addTab("Check Permission", null, new JScrollPane(checkPermissionPanel),
			 CheckPermissionPanel.DESCRIPTION);
	queryTabs.addTab("Get Allowable Values", null, new JScrollPane(getAllowableValuesPanel),
			 GetAllowableValuesPanel.DESCRIPTION);
	queryTabs.addTab("Get Obligations", null, new JScrollPane(getObligationsPanel),
			 GetObligationsPanel.DESCRIPTION);
	_disclosureTab.add(queryTabs, BorderLayout.CENTER);
	// The tabs are added to a panel that may already be displayed, so the layout has to be redone.
	_disclosureTab.revalidate();
    }

    public String getName() {
	return "Policy Disclosure";
    }

    public Component getDisplayComponent() {
	return _disclosureTab;
    }
}
