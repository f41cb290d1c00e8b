/*
 * Feeds sample XML files from the test resources to XMLToCSITranslator.translateActions and checks
 * the nested Hashtables it returns. Command files give a flat table keyed by command name, holding
 * each command's properties. Registration files map each robot name either to itself or to a table
 * of location and orientation. Authorization files nest tables under Authorizations, keyed by
 * action class URI. A malformed file yields null instead of a table.
 */
package kaos.core.csi.util.xmlSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The three table shapes XMLToCSILink reads, made from the sample files a user would write.
 */
public class XMLToCSITranslatorTest {

    public static String xmlFile(String name) throws Exception {
        // Resolves a resource under /kaos/core/csi/xml/ to a file-system path through its URI. A
        // missing resource makes getResource return null, and the call then fails.
        return new File(XMLToCSITranslatorTest.class.getResource("/kaos/core/csi/xml/" + name).toURI()).getPath();
    }

    @Test
    public void commandsAreFlatByCommandName() throws Exception {
        // Here the file's contents are passed with mode "1", whereas the registration test passes
        // the file path with mode "0".
        Hashtable actions = XMLToCSITranslator.translateActions(XMLToCSITranslator.getXMLFileAsString(xmlFile("command.xml")), "1");
        // The root element's name is stored as a key mapped to itself, which tells the table
        // shapes apart.
        assertEquals("Commands", actions.get("Commands"));
        Hashtable moveTo = (Hashtable) actions.get("MoveTo");
        assertEquals("robot3", moveTo.get("Receiver"));
        // Coordinates come back as strings such as "3.0", not as numbers.
        assertEquals("3.0", ((Hashtable) moveTo.get("movingTo")).get("XCoordinate"));
        assertEquals("4.0", ((Hashtable) moveTo.get("movingTo")).get("YCoordinate"));
        assertEquals("robot3", ((Hashtable) actions.get("GetPose")).get("Receiver"));
    }

    @Test
    public void registrationsAreNamesOrSpatialTables() throws Exception {
        // by file name, as the server reads XML-TRANSMISSION-0
        Hashtable actions = XMLToCSITranslator.translateActions(xmlFile("register.xml"), "0");
        assertEquals("Registrations", actions.get("Registrations"));
        assertEquals("robot1", actions.get("robot1"));
        Hashtable robot2 = (Hashtable) actions.get("robot2");
        assertEquals("2.0", ((Hashtable) robot2.get("Location")).get("YCoordinate"));
        assertEquals("90.0", ((Hashtable) robot2.get("Orientation")).get("Yaw"));
    }

    @Test
    public void authorizationsAreNestedByActionClass() throws Exception {
        Hashtable actions = XMLToCSITranslator.translateActions(XMLToCSITranslator.getXMLFileAsString(xmlFile("authorize.xml")), "1");
        Hashtable action = (Hashtable) ((Hashtable) actions.get("Authorizations")).get("http://ontology.ihmc.us/Action.owl#CommunicationAction");
        assertEquals("urn:KAoS#robot1", action.get("Actor"));
        assertEquals("urn:KAoS#robot2", ((Hashtable) action.get("Properties")).get("http://ontology.ihmc.us/Action.owl#hasDestination"));
    }

    @Test
    public void malformedXmlGivesNoTable() throws Exception {
        assertNull(XMLToCSITranslator.translateActions(XMLToCSITranslator.getXMLFileAsString(xmlFile("malformed.xml")), "1"));
    }
}
