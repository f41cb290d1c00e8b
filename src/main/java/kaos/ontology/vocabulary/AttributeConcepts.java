package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Holds the term IRIs of the Attribute ontology, each selected once when the class
 * initializes.
 */
public final class AttributeConcepts {
    /**
     * This is a string literal, so it is set before the other static fields and the term below can
     * use it. A computed value would have to stay above the terms.
     */
    private static final String AttributeOwlURL = "http://ontology.ihmc.us/Attribute.owl#";

    /**
     * Calls the selector anew on each call, whereas the constants keep their value from
     * initialization.
     */
    public static String AttributeOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(AttributeOwlURL);}

    /**
     * Class terms: namespace plus local name, then selection.
     */
    public static final String Attribute = OntologyLanguageTagSelector.selectLanguageForTag(AttributeOwlURL + "Attribute");
    public static String Attribute(){return Attribute;}
}
