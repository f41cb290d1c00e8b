package kaos.test;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test support: the shipped boot file moved to free ports, and one directory service for the
 * whole test run, started in a child JVM as its README command starts it.
 */
public class TestPlatform
{
    private static File _bootFile;
    private static Process _directory;
    private static File _directoryLog;

    /**
     * The port is free only when checked. The socket is closed before the port is returned, so a
     * child binds it later.
     */
    public static int freePort() throws Exception
    {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /**
     * The shipped kaos-boot.cfg with the directory and coordinator ports replaced by free ones;
     * it is also set as this JVM's boot file.
     */
    public static synchronized File bootFile() throws Exception
    {
        // Built once per JVM, so every child of the run shares the same ports.
        if (_bootFile == null) {
            InputStream in = TestPlatform.class.getClassLoader().getResourceAsStream("kaos-boot.cfg");
            String cfg = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            in.close();
            // Every occurrence of the text 7001 and 7000 in the file is replaced, not only the
            // port fields.
            cfg = cfg.replace("7001", String.valueOf(freePort())).replace("7000", String.valueOf(freePort()));
            _bootFile = File.createTempFile("kaos-boot", ".cfg");
            _bootFile.deleteOnExit();
            Files.write(_bootFile.toPath(), cfg.getBytes(StandardCharsets.ISO_8859_1));
            // In-process code, such as TorqueRunner started by VlikJobsTest, then uses the same
            // ports as the children.
            System.setProperty("kaos.core.service.boot", _bootFile.getPath());
        }
        return _bootFile;
    }

    /**
     * Starts a program of the project in a child JVM with the test boot file; its output goes to
     * the returned process's log file (see logOf).
     */
    public static Process start(String mainClass, String... args) throws Exception
    {
        return start(new String[0], mainClass, args);
    }

    /** As start(mainClass, args), with JVM options (such as -Dname=value, which win over the defaults). */
    public static Process start(String[] jvmOptions, String mainClass, String... args) throws Exception
    {
        List cmd = new ArrayList();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        // The child inherits this JVM's headless setting, which defaults to false.
        cmd.add("-Djava.awt.headless=" + System.getProperty("java.awt.headless", "false"));
        cmd.add("-Dkaos.core.service.boot=" + bootFile().getPath());
        cmd.addAll(Arrays.asList(jvmOptions)); // after the defaults, so an option can replace them
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        File log = File.createTempFile(mainClass.substring(mainClass.lastIndexOf('.') + 1), ".log");
        ProcessBuilder pb = new ProcessBuilder(cmd);
        // Standard error goes into the same log. Output goes to a file rather than a pipe, so the
        // child never blocks on an unread pipe.
        pb.redirectErrorStream(true);
        pb.redirectOutput(log);
        Process p = pb.start();
        LOGS.put(p, log);
        // The child is killed when the test JVM exits, even if a test never destroys it.
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroyForcibly));
        return p;
    }

    /**
     * Logs are kept for every started process for the whole run; the log files are not deleted.
     */
    private static final java.util.Map LOGS = new java.util.concurrent.ConcurrentHashMap();

    public static String logOf(Process p) throws Exception
    {
        // The whole log is read again on each call. ISO-8859-1 maps every byte to one char, so any
        // output decodes.
        return new String(Files.readAllBytes(((File) LOGS.get(p)).toPath()), StandardCharsets.ISO_8859_1);
    }

    /** Waits until the process's output holds the text; fails after the timeout. */
    public static String waitFor(Process p, String text, long timeoutMillis) throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            String out = logOf(p);
            if (out.contains(text))
                return out;
            // A dead child cannot print the text anymore, so the wait stops early and fails with
            // its log.
            if (!p.isAlive())
                break;
            Thread.sleep(200);
        }
        throw new AssertionError("no \"" + text + "\" in the output of the child JVM:\n" + logOf(p));
    }

    /** JVM options of the directory service (e.g. -Dglobal.spatial.reasoner=true); set before directory(). */
    public static String[] directoryOptions = new String[0];

    /**
     * The directory service of this test run (domain TestDomain, the demo ontology loaded),
     * started once and stopped when the JVM ends.
     */
    public static synchronized Process directory() throws Exception
    {
        // A directory that died is started again. A running one is reused, so directoryOptions
        // take effect only on a start.
        if (_directory == null || !_directory.isAlive()) {
            _directory = start(directoryOptions, "kaos.core.service.directory.KAoSDirectoryService", "-transport", "tcp",
                    "-name", "KAoSDirectoryService", "-domains", "TestDomain",
                    "-ontologies", "http://ontology.ihmc.us/Usecase/Demo/DemoApplication.owl");
            // Startup loads the demo ontology, hence the long timeout of 180 s.
            waitFor(_directory, "registered!", 180000);
        }
        return _directory;
    }

    private static String _tunnelURL;

    /**
     * The KPAT tunnel of this test run: Jetty 9.4 serving TCPServlet on a free port against the
     * test directory service, started as the README starts it; returns the servlet URL.
     * ServletBooter reads the boot file as a class-path resource, so a copy of the test boot file
     * goes first on the child's class path (servlet-api 2.5, compile-time only, is left out).
     */
    public static synchronized String tunnel() throws Exception
    {
        if (_tunnelURL == null) {
            directory();
            File dir = Files.createTempDirectory("kpat-tunnel").toFile();
            dir.deleteOnExit();
            File boot = new File(dir, "kaos-boot-tunnel.cfg");
            boot.deleteOnExit();
            // The copy is found by its bare name as a class-path resource, because its folder goes
            // first on the child's class path.
            Files.copy(bootFile().toPath(), boot.toPath());
            StringBuffer cp = new StringBuffer(dir.getPath());
            String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
            // Entries are dropped by a substring match on their path.
            for (int i = 0; i < entries.length; i++)
                if (entries[i].indexOf("servlet-api-2.5") < 0)
                    cp.append(File.pathSeparator).append(entries[i]);
            int port = freePort();
            String jettyXml = new File(TestPlatform.class.getClassLoader().getResource("kpat-tunnel-jetty.xml").toURI()).getPath();
            // This -cp comes after the default one that start() adds, and the tunnel relies on it
            // replacing that.
            Process p = start(new String[] {"-cp", cp.toString(), "-Dkaos.core.service.boot=kaos-boot-tunnel.cfg",
                    "-Djetty.port=" + port}, "org.eclipse.jetty.xml.XmlConfiguration", jettyXml);
            waitFor(p, "Started @", 60000);
            _tunnelURL = "http://localhost:" + port + "/kpat/tunnel";
        }
        return _tunnelURL;
    }
}
