/*
 * Runs the CSI demo programs as separate processes and checks what they print. One SimpleReceiver
 * named JobB is started for the whole class and destroyed after it; the simple and guarded senders
 * both address it. Each test starts its own processes, waits up to a time limit for a given output
 * line, asserts on the text it gets back, and destroys its processes in a finally block, so a
 * failed wait leaves nothing running.
 */
package kaos.core.csi;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kaos.test.TestPlatform;

/**
 * The CSI demos, each started in its own JVM with its README arguments, against the test
 * directory service.
 */
public class CSIJobsTest {

    /**
     * Shared by every test: set in startReceiver and destroyed in stopReceiver.
     */
    private static Process _receiver;

    @BeforeClass
    public static void startReceiver() throws Exception {
        TestPlatform.directory();
        _receiver = TestPlatform.start("kaos.core.csi.usecase.SimpleReceiver", "-name", "JobB", "-transport", "tcp");
        // Senders start only after this line has appeared, so their first message finds JobB
        // ready.
        TestPlatform.waitFor(_receiver, "JobB ready to receive messages!", 60000);
    }

    @AfterClass
    public static void stopReceiver() {
        _receiver.destroy();
    }

    /**
     * Counts occurrences of part in text, overlapping ones included, by restarting each search one
     * character past the last hit. For example, count("aaa", "aa") finds index 0 and then index 1,
     * giving 2. It returns 0 when part is absent.
     */
    private static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
            n++;
        return n;
    }

    @Test
    public void simpleSenderGreetsAndGetsTheAcknowledgement() throws Exception {
        Process sender = TestPlatform.start("kaos.core.csi.usecase.SimpleSender", "-sender", "JobA", "-receiver", "JobB", "-transport", "tcp");
        try {
            String out = TestPlatform.waitFor(sender, "SimpleSender: received the following content from JobB", 60000);
            assertTrue(out, out.contains("Acknowledgement from JobB"));
            // The greeting in the receiver's log shows that the message really went through JobB.
            assertTrue(TestPlatform.logOf(_receiver).contains("Hello World!"));
        } finally {
            sender.destroy();
        }
    }

    @Test
    public void guardedSenderGreetsEveryFiveSeconds() throws Exception {
        Process sender = TestPlatform.start("kaos.core.csi.usecase.SimpleGuardedSender", "-sender", "JobG", "-receiver", "JobB", "-transport", "tcp");
        try {
            String ack = "received the following content from JobB";
            TestPlatform.waitFor(sender, ack, 60000);
            // Time is measured from the first acknowledgement, not from process start, so startup
            // does not count toward the gap.
            long first = System.currentTimeMillis();
            // Polls the sender's log every 200 ms until a second acknowledgement appears or 20
            // seconds have passed since the first one.
            while (count(TestPlatform.logOf(sender), ack) < 2 && System.currentTimeMillis() - first < 20000)
                Thread.sleep(200);
            long gap = System.currentTimeMillis() - first;
            // Needs two acknowledgements more than 3000 ms apart. For example, a second one at
            // 5100 ms passes, while two arriving together fail the gap check.
            assertTrue("second greeting after " + gap + " ms", count(TestPlatform.logOf(sender), ack) >= 2 && gap > 3000);
        } finally {
            sender.destroy();
        }
    }

    @Test
    public void requestSenderGetsTheRobotsResultsAndFeedback() throws Exception {
        Process robot = TestPlatform.start("kaos.core.csi.usecase.RequestReceiverUsecase", "-name", "JobR", "-transport", "tcp");
        // Stays null until the robot is ready, so the finally block skips it when the robot's wait
        // fails.
        Process sender = null;
        try {
            // The sender starts only after the robot reports its registration, so its requests
            // find a receiver.
            TestPlatform.waitFor(robot, "RequestReceiverUsecase: registered in KAoS", 60000);
            sender = TestPlatform.start("kaos.core.csi.usecase.RequestSenderUsecase", "-name", "JobS", "-transport", "tcp");
            String out = TestPlatform.waitFor(sender, "No more requests...", 60000);
            assertTrue(out, out.contains("nickname: JobR"));
            assertTrue(out, out.contains("returned: Will communicate to: "));
            assertTrue(out, out.contains("returned: Will communicate to everyone!"));
            // These lines are waited for, not looked for in out, because they may be printed after
            // the line that ended the first wait.
            TestPlatform.waitFor(sender, "result: Completed CommunicationAction WITH NO PROPERTIES!", 30000);
            TestPlatform.waitFor(sender, "result: Completed CommunicationAction to: ", 30000);
            TestPlatform.waitFor(sender, "acceptInfo: Accepted CommunicationAction to: ", 30000);
        } finally {
            robot.destroy();
            if (sender != null)
                sender.destroy();
        }
    }

    @Test
    public void legacySystemRunsTheLegacyActionForItsClient() throws Exception {
        Process client = TestPlatform.start("kaos.core.csi.usecase.legacy.LegacySystemClient", "-name", "JobU", "-transport", "tcp");
        try {
            TestPlatform.waitFor(client, "Received request for legacy action", 60000);
        } finally {
            client.destroy();
        }
    }

    @Test
    public void mainsStartAndWait() throws Exception {
        // Each of these programs should keep running. Entry i of mains pairs with entry i of
        // ready.
        Process[] mains = {
            TestPlatform.start("kaos.core.csi.KAoSActorImpl", "-name", "JobK", "-transport", "tcp"),
            TestPlatform.start("kaos.core.csi.registration.RegistrationImpl", "-transport", "tcp"),
            TestPlatform.start("kaos.core.csi.request.RequestManagerImpl", "-name", "JobM", "-transport", "tcp"),
            TestPlatform.start("kaos.core.csi.util.xmlSupport.XMLToCSILink", "unused.xml", "tcp")};
        String[] ready = {"Will register domain: TestDomain", "got registration", "Got mgr instance", "Transport:       tcp"};
        try {
            for (int i = 0; i < mains.length; i++)
                TestPlatform.waitFor(mains[i], ready[i], 60000);
            // After every program is ready, a 3-second pause followed by isAlive catches one that
            // exits soon after its ready line. Its log becomes the failure message.
            Thread.sleep(3000);
            for (int i = 0; i < mains.length; i++)
                assertTrue(TestPlatform.logOf(mains[i]), mains[i].isAlive());
        } finally {
            for (int i = 0; i < mains.length; i++)
                mains[i].destroy();
        }
    }
}
