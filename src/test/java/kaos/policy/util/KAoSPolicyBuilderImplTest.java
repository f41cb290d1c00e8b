/*
 * Builds a positive authorization policy whose controlled action class is a communication action
 * performed by robots, loads the built policy and action-class models into a fresh
 * OntologyRepository, and checks the stored facts. It then reads both models back into a second
 * builder and checks that the policy's fields survive the round trip.
 */
package kaos.policy.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kaos.ontology.repository.OntologyRepository;
import kaos.ontology.util.KAoSClassBuilderImpl;
import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;
import kaos.ontology.vocabulary.PolicyConcepts;
import kaos.policy.information.OntologyPolicyContainer;

/**
 * A policy and its action class built as the administration tool builds them, loaded into the
 * repository as the directory loads them, and read back.
 */
public class KAoSPolicyBuilderImplTest {

    @Test
    public void builtPolicyAndClassLoadIntoTheRepositoryAndReadBack() throws Exception {
        // The class ID is given with only a leading '#', yet it is expected back as
        // urn:KAoS#RobotTalk, so the builder is expected to put the KAoS namespace in front of it.
        KAoSClassBuilderImpl actionClass = new KAoSClassBuilderImpl("#RobotTalk");
        actionClass.addImmediateBaseClass(ActionConcepts.CommunicationAction());
        actionClass.setPropertyRangeClass(ActionConcepts.performedBy(), ActorConcepts.Robot());

        KAoSPolicyBuilderImpl policyBuilder = new KAoSPolicyBuilderImpl();
        policyBuilder.setPolicyIDAndModalityType("#RobotsMayTalk", PolicyConcepts.PosAuthorizationPolicy());
        policyBuilder.setPolicyName("Robots may talk");
        policyBuilder.setPriority(3);
        policyBuilder.setControlsActionClass(actionClass);
        OntologyPolicyContainer policy = policyBuilder.getPolicy();

        OntologyRepository repository = new OntologyRepository();
        // The policy and its action class come as two separate models, and both must be loaded:
        // the superclass and range checks on RobotTalk read only the second.
        repository.loadOntology(policy.getPolicyModel(), false);
        repository.loadOntology(policy.getControlActionModel(), false);

        String policyID = "urn:KAoS#RobotsMayTalk";
        assertTrue(repository.getInstancesOf(PolicyConcepts.PosAuthorizationPolicy()).contains(policyID));
        assertEquals("urn:KAoS#RobotTalk", repository.getUniqueValueForProperty(PolicyConcepts.controls(), policyID));
        // The repository hands the priority back as the string "3", while the builder gives the
        // int 3.
        assertEquals("3", repository.getUniqueValueForProperty(PolicyConcepts.hasPriority(), policyID));
        // Only CommunicationAction was set as the immediate base, so this check expects the
        // superclasses to reach Action above it.
        assertTrue(repository.getSuperClassesOf("urn:KAoS#RobotTalk").contains(ActionConcepts.Action()));
        assertEquals(ActorConcepts.Robot(),
                     repository.getRangeOnPropertyForClass("urn:KAoS#RobotTalk", ActionConcepts.performedBy()));

        KAoSPolicyBuilderImpl readBack = new KAoSPolicyBuilderImpl();
        readBack.readPolicyFromModel(policy.getPolicyModel());
        // Reading the action class back needs the class name, which is taken from the container.
        readBack.readControlActionFromModel(policy.getControlActionModel(), policy.getControlsClassName());
        assertEquals(policyID, readBack.getPolicyID());
        assertEquals("Robots may talk", readBack.getPolicyName());
        assertEquals(3, readBack.getPriority());
        assertEquals(ActorConcepts.Robot(),
                     readBack.getControlsActionClass().getCurrentPropertyRangeClass(ActionConcepts.performedBy()));
    }
}
