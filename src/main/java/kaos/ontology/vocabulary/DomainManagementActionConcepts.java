package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Holds the term IRIs of the DomainManagementAction ontology, each selected once when the class
 * initializes.
 */
public final class DomainManagementActionConcepts {
    /**
     * This is a literal, so it is set before the terms built from it. Appending "RegisterAction"
     * after the '#' gives the full term IRI.
     */
    private static final String DomainManagementActionOwlURL = "http://ontology.ihmc.us/DomainManagementAction.owl#";

    /**
     * Calls the selector anew on each call, whereas the constants keep their value from
     * initialization.
     */
    public static String DomainManagementActionOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(DomainManagementActionOwlURL);}

    /**
     * Class terms: namespace plus local name, then selection.
     */
    public static final String RegisterAction = OntologyLanguageTagSelector.selectLanguageForTag(DomainManagementActionOwlURL + "RegisterAction");
    /**
     * A term field comes from a method call, so it is not a compile-time constant. Callers read it
     * at run time instead of copying its value into their own class.
     */
    public static String RegisterAction(){return RegisterAction;}

    /**
     * Property terms, built the same way.
     */
    public static final String hasDomain = OntologyLanguageTagSelector.selectLanguageForTag(DomainManagementActionOwlURL + "hasDomain");
    public static String hasDomain(){return hasDomain;}
}
