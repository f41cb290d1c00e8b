package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Holds the term IRIs of the Condition ontology, each selected once when the class
 * initializes.
 */
public final class ConditionConcepts {
    /**
     * This is a literal, so it is set before the term fields that are built from it. Keep it above
     * them if it ever becomes computed.
     */
    private static final String ConditionOwlURL = "http://ontology.ihmc.us/Condition.owl#";

    /**
     * Calls the selector anew on each call, whereas the constants keep their value from
     * initialization.
     */
    public static String ConditionOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(ConditionOwlURL);}

    /**
     * Property terms, built the same way.
     */
    public static final String hasPertinentHistory = OntologyLanguageTagSelector.selectLanguageForTag(ConditionOwlURL + "hasPertinentHistory");
    /**
     * Reading any term runs the class initializer, which selects every term of this class in one
     * go.
     */
    public static String hasPertinentHistory(){return hasPertinentHistory;}
    public static final String hasPertinentState = OntologyLanguageTagSelector.selectLanguageForTag(ConditionOwlURL + "hasPertinentState");
    public static String hasPertinentState(){return hasPertinentState;}
}
