/*
 * Starts the shared directory service once for the class, with the global spatial reasoner
 * switched on. Each test then starts a use-case program in its own child JVM, waits on its log for
 * marker lines, types console input into its stdin, and checks the printed text. Each child is
 * destroyed in a finally block, so a failed assertion does not leave a JVM running.
 */
package kaos.spatial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import kaos.test.TestPlatform;

/**
 * The spatial use cases, each in its own JVM with its README arguments, against a directory
 * service that runs the global SpatialReasoner.
 */
public class SpatialJobsTest {

    @BeforeClass
    public static void startDirectory() throws Exception {
        // The options must be set before directory(), which passes them on only when it launches a
        // new service. If an earlier test class left a live directory running, that directory is
        // reused without this option.
        TestPlatform.directoryOptions = new String[] {"-Dglobal.spatial.reasoner=true"};
        TestPlatform.directory();
    }

    /**
     * Sends the text to the child's stdin as one byte per character. The flush pushes the bytes to
     * the child now rather than leaving them buffered.
     */
    private static void type(Process p, String lines) throws Exception {
        OutputStream in = p.getOutputStream();
        in.write(lines.getBytes(StandardCharsets.ISO_8859_1));
        in.flush();
    }

    @Test
    public void usecaseRegistersAndChangesItsPlaceAndTheTesterReadsIt() throws Exception {
        Process usecase = TestPlatform.start("kaos.spatial.usecase.SpatialUsecase", "-name", "SpatialUsecase1", "-transport", "tcp");
        Process tester = null;
        try {
            String out = TestPlatform.waitFor(usecase, "SpatialUsecase1 ready to receive messages!!", 90000);
            // The agent ID is the non-blank run that follows "agent-name: " in the use case's
            // output.
            Matcher m = Pattern.compile("agent-name: (urn:KAoS#\\S+)").matcher(out);
            assertTrue(out, m.find());
            String id = m.group(1);

            // The tester is pointed at the registered use case through -object.
            tester = TestPlatform.start("kaos.spatial.usecase.SpatialUsecaseTester", "-transport", "tcp", "-object", id);
            out = TestPlatform.waitFor(tester, "has ontological types:", 60000);
            assertTrue(out, out.contains("has Location:\n Location3D Location_usecase1: (1.1"));
            assertTrue(out, out.contains("has Orientation:\n Orientation3D Orientation_usecase1"));
            assertTrue(out, out.contains("has Block:\n Block3D Block_usecase1"));

            // This line is the use case's last marker, so once it appears, the later location and
            // block reports checked below are already in the log.
            out = TestPlatform.waitFor(usecase, "Unable to obtain ont types for Object: i-am-not-registered", 120000);
            // These checks match only the leading digits of each coordinate, so later digits may
            // vary.
            assertTrue(out, out.contains("retrieved Location from desc:\nLocation3D Location_usecase1: (1.549"));
            assertTrue(out, out.contains("Object: " + id + " has Location:\n Location3D Location_usecase1: (1.659"));
            assertTrue(out, out.contains("Object: " + id + " has Block:\n Block3D Block_usecase1: [Location3D Block_Location1_usecase1: (10.659"));
        } finally {
            usecase.destroy();
            if (tester != null)
                tester.destroy();
        }
    }

    @Test
    public void relationsTesterSaysWhereTheTypedObjectsLie() throws Exception {
        Process tester = TestPlatform.start("kaos.spatial.usecase.SpatialRelationsTester", "-transport", "tcp");
        try {
            TestPlatform.waitFor(tester, "subject name 2.3 8.8 9.1 2.3 4.5 6.7", 60000);
            // the subject faces +Y (yaw 0); +X is to its right
            type(tester, "related ahead 1 5 0\nrelated back -1 -5 0\nsubject me 0 0 0 0 0 0\n");
            // With yaw 0, ahead at (1,5) has y > 0 and x > 0, so it is in front and to the right.
            // back at (-1,-5) is behind and to the left.
            String out = TestPlatform.waitFor(tester, "Objects to the left:", 60000);
            assertTrue(out, out.contains("Objects in front: [ahead]"));
            assertTrue(out, out.contains("Objects behind: [back]"));
            assertTrue(out, out.contains("Objects to the right: [ahead]"));
            assertTrue(out, out.contains("Objects to the left: [back]"));
        } finally {
            tester.destroy();
        }
    }

    @Test
    public void restrictedAreaTesterRefusesAPointInsideTheArea() throws Exception {
        // The policy manager is run until it prints "done" and then destroyed, before the tester
        // starts; the refusal checked below depends on what it set up.
        Process manager = TestPlatform.start("kaos.core.csi.policy.PolicyManagementImpl");
        TestPlatform.waitFor(manager, "done", 60000);
        manager.destroy();
        Process tester = TestPlatform.start(new String[] {"-Dkaos.core.policy.service.boot=kaos-policy-boot.cfg"},
                "kaos.spatial.usecase.RestrictedAreaTester", "-name", "R", "-transport", "tcp");
        try {
            TestPlatform.waitFor(tester, "Please enter x coordinate", 60000);
            // the area of PolicyManagementImpl has the corners (5,10) and (10,5)
            type(tester, "7 7\n");
            String out = TestPlatform.waitFor(tester, "KAoSSecurityException", 60000);
            assertTrue(out, out.contains("RobotAction.owl#MoveTo of urn:KAoS#"));
            type(tester, "1 1\n");
            TestPlatform.waitFor(tester, "parsed input: [1, 1]", 30000);
            // The bad number gives a later marker, a NumberFormatException, that shows the 1 1
            // line has been handled. The check below then looks for a security exception only
            // after "parsed input: [1, 1]".
            type(tester, "abc 1\n");
            out = TestPlatform.waitFor(tester, "NumberFormatException: abc", 30000);
            int outside = out.indexOf("parsed input: [1, 1]");
            assertFalse(out, out.indexOf("KAoSSecurityException", outside) >= 0);
        } finally {
            tester.destroy();
        }
    }
}
