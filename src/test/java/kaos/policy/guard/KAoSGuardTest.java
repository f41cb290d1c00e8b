/*
 * Runs integration tests on a KAoS guard and on the directory's policy checks. A static setup
 * builds one guard in this JVM and registers a robot under it. The job tests start demo programs
 * as separate processes, wait for their output and type into their standard input. The rule tests
 * put hand-built policies straight into the shared guard and ask it for decisions. Policies sent
 * through PolicyManagementImpl or directory updates arrive asynchronously, so tests poll
 * (waitForPolicy, directoryRefusal) or sleep rather than assume delivery. The directory-side tests
 * remove the policies they add in finally blocks.
 */
package kaos.policy.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.agent.TransportMessage;
import javax.agent.service.directory.AlreadyRegisteredException;
import javax.agent.service.transport.MessageListener;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.ObjectProperty;

import org.junit.BeforeClass;
import org.junit.Test;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.OntInstanceDescription;
import kaos.core.csi.OntInstanceDescriptionImpl;
import kaos.core.csi.OntPropertyDescription;
import kaos.core.csi.policy.PolicyManagementImpl;
import kaos.core.csi.registration.Registration;
import kaos.core.csi.usecase.legacy.vocabulary.LegacySystemActionConcepts;
import kaos.core.csi.usecase.legacy.vocabulary.LegacySystemActorConcepts;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.DefaultDomainDescription;
import kaos.core.service.directory.DirectoryServiceProxy;
import kaos.core.service.directory.KAoSAgentDescription;
import kaos.core.service.directory.KAoSAgentDirectoryServiceProxy;
import kaos.core.util.AttributeMsg;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.Msg;
import kaos.core.util.MsgUtils;
import kaos.core.util.PolicyMsg;
import kaos.core.util.SubjectMsg;
import kaos.core.util.UniqueIdentifier;
import kaos.kpat.applet.ClassBuilderUtils;
import kaos.ontology.roleValueMap.KAoSRoleValueMap;
import kaos.ontology.roleValueMap.KAoSRoleValueMapContainer;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.util.SerializableOntModelImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActionStatusConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.DomainManagementActionConcepts;
import kaos.ontology.vocabulary.OWLConcepts;
import kaos.ontology.vocabulary.PolicyActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.ontology.vocabulary.computing.ComputingActionConcepts;
import kaos.policy.history.ActionHistoryBuilder;
import kaos.policy.information.PolicyInformation;
import kaos.policy.information.PolicyInformationManager;
import kaos.policy.util.KAoSConditionBuilder;
import kaos.policy.util.KAoSPolicyBuilderImpl;
import kaos.robots.ontology.RobotActionConcepts;
import kaos.test.TestPlatform;

/**
 * The guard's jobs against the test directory service, each demo in its own JVM with its README
 * arguments, then the guard's rules. A guarded robot runs in this JVM under a guard made directly
 * (not through GuardRetriever, so the other tests of this JVM see no guard); the directory sends
 * it the policies on robots, and the rules are checked with policies put into it directly.
 */
public class KAoSGuardTest {

    private static KAoSAgentDirectoryServiceProxy _dir;
    /**
     * Creates, adds and removes directory policies by actor class or domain. forbid() and most
     * cleanup in finally blocks go through it.
     */
    private static PolicyManagementImpl _pm;
    /**
     * The guard under test, shared by every test. Policies the rule tests put into it are not all
     * removed, so each rule test uses its own actor URN and its policies match only its own
     * checks.
     */
    private static KAoSGuard _guard;
    /**
     * Full entity name of the registered robot as getEntityNameAsString returns it. Tests use it
     * as the actor of the actions they check.
     */
    private static String _robot;

    @BeforeClass
    public static void startGuardedRobot() throws Exception {
        // Called before any proxy is fetched, so the directory the tcp proxies talk to is in place
        // first.
        TestPlatform.directory();
        _dir = KAoSBootstrapper.getKAoSDirectoryProxyForTransport("tcp");
        _pm = new PolicyManagementImpl();
        _pm.initialize("tcp");
        // Gives the policy information reader the directory proxy before the guard is built and
        // policies start arriving.
        PolicyInformationManager.setDirProxy(_dir);
        // The guard covers only TestDomain, and the robot is created with this same vector.
        // Policies on TestDomain therefore reach the guard, and policies on other domains do not
        // (see policyForOneDomainIsNotAppliedInAnother).
        Vector domains = new Vector();
        domains.add("TestDomain");
        _guard = new KAoSGuard("GuardTestGuard", domains, KAoSBootstrapper.getKAoSServiceRootForTransport("tcp"), null, null);
        // The transport is set before CSIFactory.getRegistration() is called on the next line and
        // before any test uses CSIFactory.
        CSIFactory.setCurrentTransport("tcp");
        KAoSAgentDescription robot = CSIFactory.getRegistration().createKAoSAgentDescription(null, "GuardTestRobot", domains, "tcp", null);
        // The type is set before newAgent, so the guard knows the robot as a Robot and policies
        // forbidding the Robot actor class apply to it.
        robot.setEntityOntologicalType(ActorConcepts.Robot());
        _guard.newAgent(robot, null);
        // The name is read back because createKAoSAgentDescription derives it from
        // "GuardTestRobot"; comparisons need the exact form.
        _robot = robot.getEntityNameAsString();
    }

    // ---------------------------------------------------------------- helpers

    private static boolean allowed(String actor, String action, String prop, String value) throws Exception {
        // With prop null the map stays empty, so the action carries only its class and actor. For
        // example, allowed(_robot, MoveTo, movingTo, area) checks a move whose movingTo value is
        // area.
        HashMap props = new HashMap();
        if (prop != null)
            props.put(prop, value);
        // A permission check passes by returning and refuses by throwing SecurityException, mapped
        // here to true and false. Any other exception propagates and fails the test.
        try {
            _guard.checkPermission(new ActionPermission(actor, new ActionInstanceDescriptionImpl(null, action, actor, props)), null);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    private static void waitForPolicy(String id) throws Exception {
        // Polls up to 150 times, 200 ms apart, which is about 30 seconds, and stops as soon as the
        // guard holds the policy.
        for (int i = 0; i < 150 && _guard.getPolicy(id) == null; i++)
            Thread.sleep(200);
        // Asserting again after the loop turns a timeout into a failure that names the missing id.
        assertNotNull("policy " + id + " not received", _guard.getPolicy(id));
    }

    /** A controlled action class as PolicyManagementImpl builds one, performed by the given actor instance (or anyone). */
    private static KAoSClassBuilderImpl action(String action, String actor) throws Exception {
        // The class name combines the action, "Control" and a fresh UID, so two calls for the same
        // action still give distinct classes.
        KAoSClassBuilderImpl c = new KAoSClassBuilderImpl(ClassBuilderUtils.generateClassNameForPolicy(action, "Control", UniqueIdentifier.GenerateUID()));
        c.addImmediateBaseClass(action);
        // A null actor leaves performedBy open, so the controlled class covers the action by any
        // actor.
        if (actor != null)
            c.addPropertyRangeInstance(ActionConcepts.performedBy(), actor);
        return c;
    }

    private static KAoSPolicyBuilderImpl policy(String modality, int priority, KAoSClassBuilderImpl controls) throws Exception {
        // Each call gets a fresh urn:KAoS#policy-<uid> id. The four-argument overload lets
        // policyUpdateReplacesThePolicyOfTheSameId reuse one id for two policies.
        return policy("urn:KAoS#policy-" + UniqueIdentifier.GenerateUID(), modality, priority, controls);
    }

    private static KAoSPolicyBuilderImpl policy(String id, String modality, int priority, KAoSClassBuilderImpl controls) throws Exception {
        KAoSPolicyBuilderImpl b = new KAoSPolicyBuilderImpl();
        b.setPolicyIDAndModalityType(id, modality);
        b.setPolicyName("GuardTestPolicy");
        b.setPriority(priority);
        b.setControlsActionClass(controls);
        return b;
    }

    /** Puts the policy into the guard directly, read as the guard reads policies. */
    private static String put(KAoSPolicyBuilderImpl b) throws Exception {
        // The builder is read into a PolicyInformation as the guard reads received policies. The
        // returned id lets tests refresh or remove that policy later.
        PolicyInformation pi = PolicyInformationManager.readPolicyFromBuilder(b);
        _guard.addPolicy(pi);
        return pi.getPolicyID();
    }

    private static PolicyMsg msg(KAoSPolicyBuilderImpl b, String type, String subject, String scope) throws Exception {
        // The message carries one subject, whose scope is "Actor Class", "Domain" or "Actor
        // Instance". That scope decides which guards the directory sends it to.
        Vector subjects = new Vector();
        subjects.add(new SubjectMsg(subject, subject, scope));
        PolicyMsg m = new PolicyMsg(b.getPolicyID(), "GuardTestPolicy", "", type, "", subjects, true);
        // Modality and priority are copied from the builder, the priority as a decimal string. The
        // policy's ontology travels as the ONTOLOGY_CONTENT attribute.
        m.setModality(b.getModalityType());
        m.setPriority(Integer.toString(b.getPriority()));
        m.setAttribute(new AttributeMsg("ONTOLOGY_CONTENT", b.getPolicy(), true));
        return m;
    }

    /** The directory's refusal of the action once its guard has the policy, or null if it is still allowed after 15 s. */
    private static String directoryRefusal(ActionInstanceDescription aid) throws Exception {
        // Asks up to 75 times, sleeping 200 ms only after an allowed answer, so it gives up after
        // about 15 seconds. The first SecurityException's message is returned as soon as the
        // directory's guard has the policy.
        for (int i = 0; i < 75; i++) {
            try {
                _dir.checkPermission(new ActionPermission(aid.getActor(), aid), null);
                Thread.sleep(200);
            } catch (SecurityException e) {
                return e.getMessage();
            }
        }
        return null;
    }

    private static void update(Vector added, Vector removed) throws Exception {
        // The middle vector holds replacements of existing policies and is always empty here.
        // policyUpdateReplacesThePolicyOfTheSameId uses that slot on the guard directly.
        _dir.updatePolicies(added, new Vector(), removed);
    }

    private static Vector v(Object... o) {
        // The fixed-size list from Arrays.asList is copied into a Vector, the type the KAoS calls
        // take.
        return new Vector(java.util.Arrays.asList(o));
    }

    /** A negative authorization on the action for an actor class, put into the directory. */
    private static String forbid(String actorClass, String action) throws Exception {
        // Builds a negative authorization at priority 1 whose subject is an actor class, with the
        // class URI given both as subject id and name. addPolicy then sends it, and the id is
        // returned so finally blocks can remove it.
        String id = _pm.createPolicy("GuardTestForbid", "", 1, "Actor Class", actorClass, actorClass, action, PolicyConcepts.NegAuthorizationPolicy());
        _pm.addPolicy(id);
        return id;
    }

    /** Negative authorization of logins by agents once the history holds min failed logins. */
    private static KAoSPolicyBuilderImpl tooManyFailedLogins(int min) throws Exception {
        String login = ComputingActionConcepts.LoginAction();
        // The controlled action is any login performed by a member of the Agent class.
        KAoSClassBuilderImpl controls = action(login, null);
        controls.setPropertyRangeClass(ActionConcepts.performedBy(), ActorConcepts.Agent());
        // The history counts logins whose status is the default failure status.
        KAoSClassBuilderImpl failed = action(login, null);
        failed.addPropertyRangeInstance(ActionStatusConcepts.hasStatus(), ActionStatusConcepts.DefaultFailureActionStatus());
        // One UID names both the history and the condition, tying them to this policy.
        String uid = UniqueIdentifier.GenerateUID();
        ActionHistoryBuilder history = new ActionHistoryBuilder("urn:KAoS#History-" + uid);
        history.setRegisteredAction(failed);
        // With min 2, a login is refused once two failed logins are logged. In
        // historyConditionCountsTheLoggedActions, one logged failure still allows the login and
        // the second refuses it.
        history.setMinCardinality(min);
        KAoSConditionBuilder condition = new KAoSConditionBuilder();
        condition.setConditionClassName("urn:KAoS#Condition-" + uid);
        condition.setPertinentHistoryClass(history);
        // Priority 2 lets this negative policy outrank or tie the priority-1 policies used
        // elsewhere.
        KAoSPolicyBuilderImpl b = policy(PolicyConcepts.NegAuthorizationPolicy(), 2, controls);
        b.setConditionActionClass(condition);
        return b;
    }

    private static void type(Process p, String line) throws Exception {
        OutputStream in = p.getOutputStream();
        // A newline ends the line for the program reading its input, and the flush delivers it at
        // once rather than leaving it buffered.
        in.write((line + "\n").getBytes());
        in.flush();
    }

    private static int count(String text, String part) {
        int n = 0;
        // The search resumes one character after each hit, so overlapping hits count too; "aaa"
        // holds "aa" twice.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
            n++;
        return n;
    }

    private static String[] firstLogin(String out, String pattern) {
        // The tests pass a pattern whose groups are a login name and a pwd-number password, taken
        // from a line such as " name pwd12".
        Matcher m = Pattern.compile(pattern).matcher(out);
        // The whole output is the failure message, so a missing match shows what the program
        // printed.
        assertTrue(out, m.find());
        return new String[] {m.group(1), m.group(2)};
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void directoryGuardRefusesARegistrationAPolicyForbids() throws Exception {
        // Forbids robots from registering, so the guarded demo, itself a robot, must be refused.
        String id = forbid(ActorConcepts.Robot(), DomainManagementActionConcepts.RegisterAction());
        Process a = null;
        try {
            // The policy must have reached the guard before the demo starts, or its registration
            // could be checked too early and pass.
            waitForPolicy(id);
            a = TestPlatform.start("kaos.core.service.boot.usecase.KAoSGuardedUsecase1", "-name", "GuardJobRefused", "-transport", "tcp");
            // Waits up to 60 s for the refusal naming the demo's agent. The returned output must
            // also name the forbidding policy.
            String out = TestPlatform.waitFor(a, "Registration not allowed for urn:KAoS#GuardJobRefused", 60000);
            assertTrue(out, out.contains("forbidden by policy " + id));
        } finally {
            _pm.removePolicy(id);
            // The process is destroyed only if it was started; the policy is removed either way.
            if (a != null)
                a.destroy();
        }
    }

    @Test
    public void restrictedAreaRefusesAMoveIntoItOnly() throws Exception {
        // The policy manager run as its own program adds its demo policies and prints "done" when
        // finished, which can take up to 2 minutes.
        Process pm = TestPlatform.start("kaos.core.csi.policy.PolicyManagementImpl");
        TestPlatform.waitFor(pm, "done", 120000);
        String area = null;
        // Looks through the guard's policies every 200 ms, up to 150 rounds, for one whose
        // controlled action restricts movingTo. The first instance of that range is taken as the
        // restricted area.
        for (int i = 0; i < 150 && area == null; i++) {
            for (Object o : _guard.getAllPolicies()) {
                PolicyInformation pi = (PolicyInformation) o;
                if (pi.getControlsAction().getProperty(ActionConcepts.movingTo()) != null)
                    area = (String) pi.getControlsAction().getProperty(ActionConcepts.movingTo()).getAllInstances().iterator().next();
            }
            Thread.sleep(200);
        }
        assertNotNull(area);
        // A move into the area is refused, while a move to any other place is still allowed.
        assertFalse(allowed(_robot, RobotActionConcepts.MoveTo(), ActionConcepts.movingTo(), area));
        assertTrue(allowed(_robot, RobotActionConcepts.MoveTo(), ActionConcepts.movingTo(), "urn:KAoS#Elsewhere"));
    }

    @Test
    public void guardedUsecaseChecksEachMessageAgainstThePolicies() throws Exception {
        // AgentA is a guarded demo that checks each message it receives against its guard.
        Process a = TestPlatform.start("kaos.core.service.boot.usecase.KAoSGuardedUsecase1", "-name", "AgentA", "-transport", "tcp");
        String id = null;
        try {
            TestPlatform.waitFor(a, "AgentA waiting for incoming messages", 60000);
            // A KAoSUsecase20New run sends AgentA a message and exits; with no policy yet, AgentA
            // grants it.
            TestPlatform.waitFor(TestPlatform.start("kaos.core.service.boot.usecase.KAoSUsecase20New", "-name", "GuardJobB", "-transport", "tcp"), "done", 60000);
            TestPlatform.waitFor(a, " Permission granted for action", 30000);
            // Forbids communication by robots once the first message has been granted.
            id = forbid(ActorConcepts.Robot(), ActionConcepts.CommunicationAction());
            waitForPolicy(id);
            // each message is checked again; the policy reaches AgentA's guard soon after this one's
            for (int i = 0; i < 5 && !TestPlatform.logOf(a).contains("Permission *not* granted"); i++)
                TestPlatform.waitFor(TestPlatform.start("kaos.core.service.boot.usecase.KAoSUsecase20New", "-name", "GuardJobB" + i, "-transport", "tcp"), "done", 60000);
            // Once refused, the output must name the new policy as the reason.
            String out = TestPlatform.waitFor(a, "Permission *not* granted", 30000);
            assertTrue(out, out.contains("forbidden by policy " + id));
        } finally {
            if (id != null)
                _pm.removePolicy(id);
            // AgentA is destroyed even when a wait fails, so no demo outlives the test.
            a.destroy();
        }
    }

    @Test
    public void loginAgentPassesTheRightPasswordAndIsRefusedByALoginPolicy() throws Exception {
        Process p = TestPlatform.start("kaos.core.csi.usecase.LoginSimulationAgent");
        String id = null;
        try {
            // The agent prints its known users with their passwords before asking for a login; the
            // first pair is used.
            String[] login = firstLogin(TestPlatform.waitFor(p, "enter login name", 60000), "\n (\\w+) (pwd\\d+)\n");
            type(p, login[0]);
            type(p, login[1]);
            TestPlatform.waitFor(p, "Logged in to the system", 30000);
            // Logging out returns the agent to its prompt, so the same credentials can be typed
            // again under the new policy.
            type(p, "logout");
            // Forbids logins by any Agent, so the second, correct login must be refused.
            id = forbid(ActorConcepts.Agent(), ComputingActionConcepts.LoginAction());
            Thread.sleep(3000); // the policy reaches the agent's guard
            type(p, login[0]);
            type(p, login[1]);
            TestPlatform.waitFor(p, "Policy forbids this login action!", 30000);
        } finally {
            if (id != null)
                _pm.removePolicy(id);
            p.destroy();
        }
    }

    @Test
    public void loginAgentCountsAWrongPasswordThatAPolicyOnFailedLoginsForbids() throws Exception {
        String login = ComputingActionConcepts.LoginAction();
        // The controlled class is a failed login by an Agent, so this policy is about logins with
        // failure status only.
        KAoSClassBuilderImpl failed = action(login, null);
        failed.setPropertyRangeClass(ActionConcepts.performedBy(), ActorConcepts.Agent());
        failed.addPropertyRangeInstance(ActionStatusConcepts.hasStatus(), ActionStatusConcepts.DefaultFailureActionStatus());
        // Sent through the directory as an update with the Agent class as subject, so the login
        // agent's guard receives it.
        PolicyMsg m = msg(policy(PolicyConcepts.NegAuthorizationPolicy(), 2, failed), login, ActorConcepts.Agent(), "Actor Class");
        Process p = TestPlatform.start("kaos.core.csi.usecase.LoginSimulationAgent");
        try {
            String[] user = firstLogin(TestPlatform.waitFor(p, "enter login name", 60000), "\n (\\w+) (pwd\\d+)\n");
            update(v(m), new Vector());
            Thread.sleep(3000); // the policy reaches the agent's guard
            type(p, user[0]);
            // A wrong password makes a failed attempt. The test checks that the agent counts it as
            // its first failed attempt while the policy is in place.
            type(p, "wrong");
            TestPlatform.waitFor(p, "# Failed LOGIN attempts so far for this username: 1", 30000);
        } finally {
            // Removal sends the same message in the removed vector.
            update(new Vector(), v(m));
            p.destroy();
        }
    }

    @Test
    public void historyAgentRefusesAfterTooManyFailedLogins() throws Exception {
        // The condition is met once two failed logins are logged.
        PolicyMsg m = msg(tooManyFailedLogins(2), ComputingActionConcepts.LoginAction(), ActorConcepts.Agent(), "Actor Class");
        Process p = TestPlatform.start("kaos.policy.history.HistoryAgent", "-name", "GuardJobHistory", "-transport", "tcp");
        try {
            String[] login = firstLogin(TestPlatform.waitFor(p, "enter login name", 60000), "\n (\\w+) (pwd\\d+)\n");
            update(v(m), new Vector());
            Thread.sleep(3000); // the policy reaches the agent's guard
            type(p, login[0]);
            type(p, login[1]);
            TestPlatform.waitFor(p, "logged in to the system", 30000);
            type(p, "logout");
            // After one good login and two wrong passwords, the agent reports three attempts, and
            // its log shows the failure message exactly twice.
            for (int i = 0; i < 2; i++) {
                type(p, login[0]);
                type(p, "wrong");
            }
            TestPlatform.waitFor(p, "# attempts so far 3", 30000);
            assertEquals(2, count(TestPlatform.logOf(p), "incorrect password! login failed!"));
            // With two failures logged, the history condition holds, so even the correct password
            // is refused.
            type(p, login[0]);
            type(p, login[1]);
            TestPlatform.waitFor(p, "policy forbids this login action!", 30000);
        } finally {
            update(new Vector(), v(m));
            p.destroy();
        }
    }

    @Test
    public void historyAgentAnswersAMethodCallRequest() throws Exception {
        // Collects every message the caller receives, unwrapped, for the test thread to poll.
        final LinkedBlockingQueue received = new LinkedBlockingQueue();
        KAoSAgentDescription caller = CSIFactory.getRegistration().createKAoSAgentDescription(null, "GuardTestCaller", v("TestDomain"), "tcp", null);
        // The listener is bound before the history agent starts, so a reply cannot arrive before
        // anyone is listening.
        CSIFactory.getTransportSupport().bindMsgListenerToTransport(new MessageListener() {
            public void receiveMessage(TransportMessage tm) {
                received.add(MsgUtils.unwrapMsgContent(tm));
            }
        }, "GuardTestCaller", caller);
        Process p = TestPlatform.start("kaos.policy.history.HistoryAgent", "-name", "GuardJobCall", "-transport", "tcp");
        try {
            TestPlatform.waitFor(p, "enter login name", 60000);
            // The agent is looked up by the name given with -name once its prompt shows it is
            // running.
            KAoSAgentDescription agent = CSIFactory.getQueryRegistration().getActor("GuardJobCall");
            CSIFactory.getTransportSupport().sendMessageTo(caller, agent, new MethodCallRequestMsg("getName", new Vector()));
            // poll returns null after 30 s with no message, which assertNotNull then reports.
            MethodCallResultMsg reply = (MethodCallResultMsg) received.poll(30, TimeUnit.SECONDS);
            assertNotNull(reply);
            // A getName request with no arguments must be answered with the agent's -name value.
            assertEquals("GuardJobCall", reply.getResult());
        } finally {
            p.destroy();
        }
    }

    @Test
    public void legacyActionIsForbiddenByAPolicyOnTheLegacySystemAction() throws Exception {
        Process c = TestPlatform.start("kaos.core.csi.usecase.legacy.LegacySystemClient", "-transport", "tcp");
        String id = null;
        try {
            // The first run, with no policy, shows that the client's request does reach the legacy
            // system.
            TestPlatform.waitFor(c, "Received request for legacy action", 60000);
            c.destroy();
            id = forbid(LegacySystemActorConcepts.LegacySystemUser(), LegacySystemActionConcepts.LegacySystemAction());
            // Gives the new policy 2 seconds to reach the guards before the client runs again.
            Thread.sleep(2000);
            c = TestPlatform.start("kaos.core.csi.usecase.legacy.LegacySystemClient", "-transport", "tcp");
            // The second run must reach its final prompt without the legacy system ever receiving
            // the request.
            String out = TestPlatform.waitFor(c, "to request an action from the system!!!", 60000);
            assertFalse(out, out.contains("Received request for legacy action"));
        } finally {
            if (id != null)
                _pm.removePolicy(id);
            c.destroy();
        }
    }

    /** The answers PolicyDisclosureTestAgent's dialog shows: domains, and its three tabs through the directory. */
    @Test
    public void policyDisclosureAnswersThroughTheDirectory() throws Exception {
        // Domain names come back as full URNs, not the bare "TestDomain".
        assertTrue(_dir.getDomainNames().contains("urn:KAoS#TestDomain"));
        ActionInstanceDescription login = new ActionInstanceDescriptionImpl(null, ComputingActionConcepts.LoginAction(), _robot);
        // Returning without SecurityException shows the robot's login is allowed before the policy
        // exists.
        _dir.checkPermission(new ActionPermission(_robot, login), null);
        String id = forbid(ActorConcepts.Robot(), ComputingActionConcepts.LoginAction());
        try {
            // Null here, a timeout, would make the next assertion fail on a null refusal.
            String refusal = directoryRefusal(login);
            assertTrue(refusal, refusal.contains(id));
            Vector props = v(ComputingActionConcepts.hasUsername());
            // Asks for allowable values of the one property hasUsername and expects exactly one
            // entry.
            assertEquals(1, _dir.getAllowableValuesForActionProperties(props, login, false).size());
            assertNotNull(_dir.getObligationsForTriggerCondition(login));
        } finally {
            _pm.removePolicy(id);
        }
    }

    /**
     * A negative authorization whose subject is a domain, as the editor writes it (the domain as
     * the actor instance), refuses the domain's members, through their own guard and through the
     * directory, and not an agent of another domain.
     */
    @Test
    public void domainPolicyRefusesTheDomainsMembersOnly() throws Exception {
        String action = ComputingActionConcepts.OpenSocketAction();
        Registration reg = CSIFactory.getRegistration();
        // The outsider belongs only to the other domain, so policies on TestDomain must not apply
        // to it.
        KAoSAgentDescription outsider = reg.createKAoSAgentDescription(null, "GuardTestOutsider", v(otherDomain()), "tcp", null);
        reg.registerEntity(outsider, false, false);
        // The subject is the domain itself: scope "Domain", the domain URN and its name.
        String id = _pm.createPolicy("GuardTestDomain", "", 1, "Domain", "urn:KAoS#TestDomain", "TestDomain", action, PolicyConcepts.NegAuthorizationPolicy());
        _pm.addPolicy(id);
        try {
            waitForPolicy(id);
            // The same guard refuses the robot, a TestDomain member, and allows the outsider.
            assertFalse(allowed(_robot, action, null, null));
            assertTrue(allowed(outsider.getEntityNameAsString(), action, null, null));
            String refusal = directoryRefusal(new ActionInstanceDescriptionImpl(null, action, _robot));
            assertTrue(refusal, refusal.contains(id));
            ActionInstanceDescription open = new ActionInstanceDescriptionImpl(null, action, outsider.getEntityNameAsString());
            // The directory must also let the outsider open a socket; a SecurityException here
            // would fail the test.
            _dir.checkPermission(new ActionPermission(outsider.getEntityNameAsString(), open), null);
        } finally {
            _pm.removePolicy(id);
        }
    }

    /**
     * With logging on, the directory's guard logs each check a policy decides as the administration
     * tool's Guard tab reads it (begin time, checked action, deciding policy), and no check that no
     * policy decides; the tab's query finds it with "All" and within a time window.
     */
    @Test
    public void checksAreLoggedAsTheGuardTabReadsThem() throws Exception {
        // The cast exposes the logging and log-query calls, which this test reaches through the
        // DirectoryServiceProxy type.
        DirectoryServiceProxy dir = (DirectoryServiceProxy) _dir;
        String guard = "urn:KAoS#DS-GUARD";
        String action = ComputingActionConcepts.CloseConnectionAction();
        String id = forbid(ActorConcepts.Robot(), action);
        // Logging is turned on before the checks and back off in finally, so later tests start
        // without logging.
        dir.setGuardLoggingState(Boolean.TRUE, guard);
        try {
            // The start time bounds the window query below.
            long start = System.currentTimeMillis();
            assertNotNull(directoryRefusal(new ActionInstanceDescriptionImpl(null, action, _robot)));
            // No policy decides a monitor action, so this check is allowed and must not be logged;
            // checks() fails on any entry without a deciding policy.
            ActionInstanceDescription undecided = new ActionInstanceDescriptionImpl(null, ActionConcepts.MonitorAction(), _robot);
            _dir.checkPermission(new ActionPermission(_robot, undecided), null);
            // Expected line from checks(): logging action class, actor, checked action class, and
            // the deciding policies in brackets as the values set prints them.
            String refused = PolicyActionConcepts.DisclosePolicyAction() + " " + _robot + " " + action + " [" + id + "]";
            // The window runs from just before the refused check to now, so the entry must fall
            // inside it.
            String window = checks(dir.getSpecifiedLogs("", "", String.valueOf(start), String.valueOf(System.currentTimeMillis()), Boolean.FALSE, guard));
            assertTrue(window, window.contains(refused));
            // Empty strings for all bounds are how "All" asks for every entry.
            String all = checks(dir.getSpecifiedLogs("", "", "", "", Boolean.FALSE, guard));
            assertTrue(all, all.contains(refused));
        } finally {
            dir.setGuardLoggingState(Boolean.FALSE, guard);
            _pm.removePolicy(id);
        }
    }

    /** The logged checks, a line each, read as GuardManagerTab reads them. */
    private static String checks(Vector logs) {
        StringBuffer b = new StringBuffer();
        for (Object o : logs) {
            ActionInstanceDescription log = (ActionInstanceDescription) o;
            // Every logged check must name at least one deciding policy.
            assertFalse("a check without a deciding policy", log.getProperty(PolicyActionConcepts.involvedPolicy()).getValues().isEmpty());
            // The begin time must parse as a long; a NumberFormatException would fail the test.
            Long.parseLong((String) log.getProperty(ActionConcepts.hasBeginTime()).getValues().iterator().next());
            OntPropertyDescription on = log.getProperty(PolicyActionConcepts.onAction());
            // The onAction value is an id, which the property maps back to the full description of
            // the checked action.
            ActionInstanceDescription checked = (ActionInstanceDescription) on.getValueDescForValue((String) on.getValues().iterator().next());
            b.append(log.getActionClassName()).append(' ').append(log.getActor()).append(' ').append(checked.getActionClassName())
                .append(' ').append(log.getProperty(PolicyActionConcepts.involvedPolicy()).getValues()).append('\n');
        }
        return b.toString();
    }

    @Test
    public void obligationIsSentToTheObligatedActorWhenItsTriggerIsPerformed() throws Exception {
        // Keeps only method call requests, so other traffic to the obliged agent does not disturb
        // the poll.
        final LinkedBlockingQueue received = new LinkedBlockingQueue();
        Registration reg = CSIFactory.getRegistration();
        KAoSAgentDescription obliged = reg.createKAoSAgentDescription(null, "GuardTestObliged", v("TestDomain"), "tcp", null);
        CSIFactory.getTransportSupport().bindMsgListenerToTransport(new MessageListener() {
            public void receiveMessage(TransportMessage tm) {
                Msg m = MsgUtils.unwrapMsgContent(tm);
                if (m instanceof MethodCallRequestMsg)
                    received.add(m);
            }
        }, "GuardTestObliged", obliged);
        // The listener is bound before the agent is registered, so anything sent to it after
        // registration has a receiver.
        reg.registerEntity(obliged, false, false);
        // when a robot communicates, GuardTestObliged must monitor
        KAoSClassBuilderImpl trigger = action(ActionConcepts.CommunicationAction(), null);
        trigger.setPropertyRangeClass(ActionConcepts.performedBy(), ActorConcepts.Robot());
        // The obligation says the obliged agent must perform a monitor action.
        KAoSPolicyBuilderImpl b = policy(PolicyConcepts.PosObligationPolicy(), 1,
                action(ActionConcepts.MonitorAction(), obliged.getEntityNameAsString()));
        b.setTriggerActionClass(trigger);
        // Sent to guards of robots, since a robot's communication is the trigger.
        PolicyMsg m = msg(b, ActionConcepts.CommunicationAction(), ActorConcepts.Robot(), "Actor Class");
        update(v(m), new Vector());
        try {
            waitForPolicy(b.getPolicyID());
            ActionInstanceDescription other = new ActionInstanceDescriptionImpl(null, ComputingActionConcepts.LoginAction(), _robot);
            // A login by the robot does not match the trigger, so no obligation arises.
            assertTrue(_guard.getObligationsForTriggerCondition(other).isEmpty());
            ActionInstanceDescription comm = new ActionInstanceDescriptionImpl(null, ActionConcepts.CommunicationAction(), _robot);
            // A robot communicating matches the trigger, giving exactly one obligation, whose
            // actor is the obliged agent.
            Vector obligations = _guard.findPolicyDecision(new ActionPermission(_robot, comm), null);
            assertEquals(1, obligations.size());
            assertEquals(obliged.getEntityNameAsString(), ((ActionInstanceDescription) obligations.get(0)).getActor());
            // The obligation is also delivered: a processObligationRequest call whose first
            // argument is the monitor action.
            MethodCallRequestMsg request = (MethodCallRequestMsg) received.poll(30, TimeUnit.SECONDS);
            assertNotNull(request);
            assertEquals("processObligationRequest", request.getMethodName());
            assertEquals(ActionConcepts.MonitorAction(), ((ActionInstanceDescription) request.getArgs().get(0)).getActionClassName());
        } finally {
            update(new Vector(), v(m));
        }
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void higherPriorityDecidesAndNegativeWinsATie() throws Exception {
        String me = "urn:KAoS#GuardRulePriority";
        String action = ActionConcepts.CommunicationAction();
        // A positive at priority 2 outranks a negative at 1, so the action is allowed.
        put(policy(PolicyConcepts.PosAuthorizationPolicy(), 2, action(action, me)));
        put(policy(PolicyConcepts.NegAuthorizationPolicy(), 1, action(action, me)));
        assertTrue(allowed(me, action, null, null));
        // A second negative at priority 2 ties the positive, and the negative wins, so the action
        // is refused.
        put(policy(PolicyConcepts.NegAuthorizationPolicy(), 2, action(action, me)));
        assertFalse(allowed(me, action, null, null));
    }

    /** A domain besides TestDomain. */
    private static String otherDomain() throws Exception {
        try {
            DefaultDomainDescription other = new DefaultDomainDescription();
            other.setDomainName("GuardRuleOtherDomain");
            // AlreadyRegisteredException is ignored, so both tests that need the other domain can
            // call this in any order.
            _dir.register(other);
        } catch (AlreadyRegisteredException e) {
        }
        return "GuardRuleOtherDomain";
    }

    @Test
    public void policyForOneDomainIsNotAppliedInAnother() throws Exception {
        otherDomain();
        String action = ComputingActionConcepts.CloseSocketAction();
        KAoSPolicyBuilderImpl forOther = policy(PolicyConcepts.NegAuthorizationPolicy(), 1, action(action, null));
        KAoSPolicyBuilderImpl forMine = policy(PolicyConcepts.NegAuthorizationPolicy(), 1, action(action, null));
        PolicyMsg otherMsg = msg(forOther, action, "urn:KAoS#GuardRuleOtherDomain", "Domain");
        PolicyMsg mineMsg = msg(forMine, action, "urn:KAoS#TestDomain", "Domain");
        try {
            // The other domain's policy is sent first, so by the time this guard has the
            // TestDomain policy, the other would have arrived had it been sent here.
            update(v(otherMsg), new Vector());
            update(v(mineMsg), new Vector());
            waitForPolicy(forMine.getPolicyID());
            assertNull(_guard.getPolicy(forOther.getPolicyID()));
        } finally {
            update(new Vector(), v(otherMsg));
            update(new Vector(), v(mineMsg));
        }
    }

    @Test
    public void propertyRangesAndRoleValueMapsAreMatched() throws Exception {
        String me = "urn:KAoS#GuardRuleRange";
        String action = ActionConcepts.CommunicationAction();
        KAoSClassBuilderImpl toSecret = action(action, me);
        // Only a destination of urn:KAoS#Secret is forbidden; other destinations stay allowed.
        toSecret.addPropertyRangeInstance(ActionConcepts.hasDestination(), "urn:KAoS#Secret");
        put(policy(PolicyConcepts.NegAuthorizationPolicy(), 1, toSecret));
        assertFalse(allowed(me, action, ActionConcepts.hasDestination(), "urn:KAoS#Secret"));
        assertTrue(allowed(me, action, ActionConcepts.hasDestination(), "urn:KAoS#Public"));

        // no actor may send to itself
        String monitor = ActionConcepts.MonitorAction();
        KAoSPolicyBuilderImpl self = policy(PolicyConcepts.NegAuthorizationPolicy(), 1, action(monitor, null));
        KAoSRoleValueMapContainer maps = new KAoSRoleValueMapContainer();
        // An equality map between the monitor action's performedBy and hasDestination makes the
        // policy cover only actions whose actor is also its destination.
        maps.addMap(new KAoSRoleValueMap(v(monitor, ActionConcepts.performedBy()), v(monitor, ActionConcepts.hasDestination()),
            KAoSRoleValueMap.EQUALITY_MAP));
        self.setControlsActionRVMContainer(maps);
        put(self);
        // me monitoring me is refused, while monitoring another actor is allowed.
        assertFalse(allowed(me, monitor, ActionConcepts.hasDestination(), me));
        assertTrue(allowed(me, monitor, ActionConcepts.hasDestination(), "urn:KAoS#Other"));
    }

    @Test
    public void aRefreshKeepsAComplementRange() throws Exception {
        String me = "urn:KAoS#GuardRuleComplement";
        String action = ActionConcepts.CommunicationAction();
        KAoSClassBuilderImpl notToPublic = action(action, me);
        notToPublic.addPropertyRangeInstance(ActionConcepts.hasDestination(), "urn:KAoS#Public");
        // The destination range becomes the complement of Public, so the negative policy covers
        // every destination except Public.
        notToPublic.makeRangeComplement(ActionConcepts.hasDestination(), ActorConcepts.Agent());
        String id = put(policy(PolicyConcepts.NegAuthorizationPolicy(), 1, notToPublic));
        // Checked before and after refreshPolicyComplete: the refreshed policy must still allow
        // Public and refuse Secret.
        for (int i = 0; i < 2; i++) {
            assertTrue(allowed(me, action, ActionConcepts.hasDestination(), "urn:KAoS#Public"));
            assertFalse(allowed(me, action, ActionConcepts.hasDestination(), "urn:KAoS#Secret"));
            _guard.refreshPolicyComplete(id);
        }
    }

    /** An instance read from a model, as the restricted area and the policy tool read them, and written back. */
    @Test
    public void instanceDescriptionsReadACycleAndWriteBackData() throws Exception {
        SerializableOntModelImpl model = new SerializableOntModelImpl();
        ObjectProperty knows = model.createObjectProperty("urn:KAoS#knows");
        // a knows b and b knows a, a cycle the reader must not follow forever.
        Individual a = model.createIndividual("urn:KAoS#a", model.createClass(ActorConcepts.Human()));
        a.addProperty(knows, model.createIndividual("urn:KAoS#b", model.createClass(ActorConcepts.Human())));
        model.getIndividual("urn:KAoS#b").addProperty(knows, a);
        model.setOntologyStructureId("urn:KAoS#a");
        OntInstanceDescription read = new OntInstanceDescriptionImpl(model);
        // Reading a gives the single value b for knows.
        assertEquals(new HashSet(v("urn:KAoS#b")), read.getProperty("urn:KAoS#knows").getValues());

        Individual t = model.createIndividual("urn:KAoS#t", model.createClass(OWLConcepts.Thing()));
        // A datatype property with a literal value, "12:30".
        t.addProperty(model.createDatatypeProperty("urn:KAoS#at"), "12:30");
        model.setOntologyStructureId("urn:KAoS#t");
        // Writing the read instance back must keep the value as a literal, not turn it into a
        // resource.
        SerializableOntModelImpl written = new OntInstanceDescriptionImpl(model).getInstanceOntModel();
        assertTrue(written.getIndividual("urn:KAoS#t").getPropertyValue(written.getProperty("urn:KAoS#at")).isLiteral());
    }

    @Test
    public void obligationTakesTheTriggerValueItsRoleValueMapBinds() throws Exception {
        String me = "urn:KAoS#GuardRuleBinding";
        KAoSClassBuilderImpl monitor = action(ActionConcepts.MonitorAction(), "urn:KAoS#GuardRuleMonitor");
        monitor.setPropertyRangeClass(ActionConcepts.hasDestination(), ActorConcepts.Agent());
        KAoSPolicyBuilderImpl b = policy(PolicyConcepts.PosObligationPolicy(), 1, monitor);
        b.setTriggerActionClass(action(ActionConcepts.CommunicationAction(), me));
        // The map binds the controlled action's hasDestination to the trigger's hasDestination.
        b.getPolicyRVMContainer().addMap(new KAoSRoleValueMap(v(PolicyConcepts.controls(), ActionConcepts.hasDestination()),
            v(PolicyConcepts.trigger(), ActionConcepts.hasDestination()), KAoSRoleValueMap.EQUALITY_MAP));
        String id = put(b);
        try {
            HashMap props = new HashMap();
            props.put(ActionConcepts.hasDestination(), "urn:KAoS#Secret");
            // A communication by me to urn:KAoS#Secret triggers one obligation, whose monitor
            // action must have urn:KAoS#Secret as its destination.
            Vector obligations = _guard.getObligationsForTriggerCondition(
                new ActionInstanceDescriptionImpl(null, ActionConcepts.CommunicationAction(), me, props));
            assertEquals(1, obligations.size());
            assertEquals(new HashSet(v("urn:KAoS#Secret")), ((ActionInstanceDescription) obligations.get(0))
                .getProperty(ActionConcepts.hasDestination()).getValues());
        } finally {
            _guard.removePolicy(id);
        }
    }

    @Test
    public void historyConditionCountsTheLoggedActions() throws Exception {
        // Clears earlier logged actions so only this test's failures count toward the history
        // condition.
        _guard.deleteAllLogs();
        put(tooManyFailedLogins(2));
        HashMap status = new HashMap();
        status.put(ActionStatusConcepts.hasStatus(), ActionStatusConcepts.DefaultFailureActionStatus());
        ActionInstanceDescription failed = new ActionInstanceDescriptionImpl(null, ComputingActionConcepts.LoginAction(), _robot, status);
        String login = ComputingActionConcepts.LoginAction();
        try {
            // One logged failure is below the minimum of 2, so the login is allowed. A second
            // failure makes two, and the login is refused.
            _guard.logActionStatus(failed);
            assertTrue(allowed(_robot, login, null, null));
            _guard.logActionStatus(failed);
            assertFalse(allowed(_robot, login, null, null));
        } finally {
            _guard.deleteAllLogs();
        }
    }

    /** "Latest" with no actor, as the Guard tab's "All" asks: the newest entry of each actor. */
    @Test
    public void latestLogsHoldTheNewestEntryOfEachActor() throws Exception {
        _guard.deleteAllLogs();
        String login = ComputingActionConcepts.LoginAction();
        // Two entries for actor A and one for actor B, logged in the order a1, b, a2.
        ActionInstanceDescription a1 = new ActionInstanceDescriptionImpl("a1", login, "urn:KAoS#GuardRuleLatestA");
        ActionInstanceDescription b = new ActionInstanceDescriptionImpl("b", login, "urn:KAoS#GuardRuleLatestB");
        ActionInstanceDescription a2 = new ActionInstanceDescriptionImpl("a2", login, "urn:KAoS#GuardRuleLatestA");
        try {
            _guard.logActionStatus(a1);
            _guard.logActionStatus(b);
            _guard.logActionStatus(a2);
            // TRUE with no actor asks for the latest entries. The expected Vector, compared in
            // order, is a2 (A's newest) then b; a1 is dropped.
            assertEquals(v(a2, b), _guard.getSpecifiedLogs("", "", "", "", Boolean.TRUE));
        } finally {
            _guard.deleteAllLogs();
        }
    }

    @Test
    public void policyUpdateReplacesThePolicyOfTheSameId() throws Exception {
        String me = "urn:KAoS#GuardRuleUpdate";
        String action = ActionConcepts.CommunicationAction();
        KAoSPolicyBuilderImpl neg = policy(PolicyConcepts.NegAuthorizationPolicy(), 1, action(action, me));
        KAoSPolicyBuilderImpl pos = policy(neg.getPolicyID(), PolicyConcepts.PosAuthorizationPolicy(), 1, action(action, me));
        // The negative policy is added with the actor instance me as its subject, so me's
        // communication is refused.
        _guard.updatePolicies(v(msg(neg, action, me, "Actor Instance")), new Vector(), new Vector());
        assertFalse(allowed(me, action, null, null));
        // The positive policy comes in the update slot with the same id. Had it been added beside
        // the negative, the priority-1 tie would go to the negative and the action would stay
        // refused.
        _guard.updatePolicies(new Vector(), v(msg(pos, action, me, "Actor Instance")), new Vector());
        assertTrue(allowed(me, action, null, null));
    }
}
