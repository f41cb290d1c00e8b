/*
 * Feeds a Movement update and then a GetPose update to a SexpTranslator that writes to a
 * StringWriter, and expects the whole output to be one stats s-expression.
 */
package kaos.vlik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import kaos.robots.ontology.RobotActionConcepts;
import kaos.robots.util.Pose;

/**
 * The s-expression of a Movement observation, and that other updates give none.
 */
public class SexpTranslatorTest {

    @Test
    public void movementBecomesAStatsLine() {
        StringWriter text = new StringWriter();
        SexpTranslator translator = new SexpTranslator(new PrintWriter(text, true));
        assertEquals(1, translator.getUpdateTypes().size());
        // The name abis is the part after '#', and the pose's first, second and sixth values come
        // out as :x, :y and :th, printed as doubles.
        translator.update("urn:KAoS#abis", RobotActionConcepts.Movement, new Pose(10031, -123, 0, 0, 0, 234));
        translator.update("urn:KAoS#abis", RobotActionConcepts.GetPose, new Pose(1, 1, 1, 1, 1, 1));
        String out = text.toString().trim();
        // The regex must match the whole trimmed output, so the GetPose update must add nothing;
        // :time is any number.
        assertTrue(out, out.matches("\\(stats :name abis :x 10031\\.0 :y -123\\.0 :th 234\\.0 :time \\d+\\)"));
    }
}
