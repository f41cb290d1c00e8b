/*
 * Runs the directory's ontology queries against one OntologyRepository that is built once for the
 * whole class. Tests tell facts through KIF strings, and nothing removes them, so they stay for
 * later tests; each test therefore uses its own individuals (Robot1, Lab and Bench, Robot3) so
 * that no test depends on another having run. The namespace test undoes its filters in a finally
 * block for the same reason. Queries go through subclass, instance, property, value and free KIF
 * lookups, and the last test checks that a contradicting load is taken back.
 */
package kaos.ontology.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Collections;
import java.util.Set;

import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import jtp.ReasoningException;

import org.junit.BeforeClass;
import org.junit.Test;

import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.GroupConcepts;

/**
 * The queries the directory makes of a repository loaded with the generic KAoS ontology (offline,
 * through the location mapping). One repository is shared: it takes a few seconds to load.
 */
public class OntologyRepositoryTest {

    /**
     * The full rdf:type URI, used as the KIF predicate in the facts told below.
     */
    private static final String TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";

    private static OntologyRepository repository;

    @BeforeClass
    public static void loadGenericOntology() {
        repository = new OntologyRepository();
    }

    @Test
    public void subAndSuperClasses() throws Exception {
        // The superclasses of Robot include Actor, two levels up, but never Robot itself.
        assertTrue(repository.getSubClassesOf(ActionConcepts.Action()).contains(ActionConcepts.CommunicationAction()));
        Set superClasses = repository.getSuperClassesOf(ActorConcepts.Robot());
        assertTrue(superClasses.contains(ActorConcepts.Agent()));
        assertTrue(superClasses.contains(ActorConcepts.Actor()));
        assertFalse(superClasses.contains(ActorConcepts.Robot()));
    }

    /** An agent registered in a domain, as the directory tells it, is found through its type and
     *  through the domain's membership class that GroupOntologySupport adds. */
    @Test
    public void instancesOfClassAlsoThroughDomainMembership() throws Exception {
        // The facts are told first, then the reasoning context is set, then the membership classes
        // are added for TestDomain. The test expects the membership class to be named
        // urn:KAoS#MembersOfDomainTestDomain.
        repository.tellKifString("(" + TYPE + " urn:KAoS#TestDomain " + GroupConcepts.Domain() + ")");
        repository.tellKifString("(" + TYPE + " urn:KAoS#Robot1 " + ActorConcepts.Robot() + ")");
        repository.tellKifString("(" + GroupConcepts.isDomainMemberOf() + " urn:KAoS#Robot1 urn:KAoS#TestDomain)");
        GroupOntologySupport.setReasoningContext(repository);
        GroupOntologySupport.addGroupMembershipClasses("urn:KAoS#TestDomain");

        // Robot1 is an Actor through Robot's place in the class tree. It is also the only member
        // of the domain's membership class, and isMemberOf follows from isDomainMemberOf.
        assertTrue(repository.getInstancesOf(ActorConcepts.Actor()).contains("urn:KAoS#Robot1"));
        assertEquals(Collections.singleton("urn:KAoS#Robot1"),
                     repository.getInstancesOf("urn:KAoS#MembersOfDomainTestDomain"));
        assertTrue(repository.testTrue("(" + GroupConcepts.isMemberOf() + " urn:KAoS#Robot1 urn:KAoS#TestDomain)"));
    }

    @Test
    public void propertiesApplicableToClassAndTheirRange() throws Exception {
        // performedBy applies to CommunicationAction, an Action, but not to Robot, and its range
        // for that class is Actor.
        assertTrue(repository.getPropertiesApplicableTo(ActionConcepts.CommunicationAction())
                   .contains(ActionConcepts.performedBy()));
        assertFalse(repository.getPropertiesApplicableTo(ActorConcepts.Robot())
                    .contains(ActionConcepts.performedBy()));
        assertEquals(ActorConcepts.Actor(),
                     repository.getRangeOnPropertyForClass(ActionConcepts.CommunicationAction(),
                                                           ActionConcepts.performedBy()));
    }

    /** Two filtered namespaces browsed one after the other, as the ontology view lists their classes and properties. */
    @Test
    public void classesAndPropertiesOfTwoFilteredNamespaces() throws Exception {
        String action = "http://ontology.ihmc.us/Action.owl";
        String actor = "http://ontology.ihmc.us/Actor.owl";
        // Both namespaces are filtered before either one is queried. They are removed in finally
        // so that later tests see the repository without these filters.
        repository.addFilteredNamespace(action);
        repository.addFilteredNamespace(actor);
        try {
            assertTrue(repository.getClassesDefInNamespace(action).contains(ActionConcepts.CommunicationAction()));
            assertTrue(repository.getClassesDefInNamespace(actor).contains(ActorConcepts.Robot()));
            assertTrue(repository.getPropertiesDefInNamespace(action).contains(ActionConcepts.performedBy()));
            assertTrue(repository.getPropertiesDefInNamespace(actor).contains(ActorConcepts.isGuarded()));
        } finally {
            repository.removeFilteredNamespace(action);
            repository.removeFilteredNamespace(actor);
        }
    }

    /** A sub-domain told as the directory registers it is a value of the inverse property. */
    @Test
    public void valuesOfProperty() throws Exception {
        // Only isSubDomainOf is told; Bench is found as a hasSubDomain value of Lab through the
        // inverse property.
        repository.tellKifString("(" + TYPE + " urn:KAoS#Lab " + GroupConcepts.Domain() + ")");
        repository.tellKifString("(" + TYPE + " urn:KAoS#Bench " + GroupConcepts.Domain() + ")");
        repository.tellKifString("(" + GroupConcepts.isSubDomainOf() + " urn:KAoS#Bench urn:KAoS#Lab)");
        assertEquals(Collections.singleton("urn:KAoS#Bench"),
                     repository.getValuesForProperty(GroupConcepts.hasSubDomain(), "urn:KAoS#Lab"));
    }

    /** KIF as a user types it in the query tab: prefixes, a bracketed URI, an and. */
    @Test
    public void kifQueryTypedByUser() throws Exception {
        // askQuery returns the bindings of ?x. Prefixes and bracketed URIs are accepted, and
        // Action is not counted among its own subclasses.
        Set subClasses = repository.askQuery("x", "(rdfs:subClassOf ?x <" + ActionConcepts.Action() + ">)");
        assertTrue(subClasses.contains(ActionConcepts.CommunicationAction()));
        assertFalse(subClasses.contains(ActionConcepts.Action()));

        // Classes below Actor and also above Robot: only Agent satisfies both, since Actor and
        // Robot are not counted as their own subclasses.
        assertEquals(Collections.singleton(ActorConcepts.Agent()),
                     repository.askQuery("x", "(and (rdfs:subClassOf ?x <" + ActorConcepts.Actor() + ">)"
                                              + " (rdfs:subClassOf <" + ActorConcepts.Robot() + "> ?x))"));
    }

    /** A load that contradicts the knowledge is refused and taken back whole; what was told before stays. */
    @Test
    public void inconsistentLoadIsRolledBack() throws Exception {
        // Robot3 is first told to be a Robot, and so is an Actor. The model then puts it into
        // NotAnActor, which is disjoint with Actor, so loading the model contradicts what is
        // already known.
        repository.tellKifString("(" + TYPE + " urn:KAoS#Robot3 " + ActorConcepts.Robot() + ")");
        OntModel model = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
        model.read(new StringReader(
            "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#' xmlns:owl='http://www.w3.org/2002/07/owl#'>"
            + "<owl:Class rdf:about='urn:ex#NotAnActor'><owl:disjointWith rdf:resource='" + ActorConcepts.Actor() + "'/></owl:Class>"
            + "<owl:Class rdf:about='urn:ex#Other'/>"
            + "<rdf:Description rdf:about='urn:KAoS#Robot3'><rdf:type rdf:resource='urn:ex#NotAnActor'/></rdf:Description>"
            + "</rdf:RDF>"), null);
        try {
            repository.loadOntology(model, false);
            fail("an instance of disjoint classes was accepted");
        } catch (ReasoningException ex) {
        }
        // Nothing from the refused model stays: neither Robot3's new type nor the unrelated Other
        // class. The fact told before the load still holds.
        assertFalse(repository.testTrue("(" + TYPE + " urn:KAoS#Robot3 urn:ex#NotAnActor)"));
        assertFalse(repository.getSubClassesOf("http://www.w3.org/2002/07/owl#Thing").contains("urn:ex#Other"));
        assertTrue(repository.testTrue("(" + TYPE + " urn:KAoS#Robot3 " + ActorConcepts.Actor() + ")"));
    }
}
