/*
 * Exposes the identifiers of a physical-place vocabulary. Each is a private namespace string plus
 * a local name, run once through OntologyLanguageTagSelector.selectLanguageForTag at class
 * initialization. Matching no-argument methods return the stored values, and only
 * PhysicalPlaceOwlURL() reruns the selector per call.
 */
package kaos.spatial.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class PhysicalPlaceConcepts {
    /**
     * This is a compile-time constant, so each concatenation below is a constant expression that
     * is already complete before any static initializer runs.
     */
    private static final String PhysicalPlaceOwlURL = "http://ontology.ihmc.us/Spatial/PhysicalPlace.owl#";

    /**
     * This result is not stored: the selector runs on each call, whereas the term fields below
     * hold the one result produced at class initialization.
     */
    public static String PhysicalPlaceOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(PhysicalPlaceOwlURL);}
    public static final String Area = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalPlaceOwlURL + "Area");
    public static final String Block = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalPlaceOwlURL + "Block");
    public static final String UnknownPhysicalPlace = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalPlaceOwlURL + "UnknownPhysicalPlace");
    public static final String PhysicalPlace = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalPlaceOwlURL + "PhysicalPlace");
    public static final String Circle = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalPlaceOwlURL + "Circle");
    public static final String Rectangle = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalPlaceOwlURL + "Rectangle");
    public static final String Point = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalPlaceOwlURL + "Point");

    public static String Area(){return Area;}
    public static String Block(){return Block;}
    public static String UnknownPhysicalPlace(){return UnknownPhysicalPlace;}
    public static String PhysicalPlace(){return PhysicalPlace;}
    public static String Circle(){return Circle;}
    public static String Rectangle(){return Rectangle;}
    public static String Point(){return Point;}

    /**
     * These terms use the same construction. The appended local name is written separately from
     * the field name, so renaming a field leaves its identifier string unchanged.
     */
    public static final String hasCornerPoint = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalPlaceOwlURL + "hasCornerPoint");
    public static final String hasOppositeCornerPoint = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalPlaceOwlURL + "hasOppositeCornerPoint");
    public static final String hasRadius = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalPlaceOwlURL + "hasRadius");
    public static final String hasCentertPoint = OntologyLanguageTagSelector.selectLanguageForTag(PhysicalPlaceOwlURL + "hasCentertPoint");

    /**
     * These accessors return the stored fields, so hasRadius() and hasRadius are the same
     * reference and no selector call happens here.
     */
    public static String hasCornerPoint(){return hasCornerPoint;}
    public static String hasOppositeCornerPoint(){return hasOppositeCornerPoint;}
    public static String hasRadius(){return hasRadius;}
    public static String hasCentertPoint(){return hasCentertPoint;}
}
