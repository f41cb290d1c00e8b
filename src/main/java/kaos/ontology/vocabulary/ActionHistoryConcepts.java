package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Holds the term IRIs of the ActionHistory ontology, each selected once when the class
 * initializes.
 */
public final class ActionHistoryConcepts {
    private static final String ActionHistoryOwlURL = "http://ontology.ihmc.us/ActionHistory.owl#";

    /**
     * Calls the selector anew on each call, whereas the constants keep their value from
     * initialization.
     */
    public static String ActionHistoryOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(ActionHistoryOwlURL);}

    /**
     * Class terms: namespace plus local name, then selection.
     */
    public static final String ActionHistory = OntologyLanguageTagSelector.selectLanguageForTag(ActionHistoryOwlURL + "ActionHistory");
    public static String ActionHistory(){return ActionHistory;}

    /**
     * Property terms, built the same way.
     */
    public static final String hasRegisteredAction = OntologyLanguageTagSelector.selectLanguageForTag(ActionHistoryOwlURL + "hasRegisteredAction");
    public static String hasRegisteredAction(){return hasRegisteredAction;}
}
