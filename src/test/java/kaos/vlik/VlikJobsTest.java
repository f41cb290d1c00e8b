/*
 * Integration tests start a robot agent process once for the class, then check the vlik runners
 * and services against it. Runner is expected to print its stub messages. PrintRunner and
 * ObserverService are expected to print the robot's pose. TorqueRunner is expected to stream pose
 * lines over TCP and move the robot on request. Each check waits for a line beginning with "(stats
 * :name VlikRobot :x ", so exact coordinates matter only where a move target is awaited.
 */
package kaos.vlik;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kaos.ontology.vocabulary.ActionConcepts;
import kaos.robots.ontology.RobotActionConcepts;
import kaos.robots.util.Coordinate;
import kaos.test.TestPlatform;

/**
 * The vlik runners with the stand-in robot registered in the test directory service.
 */
public class VlikJobsTest {

    /**
     * Shared by every test; set in startRobot before any test runs and destroyed in stopRobot
     * after all of them.
     */
    private static Process _robot;

    @BeforeClass
    public static void startRobot() throws Exception {
        // The directory is brought up before the robot process is started.
        TestPlatform.directory();
        _robot = TestPlatform.start("kaos.robots.StandInRobot", "-name", "VlikRobot", "-transport", "tcp");
        // Blocks for up to 60000 ms until the robot prints its agent name, so no test runs before
        // the robot has announced itself.
        TestPlatform.waitFor(_robot, "agent-name: urn:KAoS#VlikRobot", 60000);
    }

    @AfterClass
    public static void stopRobot() {
        _robot.destroy();
    }

    @Test
    public void runnerIsAStub() throws Exception {
        Process runner = TestPlatform.start("kaos.vlik.Runner", "-cm");
        // The output returned by waitFor must also carry the second stub message.
        String out = TestPlatform.waitFor(runner, "This runner is a stub.", 30000);
        assertTrue(out, out.contains("This runner does not support clients."));
    }

    @Test
    public void printRunnerPrintsTheRobotsPose() throws Exception {
        Process runner = TestPlatform.start("kaos.vlik.PrintRunner");
        try {
            TestPlatform.waitFor(runner, "(stats :name VlikRobot :x ", 60000);
        } finally {
            // The runner keeps running after printing, so it is destroyed whether or not the pose
            // line appeared.
            runner.destroy();
        }
    }

    /** An agent the life service knows already gets its pose sent when the service is built. */
    @Test
    public void observerServiceSendsThePoseOfAnAgentAlreadyKnown() throws Exception {
        TestPlatform.bootFile();
        StringWriter out = new StringWriter();
        new ObserverService(new SexpTranslator(new PrintWriter(out, true)), new AgentLifeService() {
            // Reports the robot as already known, so building ObserverService alone must write its
            // pose through the translator.
            public List addListener(AgentLifeListener ls) { return Collections.singletonList("urn:KAoS#VlikRobot"); }
            public void removeListener(AgentLifeListener ls) {}
            public void terminate() {}
        });
        assertTrue(out.toString(), out.toString().startsWith("(stats :name VlikRobot :x "));
    }

    /** Starts TorqueRunner in this JVM, on a free port instead of 3211, and connects a client to it. */
    private static Socket torqueRunnerClient() throws Exception {
        TestPlatform.bootFile();
        // PORT is static and is set before main runs, so the runner listens on the free port.
        TorqueRunner.PORT = TestPlatform.freePort();
        Thread runner = new Thread(() -> TorqueRunner.main(new String[0]));
        runner.setDaemon(true);
        runner.start();
        Socket client = null;
        // Retries every 100 ms and rethrows the ConnectException once i exceeds 100, about ten
        // seconds in all.
        for (int i = 0; client == null; i++) {
            try {
                client = new Socket("localhost", TorqueRunner.PORT);
            } catch (java.net.ConnectException e) {
                if (i > 100)
                    throw e;
                Thread.sleep(100);
            }
        }
        // The read timeout bounds each readLine loop below, so a missing pose fails the test
        // instead of hanging.
        client.setSoTimeout(60000);
        return client;
    }

    @Test
    public void torqueRunnerStreamsTheRobotsMovesToItsClient() throws Exception {
        Socket client = torqueRunnerClient();
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
        try {
            String line = in.readLine();
            while (!line.startsWith("(stats :name VlikRobot :x "))
                line = in.readLine();
            // For example, "(stats :name VlikRobot :x 0.0 :y 0.0 :th 0.0 :time 12)" matches.
            assertTrue(line, line.matches("\\(stats :name VlikRobot :x \\S+ :y \\S+ :th \\S+ :time \\d+\\)"));

            HashMap properties = new HashMap();
            properties.put(ActionConcepts.movingTo(), new Coordinate(3, 4, 0));
            new CommandService().requestAction("urn:KAoS#VlikRobot", RobotActionConcepts.MoveTo(), properties);
            // Coordinates come back as doubles, so the target (3, 4) is awaited as 3.0 and 4.0.
            while (!line.startsWith("(stats :name VlikRobot :x 3.0 :y 4.0 "))
                line = in.readLine();
        } finally {
            client.close();
        }
    }

    @Test
    public void torqueRunnersClientMovesTheRobot() throws Exception {
        Socket client = torqueRunnerClient();
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
        PrintWriter out = new PrintWriter(client.getOutputStream(), true);
        try {
            String line = in.readLine();
            while (!line.startsWith("(stats :name VlikRobot :x "))
                line = in.readLine();
            // A command with no x value goes first; the test only requires that the following
            // command still moves the robot to (-2, 7), printed as -2.0 and 7.0.
            out.println("(MoveTo :name VlikRobot :x)");
            out.println("(MoveTo :name VlikRobot :x -2 :y 7)");
            while (!line.startsWith("(stats :name VlikRobot :x -2.0 :y 7.0 "))
                line = in.readLine();
        } finally {
            client.close();
        }
    }
}
