package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Holds the term IRIs of the Place ontology, each selected once when the class
 * initializes.
 */
public final class PlaceConcepts {
    /**
     * This is a literal, so it is set before the terms built from it. A computed namespace would
     * have to stay above them, since static fields initialize in text order.
     */
    private static final String PlaceOwlURL = "http://ontology.ihmc.us/Place.owl#";

    /**
     * Calls the selector anew on each call, whereas the constants keep their value from
     * initialization.
     */
    public static String PlaceOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(PlaceOwlURL);}

    /**
     * Class terms: namespace plus local name, then selection.
     */
    public static final String Place = OntologyLanguageTagSelector.selectLanguageForTag(PlaceOwlURL + "Place");
    /**
     * The value is fixed at class initialization. PlaceOwlURL() selects anew; this accessor does
     * not.
     */
    public static String Place(){return Place;}

    /**
     * Property terms, built the same way.
     */
    public static final String hasPlace = OntologyLanguageTagSelector.selectLanguageForTag(PlaceOwlURL + "hasPlace");
    public static String hasPlace(){return hasPlace;}
    public static final String hasAddress = OntologyLanguageTagSelector.selectLanguageForTag(PlaceOwlURL + "hasAddress");
    public static String hasAddress(){return hasAddress;}
    public static final String isEncompassedBy = OntologyLanguageTagSelector.selectLanguageForTag(PlaceOwlURL + "isEncompassedBy");
    public static String isEncompassedBy(){return isEncompassedBy;}
}
