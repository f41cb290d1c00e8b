package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Holds the term IRIs of the Situation ontology, each selected once when the class
 * initializes.
 */
public final class SituationConcepts {
    /**
     * This is a literal, so it is set before the term built from it. Appending "State" after the
     * '#' gives the full IRI.
     */
    private static final String SituationOwlURL = "http://ontology.ihmc.us/Situation.owl#";

    /**
     * Calls the selector anew on each call, whereas the constants keep their value from
     * initialization.
     */
    public static String SituationOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(SituationOwlURL);}

    /**
     * Class terms: namespace plus local name, then selection.
     */
    public static final String State = OntologyLanguageTagSelector.selectLanguageForTag(SituationOwlURL + "State");
    public static String State(){return State;}
}
