/*
 * Runs the directory service and boot demo programs as separate processes and checks what they
 * print. Most tests use the shared test directory service from TestPlatform.directory(). Two use a
 * second directory service that bareDirectory starts on first call and keeps until the class ends.
 * It gets a copy of the bundled boot file with ports 7001 and 7000 swapped for free ones. Every
 * process in those tests gets a -D option naming the copy, so they reach that service instead.
 * Most tests destroy their processes in a finally block.
 */
package kaos.core.service.directory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.Test;

import kaos.core.service.boot.KAoSBootstrapper;
import kaos.test.TestPlatform;

/**
 * The directory service and the boot use cases, each started in its own JVM with its README
 * arguments. Most run against the test directory service (domain TestDomain); KAoSUsecase10New
 * registers TestDomain itself, so it and the speed test run against a second directory service
 * started without domains.
 */
public class DirectoryJobsTest {

    /**
     * Both stay null until bareDirectory first runs; later calls reuse the option and the process.
     */
    private static String[] _bareBoot;
    private static Process _bareDirectory;

    /** A directory service without domains, on its own free ports; its boot file option. */
    private static synchronized String[] bareDirectory() throws Exception {
        // The method is synchronized around this null check, so concurrent callers start at most
        // one extra service.
        if (_bareDirectory == null) {
            InputStream in = DirectoryJobsTest.class.getClassLoader().getResourceAsStream("kaos-boot.cfg");
            // Reading and writing as ISO-8859-1 maps each byte to one char, so the copy matches
            // the original byte for byte apart from the replaced numbers.
            String cfg = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            in.close();
            // Each of the two numbers gets its own free port. The replacement is textual, so every
            // occurrence of those digits in the file changes.
            cfg = cfg.replace("7001", String.valueOf(TestPlatform.freePort())).replace("7000", String.valueOf(TestPlatform.freePort()));
            File boot = File.createTempFile("kaos-bare-boot", ".cfg");
            // The copy is removed when the test JVM exits.
            boot.deleteOnExit();
            Files.write(boot.toPath(), cfg.getBytes(StandardCharsets.ISO_8859_1));
            _bareBoot = new String[] {"-Dkaos.core.service.boot=" + boot.getPath()};
            _bareDirectory = TestPlatform.start(_bareBoot, "kaos.core.service.directory.KAoSDirectoryService",
                    "-transport", "tcp", "-name", "KAoSDirectoryService");
            // Allows up to 180 seconds, longer than the other waits, for the new service to print
            // that it registered.
            TestPlatform.waitFor(_bareDirectory, "registered!", 180000);
        }
        return _bareBoot;
    }

    @AfterClass
    public static void stopBareDirectory() {
        // Stays null when no test called bareDirectory.
        if (_bareDirectory != null)
            _bareDirectory.destroy();
    }

    /**
     * Skips null entries, so a finally block can pass processes that were never started.
     */
    private static void stop(Process... ps) {
        for (int i = 0; i < ps.length; i++)
            if (ps[i] != null)
                ps[i].destroy();
    }

    @Test
    public void tableDirectoryDemoPrintsItsSearch() throws Exception {
        Process p = TestPlatform.start("kaos.core.service.directory.test.TestTableBasedKAoSDirectory");
        String out = TestPlatform.waitFor(p, "removeExecEnv: E12", 60000);
        assertTrue(out, out.contains("Search results: ") && out.contains("agent-name: A2111"));
    }

    @Test
    public void directoryServesWithTheDemoOntologyLoaded() throws Exception {
        Process ds = TestPlatform.directory();
        // Asks the directory, through the tcp proxy, which ontologies it has loaded, and expects
        // the demo application ontology among them.
        Set loaded = KAoSBootstrapper.getKAoSDirectoryProxyForTransport("tcp").getListOfLoadedOntologies();
        assertTrue(String.valueOf(loaded), loaded.toString().contains("http://ontology.ihmc.us/Usecase/Demo/DemoApplication.owl"));
        assertTrue(ds.isAlive());
    }

    @Test
    public void kaosAgentPrintsTheMessageItReceives() throws Exception {
        TestPlatform.directory();
        Process a = TestPlatform.start("kaos.core.service.boot.KAoSAgent", "-name", "AgentA", "-transport", "tcp");
        Process b = null;
        try {
            TestPlatform.waitFor(a, "AgentA waiting for incoming messages", 60000);
            // The second program starts only after AgentA says it is waiting, so its message has a
            // receiver.
            b = TestPlatform.start("kaos.core.service.boot.usecase.KAoSUsecase20New", "-name", "DirJobB", "-transport", "tcp");
            TestPlatform.waitFor(b, "Usecase 2 complete!", 60000);
            String out = TestPlatform.waitFor(a, ":content Here I am!", 30000);
            assertTrue(out, out.contains("Incoming transport message"));
        } finally {
            stop(a, b);
        }
    }

    @Test
    public void usecase10ThenUsecase20RegisterSearchSendAndDeregister() throws Exception {
        String[] boot = bareDirectory();
        Process a = TestPlatform.start(boot, "kaos.core.service.boot.usecase.KAoSUsecase10New", "-name", "AgentA", "-transport", "tcp");
        Process b = null;
        try {
            TestPlatform.waitFor(a, "AgentA waiting for incoming messages", 60000);
            b = TestPlatform.start(boot, "kaos.core.service.boot.usecase.KAoSUsecase20New", "-name", "AgentB", "-transport", "tcp");
            String out = TestPlatform.waitFor(b, "Usecase 2 complete! AgentB done.", 60000);
            assertTrue(out, out.contains("First matching result") && out.contains("Message sent."));
            TestPlatform.waitFor(a, "received content: Here I am! from: urn:KAoS#AgentB", 30000);
            TestPlatform.waitFor(b, "received acknowledgement", 30000);
        } finally {
            stop(a, b);
        }
    }

    @Test
    public void usecase10StartsWhenItsDomainIsAlreadyRegistered() throws Exception {
        TestPlatform.directory();
        Process a = TestPlatform.start("kaos.core.service.boot.usecase.KAoSUsecase10New", "-name", "DirJob10", "-transport", "tcp");
        try {
            TestPlatform.waitFor(a, "DirJob10 waiting for incoming messages", 60000);
        } finally {
            stop(a);
        }
    }

    @Test
    public void wrappedListenerRegistersThroughItsHelper() throws Exception {
        TestPlatform.directory();
        Process w = TestPlatform.start("kaos.core.service.boot.usecase.KAoSWrappedUsecase", "-name", "DirJobW", "-transport", "tcp");
        try {
            String out = TestPlatform.waitFor(w, "DirJobW waiting for incoming messages", 60000);
            assertTrue(out, out.contains("agent-nickname: DirJobW") && out.contains("domain-names: [urn:KAoS#TestDomain]"));
        } finally {
            stop(w);
        }
    }

    @Test
    public void dsProxyUsecasePrintsTheRegisteredAgents() throws Exception {
        TestPlatform.directory();
        Process p = TestPlatform.start("kaos.core.service.boot.usecase.KAoSDSProxyUsecase", "-transport", "tcp");
        try {
            String out = TestPlatform.waitFor(p, "Received agent descriptions:", 60000);
            assertTrue(out, out.contains("agent-name: urn:KAoS#KAoSDirectoryService"));
        } finally {
            stop(p);
        }
    }

    @Test
    public void speedTestCarriesTheMessages() throws Exception {
        String[] boot = bareDirectory();
        // Receiver and sender are given the same count, 50. The sender's size 2 shows in its
        // output as 2 * 1024 bytes.
        Process r = TestPlatform.start(boot, "kaos.core.service.boot.usecase.CommSpeedTestReceiver", "-transport", "tcp", "-count", "50");
        Process s = null;
        try {
            TestPlatform.waitFor(r, "SpeedTestReceiver waiting for incoming messages", 60000);
            s = TestPlatform.start(boot, "kaos.core.service.boot.usecase.CommSpeedTestSender", "-transport", "tcp", "-count", "50", "-size", "2");
            TestPlatform.waitFor(s, "Test complete! Sent 50 of size 2 * 1024 bytes", 60000);
            TestPlatform.waitFor(r, "Test complete. Time take to receive all message", 30000);
        } finally {
            stop(r, s);
        }
    }

    @Test
    public void takenNameGoesToTheLatestAgentAndMissingAgentIsNotFound() throws Exception {
        TestPlatform.directory();
        Process first = TestPlatform.start("kaos.core.service.boot.KAoSAgent", "-name", "AgentA", "-transport", "tcp");
        Process second = null, b = null, s = null;
        try {
            TestPlatform.waitFor(first, "AgentA waiting for incoming messages", 60000);
            // A second agent registers under the same name once the first is ready.
            second = TestPlatform.start("kaos.core.service.boot.KAoSAgent", "-name", "AgentA", "-transport", "tcp");
            TestPlatform.waitFor(second, "AgentA waiting for incoming messages", 60000);
            b = TestPlatform.start("kaos.core.service.boot.usecase.KAoSUsecase20New", "-name", "DirDupB", "-transport", "tcp");
            TestPlatform.waitFor(b, "Usecase 2 complete!", 60000);
            // The message must reach the second AgentA, while the first one's log shows no
            // incoming message.
            TestPlatform.waitFor(second, ":content Here I am!", 30000);
            assertFalse(TestPlatform.logOf(first).contains("Incoming transport message"));

            // no SpeedTestReceiver registers with the test directory service
            s = TestPlatform.start("kaos.core.service.boot.usecase.CommSpeedTestSender", "-transport", "tcp", "-count", "5", "-size", "1");
            String out = TestPlatform.waitFor(s, "Deregistering SpeedTestSender", 60000);
            // The search runs but finds no match, so the sender deregisters without printing a
            // result.
            assertTrue(out, out.contains("Submitted search query") && !out.contains("First matching result"));
        } finally {
            stop(first, second, b, s);
        }
    }

    @Test
    public void systemBooterPrintsItsServices() throws Exception {
        TestPlatform.directory();
        Process p = TestPlatform.start("kaos.core.service.boot.SystemBooter");
        // Waits until the transport system's class name appears, then checks that the naming and
        // directory service classes were printed too.
        String out = TestPlatform.waitFor(p, "TCPTransportSystem", 60000);
        assertTrue(out, out.contains("class kaos.core.service.naming.KAoSAgentNamingService")
                && out.contains("class kaos.core.service.directory.tcp.TCPAgentDirectoryServiceProxy"));
    }
}
