/*
 * Exposes only a spatial ontology namespace, with no term constants, passed through
 * OntologyLanguageTagSelector.selectLanguageForTag each time SpatialOntologyOwlURL() is called.
 */
package kaos.spatial.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class SpatialOntologyConcepts {
    private static final String SpatialOntologyOwlURL = "http://ontology.ihmc.us/Spatial/SpatialOntology.owl#";

    public static String SpatialOntologyOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(SpatialOntologyOwlURL);}
}
