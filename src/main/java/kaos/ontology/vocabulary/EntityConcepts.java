package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Holds the term IRIs of the core Entity ontology, each selected once when the class
 * initializes.
 */
public final class EntityConcepts {
    /**
     * This is a literal, so it is ready before the terms below. It ends in '#', so a local name
     * appends directly, e.g. "...Entity.owl#hasTimeStamp".
     */
    private static final String EntityOwlURL = "http://ontology.ihmc.us/Entity.owl#";

    /**
     * Calls the selector anew on each call, whereas the constants keep their value from
     * initialization.
     */
    public static String EntityOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL);}

    /**
     * Class terms: namespace plus local name, then selection.
     */
    public static final String PhysicalEntity = OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "PhysicalEntity");
    /**
     * Reading this field triggers initialization of the whole class and selects every term once.
     */
    public static String PhysicalEntity(){return PhysicalEntity;}

    /**
     * Property terms, built the same way.
     */
    public static final String hasTimeStamp = OntologyLanguageTagSelector.selectLanguageForTag(EntityOwlURL + "hasTimeStamp");
    public static String hasTimeStamp(){return hasTimeStamp;}
}
