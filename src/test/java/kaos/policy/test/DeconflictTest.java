package kaos.policy.test;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Deconflict console run on a shipped policy set. In it a negative authorization of agent
 * communication (priority 1) conflicts with a positive one of robot communication (priority 2);
 * the other two policies conflict with nothing.
 */
public class DeconflictTest {

    /**
     * The list leaves out the agent communication policy, which loses its conflict with robot
     * communication; the other three policies remain.
     */
    private static final String KEPT =
        "CONFLICT-FREE-POLICIES = [urn:KAoS#HumansMayCommunicate, urn:KAoS#NoMoving, urn:KAoS#RobotsMayCommunicate]";

    private final String policySetURL = getClass().getResource("PolicySet1.owl").toString();
    private final File timeResults = new File(Deconflict.fileWithTimeResults);
    private boolean timeResultsExisted;

    @Before
    public void noteTimeResultsFile() {
        timeResultsExisted = timeResults.exists();
    }

    @After
    public void removeTimeResultsFile() {
        // Delete only a file this run created, so a results file that existed before the test is
        // kept.
        if (!timeResultsExisted) {
            timeResults.delete();
        }
    }

    @Test
    public void keepsTheHigherPriorityPolicy() throws Exception {
        String out = runDeconflict(policySetURL + "\nn\n");
        assertTrue(out, out.contains(KEPT));
    }

    /** A malformed URL is reported and the default policy set is deconflicted instead. */
    @Test
    public void mistypedURLFallsBackToTheDefault() throws Exception {
        String defaultURL = Deconflict.defaultSetOfPoliciesDAML;
        // The default is static, so it is restored in the finally block; otherwise later tests
        // would see this policy set.
        Deconflict.defaultSetOfPoliciesDAML = policySetURL;
        try {
            // Dropping the colon after "file" leaves the URL without a protocol, so it is
            // malformed.
            String out = runDeconflict(policySetURL.replace("file:", "file") + "\nn\n");
            assertTrue(out, out.contains("is a malformed URL"));
            assertTrue(out, out.contains("Deconflicting: " + policySetURL));
            assertTrue(out, out.contains(KEPT));
        } finally {
            Deconflict.defaultSetOfPoliciesDAML = defaultURL;
        }
    }

    /** Runs main with the given console input and returns what it printed. The input stream
     *  reports nothing available, as a console does before the user types. */
    private static String runDeconflict(String input) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new FilterInputStream(new ByteArrayInputStream(input.getBytes())) {
            public int available() {
                return 0;
            }
        });
        System.setOut(new PrintStream(printed, true));
        try {
            Deconflict.main(new String[0]);
        } finally {
            // Restore the console streams even if main throws, so later output reaches the real
            // console.
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString();
    }
}
