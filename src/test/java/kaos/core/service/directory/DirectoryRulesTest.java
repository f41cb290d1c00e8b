/*
 * Exercises the directory's rules in two ways: over TCP against the test directory that
 * TestPlatform brings up, and directly on an in-memory TableBasedKAoSDirectory with no server. The
 * server tests get their proxy from proxy(). The Caller subclass bypasses the proxy's typed
 * methods and sends a raw method call by name. The policy tests build authorization policies
 * through policy() and add them to the one directory that every server test talks to, so each
 * policy gets fresh ids from UniqueIdentifier. The table tests register domains before the agents
 * that name them and then query the table.
 */
package kaos.core.service.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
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
import kaos.core.util.AttributeMsg;
import kaos.core.util.KAoSConstants;
import kaos.core.util.MethodCallRequestMsg;
import kaos.core.util.MethodCallResultMsg;
import kaos.core.util.PolicyMsg;
import kaos.core.util.SubjectMsg;
import kaos.core.util.UniqueIdentifier;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.ontology.vocabulary.computing.ComputingActionConcepts;
import kaos.policy.deconfliction.PoliciesHarmonizedException;
import kaos.policy.deconfliction.PrecedenceUndeterminedException;
import kaos.policy.guard.GuardState;
import kaos.policy.util.KAoSPolicyBuilderImpl;
import kaos.policy.util.PriorityConditionNotMet;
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

        /**
         * Wraps the method name and argument vector in a MethodCallRequestMsg and hands it to the
         * inherited getResult, so the server chooses the method from the name and the argument
         * types. The test passes null for a method that takes no arguments.
         */
        MethodCallResultMsg call(String method, Vector args) {
            return getResult(new MethodCallRequestMsg(method, args));
        }
    }

    /**
     * Goes through TestPlatform.directory() before asking the bootstrapper for the "tcp" proxy, so
     * the proxy is only requested once the test directory is reachable. Every server test calls
     * this first.
     */
    private static KAoSAgentDirectoryServiceProxy proxy() throws Exception {
        TestPlatform.directory();
        return KAoSBootstrapper.getKAoSDirectoryProxyForTransport("tcp");
    }

    @Test(timeout = 300000)
    public void requestIsDispatchedToTheServerMethodOfThatNameAndArguments() throws Exception {
        // Built from the bootstrapper proxy's own service properties so that it reaches the same
        // server, and initialize must succeed before call is used.
        Caller caller = new Caller(proxy().getServiceProperties());
        assertTrue(caller.initialize(" "));

        // The result is a Vector of DomainDescription. The checks require the last one to carry a
        // urn:KAoS# name and the whole list to include TestDomain.
        Vector domains = (Vector) caller.call("getAllDomainsInDirectory", null).getResult();
        assertTrue(String.valueOf(domains), ((DomainDescription) domains.lastElement()).getDomainName().startsWith("urn:KAoS#"));
        assertTrue(String.valueOf(domains), domains.toString().contains("domain-name: urn:KAoS#TestDomain"));

        // an Integer argument reaches search(AgentDescription, int/Integer)
        DefaultKAoSAgentDescription template = new DefaultKAoSAgentDescription();
        template.setAgentNickname("KAoSDirectoryService");
        // A template holding only a nickname matches exactly one entry, the directory's own
        // registration, whose entity name is then checked in urn form.
        MethodCallResultMsg found = caller.call("search", new Vector(Arrays.asList(template, Integer.valueOf(1))));
        AgentDescription[] result = (AgentDescription[]) found.getResult();
        assertEquals(1, result.length);
        assertEquals("urn:KAoS#KAoSDirectoryService", ((KAoSEntityDescription) result[0]).getEntityNameAsString());

        // An unknown method name does not throw at the caller; the NoSuchMethodException comes
        // back inside the result message and is read with getException.
        MethodCallResultMsg none = caller.call("noSuchMethod", new Vector(Arrays.asList("x")));
        assertTrue(String.valueOf(none.getException()), none.getException() instanceof NoSuchMethodException);
    }

    @Test(timeout = 300000)
    public void forwardedRequestGetsTheGuardsAnswer() throws Exception {
        // Only a non-null answer is required; the state's contents are not examined.
        GuardState state = proxy().getGuardStateFor("urn:KAoS#DS-GUARD");
        assertTrue(String.valueOf(state), state != null);
    }

    @Test(timeout = 300000)
    public void observerReceivesTheRegistrationUpdate() throws Exception {
        // Called only so the directory is up before an observer is registered with the observer
        // manager.
        proxy();
        // A Vector, whose methods are synchronized, because the polling loop below reads it while
        // update adds to it.
        final Vector updates = new Vector();
        KAoSObserver observer = new KAoSObserver() {
            public void update(String observableID, String updateType, Object updateCondition, Object update) {
                updates.add(update);
            }

            public String getID() {
                return "DirRulesObserver";
            }
        };
        // Registered for registration updates on the directory service's name before the agent
        // process starts, so its registration cannot happen before anyone listens. The update
        // condition is null.
        ObserverManagerImpl.getInstance("tcp").registerObserver(observer, KAoSConstants.REGISTRATION_UPDATE, null,
                "urn:KAoS#KAoSDirectoryService");
        // A separate JVM running a KAoSAgent named DirObserved; it is destroyed in the finally
        // block whether the test passes or fails.
        Process agent = TestPlatform.start("kaos.core.service.boot.KAoSAgent", "-name", "DirObserved", "-transport", "tcp");
        try {
            // Polls for up to 60 seconds, checking every 200 ms, and returns at the first agent
            // description with the nickname DirObserved; updates of any other kind or for other
            // agents are skipped.
            long end = System.currentTimeMillis() + 60000;
            while (System.currentTimeMillis() < end) {
                for (int i = 0; i < updates.size(); i++)
                    if (updates.get(i) instanceof KAoSAgentDescription
                            && "DirObserved".equals(((KAoSAgentDescription) updates.get(i)).getAgentNickname()))
                        return;
                Thread.sleep(200);
            }
            // The failure message lists whatever updates did arrive.
            fail("no registration update for DirObserved, only " + updates);
        } finally {
            agent.destroy();
        }
    }

    /**
     * Registers an agent whose name and nickname are the same, with one domain and one capability,
     * on fixed host H1 and environment E1. The domain is passed bare, such as "D1", while later
     * lookups name it "urn:KAoS#D1".
     */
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
        // The domains are registered before any agent that names them.
        for (String d : new String[] {"D1", "D2"}) {
            DefaultDomainDescription domain = new DefaultDomainDescription();
            domain.setDomainName(d);
            dir.register(domain);
        }
        // X is in D1 with Translate, Y is in D2 with Translate and Z is in D1 with Fly, so only X
        // satisfies both D1 and Translate in the search below.
        register(dir, "X", "D1", "Translate");
        register(dir, "Y", "D2", "Translate");
        register(dir, "Z", "D1", "Fly");

        DefaultKAoSAgentDescription template = new DefaultKAoSAgentDescription();
        Hashtable params = new Hashtable();
        params.put(KAoSEntityDescription.ENTITY_DOMAIN_NAMES, new Vector(Arrays.asList("urn:KAoS#D1")));
        params.put(KAoSAgentDescription.AGENT_CAPABILITIES, new Vector(Arrays.asList(new AgentCapabilityImpl("Translate"))));
        // The constraints go in as the SEARCH_PARAMS table rather than as fields of the template,
        // and both must hold for an entry to match.
        template.set(KAoSEntityDescription.SEARCH_PARAMS, params);
        AgentDescription[] found = dir.search(template);
        assertEquals(1, found.length);
        assertEquals("X", ((KAoSAgentDescription) found[0]).getAgentNickname());

        // X is registered as an agent, not a guard, so a guard-typed template with X's name finds
        // nothing.
        DefaultKAoSAgentDescription guard = new DefaultKAoSAgentDescription();
        guard.setEntityType(KAoSConstants.GUARD);
        guard.setAgentName(new AcrAgentName("X"));
        assertEquals(0, dir.search(guard).length);

        // For a host-typed template, search throws SearchException instead of returning an empty
        // array.
        DefaultKAoSAgentDescription host = new DefaultKAoSAgentDescription();
        host.setEntityType(KAoSConstants.HOST);
        try {
            dir.search(host);
            fail("a host template was searched");
        } catch (SearchException expected) {
        }
    }

    @Test
    public void removedEnvironmentTakesTheAgentsOfItsContainersOutOfTheDomain() throws Exception {
        TableBasedKAoSDirectory dir = new TableBasedKAoSDirectory();
        DefaultDomainDescription domain = new DefaultDomainDescription();
        domain.setDomainName("D1");
        dir.register(domain);
        DefaultKAoSAgentDescription desc = new DefaultKAoSAgentDescription();
        desc.setAgentName(new AcrAgentName("A"));
        desc.addDomainName("D1");
        desc.setHostAddress("H1");
        desc.setExecutionEnv("E1");
        // A sits in container C1 inside environment E1. Removing E1 must reach A through that
        // container and take it out of D1.
        desc.setAgentContainer("C1");
        dir.register(desc);
        assertTrue(dir.isEntityInDomain("urn:KAoS#D1", "A"));

        // The environment was registered as "E1" but is removed by its urn form.
        dir.removeExecEnv("urn:KAoS#E1");
        assertFalse(dir.isEntityInDomain("urn:KAoS#D1", "A"));
    }

    /** An authorization policy on the action, performed by the actor if one is given, as a directory message. */
    private static PolicyMsg policy(String modality, int priority, String action, String actor, boolean inForce) throws Exception {
        // A fresh UID for each call keeps policies and control classes from different tests apart
        // in the shared directory.
        String id = "urn:KAoS#policy-" + UniqueIdentifier.GenerateUID();
        // The controlled action class is a subclass of the given action. When an actor is given,
        // it is narrowed to that performer; with a null actor it covers every performer.
        KAoSClassBuilderImpl controls = new KAoSClassBuilderImpl("urn:KAoS#Control-" + UniqueIdentifier.GenerateUID());
        controls.addImmediateBaseClass(action);
        if (actor != null)
            controls.addPropertyRangeInstance(ActionConcepts.performedBy(), actor);
        KAoSPolicyBuilderImpl b = new KAoSPolicyBuilderImpl();
        b.setPolicyIDAndModalityType(id, modality);
        b.setPolicyName("DirRules" + priority);
        // The priority is set both in the ontology policy and, as a string, in the message, so the
        // two agree.
        b.setPriority(priority);
        b.setControlsActionClass(controls);
        Vector subjects = new Vector();
        subjects.add(new SubjectMsg("urn:KAoS#DirRulesActor", "DirRulesActor", "Actor"));
        // The subject is always DirRulesActor, whatever actor is passed in.
        PolicyMsg m = new PolicyMsg(id, "DirRules" + priority, "", "Authorization", Integer.toString(priority), subjects, inForce);
        // The built ontology policy travels in the message as the ONTOLOGY_CONTENT attribute.
        m.setAttribute(new AttributeMsg("ONTOLOGY_CONTENT", b.getPolicy(), true));
        return m;
    }

    /**
     * Wraps a single policy in the Vector that updatePolicies takes as its first argument.
     */
    private static Vector one(Object o) {
        return new Vector(Arrays.asList(o));
    }

    @Test(timeout = 300000)
    public void conflictingPairIsRefusedAtEqualPriorityAndHarmonizedOtherwise() throws Exception {
        KAoSAgentDirectoryServiceProxy dir = proxy();
        String login = ComputingActionConcepts.LoginAction();
        // Permits login for anyone at priority 1, and is committed first.
        PolicyMsg anyone = policy(PolicyConcepts.PosAuthorizationPolicy(), 1, login, null, true);
        dir.updatePolicies(one(anyone), new Vector(), new Vector());

        // Forbids the same login for DirRulesActor, also at priority 1. The opposite modality on
        // overlapping actions with equal priority cannot be ordered, so the update throws, naming
        // the new policy first and the existing one second, and nothing is stored.
        PolicyMsg equal = policy(PolicyConcepts.NegAuthorizationPolicy(), 1, login, "urn:KAoS#DirRulesActor", true);
        try {
            dir.updatePolicies(one(equal), new Vector(), new Vector());
            fail("conflicting policies of equal priority were both committed");
        } catch (PrecedenceUndeterminedException expected) {
            assertEquals(equal.getId(), expected._policy1);
            assertEquals(anyone.getId(), expected._policy2);
        }
        assertEquals(null, dir.getPolicy(equal.getId()));

        // At priority 2 the prohibition takes precedence. The existing permission is replaced by
        // one harmonized policy named "DirRules1 (harmonized)". The exception maps the new
        // policy's id to a map from each old id to the ids that replace it.
        PolicyMsg higher = policy(PolicyConcepts.NegAuthorizationPolicy(), 2, login, "urn:KAoS#DirRulesActor", true);
        try {
            dir.updatePolicies(one(higher), new Vector(), new Vector());
            fail("no harmonization reported");
        } catch (PoliciesHarmonizedException expected) {
            Map harmonized = (Map) expected.mappingFromIntroducedPoliciesToHarmonization.get(higher.getId());
            Vector replacing = (Vector) harmonized.get(anyone.getId());
            assertEquals(1, replacing.size());
            assertEquals("DirRules1 (harmonized)", ((PolicyMsg) dir.getPolicy((String) replacing.get(0))).getName());
        }
        // After harmonization no conflict is left for the new policy.
        assertTrue(dir.findConflictingPolicies(higher.getId()).isEmpty());
    }

    @Test(timeout = 300000)
    public void analysisFindsConflictsOverlapsAndRedundancy() throws Exception {
        KAoSAgentDirectoryServiceProxy dir = proxy();
        String close = ComputingActionConcepts.CloseConnectionAction();
        // broad permits closing for anyone at priority 2, narrow permits it only for DirRulesActor
        // at priority 1, and forbid prohibits it for DirRulesActor at priority 5.
        PolicyMsg broad = policy(PolicyConcepts.PosAuthorizationPolicy(), 2, close, null, true);
        PolicyMsg narrow = policy(PolicyConcepts.PosAuthorizationPolicy(), 1, close, "urn:KAoS#DirRulesActor", true);
        // not in force, so it is not deconflicted when added
        PolicyMsg forbid = policy(PolicyConcepts.NegAuthorizationPolicy(), 5, close, "urn:KAoS#DirRulesActor", false);
        dir.updatePolicies(new Vector(Arrays.asList(broad, narrow, forbid)), new Vector(), new Vector());

        // The prohibition conflicts with both permissions, returned in the order broad, narrow.
        assertEquals(Arrays.asList(broad.getId(), narrow.getId()), dir.findConflictingPolicies(forbid.getId()));
        assertTrue(dir.isPolicyInConflict(broad.getId()));
        // narrow's actions, all performed by DirRulesActor, lie wholly within forbid's, while
        // broad's cover any performer and so overlap forbid's only in part.
        assertTrue(dir.isFullyOverlappedBySecondPolicy(narrow.getId(), forbid.getId()));
        assertTrue(dir.isPartiallyOverlappedBySecondPolicy(broad.getId(), forbid.getId()));
        assertFalse(dir.isFullyOverlappedBySecondPolicy(broad.getId(), forbid.getId()));

        // broad has the same modality as narrow, a wider scope and a higher priority (2 against
        // 1), so it makes narrow redundant, and nothing makes broad redundant.
        assertEquals(Arrays.asList(broad.getId()), dir.findPoliciesMakingRedundant(narrow.getId()));
        assertEquals(Arrays.asList(narrow.getId()), dir.findPoliciesMadeRedundant(broad.getId()));
        assertFalse(dir.isPolicyRedundant(broad.getId()));
        assertTrue(dir.isMadeFullyRedundantBySecond(narrow.getId(), broad.getId()));
        // Reversed, the second policy's priority of 1 is below the first's 2, so the check throws
        // PriorityConditionNotMet instead of answering.
        try {
            dir.isMadeFullyRedundantBySecond(broad.getId(), narrow.getId());
            fail("a policy of lower priority was taken to make one redundant");
        } catch (PriorityConditionNotMet expected) {
        }
    }
}
