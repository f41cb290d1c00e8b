package jtp.context.owl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import jtp.InconsistencyException;
import jtp.ReasoningException;
import jtp.ReasoningStep;
import jtp.ReasoningStepIterator;
import jtp.fol.CNFSentence;
import jtp.fol.Literal;
import jtp.fol.SubstUtils;
import jtp.fol.Variable;
import jtp.rs.RSUtils;
import jtp.undo.Snapshot;
import jtp.undo.SnapshotUndoManager;

/**
 * The query shapes OntologyRepository sends to the reasoner, and the answers in the form it reads
 * them, over a five class ontology: C is a B is an A, B's p values are C's, D is disjoint with A.
 */
public class OWLReasoningContextTest {

    private static final String HEAD =
        "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'"
        + " xmlns:rdfs='http://www.w3.org/2000/01/rdf-schema#' xmlns:owl='http://www.w3.org/2002/07/owl#'>";
    private static final String ONTOLOGY = HEAD
        + "<owl:Class rdf:about='urn:ex#A'/>"
        + "<owl:Class rdf:about='urn:ex#B'><rdfs:subClassOf rdf:resource='urn:ex#A'/>"
        + " <rdfs:subClassOf><owl:Restriction><owl:onProperty rdf:resource='urn:ex#p'/>"
        + "  <owl:allValuesFrom rdf:resource='urn:ex#C'/></owl:Restriction></rdfs:subClassOf></owl:Class>"
        + "<owl:Class rdf:about='urn:ex#C'><rdfs:subClassOf rdf:resource='urn:ex#B'/></owl:Class>"
        + "<owl:Class rdf:about='urn:ex#D'><owl:disjointWith rdf:resource='urn:ex#A'/></owl:Class>"
        + "<owl:ObjectProperty rdf:about='urn:ex#p'/>"
        + "<rdf:Description rdf:about='urn:ex#i1'><rdf:type rdf:resource='urn:ex#C'/>"
        + " <p xmlns='urn:ex#' rdf:resource='urn:ex#i2'/></rdf:Description>"
        + "<rdf:Description rdf:about='urn:ex#i2'><rdf:type rdf:resource='urn:ex#D'/></rdf:Description>"
        + "</rdf:RDF>";

    private static OWLReasoningContext context;

    @BeforeClass
    public static void tellOntology() throws Exception {
        context = newContext();
    }

    private static OWLReasoningContext newContext() throws ReasoningException {
        OWLReasoningContext newContext = new OWLReasoningContext();
        newContext.setUp();
        newContext.tellString(ONTOLOGY);
        return newContext;
    }

    @Test
    public void groundTriples() throws Exception {
        assertTrue(context.ask("(rdfs:subClassOf urn:ex#C urn:ex#A)").next().getGoal() instanceof Literal);
        assertNull(context.ask("(rdfs:subClassOf urn:ex#C urn:ex#C)").next());
        assertTrue(context.ask("(rdf:type urn:ex#i2 rdfs:Resource)").next() != null);
        assertNull(context.ask("(rdf:type urn:ex#nobody rdfs:Resource)").next());
    }

    /** One variable, as getValuesForProperty reads it; a blank node answer can be asked again. */
    @Test
    public void variables() throws Exception {
        assertEquals(set("urn:ex#i1"), argValues("(rdf:type ?x urn:ex#A)", 0));
        ReasoningStep step = context.ask("(rdfs:subClassOf urn:ex#C ?x)").next();
        assertTrue(((ReasoningStep)step.getSubProofs().get(0)).getGoal() instanceof CNFSentence);

        Set superClasses = argValues("(rdfs:subClassOf urn:ex#B ?x)", 1);
        superClasses.remove("urn:ex#A");
        String restriction = (String)superClasses.iterator().next();
        assertTrue(restriction, restriction.startsWith("Anon_"));
        assertEquals(set("urn:ex#C"), argValues("(owl:allValuesFrom " + restriction + " ?x)", 1));
    }

    /** Conjunctions and disjunctions, as askQuery reads them through the bindings. */
    @Test
    public void andOr() throws Exception {
        ReasoningStepIterator answers = context.ask("(and (rdf:type ?x urn:ex#A) (urn:ex#p ?x ?y))");
        ReasoningStep step = answers.next();
        assertEquals(2, ((CNFSentence)step.getGoal()).clauses().size());
        Map bindings = RSUtils.getRecursiveBindings(step, null);
        assertEquals("urn:ex#i1", String.valueOf(bindings.get(new Variable("x"))));
        assertEquals("urn:ex#i2", String.valueOf(bindings.get(new Variable("y"))));
        assertNull(answers.next());

        assertEquals(set("urn:ex#i1", "urn:ex#i2"),
                     bindingValues("(or (rdf:type ?x urn:ex#C) (rdf:type ?x urn:ex#D))", "x"));
    }

    @Test
    public void holds() throws Exception {
        // i1 and i2 are also owl:differentFrom each other, their classes being disjoint
        assertTrue(bindingValues("(holds ?p urn:ex#i1 urn:ex#i2)", "p").contains("urn:ex#p"));
        assertEquals(set("urn:ex#i2"), bindingValues("(holds urn:ex#p urn:ex#i1 ?o)", "o"));
    }

    /** A load that contradicts the knowledge is refused; a snapshot takes back what came after it. */
    @Test
    public void inconsistentLoadRevertedBySnapshot() throws Exception {
        OWLReasoningContext own = newContext();
        SnapshotUndoManager undo = (SnapshotUndoManager)own.getUndoManager();
        Snapshot before = undo.getSnapshot();
        own.tellKifString("(rdf:type urn:ex#i3 urn:ex#B)");
        try {
            own.tellString(HEAD + "<rdf:Description rdf:about='urn:ex#i3'>"
                           + "<rdf:type rdf:resource='urn:ex#D'/></rdf:Description></rdf:RDF>");
            fail("an instance of disjoint classes was accepted");
        } catch (InconsistencyException ex) {
            assertTrue(ex.getProof() != null);
        }
        assertNull(own.ask("(rdf:type urn:ex#i3 urn:ex#D)").next());
        assertTrue(own.ask("(rdf:type urn:ex#i3 urn:ex#A)").next() != null);
        undo.revertToSnapshot(before);
        assertNull(own.ask("(rdf:type urn:ex#i3 urn:ex#A)").next());
        assertTrue(own.ask("(rdf:type urn:ex#i1 urn:ex#A)").next() != null);
    }

    private static Set argValues(String query, int position) throws ReasoningException {
        Set values = new HashSet();
        ReasoningStepIterator answers = context.ask(query);
        for (ReasoningStep step; (step = answers.next()) != null;) {
            Literal literal = SubstUtils.deReferenceLiteral((Literal)step.getGoal());
            values.add(String.valueOf(literal.getArgs().get(position)));
        }
        return values;
    }

    private static Set bindingValues(String query, String variable) throws ReasoningException {
        Set values = new HashSet();
        ReasoningStepIterator answers = context.ask(query);
        for (ReasoningStep step; (step = answers.next()) != null;) {
            values.add(String.valueOf(RSUtils.getRecursiveBindings(step, null).get(new Variable(variable))));
        }
        return values;
    }

    private static Set set(String... values) {
        return new HashSet(java.util.Arrays.asList(values));
    }
}
