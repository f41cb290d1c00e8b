/*
 * Parses a boot text the way the booter reads its file: BootFileReader over
 * HashCharConvertorReader, loaded into BootProperties. The sample has a comment at line start, one
 * after white space, and a URL value containing '#'. It checks that braces build nested sections,
 * that the comments are dropped, and that the '#' inside the value survives. The second test
 * checks that SystemBooter builds a KAoS naming service from the same properties.
 */
package kaos.core.service.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import kaos.core.service.naming.KAoSAgentNamingService;

import org.junit.Test;

import ri.service.DefaultServiceRoot;
import ri.service.boot.BootProperties;

/**
 * The boot file as SystemBooter reads it: BootFileReader over HashCharConvertorReader into
 * BootProperties.
 */
public class BootFileReaderTest {

    private static final String BOOT =
	"# a comment at line start { = }\n"
	+ "java-agent-services {\n"
	+ "    agent-naming-service {   # a comment after white space\n"
	+ "        key-prefix      = javax.agent.service\n"
	+ "        service-factory = kaos.core.service.naming.tcp.TCPAgentNamingServiceFactory\n"
	+ "        ontology        = http://ontology.ihmc.us/Actor.owl#Robot\n"
	+ "    }\n"
	+ "}\n";

    /**
     * Loads the text into a new BootProperties and closes the reader, so each call gives an
     * independent result.
     */
    private static BootProperties read(String text) throws Exception {
	BootProperties bp = new BootProperties();
	BootFileReader reader = new BootFileReader(new HashCharConvertorReader(new StringReader(text)));
	bp.load(reader);
	reader.close();
	return bp;
    }

    @Test
    public void nestsSectionsAndKeepsHashInValues() throws Exception {
	BootProperties bp = read(BOOT);
	BootProperties section = (BootProperties)
	    ((BootProperties) bp.get("java-agent-services")).get("agent-naming-service");
	assertEquals("http://ontology.ihmc.us/Actor.owl#Robot", section.get("ontology"));
	assertEquals("javax.agent.service", section.get("key-prefix"));
    }

    @Test
    public void keyPrefixLetsServiceManagerFindTheFactory() throws Exception {
	// Unbinds any naming service left by earlier tests in this JVM, so the service root is built
	// from this boot text.
	DefaultServiceRoot.setService("agent-naming-service", null);
	assertTrue(SystemBooter.getServiceRoot(read(BOOT)).getAgentNamingService()
		   instanceof KAoSAgentNamingService);
    }
}
