package kaos.ontology.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Set;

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

    private static final String TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";

    private static OntologyRepository repository;

    @BeforeClass
    public static void loadGenericOntology() {
        repository = new OntologyRepository();
    }

    @Test
    public void subAndSuperClasses() throws Exception {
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
        repository.tellKifString("(" + TYPE + " urn:KAoS#TestDomain " + GroupConcepts.Domain() + ")");
        repository.tellKifString("(" + TYPE + " urn:KAoS#Robot1 " + ActorConcepts.Robot() + ")");
        repository.tellKifString("(" + GroupConcepts.isDomainMemberOf() + " urn:KAoS#Robot1 urn:KAoS#TestDomain)");
        GroupOntologySupport.setReasoningContext(repository);
        GroupOntologySupport.addGroupMembershipClasses("urn:KAoS#TestDomain");

        assertTrue(repository.getInstancesOf(ActorConcepts.Actor()).contains("urn:KAoS#Robot1"));
        assertEquals(Collections.singleton("urn:KAoS#Robot1"),
                     repository.getInstancesOf("urn:KAoS#MembersOfDomainTestDomain"));
        assertTrue(repository.testTrue("(" + GroupConcepts.isMemberOf() + " urn:KAoS#Robot1 urn:KAoS#TestDomain)"));
    }

    @Test
    public void propertiesApplicableToClassAndTheirRange() throws Exception {
        assertTrue(repository.getPropertiesApplicableTo(ActionConcepts.CommunicationAction())
                   .contains(ActionConcepts.performedBy()));
        assertFalse(repository.getPropertiesApplicableTo(ActorConcepts.Robot())
                    .contains(ActionConcepts.performedBy()));
        assertEquals(ActorConcepts.Actor(),
                     repository.getRangeOnPropertyForClass(ActionConcepts.CommunicationAction(),
                                                           ActionConcepts.performedBy()));
    }

    /** A sub-domain told as the directory registers it is a value of the inverse property. */
    @Test
    public void valuesOfProperty() throws Exception {
        repository.tellKifString("(" + TYPE + " urn:KAoS#Lab " + GroupConcepts.Domain() + ")");
        repository.tellKifString("(" + TYPE + " urn:KAoS#Bench " + GroupConcepts.Domain() + ")");
        repository.tellKifString("(" + GroupConcepts.isSubDomainOf() + " urn:KAoS#Bench urn:KAoS#Lab)");
        assertEquals(Collections.singleton("urn:KAoS#Bench"),
                     repository.getValuesForProperty(GroupConcepts.hasSubDomain(), "urn:KAoS#Lab"));
    }

    /** KIF as a user types it in the query tab: prefixes, a bracketed URI, an and. */
    @Test
    public void kifQueryTypedByUser() throws Exception {
        Set subClasses = repository.askQuery("x", "(rdfs:subClassOf ?x <" + ActionConcepts.Action() + ">)");
        assertTrue(subClasses.contains(ActionConcepts.CommunicationAction()));
        assertFalse(subClasses.contains(ActionConcepts.Action()));

        assertEquals(Collections.singleton(ActorConcepts.Agent()),
                     repository.askQuery("x", "(and (rdfs:subClassOf ?x <" + ActorConcepts.Actor() + ">)"
                                              + " (rdfs:subClassOf <" + ActorConcepts.Robot() + "> ?x))"));
    }
}
