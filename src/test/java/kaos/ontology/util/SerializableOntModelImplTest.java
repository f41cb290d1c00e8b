/*
 * Checks that a class model built with KAoSClassBuilderImpl comes back from Java serialization
 * with the same triples and the same structure id. The copy is then read through a fresh builder
 * to show that the property range set before serialization is still there.
 */
package kaos.ontology.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

import kaos.ontology.vocabulary.ActionConcepts;
import kaos.ontology.vocabulary.ActorConcepts;

/**
 * A built class model crosses Java serialization (the tunnel, the directory's stores) unchanged.
 */
public class SerializableOntModelImplTest {

    @Test
    public void roundTripKeepsTheTriplesAndTheId() throws Exception {
        // Builds RobotTalk as a CommunicationAction whose performedBy range is Robot, the value
        // checked on the copy below.
        KAoSClassBuilderImpl builder = new KAoSClassBuilderImpl("urn:KAoS#RobotTalk");
        builder.addImmediateBaseClass(ActionConcepts.CommunicationAction());
        builder.setPropertyRangeClass(ActionConcepts.performedBy(), ActorConcepts.Robot());
        SerializableOntModelImpl model = builder.getOntClass();

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(model);
        out.close();
        SerializableOntModelImpl copy = (SerializableOntModelImpl)
            new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        // The base models are compared as graphs by isomorphism, so different blank-node labels
        // after the round trip do not count as a difference.
        assertTrue(copy.getBaseModel().isIsomorphicWith(model.getBaseModel()));
        assertEquals("urn:KAoS#RobotTalk", copy.getOntologyStructureId());
        // A builder made on the copy with the same class id reads back Robot as the performedBy
        // range.
        assertEquals(ActorConcepts.Robot(), new KAoSClassBuilderImpl(copy, "urn:KAoS#RobotTalk")
                     .getCurrentPropertyRangeClass(ActionConcepts.performedBy()));
    }
}
