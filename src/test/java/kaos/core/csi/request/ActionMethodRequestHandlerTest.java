/*
 * Starts a Robot receiver inside the test JVM once for the class, then sends it requests through
 * the CSI request manager. One test checks four request forms: properties map, no properties,
 * feedback receiver, and action instance description. Each must reach a matching method and return
 * its result, and an action with no method must throw ActionFailureException. The other test
 * checks that accepted and completed feedback reach a FeedbackReceiver, carrying the request ID
 * and the robot's URN.
 */
package kaos.core.csi.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import kaos.core.csi.ActionInstanceDescription;
import kaos.core.csi.ActionInstanceDescriptionImpl;
import kaos.core.csi.CSIFactory;
import kaos.core.csi.registration.Registration;
import kaos.core.csi.usecase.RequestReceiverUsecase;
import kaos.core.service.ontology.request.ActionStatusCallback;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.robots.util.Pose;
import kaos.test.TestPlatform;

/**
 * Requests reach the receiver's method named after the action, with each argument form, and
 * its results, failures and feedback come back to the sender.
 */
public class ActionMethodRequestHandlerTest {

    /** A robot in this JVM: the use case's CommunicationAction forms plus MoveTo, GetPose and an AID form. */
    public static class Robot extends RequestReceiverUsecase {

        /**
         * Binds the tcp transport as current, creates an agent description in TestDomain using
         * name for both name arguments, binds the robot to the transport with that description,
         * and only then registers it with the directory.
         */
        public static Robot start(String name) throws Exception {
            TestPlatform.directory();
            CSIFactory.setCurrentTransport("tcp");
            Registration registration = CSIFactory.getRegistration();
            Vector domains = new Vector();
            domains.add("TestDomain");
            Robot robot = new Robot();
            robot._agentDescription = registration.createKAoSAgentDescription(name, name, domains, "tcp", null);
            robot.bindToTransport(robot._agentDescription);
            registration.registerEntity(robot._agentDescription, true, false);
            return robot;
        }

        public void MoveTo(HashMap properties, ActionStatusCallback callback) {
            // Reports acceptance, with the movingTo property's value, and then completion through
            // the callback; the method itself returns nothing.
            callback.onAccepted(new GregorianCalendar(), "moving to " + properties.get(ActionConcepts.movingTo()));
            callback.onCompleted(new GregorianCalendar(), "arrived");
        }

        /**
         * Ignores the properties and returns the same pose on every call.
         */
        public Pose GetPose(HashMap properties) {
            return new Pose(3, 4, 0, 0, 0, 90);
        }

        public String MonitorAction(ActionInstanceDescription aid) {
            // The reply echoes the description's actor, so a caller can see that the description
            // arrived intact.
            return "monitoring for " + aid.getActor();
        }
    }

    /** Records the feedback it gets as "method actionID executorID info". */
    static class Feedback implements FeedbackReceiver {
        /**
         * An unbounded queue, so callbacks never block and the test thread reads entries in
         * arrival order.
         */
        BlockingQueue<String> got = new LinkedBlockingQueue<String>();
        public void onAccepted(Calendar t, Object info, String id, String by) { got.add("onAccepted " + id + " " + by + " " + info); }
        public void onRefused(Calendar t, Object info, String id, String by) { got.add("onRefused " + id + " " + by + " " + info); }
        public void onCompleted(Calendar t, Object info, String id, String by) { got.add("onCompleted " + id + " " + by + " " + info); }
        public void onAborted(Calendar t, Object info, String id, String by) { got.add("onAborted " + id + " " + by + " " + info); }
        public void onStarted(Calendar t, Object info, String id, String by) { got.add("onStarted " + id + " " + by + " " + info); }
        public void receiveKAoSStatus(String status, String id, String by) { got.add("status " + id + " " + by + " " + status); }
        /**
         * Waits up to 20 seconds for the next entry and fails the test if none comes, instead of
         * hanging.
         */
        String next() throws Exception {
            String s = got.poll(20, TimeUnit.SECONDS);
            assertTrue("no feedback", s != null);
            return s;
        }
    }

    private static final String ROBOT = "rules-robot";
    private static final String COMMUNICATE = ActionConcepts.CommunicationAction();
    /**
     * Set once in startRobot and shared by both tests.
     */
    private static RequestManager _requests;

    @BeforeClass
    public static void startRobot() throws Exception {
        Robot.start(ROBOT);
        _requests = CSIFactory.getRequestManager();
    }

    /**
     * Builds a map with only hasDestination set, to the given value. The use case's reply names
     * that destination, as in "Will communicate to: here".
     */
    private static HashMap destination(String to) {
        HashMap properties = new HashMap();
        properties.put(ActionConcepts.hasDestination(), to);
        return properties;
    }

    @Test
    public void eachArgumentFormReachesItsMethod() throws Exception {
        assertEquals("Will communicate to: here", _requests.sendHashMapRequest(ROBOT, COMMUNICATE, destination("here")));
        assertEquals("Will communicate to everyone!", _requests.sendHashMapRequest(ROBOT, COMMUNICATE));
        // (callback); the (HashMap, callback) form is the feedback test's
        Feedback feedback = new Feedback();
        _requests.sendHashMapRequest(feedback, ROBOT, COMMUNICATE);
        // Only the first entry is read; it must end with the acceptance text that the
        // no-properties form produces.
        assertTrue(feedback.next().endsWith("Accepted CommunicationAction WITH NO PROPERTIES!"));
        // The description has a null first argument and a URN as actor, which MonitorAction echoes
        // back.
        ActionInstanceDescription aid = new ActionInstanceDescriptionImpl(null, ActionConcepts.MonitorAction(), "urn:KAoS#someone");
        assertEquals("monitoring for urn:KAoS#someone", _requests.sendAIDRequest(ROBOT, aid));
        try {
            // The robot has no method for this action, so the request manager must throw
            // ActionFailureException with a message saying so.
            _requests.sendHashMapRequest(ROBOT, "http://ontology.ihmc.us/Action.owl#FlyAction", new HashMap());
            fail("an action the robot has no method for succeeded");
        } catch (ActionFailureException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("No method for action"));
        }
    }

    @Test
    public void feedbackReachesTheSendersFeedbackReceiver() throws Exception {
        Feedback feedback = new Feedback();
        // In this form the call returns the request ID, which every feedback entry must carry.
        String requestID = _requests.sendHashMapRequest(feedback, ROBOT, COMMUNICATE, destination("home"));
        // The executor appears as urn:KAoS# followed by the registered name, here
        // urn:KAoS#rules-robot. The accepted entry must come before the completed one.
        assertEquals("onAccepted " + requestID + " urn:KAoS#" + ROBOT + " Accepted CommunicationAction to: home", feedback.next());
        assertEquals("onCompleted " + requestID + " urn:KAoS#" + ROBOT + " Completed CommunicationAction to: home", feedback.next());
    }
}
