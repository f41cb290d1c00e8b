/*
 * Defines the identifiers of a spatial-relations vocabulary as public string constants. Each is
 * the private namespace plus a local name, run through
 * OntologyLanguageTagSelector.selectLanguageForTag once during static initialization. For every
 * constant, a no-argument method of the same name returns it. The namespace itself is reachable
 * only through a method that reruns the selector on each call.
 */
package kaos.spatial.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class SpatialRelationsConcepts {
    /**
     * This is a compile-time constant, so the concatenations below are folded at compile time.
     * Because the field is private, callers can reach the namespace only through the method below.
     */
    private static final String SpatialRelationsOwlURL = "http://ontology.ihmc.us/Spatial/SpatialRelations.owl#";

    /**
     * Each call invokes the selector anew, whereas the term fields keep the result from class
     * initialization.
     */
    public static String SpatialRelationsOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL);}
    /**
     * Twenty-one terms follow, not in alphabetical order. Each initializer runs once, top to
     * bottom, when the class is first initialized. A selector exception here raises
     * ExceptionInInitializerError, and any later use of the class fails with NoClassDefFoundError.
     */
    public static final String behind = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "behind");
    public static final String threeDimensionsSpatialProperty = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "threeDimensionsSpatialProperty");
    public static final String towards = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "towards");
    public static final String inFront = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "inFront");
    public static final String higher = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "higher");
    public static final String backwards = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "backwards");
    public static final String referencedSpatialProperty = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "referencedSpatialProperty");
    public static final String lower = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "lower");
    /**
     * Field names copy the local name exactly, including lower camel case, so spatialProperty
     * holds the selector's result for the namespace followed by "spatialProperty".
     */
    public static final String spatialProperty = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "spatialProperty");
    public static final String below = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "below");
    public static final String furtherToTheRight = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "furtherToTheRight");
    public static final String canSee = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "canSee");
    public static final String toTheLeft = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "toTheLeft");
    public static final String orientationSpatialProperty = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "orientationSpatialProperty");
    public static final String between = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "between");
    public static final String furtherToTheLeft = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "furtherToTheLeft");
    public static final String currentlySee = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "currentlySee");
    public static final String outside = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "outside");
    public static final String inside = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "inside");
    public static final String toTheRight = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "toTheRight");
    public static final String above = OntologyLanguageTagSelector.selectLanguageForTag(SpatialRelationsOwlURL + "above");

    /**
     * There is one accessor per field, in the same order. Each returns the stored string, so
     * above() and above are the same reference and the selector is not called again.
     */
    public static String behind(){return behind;}
    public static String threeDimensionsSpatialProperty(){return threeDimensionsSpatialProperty;}
    public static String towards(){return towards;}
    public static String inFront(){return inFront;}
    public static String higher(){return higher;}
    public static String backwards(){return backwards;}
    public static String referencedSpatialProperty(){return referencedSpatialProperty;}
    public static String lower(){return lower;}
    public static String spatialProperty(){return spatialProperty;}
    public static String below(){return below;}
    public static String furtherToTheRight(){return furtherToTheRight;}
    public static String canSee(){return canSee;}
    public static String toTheLeft(){return toTheLeft;}
    public static String orientationSpatialProperty(){return orientationSpatialProperty;}
    public static String between(){return between;}
    public static String furtherToTheLeft(){return furtherToTheLeft;}
    public static String currentlySee(){return currentlySee;}
    public static String outside(){return outside;}
    public static String inside(){return inside;}
    public static String toTheRight(){return toTheRight;}
    public static String above(){return above;}
}
