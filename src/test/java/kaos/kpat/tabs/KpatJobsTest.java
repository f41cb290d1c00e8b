/*
 * Drives the KPAT administration window, placed in a JFrame and pointed at a tunnel URL from
 * TestPlatform. Its components are found by walking the Swing component tree, then read or
 * pressed. A shared TunnelClient asks the directory directly, to check what each commit did. One
 * PolicyListener, registered once, releases a semaphore permit on every policy refresh. commit()
 * drains the semaphore, presses Commit, dismisses the confirmation and waits for a permit. Dialogs
 * are found by scanning Window.getWindows(). Clicks are queued on the event thread, so a modal
 * dialog they open does not block the test thread. Tests that add policies remove them and commit
 * again.
 */
package kaos.kpat.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.naming.CompositeName;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.PolicyMsg;
import kaos.kpat.applet.ClassBuilderUtils;
import kaos.kpat.applet.KPATApplet;
import kaos.kpat.models.ModelDomain;
import kaos.kpat.applet.PolicyListener;
import kaos.kpat.models.ModelPolicy;
import kaos.kpat.models.ModelPolicyList;
import kaos.kpat.tunnel.TunnelClient;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.util.KAoSPolicyBuilderImpl;
import kaos.test.TestPlatform;

/**
 * The jobs of the administration tool: its window and tabs run their own code through
 * TunnelClient and the tunnel servlet (Jetty) against the test directory service. The tool is
 * Swing (a JApplet in a frame), so these need a display.
 */
public class KpatJobsTest {

    /**
     * The tunnel URL from TestPlatform.tunnel(), also given to the window as its argument.
     */
    private static String _url;
    private static JFrame _frame;
    /**
     * The window under test, hosted in _frame.
     */
    private static KPATApplet _kpat;
    /**
     * A client of the tests' own, used to check the directory without going through the window.
     */
    private static TunnelClient _tc;
    /**
     * Released at each refresh of the window's policies: one listener for all tests, as removing
     * a listener while a refresh goes through them breaks that refresh.
     */
    private static final java.util.concurrent.Semaphore _refreshes = new java.util.concurrent.Semaphore(0);

    @BeforeClass
    public static void openWindow() throws Exception {
        // On a headless JVM this assumption skips every test in the class instead of failing them.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        _url = TestPlatform.tunnel();
        _frame = new JFrame("KPAT test");
        _kpat = new KPATApplet();
        _frame.getContentPane().add("Center", _kpat);
        _kpat.setArgs(new String[] {_url});
        _kpat.init();
        _kpat.addPolicyListener(new PolicyListener() {
            public void policyAdded(ModelPolicy modelPolicy) {}
            public void policyChanged(ModelPolicy modelPolicy) {}
            public void policyRemoved(ModelPolicy modelPolicy) {}
            // Only refreshes matter here: each one releases a single permit, which commit() and
            // the configuration tests wait for.
            public void policiesRefreshed(ModelPolicyList modelPolicyList) {
                _refreshes.release();
            }
        });
        _frame.pack();
        _frame.setVisible(true);
        // Opened on the same URL as the window.
        _tc = new TunnelClient(_url);
    }

    @AfterClass
    public static void closeWindow() {
        // _frame is null when the headless assumption stopped openWindow before the frame was
        // made.
        if (_frame != null)
            _frame.dispose();
    }

    @Test
    public void mainWindowOpensConnectedAndAWrongUrlIsRefused() throws Exception {
        assertEquals(_url, _kpat.getCurrentServletURL());
        assertNotNull(domain("TestDomain"));
        try {
            // No tunnel listens on a fresh free port, so the constructor has to throw IOException.
            // If it returns normally, the test fails.
            new TunnelClient("http://localhost:" + TestPlatform.freePort() + "/kpat/tunnel");
            fail("a wrong URL must fail, which opens the connection dialog");
        } catch (IOException expected) {
        }
    }

    /** The tunnel takes no request holding a class that KAoS messages are not made of. */
    @Test
    public void tunnelRefusesARequestHoldingAnotherClass() throws Exception {
        // A serialized MethodCallRequestMsg is written straight into a PUT, without TunnelClient,
        // so the request can carry a CompositeName argument.
        HttpURLConnection con = (HttpURLConnection) new URL(_url).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("PUT");
        con.setReadTimeout(30000);
        ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
        java.util.Vector args = new java.util.Vector();
        args.add(new CompositeName("a/b"));
        out.writeObject(new MethodCallRequestMsg("getDomainNames", args));
        out.close();
        // The expected refusal is a 500 response.
        assertEquals(HttpURLConnection.HTTP_INTERNAL_ERROR, con.getResponseCode());
    }

    @Test
    public void domainsViewShowsAnAgentRegisteredByPushedUpdate() throws Exception {
        // The tree is read through its model, so nothing has to be rendered for the check.
        JTree tree = _kpat.newDomainTree();
        assertTrue(treeText(tree.getModel()).contains("TestDomain"));
        // Starts a separate agent process on the TCP transport. Its name has to appear in the
        // tree, which is not rebuilt by the test.
        Process agent = TestPlatform.start("kaos.core.service.boot.KAoSAgent", "-name", "KpatPushed", "-transport", "tcp");
        try {
            long end = System.currentTimeMillis() + 60000;
            // Polls the model every 300 ms for up to 60 s. The finally block stops the process
            // even when the assert fails.
            while (!treeText(tree.getModel()).contains("KpatPushed") && System.currentTimeMillis() < end)
                Thread.sleep(300);
            assertTrue(treeText(tree.getModel()), treeText(tree.getModel()).contains("KpatPushed"));
        } finally {
            agent.destroy();
        }
    }

    @Test
    public void policyFromTheEditorIsCommittedChangedAndRemoved() throws Exception {
        EditPolicyTab tab = new EditPolicyTab();
        tab.initialize(_kpat, _tunnelClient());
        // Starts a new policy whose subject is TestDomain, then shows the tab in the window.
        tab.newPolicy(null, _kpat.getSubjectMsgForModelObject(domain("TestDomain")));
        _kpat.addTab(tab, true);
        Container panel = (Container) tab.getDisplayComponent();
        final JTextField name = fieldAfter(panel, "Policy Name:");
        // the template lays out its labels first, then the name and priority fields
        final JTextField priority = (JTextField) all(name.getParent(), JTextField.class).get(1);
        final JComboBox modality = comboWith(panel, "authorized");
        // The text and the selection are set on the event thread, and invokeAndWait returns only
        // after they are applied.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                name.setText("KpatEditorPolicy");
                priority.setText("10");
                select(modality, "authorized");
            }
        });
        final JComboBox action = comboWith(panel, "CommunicationAction");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                select(action, "CommunicationAction");
            }
        });
        // OK opens a dialog that reports the policy as added; it is closed before the commit.
        click(button(panel, "OK"));
        dismiss("Policy added");
        commit();
        // Looked up by name in the directory, so held is the committed copy and carries its
        // directory id.
        PolicyMsg held = held("KpatEditorPolicy");
        assertNotNull("the directory holds the committed policy", held);

        // Built from held and renamed, then staged as a change with changePolicy.
        PolicyMsg changedMsg = new PolicyMsg(held);
        changedMsg.setName("KpatEditorPolicyChanged");
        _kpat.changePolicy(new ModelPolicy(changedMsg));
        commit();
        // heldWithin polls for up to 20 s, since the renamed policy may reach the directory only
        // after the refresh.
        assertTrue("the directory holds the changed policy", heldWithin("KpatEditorPolicyChanged", true));

        // The window's model of the policy is found by held's id.
        _kpat.removePolicy(_kpat.getPolicy(held.getId()));
        commit();
        assertTrue("the directory no longer holds the removed policy", heldWithin("KpatEditorPolicyChanged", false));
    }

    /**
     * A policy whose context is a class, as the editor's Classes menu writes it (hasDestination
     * within a domain's members), opens for editing with its class row, and the edit's commit
     * keeps the class.
     */
    @Test
    public void policyWithAClassContextIsEditedAndKeepsItsClass() throws Exception {
        // The class formed by the domain's members, set below as the range class of
        // hasDestination.
        String members = "urn:KAoS#MembersOfDomainTestDomain";
        String id = "urn:KAoS#policy-" + kaos.core.util.UniqueIdentifier.GenerateUID();
        String action = ActionConcepts.CommunicationAction();
        KAoSClassBuilderImpl controls = controls(id, action);
        controls.setPropertyRangeClass(ActionConcepts.hasDestination(), members);
        KAoSClassBuilderImpl kept = editedAndCommittedAgain(id, "KpatClassContext", action, controls, members, "class");
        assertTrue(kept.isPropertyRangeBasedOnClass(ActionConcepts.hasDestination()));
        assertEquals(members, kept.getBasePropertyRangeClass(ActionConcepts.hasDestination()));
    }

    /**
     * A policy whose context lists instances (hasDestination a given actor) opens for editing
     * with its instance row, and the edit's commit keeps the instance.
     */
    @Test
    public void policyWithAnInstanceContextIsEditedAndKeepsItsInstance() throws Exception {
        String target = "urn:KAoS#KpatDestination";
        String id = "urn:KAoS#policy-" + kaos.core.util.UniqueIdentifier.GenerateUID();
        String action = ActionConcepts.CommunicationAction();
        KAoSClassBuilderImpl controls = controls(id, action);
        controls.addPropertyRangeInstance(ActionConcepts.hasDestination(), target);
        KAoSClassBuilderImpl kept = editedAndCommittedAgain(id, "KpatInstanceContext", action, controls, target, "instance");
        assertEquals(target, kept.getPropertyRangeInstance(ActionConcepts.hasDestination())[0]);
    }

    /**
     * Commits a negative policy of TestDomain over the controlled action, opens it in the editor,
     * waits for the target row that shows the given value, presses OK, commits again and removes
     * the policy; returns the controlled action the directory held after the edit.
     */
    private static KAoSClassBuilderImpl editedAndCommittedAgain(String id, String name, String action,
            KAoSClassBuilderImpl controls, String shown, String row) throws Exception {
        // Committed first, so the editor opens a policy the directory holds.
        _kpat.addPolicy(new ModelPolicy(policy(id, name, PolicyConcepts.NegAuthorizationPolicy(), 5, action, controls)));
        commit();

        final ModelPolicy policy = _kpat.getPolicy(id);
        // invokeLater is used because editing may open a dialog, such as the one disposed below.
        // With invokeAndWait the call would not return until that dialog closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _kpat.editPolicy(policy);
            }
        });
        javax.swing.JTable rows = null;
        // Every 200 ms, for up to 30 s, scans the window for a table whose model is a
        // TargetTableModel and whose cells contain the shown value. The loop's update clause does
        // the sleeping.
        for (long end = System.currentTimeMillis() + 30000; rows == null && System.currentTimeMillis() < end; Thread.sleep(200))
            for (Iterator it = all(_kpat, javax.swing.JTable.class).iterator(); it.hasNext(); ) {
                javax.swing.JTable t = (javax.swing.JTable) it.next();
                if (t.getModel() instanceof ClassBuilderUtils.TargetTableModel && cells(t).contains(shown))
                    rows = t;
            }
        // The condition is checked on every pass, so dialogs are disposed only when no matching
        // table was found. In that case every showing dialog is disposed before the assert fails.
        Window[] ws = Window.getWindows();
        for (int i = 0; rows == null && i < ws.length; i++) // the error dialog, which would hold up the other tests
            if (ws[i] instanceof JDialog && ws[i].isShowing())
                ws[i].dispose();
        assertNotNull("the editor shows the " + row + " row", rows);
        // Climbs from the table through its parents to the first container that holds an OK
        // button, which is the editor. The loop relies on such a container existing above the
        // table.
        Container editor = rows.getParent();
        while (!hasButton(editor, "OK"))
            editor = editor.getParent();
        click(button(editor, "OK"));
        commit();
        // Read from the directory's copy after the second commit and turned back into its
        // controlled action class.
        KAoSClassBuilderImpl kept = new KAoSPolicyBuilderImpl(held(name)).getControlsActionClass();
        // Removed and committed, so this policy does not affect later tests.
        _kpat.removePolicy(_kpat.getPolicy(id));
        commit();
        return kept;
    }

    /**
     * Two conflicting policies of one priority added in one commit: removing the committed one in
     * the precedence dialog commits the other alone.
     */
    @Test
    public void precedenceConflictWithinOneCommitIsResolvedByRemovingTheCommittedPolicy() throws Exception {
        _kpat.addPolicy(new ModelPolicy(loginPolicy("KpatPermitLogin", PolicyConcepts.PosAuthorizationPolicy())));
        _kpat.addPolicy(new ModelPolicy(loginPolicy("KpatForbidLogin", PolicyConcepts.NegAuthorizationPolicy())));
        // Old permits are discarded, so the acquire below waits for the refresh that follows this
        // commit.
        _refreshes.drainPermits();
        click(button(_kpat, "Commit"));
        // Both policies have priority 7 and cover the same login action, one permitting and one
        // forbidding it. The button is looked up by its text in whichever dialog shows it.
        click(dialogButton("Remove Committed Policy"));
        dismiss("Successfully committed policies");
        assertTrue(_refreshes.tryAcquire(60, java.util.concurrent.TimeUnit.SECONDS));
        PolicyMsg permit = held("KpatPermitLogin"), forbid = held("KpatForbidLogin");
        // The two null tests differ only when exactly one policy is held.
        assertTrue("one of the two is committed", (permit == null) != (forbid == null));
        // Cleans up whichever of the two was committed.
        _kpat.removePolicy(_kpat.getPolicy((permit != null ? permit : forbid).getId()));
        commit();
    }

    /** An authorization of TestDomain's login actions, of priority 7. */
    private static PolicyMsg loginPolicy(String name, String modality) throws Exception {
        // Each call gets a new UID, so the two login policies have distinct ids.
        String id = "urn:KAoS#policy-" + kaos.core.util.UniqueIdentifier.GenerateUID();
        String action = kaos.ontology.vocabulary.computing.ComputingActionConcepts.LoginAction();
        return policy(id, name, modality, 7, action, controls(id, action));
    }

    /** The controlled action of a new policy: the action, performed by TestDomain. */
    private static KAoSClassBuilderImpl controls(String id, String action) throws Exception {
        // The class name is built from the action, "Control" and the policy id. The class extends
        // the action and restricts performedBy to TestDomain.
        KAoSClassBuilderImpl controls = new KAoSClassBuilderImpl(ClassBuilderUtils.generateClassNameForPolicy(action, "Control", id));
        controls.addImmediateBaseClass(action);
        controls.addPropertyRangeInstance(ActionConcepts.performedBy(), "urn:KAoS#TestDomain");
        return controls;
    }

    /** A policy of TestDomain over the controlled action, as the tool's editor writes it. */
    private static PolicyMsg policy(String id, String name, String modality, int priority, String action,
            KAoSClassBuilderImpl controls) throws Exception {
        // The builder produces the ontology form of the policy, which goes into the PolicyMsg as
        // its ONTOLOGY_CONTENT attribute. The PolicyMsg's own fields carry the id, name, action,
        // priority and subjects.
        KAoSPolicyBuilderImpl builder = new KAoSPolicyBuilderImpl();
        builder.setPolicyIDAndModalityType(id, modality);
        builder.setPolicyName(name);
        builder.setPriority(priority);
        builder.setControlsActionClass(controls);
        java.util.Vector subjects = new java.util.Vector();
        subjects.add(new kaos.core.util.SubjectMsg("urn:KAoS#TestDomain", "TestDomain", "Domain"));
        PolicyMsg msg = new PolicyMsg(id, name, "", action, String.valueOf(priority), subjects, true);
        msg.setModality(modality);
        msg.setAttribute(new kaos.core.util.AttributeMsg("ONTOLOGY_CONTENT", builder.getPolicy(), true));
        return msg;
    }

    /** Waits for a dialog with the button and returns the button. */
    private static AbstractButton dialogButton(String text) throws Exception {
        // Scans every showing JDialog every 200 ms for up to 120 s. Once a match is found,
        // button() looks up the same text again to return it.
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            Window[] ws = Window.getWindows();
            for (int i = 0; i < ws.length; i++)
                if (ws[i] instanceof JDialog && ws[i].isShowing() && hasButton((Container) ws[i], text))
                    return button((Container) ws[i], text);
        }
        throw new AssertionError("no dialog with button " + text);
    }

    private static boolean hasButton(Container c, String text) {
        for (Iterator it = all(c, AbstractButton.class).iterator(); it.hasNext(); )
            if (text.equals(((AbstractButton) it.next()).getText()))
                return true;
        return false;
    }

    /**
     * Joins every cell, each followed by a space. A RangeValue cell contributes its _range, so a
     * value shown through one can still be found with contains.
     */
    private static String cells(javax.swing.JTable t) {
        StringBuffer b = new StringBuffer();
        for (int r = 0; r < t.getRowCount(); r++)
            for (int c = 0; c < t.getColumnCount(); c++) {
                Object v = t.getValueAt(r, c);
                b.append(v instanceof ClassBuilderUtils.TargetTableModel.RangeValue ? ((ClassBuilderUtils.TargetTableModel.RangeValue) v)._range : v).append(' ');
            }
        return b.toString();
    }

    /** Whether the directory comes to hold (or no longer hold) the named policy within 20 s. */
    private static boolean heldWithin(String name, boolean present) throws Exception {
        // The condition stays true while the directory is not yet in the wanted state. The return
        // checks again once after the wait.
        long end = System.currentTimeMillis() + 20000;
        while ((held(name) != null) != present && System.currentTimeMillis() < end)
            Thread.sleep(500);
        return (held(name) != null) == present;
    }

    @Test
    public void ontologyViewShowsAnotherShippedOntologyLoadedThroughTheDirectory() throws Exception {
        OntologyViewTab tab = new OntologyViewTab();
        tab.initialize(_kpat, _tunnelClient());
        // The namespace has to be listed before its classes are asked for.
        waitForNamespace(tab, "http://ontology.ihmc.us/Actor.owl");
        tab.getNamespaceInformation("http://ontology.ihmc.us/Actor.owl");
        assertTrue(String.valueOf(tab._classListModel), tab._classListModel.contains("http://ontology.ihmc.us/Actor.owl#Agent"));

        String robots = "http://ontology.ihmc.us/Robots/RobotAction.owl";
        // Loads a second ontology through the shared client. updateNamespaces then re-reads the
        // list, so the new namespace can appear.
        _tc.loadOntology(robots, true);
        tab.updateNamespaces();
        waitForNamespace(tab, robots);
    }

    private static void waitForNamespace(OntologyViewTab tab, String ns) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!namespaces(tab).contains(ns) && System.currentTimeMillis() < end)
            Thread.sleep(300);
        assertTrue(namespaces(tab), namespaces(tab).contains(ns));
    }

    @Test
    public void ontologyQueryTabReturnsTheAnswersOfAKifQuery() throws Exception {
        final OntologyQueryTab tab = new OntologyQueryTab();
        tab.initialize(_kpat, _tunnelClient());
        // Everything runs on the event thread: the three fields and the query variable are set,
        // then queryOntology fills _resultsListModel.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                tab._e1TextField.setText("p");
                tab._e2TextField.setText("x");
                tab._e3TextField.setText("y");
                // Here _varQueryStr is set directly; the next test picks the variable in the combo
                // box instead.
                tab._varQueryStr = "p";
                tab.queryOntology();
            }
        });
        String results = String.valueOf(tab._resultsListModel);
        assertTrue(results, results.contains("http://ontology.ihmc.us/Actor.owl#isGuarded"));
    }

    @Test
    public void ontologyQueryTabAnswersTheSameQueryTwice() throws Exception {
        final OntologyQueryTab tab = new OntologyQueryTab();
        tab.initialize(_kpat, _tunnelClient());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                tab._e1TextField.setText("p");
                tab._e2TextField.setText("x");
                tab._e3TextField.setText("y");
                tab._varQueryComboBox.setSelectedItem("p");
                tab.queryOntology();
                // The list is cleared between the two runs, so the results asserted come from the
                // second query alone.
                tab._resultsListModel.removeAllElements();
                tab.queryOntology();
            }
        });
        String results = String.valueOf(tab._resultsListModel);
        assertTrue(results, results.contains("http://ontology.ihmc.us/Actor.owl#isGuarded"));
    }

    @Test
    public void guardManagerTabShowsTheGuardsStateAndLogs() throws Exception {
        final GuardManagerTab tab = new GuardManagerTab();
        tab.initialize(_kpat, _tunnelClient());
        // The guard tree is read right after initialize, and DS-GUARD has to be among its nodes.
        String guards = treeText(tab._guardTree.getModel());
        assertTrue(guards, guards.contains("DS-GUARD"));
        // The first guard the directory lists; the same description then fills the tab's lists.
        final kaos.core.service.directory.DefaultKAoSGuardDescription guard =
            (kaos.core.service.directory.DefaultKAoSGuardDescription) _tc.getAllGuardsInDirectory().iterator().next();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                tab.setListModels(guard);
            }
        });
        assertTrue(String.valueOf(tab._actionListModel), tab._actionListModel.size() > 0);
        assertNotNull(_tc.getAllLogs(guard.getEntityNameAsString()));
    }

    @Test
    public void configurationTabSavesTheDirectoryStateAndLoadsItBack() throws Exception {
        ConfigurationTab tab = new ConfigurationTab();
        tab.initialize(_kpat, _tunnelClient());
        Container panel = (Container) tab.getDisplayComponent();
        // The temp file starts empty, and Save counts as done once the file has content.
        java.io.File file = java.io.File.createTempFile("kpat-state", ".cfg");
        file.deleteOnExit();
        click(button(panel, "Save"));
        // Save opens a file chooser, and choose approves the temp file in it.
        choose(file);
        long end = System.currentTimeMillis() + 60000;
        // Waits until the file has bytes, then 1 s more so the write can finish before it is read.
        while (file.length() == 0 && System.currentTimeMillis() < end)
            Thread.sleep(200);
        Thread.sleep(1000);
        java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.FileInputStream(file));
        kaos.kpat.applet.ConfigurationObject saved = (kaos.kpat.applet.ConfigurationObject) in.readObject();
        in.close();
        assertTrue(String.valueOf(saved._domainVector), String.valueOf(saved._domainVector).contains("TestDomain"));
        assertTrue(saved._namespacesSet.contains("http://ontology.ihmc.us/Usecase/Demo/DemoApplication.owl"));
        // Old permits are dropped, so the acquire below waits for the refresh the load causes.
        _refreshes.drainPermits();
        click(button(panel, "Load"));
        choose(file);
        dismiss("Successfully Loaded Configuration");
        // the refresh that follows the load would drop the changes of the next test
        assertTrue(_refreshes.tryAcquire(60, java.util.concurrent.TimeUnit.SECONDS));
    }

    /**
     * A saved agent that is still registered is skipped on load; the virtual agents saved after
     * it are registered all the same.
     */
    @Test
    public void configurationLoadRegistersTheVirtualAgentsAfterARegisteredOne() throws Exception {
        // Neither agent is running, and only kept is registered before the load. So on load, kept
        // is the one already registered, and lost is saved after it.
        kaos.core.service.directory.DefaultKAoSAgentDescription kept = virtualAgent("KpatCfgKept");
        kaos.core.service.directory.DefaultKAoSAgentDescription lost = virtualAgent("KpatCfgLost");
        _tc.register(kept);
        java.util.Vector agents = new java.util.Vector();
        agents.add(kept);
        agents.add(lost);
        java.io.File file = java.io.File.createTempFile("kpat-agents", ".cfg");
        file.deleteOnExit();
        java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(file));
        // Only the agents vector carries data; the other parts are empty or null.
        out.writeObject(new kaos.kpat.applet.ConfigurationObject(new java.util.Vector(), new java.util.HashSet(),
            new ArrayList(), new ArrayList(), agents, null, null, "", null, null));
        out.close();
        ConfigurationTab tab = new ConfigurationTab();
        tab.initialize(_kpat, _tunnelClient());
        _refreshes.drainPermits();
        click(button((Container) tab.getDisplayComponent(), "Load"));
        choose(file);
        dismiss("Successfully Loaded Configuration");
        assertTrue(_refreshes.tryAcquire(60, java.util.concurrent.TimeUnit.SECONDS));
        try {
            // search returns an array of matches, and exactly one means lost was registered once.
            assertEquals("the virtual agent saved after a registered one is registered", 1, _tc.search(lost).length);
        } finally {
            // Runs in finally, so a failed assert leaves no agent behind. lost is deregistered
            // only if the search finds it.
            _tc.deregister(kept);
            if (_tc.search(lost).length > 0)
                _tc.deregister(lost);
        }
    }

    private static kaos.core.service.directory.DefaultKAoSAgentDescription virtualAgent(String name) {
        // Not running and in no domain.
        kaos.core.service.directory.DefaultKAoSAgentDescription desc = new kaos.core.service.directory.DefaultKAoSAgentDescription();
        desc.setEntityNameAsString(name);
        desc.setAgentNickname(name);
        desc.setIsEntityRunning(false);
        desc.setDomainNames(new java.util.Vector());
        return desc;
    }

    @Test
    public void actorClassTabShowsTheActorClassesAndTheirPolicies() throws Exception {
        ActorClassTab tab = new ActorClassTab();
        tab.initialize(_kpat, _tunnelClient());
        // The first JTree in the tab is taken as the class tree.
        final JTree tree = (JTree) all((Container) tab.getDisplayComponent(), JTree.class).get(0);
        String classes = treeText(tree.getModel());
        assertTrue(classes, classes.contains("http://ontology.ihmc.us/Actor.owl#Agent"));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Row 1 is the first row under the root, and selecting it has to enable New
                // Policy.
                tree.setSelectionRow(1);
            }
        });
        // Read right after invokeAndWait, which returned once the selection had been made.
        assertTrue(button((Container) tab.getDisplayComponent(), "New Policy").isEnabled());
    }

    /**
     * With a policy selected in the Policies tab, expanding the analysis category "Overlapped By"
     * leaves it open on the policy of lower priority that the selected one covers.
     */
    @Test
    public void policyAnalysisCategoryStaysOpenOnItsResults() throws Exception {
        String action = ActionConcepts.CommunicationAction();
        final String high = "urn:KAoS#policy-" + kaos.core.util.UniqueIdentifier.GenerateUID();
        String low = "urn:KAoS#policy-" + kaos.core.util.UniqueIdentifier.GenerateUID();
        // Same action and subject with priorities 9 and 3, so KpatCovering covers KpatCovered.
        _kpat.addPolicy(new ModelPolicy(policy(high, "KpatCovering", PolicyConcepts.PosAuthorizationPolicy(), 9, action, controls(high, action))));
        _kpat.addPolicy(new ModelPolicy(policy(low, "KpatCovered", PolicyConcepts.PosAuthorizationPolicy(), 3, action, controls(low, action))));
        commit();
        try {
            PoliciesTab tab = new PoliciesTab();
            tab.initialize(_kpat, _tunnelClient());
            Container panel = (Container) tab.getDisplayComponent();
            final javax.swing.JList list = (javax.swing.JList) all(panel, javax.swing.JList.class).get(0);
            // The first JTree inside the first PolicyAnalysisPanel of the tab.
            final JTree tree = (JTree) all((Container) all(panel, kaos.kpat.applet.PolicyAnalysisPanel.class).get(0), JTree.class).get(0);
            final javax.swing.tree.TreePath[] category = new javax.swing.tree.TreePath[1];
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    list.setSelectedValue(_kpat.getPolicy(high), false);
                    // Row 3 of the analysis tree is taken as the category; the assert below checks
                    // that it is "Overlapped By".
                    category[0] = tree.getPathForRow(3);
                    tree.expandPath(category[0]);
                }
            });
            assertEquals("Overlapped By", String.valueOf(category[0].getLastPathComponent()));
            assertTrue(treeText(tree.getModel()), treeText(tree.getModel()).contains("KpatCovered"));
            assertTrue("the category stays expanded", tree.isExpanded(category[0]));
        } finally {
            // Both are removed in finally, so they never show up in later analyses.
            _kpat.removePolicy(_kpat.getPolicy(high));
            _kpat.removePolicy(_kpat.getPolicy(low));
            commit();
        }
    }

    /** A null template state after a replayed one starts a new policy with empty fields. */
    @Test
    public void policyTemplateStartsAFreshPolicyOnANullStateAfterAReplayedOne() throws Exception {
        String id = "urn:KAoS#policy-" + kaos.core.util.UniqueIdentifier.GenerateUID();
        String action = ActionConcepts.CommunicationAction();
        java.util.Vector policies = new java.util.Vector();
        // The one policy that the template state replays.
        policies.add(policy(id, "KpatReplayed", PolicyConcepts.NegAuthorizationPolicy(), 5, action, controls(id, action)));
        java.util.Hashtable models = new java.util.Hashtable();
        models.put("Domain View", _kpat.newDomainTree().getModel());
        models.put("Actor Classes", _kpat.newActorClassTree().getModel());
        kaos.kpat.policyTemplates.GenericDAMLPolicyTemplate template = new kaos.kpat.policyTemplates.GenericDAMLPolicyTemplate();
        // initialize receives the directory client, the two tree models under the names shown, and
        // the window's template factory.
        template.initialize(_tc, models, _kpat.getTemplateFactory());
        template.createPolicy(null);
        // The state carries a result holding the one policy, so its name has to appear in the name
        // field.
        template.setTemplateState(new kaos.kpat.policyTemplates.GenericDAMLPolicyTemplate.MyStateObject(
            new kaos.kpat.policyTemplates.PolicyTemplateResult(null, policies), new java.util.Hashtable(), template.getInstanceId()));
        JTextField name = fieldAfter((Container) template.getDisplayComponent(), "Policy Name:");
        assertEquals("KpatReplayed", name.getText());
        template.setTemplateState(null);
        assertEquals("", name.getText());
    }

    /** A check box component takes a second binding whose values meet those of the first. */
    @Test
    public void templateComponentTakesASecondBindingWithCommonValues() throws Exception {
        kaos.kpat.policyTemplates.editor.CheckBoxTC box = new kaos.kpat.policyTemplates.editor.CheckBoxTC();
        // The first binding has A and B, the second B and C, so the two share B.
        box.addBinding(new kaos.kpat.policyTemplates.TemplateComponentBinding(null, java.util.Arrays.asList(
            new ClassBuilderUtils.TargetInstanceValue("urn:KAoS#A"), new ClassBuilderUtils.TargetInstanceValue("urn:KAoS#B"))));
        box.addBinding(new kaos.kpat.policyTemplates.TemplateComponentBinding(null, java.util.Arrays.asList(
            new ClassBuilderUtils.TargetInstanceValue("urn:KAoS#B"), new ClassBuilderUtils.TargetInstanceValue("urn:KAoS#C"))));
        assertEquals(2, box.getBindings().size());
    }

    /** Waits for the file chooser the tab opened and approves the file in it. */
    private static void choose(final java.io.File file) throws Exception {
        // For up to 30 s, scans the showing dialogs every 200 ms for one that holds a
        // JFileChooser.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Window[] ws = Window.getWindows();
            for (int i = 0; i < ws.length; i++) {
                if (!(ws[i] instanceof JDialog) || !ws[i].isShowing())
                    continue;
                List choosers = all((Container) ws[i], javax.swing.JFileChooser.class);
                if (!choosers.isEmpty()) {
                    final javax.swing.JFileChooser fc = (javax.swing.JFileChooser) choosers.get(0);
                    // Approval is queued on the event thread, so this method does not wait for the
                    // chooser's dialog to close.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            fc.setSelectedFile(file);
                            fc.approveSelection();
                        }
                    });
                    // Returns once approval is queued; the caller then waits for the file or for a
                    // later dialog.
                    return;
                }
            }
            Thread.sleep(200);
        }
        fail("no file chooser");
    }

    @Test
    public void commitListsKeepOnlyWhatTheDirectoryLacks() throws Exception {
        java.util.Vector subjects = new java.util.Vector();
        subjects.add(new kaos.core.util.SubjectMsg("urn:KAoS#TestDomain", "TestDomain", "Domain"));
        // Never committed; it only passes through the window's pending lists.
        PolicyMsg msg = new PolicyMsg("urn:KAoS#policy-kpat-rules", "Rules", "", "", "", subjects, true);
        ModelPolicy added = new ModelPolicy(msg);
        _kpat.addPolicy(added);
        // A changed version of a policy that is still uncommitted.
        ModelPolicy changed = new ModelPolicy(new PolicyMsg(msg));
        _kpat.changePolicy(changed);
        // a policy added and then changed is still one addition, of the changed version
        assertEquals(1, list("_addedPolicies").size());
        assertTrue(list("_addedPolicies").contains(changed));
        assertTrue(list("_changedPolicies").isEmpty());
        // Commit is enabled while anything is pending.
        assertTrue(button(_kpat, "Commit").isEnabled());
        _kpat.removePolicy(changed);
        // added and removed before a commit: nothing is left to commit
        assertTrue(list("_addedPolicies").isEmpty() && list("_removedPolicies").isEmpty());
        // Commit is disabled once all the pending lists are empty.
        assertFalse(button(_kpat, "Commit").isEnabled());
    }

    private static java.util.Set list(String name) throws Exception {
        // Reads a private Set field of KPATApplet by reflection; the name has to match the field's
        // declared name.
        java.lang.reflect.Field f = KPATApplet.class.getDeclaredField(name);
        f.setAccessible(true);
        return (java.util.Set) f.get(_kpat);
    }

    /** A fresh tunnel client for a tab, as initializeTabs passes the applet's own. */
    private static TunnelClient _tunnelClient() throws Exception {
        // Returns the shared _tc.
        return _tc;
    }

    private static ModelDomain domain(String shortName) {
        for (Iterator it = _kpat.getRootDomains().iterator(); it.hasNext(); ) {
            ModelDomain d = (ModelDomain) it.next();
            // Matches by suffix, so a short name finds a root domain whose full name ends with it.
            // The first match wins, and null means none matched.
            if (d.getName().endsWith(shortName))
                return d;
        }
        return null;
    }

    private static PolicyMsg held(String name) throws Exception {
        // Scans every policy the directory returns, matching names exactly; null when none match.
        for (Iterator it = _tc.getPolicies().iterator(); it.hasNext(); ) {
            PolicyMsg p = (PolicyMsg) it.next();
            if (name.equals(p.getName()))
                return p;
        }
        return null;
    }

    private static String namespaces(OntologyViewTab tab) {
        StringBuffer b = new StringBuffer();
        // Column 0 of each row, one per line.
        for (int r = 0; r < tab._namespTable.getModel().getRowCount(); r++)
            b.append(tab._namespTable.getModel().getValueAt(r, 0)).append('\n');
        return b.toString();
    }

    private static String treeText(TreeModel model) {
        StringBuffer b = new StringBuffer();
        appendTree(model, model.getRoot(), b);
        return b.toString();
    }

    /**
     * Depth first, parent before children, each node's toString on its own line.
     */
    private static void appendTree(TreeModel model, Object node, StringBuffer b) {
        b.append(node).append('\n');
        for (int i = 0; i < model.getChildCount(node); i++)
            appendTree(model, model.getChild(node, i), b);
    }

    /**
     * Presses the window's Commit button and waits for the commit to be reported and for the
     * refresh that follows it (it drops the changes still pending).
     */
    private static void commit() throws Exception {
        // Old permits are dropped, so the acquire waits for the refresh that follows this commit.
        _refreshes.drainPermits();
        click(button(_kpat, "Commit"));
        dismiss("Successfully committed policies");
        assertTrue("the window refreshes its policies after the commit", _refreshes.tryAcquire(60, java.util.concurrent.TimeUnit.SECONDS));
    }

    private static void click(final AbstractButton b) {
        // Queued on the event thread and returns at once, so a modal dialog the click opens does
        // not block the caller.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    /** Waits for a message dialog holding the text and closes it with its button. */
    private static void dismiss(String text) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        // The message last seen in an option pane, kept for the failure text.
        String seen = "";
        while (System.currentTimeMillis() < end) {
            Window[] ws = Window.getWindows();
            for (int i = 0; i < ws.length; i++) {
                if (!(ws[i] instanceof JDialog) || !ws[i].isShowing())
                    continue;
                List panes = all((Container) ws[i], JOptionPane.class);
                if (!panes.isEmpty())
                    seen = String.valueOf(((JOptionPane) panes.get(0)).getMessage());
                if (seen.contains(text)) {
                    // The first button found in that dialog is pressed.
                    click((AbstractButton) all((Container) ws[i], AbstractButton.class).get(0));
                    return;
                }
            }
            Thread.sleep(200);
        }
        fail("no dialog saying " + text + "; last one said: " + seen);
    }

    /**
     * Depth first over the children present at call time. A container that matches the type is
     * listed before its own descendants.
     */
    private static List all(Container c, Class type) {
        List found = new ArrayList();
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (type.isInstance(cs[i]))
                found.add(cs[i]);
            if (cs[i] instanceof Container)
                found.addAll(all((Container) cs[i], type));
        }
        return found;
    }

    private static AbstractButton button(Container c, String text) {
        for (Iterator it = all(c, AbstractButton.class).iterator(); it.hasNext(); ) {
            AbstractButton b = (AbstractButton) it.next();
            if (text.equals(b.getText()))
                return b;
        }
        throw new AssertionError("no button " + text);
    }

    /** The text field laid out right after the label, as the template panels place them. */
    private static JTextField fieldAfter(Container c, String label) {
        // Lists all descendants in tree order and takes the first JTextField after the matching
        // label, even if other labels come in between.
        List cs = all(c, Component.class);
        for (int i = 0; i < cs.size(); i++)
            if (cs.get(i) instanceof JLabel && label.equals(((JLabel) cs.get(i)).getText()))
                for (int j = i + 1; j < cs.size(); j++)
                    if (cs.get(j) instanceof JTextField)
                        return (JTextField) cs.get(j);
        throw new AssertionError("no field " + label);
    }

    /** The item's text, short names for ontology concepts (as the combo boxes render them). */
    private static String itemText(Object item) {
        String text = item instanceof JLabel ? ((JLabel) item).getText()
            : item instanceof kaos.ontology.repository.ActionClassDescription
            ? ((kaos.ontology.repository.ActionClassDescription) item).getActionClassName() : String.valueOf(item);
        // With no '#', indexOf gives -1 and the whole text is kept; "urn:KAoS#Foo" becomes "Foo".
        return text.substring(text.indexOf('#') + 1);
    }

    private static JComboBox comboWith(Container c, String item) {
        // Returns the first combo box in tree order that holds the item.
        for (Iterator it = all(c, JComboBox.class).iterator(); it.hasNext(); ) {
            JComboBox box = (JComboBox) it.next();
            for (int i = 0; i < box.getItemCount(); i++)
                if (item.equals(itemText(box.getItemAt(i))))
                    return box;
        }
        throw new AssertionError("no combo box with " + item);
    }

    private static void select(JComboBox box, String item) {
        // Items are compared by itemText, and the first matching index is selected.
        for (int i = 0; i < box.getItemCount(); i++)
            if (item.equals(itemText(box.getItemAt(i)))) {
                box.setSelectedIndex(i);
                return;
            }
        throw new AssertionError("no item " + item);
    }
}
