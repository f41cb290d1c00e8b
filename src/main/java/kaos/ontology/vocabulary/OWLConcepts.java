package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Holds the term IRIs of the OWL language itself, each selected once when the class initializes.
 * Some terms keep the names the code gave them in DAML times: OntologyClass is owl:Class and
 * toClass is owl:allValuesFrom, the restriction the class builder writes.
 */
public final class OWLConcepts {
    private static final String OWLOwlURL = "http://www.w3.org/2002/07/owl#";

    /**
     * Calls the selector anew on each call, whereas the constants keep their value from
     * initialization.
     */
    public static String OWLOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(OWLOwlURL);}

    /**
     * Class terms: namespace plus local name, then selection.
     */
    public static final String Thing = OntologyLanguageTagSelector.selectLanguageForTag(OWLOwlURL + "Thing");
    /**
     * PolicyConflictHandler compares URIs read by Jena with this value by string equality.
     * owl:Thing is recognized as the top class only while this equals the plain IRI.
     */
    public static String Thing(){return Thing;}
    /**
     * The local name is "Class", not the field name, so search for OntologyClass to find uses of
     * owl:Class.
     */
    public static final String OntologyClass = OntologyLanguageTagSelector.selectLanguageForTag(OWLOwlURL + "Class");
    public static String OntologyClass(){return OntologyClass;}
    public static final String DatatypeProperty = OntologyLanguageTagSelector.selectLanguageForTag(OWLOwlURL + "DatatypeProperty");
    public static String DatatypeProperty(){return DatatypeProperty;}

    /**
     * Property terms, built the same way.
     */
    public static final String disjointWith = OntologyLanguageTagSelector.selectLanguageForTag(OWLOwlURL + "disjointWith");
    public static String disjointWith(){return disjointWith;}
    public static final String imports = OntologyLanguageTagSelector.selectLanguageForTag(OWLOwlURL + "imports");
    public static String imports(){return imports;}
    public static final String onProperty = OntologyLanguageTagSelector.selectLanguageForTag(OWLOwlURL + "onProperty");
    public static String onProperty(){return onProperty;}
    /**
     * PolicyConflictHandler reads this restriction through Jena's OWL.allValuesFrom, not through
     * this field.
     */
    public static final String toClass = OntologyLanguageTagSelector.selectLanguageForTag(OWLOwlURL + "allValuesFrom");
    public static String toClass(){return toClass;}
}
