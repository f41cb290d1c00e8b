/*
 * Starts a KAoSCSIServer on a free port over the TCP transport and connects one ClientCommHandler
 * that puts every response into a queue. It also copies System.out into a buffer, so the tests can
 * read what the server prints. Each test sends XML transmissions with the header line, then waits
 * on the queue or on the console text. The methods run in name order because test2 relies on
 * robot1 and robot2, which test1 registered. Later tests count answers on the shared queue, so an
 * answer left over from an earlier test would skew them.
 */
package kaos.core.csi.util.tcpSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import kaos.core.csi.CSIFactory;
import kaos.core.csi.policy.PolicyManagementImpl;
import kaos.core.csi.query.QueryRegistration;
import kaos.core.csi.request.ActionMethodRequestHandlerTest;
import kaos.core.csi.util.xmlSupport.XMLToCSITranslator;
import kaos.core.csi.util.xmlSupport.XMLToCSITranslatorTest;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.test.TestPlatform;

/**
 * KAoSCSIServer (agent.msgtransport=tcp) answering the XML files a client sends the way
 * KAoSCSIClient sends them; robot3 (command.xml's receiver) runs in this JVM. The tests run in
 * name order: the entities Register makes are the ones Authorize checks.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KAoSCSIServerTest {

    /**
     * The real console, kept so the copying stream can still print to it and restoreConsole can
     * put it back.
     */
    private static PrintStream _stdout;
    /**
     * Holds everything printed since startServer. It is guarded by its own monitor because output
     * is written from other threads while tests read it.
     */
    private static final ByteArrayOutputStream CONSOLE = new ByteArrayOutputStream();
    /**
     * Responses in arrival order. The queue is unbounded, so adding never blocks the receiver;
     * answer() takes from it with a timeout.
     */
    private static final BlockingQueue<String> ANSWERS = new LinkedBlockingQueue<String>();
    private static ClientCommHandler _client;

    @BeforeClass
    public static void startServer() throws Exception {
        // robot3 is the receiver named in command.xml and supplies its feedback and pose, so it is
        // started before anything is sent.
        ActionMethodRequestHandlerTest.Robot.start("robot3");
        _stdout = System.out;
        // Every byte goes both to the real console and to CONSOLE; the true flag flushes each
        // println at once.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                _stdout.write(b);
                synchronized (CONSOLE) { CONSOLE.write(b); }
            }
        }, true));
        // Set before the server is constructed, so the setting is already present when the server
        // starts.
        System.setProperty("agent.msgtransport", "tcp");
        int port = TestPlatform.freePort();
        new KAoSCSIServer(port);
        // Each response string the handler receives is queued for answer().
        _client = new ClientCommHandler(new Socket("localhost", port), new ResponseReceiver() {
            public void receiveResponse(String response) { ANSWERS.add(response); }
        });
        _client.start();
    }

    @AfterClass
    public static void restoreConsole() {
        System.setOut(_stdout);
    }

    /** Sends the file as KAoSCSIClient does: header line, then the file's content. */
    private static void send(String file) throws Exception {
        // The header line comes first and the file's text follows it in the same string.
        _client.sendString("XML-TRANSMISSION-1\n" + XMLToCSITranslator.getXMLFileAsString(XMLToCSITranslatorTest.xmlFile(file)));
    }

    private static String answer() throws Exception {
        // Waits at most 30 s. A null result means no answer came, and the test fails with a
        // message instead of hanging.
        String a = ANSWERS.poll(30, TimeUnit.SECONDS);
        assertNotNull("no answer from the server", a);
        return a;
    }

    private static String console() {
        synchronized (CONSOLE) { return CONSOLE.toString(); }
    }

    @Test
    public void test1RegisterPutsTheEntitiesInTheDirectory() throws Exception {
        send("register.xml");
        QueryRegistration query = CSIFactory.getQueryRegistration();
        // The directory is polled every 500 ms for up to 30 s, because the client gets no answer
        // that says when registration is done.
        long end = System.currentTimeMillis() + 30000;
        while ((query.getActor("robot1") == null || query.getActor("robot2") == null) && System.currentTimeMillis() < end)
            Thread.sleep(500);
        assertNotNull(query.getActor("robot1"));
        assertNotNull(query.getActor("robot2"));
    }

    @Test
    public void test2AuthorizeReportsOnlyTheForbiddenOnTheServerConsole() throws Exception {
        // Only output printed after this mark is checked, so lines printed by test1 cannot satisfy
        // the asserts.
        int mark = console().length();
        send("authorize.xml");
        send("command.xml");            // answered after the authorization has run
        // command.xml yields three answers: accepted, completed and pose, as test3 checks. Taking
        // all three here leaves the queue empty for the later tests.
        answer(); answer(); answer();
        assertTrue(console().substring(mark).contains("will process AUTHORIZATIONS"));
        assertFalse(console().substring(mark).contains("AUTHORIZATION FAILED"));

        // Adds a negative authorization of priority 10 that forbids robot1's communication
        // actions, going through the policy manager of the "tcp" instance.
        PolicyManagementImpl policies = (PolicyManagementImpl) PolicyManagementImpl.getInstance("tcp");
        policies.addPolicy(policies.createPolicy("robot1 silent", "robot1 may not communicate", 10, "Actor Instance",
                "urn:KAoS#robot1", "robot1", ActionConcepts.CommunicationAction(), PolicyConcepts.NegAuthorizationPolicy()));
        long end = System.currentTimeMillis() + 30000;
        // authorize.xml is resent every 2 s until the console reports a failed authorization or 30
        // s pass, since the new policy may take effect later.
        while (!console().substring(mark).contains("AUTHORIZATION FAILED") && System.currentTimeMillis() < end) {
            send("authorize.xml");
            Thread.sleep(2000);
        }
        assertTrue(console().substring(mark).contains("AUTHORIZATION FAILED"));
    }

    @Test
    public void test3CommandReturnsTheReceiversFeedbackAndPose() throws Exception {
        send("command.xml");
        // A set is used because the order of the three answers is not fixed. got.toString() shows
        // what did arrive when an assert fails.
        Set<String> got = new HashSet<String>();
        for (int i = 0; i < 3; i++)
            got.add(answer());
        assertTrue(got.toString(), got.contains("Action status: onAccepted\nFrom: urn:KAoS#robot3\n"));
        assertTrue(got.toString(), got.contains("Action status: onCompleted\nFrom: urn:KAoS#robot3\n"));
        assertTrue(got.toString(), got.contains("Result \nGetPose\nFrom: robot3\nx: 3.0\ny: 4.0\nz: 0.0\nroll: 0.0\npitch: 0.0\nyaw: 90.0\n"));
    }

    @Test
    public void test4MalformedFileGetsNoAnswer() throws Exception {
        send("malformed.xml");
        send("command.xml");
        // Any answer to malformed.xml would show up among these three and fail the prefix check.
        for (int i = 0; i < 3; i++) {
            String a = answer();
            assertTrue(a, a.startsWith("Action status: on") || a.startsWith("Result \nGetPose"));
        }
        // Nothing is left after command.xml's three answers.
        assertEquals(0, ANSWERS.size());
    }

    @Test
    public void test5MoveToWithANonNumericCoordinateIsNotSent() throws Exception {
        // Sent inline rather than from a file, with the non-numeric X coordinate "three".
        _client.sendString("XML-TRANSMISSION-1\n<Actions>\n<Commands>\n<Command>\n<Name>MoveTo</Name>\n<Receiver>robot3</Receiver>\n"
                + "<movingTo>\n<XCoordinate>three</XCoordinate>\n<YCoordinate>4.0</YCoordinate>\n</movingTo>\n</Command>\n</Commands>\n</Actions>");
        // Waits 10 s; any answer in that time means a command reached robot3.
        assertNull("robot3 was told to move", ANSWERS.poll(10, TimeUnit.SECONDS));
    }
}
