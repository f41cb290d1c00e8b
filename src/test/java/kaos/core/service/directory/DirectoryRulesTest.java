package kaos.core.service.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.agent.service.ServiceProperties;
import javax.agent.service.directory.AgentDescription;
import javax.agent.service.directory.SearchException;

import org.junit.Test;

import kaos.core.csi.AgentCapabilityImpl;
import kaos.core.csi.observe.KAoSObserver;
import kaos.core.csi.observe.ObserverManagerImpl;
import kaos.core.service.boot.KAoSBootstrapper;
import kaos.core.service.directory.tcp.TCPAgentDirectoryServiceProxy;
import kaos.core.util.KAoSConstants;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.policy.guard.GuardState;
import kaos.test.TestPlatform;

import ri.acr.AcrAgentName;

/**
 * The rules the directory jobs rest on: the reflective dispatch of a request to the server's
 * method, forwarding to a guard, observers of registrations (all against the test directory
 * service), and the table directory's search.
 */
public class DirectoryRulesTest {

    /** A directory proxy that sends requests as they are given. */
    private static class Caller extends TCPAgentDirectoryServiceProxy {
        Caller(ServiceProperties props) {
            super(props);
        }

        MethodCallResultMsg call(String method, Vector args) {
            return getResult(new MethodCallRequestMsg(method, args));
        }
    }

    private static KAoSAgentDirectoryServiceProxy proxy() throws Exception {
        TestPlatform.directory();
        return KAoSBootstrapper.getKAoSDirectoryProxyForTransport("tcp");
    }

    @Test(timeout = 300000)
    public void requestIsDispatchedToTheServerMethodOfThatNameAndArguments() throws Exception {
        Caller caller = new Caller(proxy().getServiceProperties());
        assertTrue(caller.initialize(" "));

        Vector domains = (Vector) caller.call("getAllDomainsInDirectory", null).getResult();
        assertTrue(String.valueOf(domains), ((DomainDescription) domains.lastElement()).getDomainName().startsWith("urn:KAoS#"));
        assertTrue(String.valueOf(domains), domains.toString().contains("domain-name: urn:KAoS#TestDomain"));

        // an Integer argument reaches search(AgentDescription, int/Integer)
        DefaultKAoSAgentDescription template = new DefaultKAoSAgentDescription();
        template.setAgentNickname("KAoSDirectoryService");
        MethodCallResultMsg found = caller.call("search", new Vector(Arrays.asList(template, Integer.valueOf(1))));
        AgentDescription[] result = (AgentDescription[]) found.getResult();
        assertEquals(1, result.length);
        assertEquals("urn:KAoS#KAoSDirectoryService", ((KAoSEntityDescription) result[0]).getEntityNameAsString());

        MethodCallResultMsg none = caller.call("noSuchMethod", new Vector(Arrays.asList("x")));
        assertTrue(String.valueOf(none.getException()), none.getException() instanceof NoSuchMethodException);
    }

    @Test(timeout = 300000)
    public void forwardedRequestGetsTheGuardsAnswer() throws Exception {
        GuardState state = proxy().getGuardStateFor("urn:KAoS#DS-GUARD");
        assertTrue(String.valueOf(state), state != null);
    }

    @Test(timeout = 300000)
    public void observerReceivesTheRegistrationUpdate() throws Exception {
        proxy();
        final Vector updates = new Vector();
        KAoSObserver observer = new KAoSObserver() {
            public void update(String observableID, String updateType, Object updateCondition, Object update) {
                updates.add(update);
            }

            public String getID() {
                return "DirRulesObserver";
            }
        };
        ObserverManagerImpl.getInstance("tcp").registerObserver(observer, KAoSConstants.REGISTRATION_UPDATE, null,
                "urn:KAoS#KAoSDirectoryService");
        Process agent = TestPlatform.start("kaos.core.service.boot.KAoSAgent", "-name", "DirObserved", "-transport", "tcp");
        try {
            long end = System.currentTimeMillis() + 60000;
            while (System.currentTimeMillis() < end) {
                for (int i = 0; i < updates.size(); i++)
                    if (updates.get(i) instanceof KAoSAgentDescription
                            && "DirObserved".equals(((KAoSAgentDescription) updates.get(i)).getAgentNickname()))
                        return;
                Thread.sleep(200);
            }
            fail("no registration update for DirObserved, only " + updates);
        } finally {
            agent.destroy();
        }
    }

    private static void register(TableBasedKAoSDirectory dir, String name, String domain, String capability) throws Exception {
        DefaultKAoSAgentDescription desc = new DefaultKAoSAgentDescription();
        desc.setAgentName(new AcrAgentName(name));
        desc.setAgentNickname(name);
        desc.addDomainName(domain);
        desc.setHostAddress("H1");
        desc.setExecutionEnv("E1");
        desc.addCapability(new AgentCapabilityImpl(capability));
        dir.register(desc);
    }

    @Test
    public void tableSearchesByTypeDomainAndCapability() throws Exception {
        TableBasedKAoSDirectory dir = new TableBasedKAoSDirectory();
        for (String d : new String[] {"D1", "D2"}) {
            DefaultDomainDescription domain = new DefaultDomainDescription();
            domain.setDomainName(d);
            dir.register(domain);
        }
        register(dir, "X", "D1", "Translate");
        register(dir, "Y", "D2", "Translate");
        register(dir, "Z", "D1", "Fly");

        DefaultKAoSAgentDescription template = new DefaultKAoSAgentDescription();
        Hashtable params = new Hashtable();
        params.put(KAoSEntityDescription.ENTITY_DOMAIN_NAMES, new Vector(Arrays.asList("urn:KAoS#D1")));
        params.put(KAoSAgentDescription.AGENT_CAPABILITIES, new Vector(Arrays.asList(new AgentCapabilityImpl("Translate"))));
        template.set(KAoSEntityDescription.SEARCH_PARAMS, params);
        AgentDescription[] found = dir.search(template);
        assertEquals(1, found.length);
        assertEquals("X", ((KAoSAgentDescription) found[0]).getAgentNickname());

        DefaultKAoSAgentDescription guard = new DefaultKAoSAgentDescription();
        guard.setEntityType(KAoSConstants.GUARD);
        guard.setAgentName(new AcrAgentName("X"));
        assertEquals(0, dir.search(guard).length);

        DefaultKAoSAgentDescription host = new DefaultKAoSAgentDescription();
        host.setEntityType(KAoSConstants.HOST);
        try {
            dir.search(host);
            fail("a host template was searched");
        } catch (SearchException expected) {
        }
    }
}
