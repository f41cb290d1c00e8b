package kaos.core.service.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.agent.service.ServiceRoot;
import javax.agent.service.transport.MessageTransportService;
import javax.agent.service.transport.TransportSystem;

import kaos.core.service.directory.tcp.TCPAgentDirectoryServiceProxy;
import kaos.core.service.naming.KAoSAgentNamingService;
import kaos.core.service.transport.tcp.TCPLocator;
import kaos.core.service.transport.tcp.TCPTransportSystem;

import org.junit.Test;

import ri.JasBeanImpl;
import ri.service.DefaultServiceRoot;

/**
 * The SystemBooter job: the services built from the factories the shipped boot file names.
 * The directory service proxy is built without a running directory (it connects on first use).
 */
public class SystemBooterTest {

    @Test
    public void buildsTheServicesTheShippedBootFileNames() throws Exception {
	// Names the boot file that the no-argument getServiceRoot reads. As a system property it stays
	// set for every later test in this JVM.
	System.setProperty("kaos.core.service.boot", "kaos-boot.cfg");
	// the service root is one per JVM: drop what other tests may have bound
	DefaultServiceRoot.setService("agent-naming-service", null);
	DefaultServiceRoot.setService("agent-directory-service", null);
	DefaultServiceRoot.setService("message-transport-system", null);

	ServiceRoot sr = SystemBooter.getServiceRoot();

	assertTrue(sr.getAgentNamingService() instanceof KAoSAgentNamingService);
	assertTrue(sr.getAgentDirectoryService() instanceof TCPAgentDirectoryServiceProxy);
	TransportSystem ts = sr.getTransportSystem();
	assertTrue(ts instanceof TCPTransportSystem);

	// the TCP section of the boot file reaches the transport service: the directory's locator
	MessageTransportService mts = ts.getMessageTransportServices()[0];
	// The locator is looked up by the name given in the environment. Its host and port come from
	// the boot file.
	JasBeanImpl env = new JasBeanImpl();
	env.set("locatorName", "KAoSDirectoryService");
	TCPLocator ds = (TCPLocator) mts.newLocalLocator(env);
	// Host and port are compared as strings, since getPort returns the port as text ("7001").
	assertEquals("localhost", ds.getHost());
	assertEquals("7001", ds.getPort());
    }
}
