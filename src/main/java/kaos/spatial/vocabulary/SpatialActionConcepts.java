/*
 * Holds one class term and two further terms of a spatial-action vocabulary. Each is computed once
 * at class initialization by passing the namespace plus a local name through
 * OntologyLanguageTagSelector.selectLanguageForTag, and a same-named method returns it unchanged.
 */
package kaos.spatial.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class SpatialActionConcepts {
    private static final String SpatialActionOwlURL = "http://ontology.ihmc.us/Spatial/SpatialAction.owl#";

    /**
     * Reruns the selector on each call rather than returning a stored value.
     */
    public static String SpatialActionOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(SpatialActionOwlURL);}
    public static final String ChangeSpatialDistanceAction = OntologyLanguageTagSelector.selectLanguageForTag(SpatialActionOwlURL + "ChangeSpatialDistanceAction");

    public static String ChangeSpatialDistanceAction(){return ChangeSpatialDistanceAction;}
    public static final String hasNewDistance = OntologyLanguageTagSelector.selectLanguageForTag(SpatialActionOwlURL + "hasNewDistance");
    public static final String hasDistanceReferenceEntity = OntologyLanguageTagSelector.selectLanguageForTag(SpatialActionOwlURL + "hasDistanceReferenceEntity");

    public static String hasNewDistance(){return hasNewDistance;}
    public static String hasDistanceReferenceEntity(){return hasDistanceReferenceEntity;}
}
