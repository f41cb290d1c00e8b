package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Holds the term IRIs of the ActionStatus ontology, each selected once when the class
 * initializes.
 */
public final class ActionStatusConcepts {
    private static final String ActionStatusOwlURL = "http://ontology.ihmc.us/ActionStatus.owl#";

    /**
     * Calls the selector anew on each call, whereas the constants keep their value from
     * initialization.
     */
    public static String ActionStatusOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL);}

    /**
     * Individual terms: namespace plus local name, then selection.
     */
    public static final String DefaultFailureActionStatus = OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL + "DefaultFailureActionStatus");
    /**
     * These are individuals (status values), not classes.
     */
    public static String DefaultFailureActionStatus(){return DefaultFailureActionStatus;}
    public static final String ObligedActorNotFound = OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL + "ObligedActorNotFound");
    public static String ObligedActorNotFound(){return ObligedActorNotFound;}

    /**
     * Property terms, built the same way.
     */
    public static final String hasStatus = OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL + "hasStatus");
    public static String hasStatus(){return hasStatus;}
    public static final String hasReasonForUnfulfillment = OntologyLanguageTagSelector.selectLanguageForTag(ActionStatusOwlURL + "hasReasonForUnfulfillment");
    public static String hasReasonForUnfulfillment(){return hasReasonForUnfulfillment;}
}
