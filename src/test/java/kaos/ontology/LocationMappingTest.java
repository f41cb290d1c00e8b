package kaos.ontology;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;

import kaos.ontology.vocabulary.ActorConcepts;

/**
 * The location mapping on the class path resolves the KAoS ontology addresses to the shipped
 * files, so Jena's FileManager loads them without the network.
 */
public class LocationMappingTest {

    @Test
    public void coreOntologyLoadsFromTheClassPath() {
        // The document address is the class URL cut at '#'; the mapping and loadModel work on
        // documents, not on single concepts.
        String actorOntology = ActorConcepts.ActorOwlURL().substring(0, ActorConcepts.ActorOwlURL().indexOf('#'));
        String location = FileManager.get().mapURI(actorOntology);
        // A location that still starts with http: means no local copy was mapped and the load
        // would need the network.
        assertFalse(location, location.startsWith("http:"));

        Model model = FileManager.get().loadModel(actorOntology);
        // A concept that is declared a class shows that the shipped file was actually read, not
        // just that a model came back.
        assertTrue(model.contains(model.createResource(ActorConcepts.Robot()), RDF.type, OWL.Class));
    }
}
