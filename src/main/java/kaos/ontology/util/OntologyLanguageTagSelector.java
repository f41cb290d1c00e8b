package kaos.ontology.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Static helpers that tie KAoS to its ontology language. KAoS speaks OWL only (DAML is not
 * supported anymore), so the vocabulary terms are used as written and the language URI is the OWL
 * namespace.
 */
public final class OntologyLanguageTagSelector {

    /**
     * The namespace of the current ontology language; it is also the language URI given to Jena.
     */
    private static final String currentOntologyLanguage = "http://www.w3.org/2002/07/owl#";

    /**
     * The namespaces of the languages themselves (RDF, RDF Schema, OWL, XML Schema), written
     * without the trailing '#' as they are compared with the text before '#' of a concept name.
     */
    private static final Set defaultOntologies = Collections.unmodifiableSet(new HashSet(Arrays.asList(new String[] {
        "http://www.w3.org/1999/02/22-rdf-syntax-ns",
        "http://www.w3.org/2000/01/rdf-schema",
        "http://www.w3.org/2002/07/owl",
        "http://www.w3.org/2001/XMLSchema"})));

    /**
     * Static helpers only; no instances are made.
     */
    private OntologyLanguageTagSelector() {}

    /**
     * Returns the form of a concept name or namespace for the current language. The vocabulary
     * classes call it in their static initializers, so it has no side effects. OWL names are
     * used as written.
     */
    public static String selectLanguageForTag(String tag) {
        return tag;
    }

    /**
     * True when the current ontology language is OWL.
     */
    public static boolean isOWL() {
        // Compares a fixed constant with the OWL namespace, so it always returns true.
        return currentOntologyLanguage.equals("http://www.w3.org/2002/07/owl#");
    }

    /**
     * Returns the URI of the current ontology language, "http://www.w3.org/2002/07/owl#".
     */
    public static String getCurrentOntologyLanguage() {
        return currentOntologyLanguage;
    }

    /**
     * Returns the unmodifiable set of language namespaces (without '#') that count as always
     * loaded and are filtered from answers.
     */
    public static Set getDefaultOntologies() {
        // The set is unmodifiable, so a caller's add or remove throws
        // UnsupportedOperationException.
        return defaultOntologies;
    }
}
