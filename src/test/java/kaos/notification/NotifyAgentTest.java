/*
 * Drives one in-process notification agent end to end. Class setup starts a directory, a GreenMail
 * SMTP server on a free port and, when something accepts a connection on port 15222, Jabber
 * settings; it passes all of these to the agent as system properties before building it. Each test
 * then feeds the agent requests in one of four ways: directly, through a replaced policy checker,
 * through stored obligation policies, or from a separately started process. It then checks the
 * mail GreenMail received, the XMPP messages and presence, or the rows of the agent's window. All
 * tests share the one agent and mail server, so the mailboxes are purged before each test, and any
 * agent field or property a test swaps is put back in a finally block.
 */
package kaos.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.mail.internet.MimeMessage;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.echomine.net.ConnectionFailedException;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.KAoSActorImpl;
import kaos.core.csi.OntPropertyDescriptionImpl;
import kaos.core.csi.policy.PolicyChecking;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.util.AttributeMsg;
import kaos.core.util.PolicyMsg;
import kaos.core.util.SubjectMsg;
import kaos.notification.email.EmailClient;
import kaos.notification.gui.NotifyWnd;
import kaos.notification.ontologies.NotificationActionConcepts;
import kaos.notification.ontologies.NotificationEntityInstances;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActionStatusConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.guard.GuardRetriever;
import kaos.policy.obligation.ObligationConstraintsBuilder;
import kaos.policy.util.KAoSPolicyBuilderImpl;
import kaos.robots.ontology.RobotActionConcepts;
import kaos.test.TestPlatform;

/**
 * The notification agent's jobs against a directory service, an SMTP server (GreenMail) and the
 * XMPP server (prosody on localhost:15222, started by .ci/prosody.sh), then the rules they rest on.
 * The agent runs in this JVM, so its window (a display is needed) can be read.
 */
public class NotifyAgentTest {

    private static final String RECIPIENT = "http://ontology.ihmc.us/Usecase/Demo/DemoApplication.owl#NotifyRecipient";
    /**
     * Recipient that noAddressAndNoMailServerSendNothing expects to have no e-mail address, so a
     * notification to it sends nothing.
     */
    private static final String NO_ADDRESS = "http://ontology.ihmc.us/Usecase/Demo/DemoApplication.owl#Alice";

    /**
     * One server for the whole class; it is purged before each test, so message counts and indexes
     * refer to the current test's mail only.
     */
    private static GreenMail _smtp;
    /**
     * Kept so that a test that repoints the SMTP port property can restore it.
     */
    private static int _smtpPort;
    /**
     * The single agent all tests share; tests reach into its fields to read its window or to swap
     * its collaborators.
     */
    private static NotifyAgent _agent;
    /**
     * True only if the connect probe at setup succeeded; without it the agent gets no Jabber
     * settings and the Jabber tests are skipped.
     */
    private static boolean _jabber;

    @BeforeClass
    public static void startAgent() throws Exception {
        // Skips the whole class before any server starts, because the agent builds a window and
        // sentRows reads its table.
        assumeFalse("the notification agent's window needs a display", GraphicsEnvironment.isHeadless());
        TestPlatform.directory();
        _smtpPort = TestPlatform.freePort();
        _smtp = new GreenMail(new ServerSetup(_smtpPort, "127.0.0.1", "smtp"));
        _smtp.start();
        // Every property is set before the agent is constructed, so that the agent and the mail
        // client it makes see this run's SMTP port.
        System.setProperty("agent.msgtransport", "tcp");
        System.setProperty(EmailClient.SMTP_HOST_PROPERTY, "localhost");
        System.setProperty(EmailClient.SMTP_PORT_PROPERTY, String.valueOf(_smtpPort));
        // A plain TCP probe decides whether the Jabber tests can run at all.
        _jabber = portOpen(15222);
        if (_jabber) {
            System.setProperty("kaos.notification.jabber.host", "localhost");
            System.setProperty("kaos.notification.jabber.port", "15222");
            System.setProperty("kaos.notification.jabber.user", "notifyagent");
            System.setProperty("kaos.notification.jabber.password", "notifyagent");
        }
        _agent = new NotifyAgent(new String[] {"-name", "NotifyAgent", "-transport", "tcp"});
        _agent.start();
    }

    @AfterClass
    public static void stopAgent() {
        // Each field is checked because setup may have stopped early, through the headless
        // assumption or an exception, before creating it.
        if (_agent != null)
            _agent.removeAgent();
        if (_smtp != null)
            _smtp.stop();
    }

    @Before
    public void emptyMailboxes() throws Exception {
        // Makes each test's waitForIncomingEmail count and getReceivedMessages()[0] refer only to
        // mail sent during that test.
        _smtp.purgeEmailFromAllMailboxes();
    }

    /** TestMonitor, started as its README command starts it, sends both request forms. */
    @Test
    public void testMonitorRequestsAreMailedAndShown() throws Exception {
        // Baseline, because earlier tests may already have added rows to the shared window.
        int rows = sentRows();
        // TestMonitor runs as its own JVM with its own guard name; it reaches the agent only over
        // the tcp transport.
        Process monitor = TestPlatform.start(new String[] {"-Dagent.msgtransport=tcp", "-Dkaos.guard.name=TestMonitorGuard"},
                "kaos.notification.TestMonitor", "TestDomain", "TestMonitor");
        try {
            // Waits up to two minutes for two mails, one per request form; on timeout the
            // assertion message is the monitor's log.
            assertTrue(TestPlatform.logOf(monitor), _smtp.waitForIncomingEmail(120000, 2));
        } finally {
            // Destroyed in finally so the child process never outlives the test, whether or not
            // the mail arrived.
            monitor.destroy();
        }
        MimeMessage mail = _smtp.getReceivedMessages()[0];
        assertEquals("notify.recipient@mail.example", mail.getAllRecipients()[0].toString());
        assertEquals("KAoS:TestMonitor's MoveTo", mail.getSubject());
        assertTrue(body(mail), body(mail).startsWith("TestMonitor performed a MoveTo with the following properties:"));
        // the window's rows are added on the event thread, after the mail has gone
        long end = System.currentTimeMillis() + 10000;
        // Polls every 200 ms, for at most 10 seconds, until two rows have been added beyond the
        // baseline.
        while (sentRows() < rows + 2 && System.currentTimeMillis() < end)
            Thread.sleep(200);
        assertTrue(sentRows() >= rows + 2);
    }

    /**
     * Two obligation policies (e-mail and pager to the recipient) on an actor's MoveTo: when the
     * actor performs it, its guard sends both obligations to the agent.
     */
    @Test
    public void obligationPolicyMailsAndPagesTheRecipient() throws Exception {
        // A real, registered actor, so that its ID resolves to the name NotifyTestActor in the
        // subjects checked below.
        KAoSActorImpl actor = new KAoSActorImpl(new String[] {"-name", "NotifyTestActor", "-transport", "tcp"});
        actor.registerWithKAoS();
        String actorID = actor.getAgentDescription().getEntityNameAsString();
        String agentID = _agent.getAgentDescription().getEntityNameAsString();
        // Two policies on the same MoveTo trigger that differ only in mode, so one policy decision
        // should yield one e-mail and one page.
        Vector policies = new Vector();
        policies.add(obligation("EmailOnMove", actorID, agentID, NotificationEntityInstances.Email()));
        policies.add(obligation("PageOnMove", actorID, agentID, NotificationEntityInstances.TextPager()));
        KAoSBootstrapper.getKAoSDirectoryProxyForTransport("tcp").updatePolicies(policies, new Vector(), new Vector());

        // The MoveTo that the trigger classes of both policies describe; the guard is queried with
        // this same instance.
        ActionInstanceDescription move = new ActionInstanceDescriptionImpl("move", RobotActionConcepts.MoveTo(), actorID);
        long end = System.currentTimeMillis() + 60000;
        // Polls every half second, for up to a minute, until the guard returns both obligations,
        // because the stored policies need not reach it at once.
        while (GuardRetriever.getGuard().getObligationsForTriggerCondition(move).size() < 2 && System.currentTimeMillis() < end)
            Thread.sleep(500);
        CSIFactory.setCurrentTransport("tcp");
        // Only the policy decision is requested here; the test never calls notify, so any mail
        // must come through the guard's obligations.
        CSIFactory.getPolicyChecking().findPolicyDecision(move, null);

        // Two mails are expected, one per obligation; their order is not relied on, hence the
        // contains checks.
        assertTrue(_smtp.waitForIncomingEmail(60000, 2));
        List to = recipients();
        assertTrue(to.toString(), to.contains("notify.recipient@mail.example"));
        assertTrue(to.toString(), to.contains("5550100@pager.example"));
        // For each mail, the recipient's kind must match the body form: a pager address gets a
        // body without the "performed a MoveTo" sentence.
        for (MimeMessage mail : _smtp.getReceivedMessages()) {
            assertEquals("KAoS:NotifyTestActor's MoveTo", mail.getSubject());
            // the pager gets the abbreviated body: the property lines only
            assertEquals(mail.getAllRecipients()[0].toString().contains("pager"), !body(mail).contains("performed a MoveTo"));
        }
    }

    /** With Jabber settings, instant messages go by Jabber and presence is the account's. */
    @Test
    public void instantMessageReachesTheRecipientAccount() throws Exception {
        assumeTrue("prosody is not listening on localhost:15222 (.ci/prosody.sh)", _jabber);
        // Plain connection with no TLS; the service name localhost is the domain of the
        // recipient@localhost and notifyagent@localhost accounts.
        ConnectionConfiguration config = new ConnectionConfiguration("localhost", 15222, "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection recipient = new XMPPConnection(config);
        // Synchronized list, because Smack adds packets from its own reader thread while this
        // thread polls isEmpty.
        final List messages = new Vector();
        try {
            recipient.connect();
            recipient.login("recipient", "recipient", "test");
            // The listener is registered before the agent can send, so no message is missed.
            recipient.addPacketListener(packet -> messages.add(packet), new PacketTypeFilter(Message.class));
            // Puts the agent's account on the recipient's roster; the loop below then waits up to
            // 20 seconds for the agent to see the recipient as available.
            recipient.getRoster().createEntry("notifyagent@localhost", "notifyagent", null);
            long end = System.currentTimeMillis() + 20000;
            while (!"available".equals(_agent._imClient.checkPresence("recipient@localhost")) && System.currentTimeMillis() < end)
                Thread.sleep(200);
            assertEquals("available", _agent._imClient.checkPresence("recipient@localhost"));

            // Calls the agent directly with an explicit notification, bypassing policy lookup, so
            // only the instant-message path is exercised.
            _agent.notify(new NotifyRequest(trigger("Robot1"), notification(NotificationEntityInstances.InstantMessage(), RECIPIENT)));
            end = System.currentTimeMillis() + 20000;
            while (messages.isEmpty() && System.currentTimeMillis() < end)
                Thread.sleep(200);
            assertFalse(messages.isEmpty());
            Message im = (Message) messages.get(0);
            // Robot1 is not a registered actor, so its full ID appears in both subject and body.
            assertEquals("KAoS:urn:KAoS#Robot1's MoveTo", im.getSubject());
            assertTrue(im.getBody(), im.getBody().startsWith("urn:KAoS#Robot1 performed a MoveTo"));
            assertEquals(Message.Type.normal, im.getType());
        } finally {
            recipient.disconnect();
        }
        // After the recipient disconnects, presence is polled until the agent's client reports it
        // unavailable.
        assertEquals("unavailable", pollPresence("unavailable"));
    }

    /** A Jabber login the server refuses fails the connect itself, not a later request of the session. */
    @Test(expected = ConnectionFailedException.class)
    public void refusedJabberLoginFailsTheConnect() throws Exception {
        assumeTrue("prosody is not listening on localhost:15222 (.ci/prosody.sh)", _jabber);
        // The constructor itself must throw on the wrong password; the expected exception on the
        // annotation is what passes the test.
        new kaos.notification.im.JabberClient("recipient", "not-the-password", "localhost", 15222);
    }

    /** KaosAgent DOMAIN NICK only initializes (picks the transport) and ends. */
    @Test
    public void kaosAgentInitializesAndEnds() throws Exception {
        Process p = TestPlatform.start(new String[] {"-Dagent.msgtransport=tcp", "-Dkaos.logger.display=4"},
                "kaos.notification.KaosAgent", "TestDomain", "OldStyleAgent");
        // Exit code 0 shows the process ended by itself; the log must also name the transport it
        // picked.
        assertEquals(0, p.waitFor());
        assertTrue(TestPlatform.logOf(p), TestPlatform.logOf(p).contains("Transport is tcp"));
    }

    /** NotifyWnd.main shows its seven sample rows, the sample policy and the status. */
    @Test
    public void notifyWndShowsItsSamples() throws Exception {
        // Opens the sample window in this JVM; it is found among all frames next.
        NotifyWnd.main(new String[0]);
        Frame wnd = null;
        // Title and status label together tell the sample window apart from other visible frames
        // with the same title.
        for (Frame f : Frame.getFrames())
            if (f.isVisible() && "KAoS Notification Agent".equals(f.getTitle()) && texts(f, new ArrayList()).contains("Status: Test status"))
                wnd = f;
        assertTrue(wnd != null);
        List tables = tables(wnd, new ArrayList());
        // In tree order, the first table holds the seven sample rows and the second holds the one
        // sample policy.
        assertEquals(7, ((JTable) tables.get(0)).getRowCount());
        assertEquals(1, ((JTable) tables.get(1)).getRowCount());
        // Disposed so the sample window does not stay among the frames that later tests might
        // search.
        wnd.dispose();
    }

    /**
     * Mode and address come from the obligation: the address is looked up in the ontology by
     * mode, a recipient the ontology does not know is used as the address, and instant messages
     * fall back to e-mail without a Jabber client. Modifier obligations of a notification add
     * their properties to it (here a shift to primary focus, sent with high priority) or, when
     * they name another recipient, become notifications of their own.
     */
    @Test
    public void modeAddressAndModifiersComeFromTheObligations() throws Exception {
        final ActionInstanceDescription trigger = trigger("Robot2");
        final ActionInstanceDescription notification = notification(NotificationEntityInstances.Email(), RECIPIENT);
        // A modifier with no mode and no recipient, only a focus property, so it must merge into
        // the notification rather than be sent alone.
        final ActionInstanceDescription focus = notification(null, null);
        focus.addProperty(property(NotificationActionConcepts.hasFocusOfAttention(), NotificationEntityInstances.ShiftToPrimary()));
        final ActionInstanceDescription second = notification(NotificationEntityInstances.Email(), "second.recipient@mail.example");
        // The stub answers trigger with [notification] and notification with [focus, second].
        notifyObliged(trigger, notification, focus, second);
        // Two mails: the notification carrying the focus property, and the second modifier sent on
        // its own because it names a different recipient.
        assertEquals(2, _smtp.getReceivedMessages().length);
        MimeMessage first = _smtp.getReceivedMessages()[0];
        assertEquals("notify.recipient@mail.example", first.getAllRecipients()[0].toString());
        // Shift to primary focus shows up as X-Priority 1 on the merged mail.
        assertEquals("1", first.getHeader("X-Priority", null));
        assertEquals("second.recipient@mail.example", _smtp.getReceivedMessages()[1].getAllRecipients()[0].toString());

        // Saved as Object and nulled, so the instant-message request below has no Jabber client
        // and must fall back to e-mail.
        Object im = _agent._imClient;
        _agent._imClient = null;
        try {
            _agent.notify(new NotifyRequest(trigger, notification(NotificationEntityInstances.InstantMessage(), RECIPIENT)));
        } finally {
            // The cast restores the field's type; the restore runs in finally so later Jabber
            // tests get the client back.
            _agent._imClient = (kaos.notification.im.JabberClient) im;
        }
        // Index 2 is the third mail of this test, the fallback one, sent to the recipient's Jabber
        // ID as an e-mail address.
        assertEquals("recipient@localhost", _smtp.getReceivedMessages()[2].getAllRecipients()[0].toString());
    }

    /**
     * A notification without a recipient and a modifier obligation that names one: the modifier
     * becomes a notification of its own, to its recipient.
     */
    @Test
    public void modifierWithARecipientOfANotificationWithoutOneIsSent() throws Exception {
        final ActionInstanceDescription trigger = trigger("Robot5");
        // Without a recipient, the notification alone has nowhere to go; only the modifier's
        // recipient yields a mail.
        final ActionInstanceDescription notification = notification(NotificationEntityInstances.Email(), null);
        final ActionInstanceDescription modifier = notification(NotificationEntityInstances.Email(), RECIPIENT);
        notifyObliged(trigger, notification, modifier);
        // Exactly one mail: the modifier's own, not a second one for the notification without a
        // recipient.
        assertEquals(1, _smtp.getReceivedMessages().length);
        assertEquals("notify.recipient@mail.example", _smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
    }

    /**
     * Runs the agent on the trigger while the policies oblige the notification for the trigger
     * and the modifiers for the notification.
     */
    private void notifyObliged(final ActionInstanceDescription trigger, final ActionInstanceDescription notification,
            final ActionInstanceDescription... modifiers) throws Exception {
        // The real checker is kept and restored in finally, so a failed notify cannot leave the
        // stub on the shared agent.
        PolicyChecking checking = _agent._policyChecking;
        // A dynamic proxy stands in for PolicyChecking, so the obligations are fixed by the test
        // and no policies need to be stored.
        _agent._policyChecking = (PolicyChecking) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {PolicyChecking.class},
            (proxy, method, args) -> {
                Vector obligations = new Vector();
                // Only getObligationsForTriggerCondition is answered; every other call on the stub
                // returns null.
                if (!method.getName().equals("getObligationsForTriggerCondition"))
                    return null;
                // Matches by identity, so the agent must pass these very objects: trigger gives
                // [notification], notification gives the modifiers, and any other action gets an
                // empty Vector.
                if (args[0] == trigger)
                    obligations.add(notification);
                else if (args[0] == notification)
                    obligations.addAll(java.util.Arrays.asList(modifiers));
                return obligations;
            });
        try {
            // A request with the trigger alone, so mode, recipient and modifiers come only from
            // the stubbed obligations.
            _agent.notify(new NotifyRequest(trigger));
        } finally {
            _agent._policyChecking = checking;
        }
    }

    /** Subject: severity, actor, action and status; body: actor, action and the properties. */
    @Test
    public void subjectAndBodyAreComposedFromTheTrigger() throws Exception {
        ActionInstanceDescription trigger = trigger("Robot3");
        // Severity Critical is expected both as the subject's prefix suffix "KAoS Critical" and as
        // a property line in the body.
        trigger.addProperty(property(NotificationActionConcepts.hasSeverity(), NotificationEntityInstances.severityCritical()));
        // Status Completed is expected to end the subject after the action name.
        trigger.addProperty(property(ActionStatusConcepts.hasStatus(), "http://ontology.ihmc.us/ActionStatus.owl#Completed"));
        NotifyRequest request = new NotifyRequest(trigger);
        // an actor the directory does not know keeps its ID as its name
        assertEquals("KAoS Critical:urn:KAoS#Robot3's MoveTo Completed", request.get_subject(false));
        // get_body(false) is the full body; get_body(true) is the abbreviated one without the
        // "performed a" sentence.
        String body = request.get_body(false);
        assertTrue(body, body.startsWith("urn:KAoS#Robot3 performed a MoveTo with the following properties:\n"));
        assertTrue(body, body.contains("\nhasSeverity = Critical "));
        assertFalse(request.get_body(true).contains("performed a"));

        // With an explicit subject and body, the short subject is that subject alone; the full
        // subject adds "- " and the composed one; the full body puts the text, then a blank line,
        // then the composed body.
        request = new NotifyRequest(trigger, "Lab alarm", "Check the lab.");
        assertEquals("Lab alarm", request.get_subject(true));
        assertTrue(request.get_subject(false).startsWith("Lab alarm- Critical:urn:KAoS#Robot3's MoveTo"));
        assertTrue(request.get_body(false).startsWith("Check the lab.\n\nurn:KAoS#Robot3 performed a MoveTo"));
    }

    /**
     * A recipient without an address, named by a notify action or by the request itself, and an
     * unreachable mail server: nothing is sent or shown.
     */
    @Test
    public void noAddressAndNoMailServerSendNothing() throws Exception {
        int rows = sentRows();
        // No address found through a notify action's recipient.
        _agent.notify(new NotifyRequest(trigger("Robot4"), notification(NotificationEntityInstances.Email(), NO_ADDRESS)));
        // No address found through a recipient and mode given on the request itself.
        _agent.notify(new NotifyRequest(trigger("Robot4"), "Lab alarm", "Check the lab.", NO_ADDRESS, NotificationEntityInstances.Email()));

        EmailClient email = _agent._emailClient;
        // A freshly found free port with nothing listening, so the mail client built next cannot
        // deliver.
        System.setProperty(EmailClient.SMTP_PORT_PROPERTY, String.valueOf(TestPlatform.freePort()));
        try {
            // A new client is needed because the port property is read when a client is
            // constructed.
            _agent._emailClient = new EmailClient();
            _agent.notify(new NotifyRequest(trigger("Robot4"), notification(NotificationEntityInstances.Email(), RECIPIENT)));
        } finally {
            // The property is restored before the field, so the shared client and property agree
            // again for later tests.
            System.setProperty(EmailClient.SMTP_PORT_PROPERTY, String.valueOf(_smtpPort));
            _agent._emailClient = email;
        }
        // None of the three requests may reach GreenMail or add a row to the window.
        assertEquals(0, _smtp.getReceivedMessages().length);
        assertEquals(rows, sentRows());
    }

    // ------------------------------------------------------------------------------------------

    /** An obligation policy as PolicyManagementImpl.createObligation builds one. */
    private static PolicyMsg obligation(String name, String actorID, String agentID, String mode) throws Exception {
        // The policy ID; the name also prefixes the trigger, notification and constraint class
        // names, so each policy's classes stay distinct.
        String policyID = "urn:KAoS#" + name;
        // Trigger class: a MoveTo performed by the given actor.
        KAoSClassBuilderImpl trigger = new KAoSClassBuilderImpl("#" + name + "Trigger");
        trigger.addImmediateBaseClass(RobotActionConcepts.MoveTo());
        trigger.addPropertyRangeInstance(ActionConcepts.performedBy(), actorID);
        // Controlled class: a NotificationAction performed by the agent, with the given mode and
        // RECIPIENT as the recipient.
        KAoSClassBuilderImpl controls = new KAoSClassBuilderImpl("#" + name + "Notification");
        controls.addImmediateBaseClass(NotificationActionConcepts.NotificationAction());
        controls.addPropertyRangeInstance(ActionConcepts.performedBy(), agentID);
        controls.addPropertyRangeInstance(NotificationActionConcepts.hasNotificationMode(), mode);
        controls.addPropertyRangeInstance(NotificationActionConcepts.hasRecipientRestriction(), RECIPIENT);
        // Constraint that the obligation finish before the triggering action starts.
        ObligationConstraintsBuilder constraint = new ObligationConstraintsBuilder("#" + name + "Constraint");
        constraint.addImmediateBaseClass(PolicyConcepts.FinishBeforeRefActionStart());

        // A positive obligation with priority 1, assembled from the trigger, constraint and
        // controlled classes above.
        KAoSPolicyBuilderImpl builder = new KAoSPolicyBuilderImpl();
        builder.setPolicyIDAndModalityType(policyID, PolicyConcepts.PosObligationPolicy());
        builder.setPolicyName(name);
        builder.setPriority(1);
        builder.setTriggerActionClass(trigger);
        builder.setObligationConstraints(constraint);
        builder.setControlsActionClass(controls);

        // One subject covering the whole Actor class.
        Vector subjects = new Vector();
        subjects.add(new SubjectMsg(ActorConcepts.Actor(), ActorConcepts.Actor(), "Actor Class"));
        // The message the directory stores; the built ontology policy travels in the
        // ONTOLOGY_CONTENT attribute.
        PolicyMsg msg = new PolicyMsg(policyID, name, name, RobotActionConcepts.MoveTo(), "", subjects, true);
        msg.setModality(PolicyConcepts.PosObligationPolicy());
        msg.setPriority("1");
        msg.setAttribute(new AttributeMsg("ONTOLOGY_CONTENT", builder.getPolicy(), true));
        return msg;
    }

    private static ActionInstanceDescription trigger(String actor) throws Exception {
        // A MoveTo named "move" performed by urn:KAoS#<actor>; the directory is not asked to know
        // that actor.
        return new ActionInstanceDescriptionImpl("move", RobotActionConcepts.MoveTo(), "urn:KAoS#" + actor);
    }

    /**
     * A notify action by the agent; a null mode or recipient leaves that property out, which is
     * how the focus modifier and a notification without a recipient are built.
     */
    private static ActionInstanceDescription notification(String mode, String recipient) throws Exception {
        ActionInstanceDescription aid = new ActionInstanceDescriptionImpl("notify", NotificationActionConcepts.NotificationAction(),
                _agent.getAgentDescription().getEntityNameAsString());
        if (mode != null)
            aid.addProperty(property(NotificationActionConcepts.hasNotificationMode(), mode));
        if (recipient != null)
            aid.addProperty(property(NotificationActionConcepts.hasRecipientRestriction(), recipient));
        return aid;
    }

    private static OntPropertyDescriptionImpl property(String name, String value) throws Exception {
        // A property with a single value.
        OntPropertyDescriptionImpl prop = new OntPropertyDescriptionImpl(name);
        prop.addValue(value);
        return prop;
    }

    private static String pollPresence(String wanted) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Polls every 200 ms for up to 20 seconds; it returns the last answer, so a failing
        // assertEquals shows the presence actually reported.
        while (!wanted.equals(_agent._imClient.checkPresence("recipient@localhost")) && System.currentTimeMillis() < end)
            Thread.sleep(200);
        return _agent._imClient.checkPresence("recipient@localhost");
    }

    private static List recipients() throws Exception {
        // Only the first recipient of each mail is collected, in the order GreenMail received
        // them.
        List to = new ArrayList();
        for (MimeMessage mail : _smtp.getReceivedMessages())
            to.add(mail.getAllRecipients()[0].toString());
        return to;
    }

    private static String body(MimeMessage mail) throws Exception {
        // CRLF becomes LF so the \n in expected texts match; the cast expects a plain text body.
        return ((String) mail.getContent()).replace("\r\n", "\n");
    }

    private static int sentRows() {
        // The first table found, depth first, in the agent's window is the one counted as sent
        // rows.
        return ((JTable) tables(_agent._notifyWnd, new ArrayList()).get(0)).getRowCount();
    }

    private static List tables(Container c, List found) {
        // Depth-first in component order; a JTable is collected without being searched further, so
        // index 0 is the first table in tree order.
        for (Component child : c.getComponents()) {
            if (child instanceof JTable)
                found.add(child);
            else if (child instanceof Container)
                tables((Container) child, found);
        }
        return found;
    }

    private static List texts(Container c, List found) {
        // Same walk as tables, collecting the text of every JLabel found.
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel)
                found.add(((JLabel) child).getText());
            else if (child instanceof Container)
                texts((Container) child, found);
        }
        return found;
    }

    private static boolean portOpen(int port) {
        // Success of the connect alone means the port is open; try-with-resources closes the
        // socket at once, and any exception counts as closed.
        try (Socket s = new Socket("localhost", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
