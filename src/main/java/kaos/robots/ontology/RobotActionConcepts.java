package kaos.robots.ontology;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Holds the term IRIs of the robot action ontology used by the vlik link, each selected once when the class
 * initializes.
 */
public final class RobotActionConcepts {
    /**
     * Ends in '#', so each term is this namespace followed by its local name.
     */
    private static final String RobotActionOwlURL = "http://ontology.ihmc.us/Robots/RobotAction.owl#";

    /**
     * Calls the selector anew on each call, whereas the constants keep their value from
     * initialization.
     */
    public static String RobotActionOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(RobotActionOwlURL);}

    /**
     * Action class terms: namespace plus local name, then selection.
     */
    public static final String GetPose = OntologyLanguageTagSelector.selectLanguageForTag(RobotActionOwlURL + "GetPose");
    public static String GetPose(){return GetPose;}
    /**
     * Order of these constants is free: the namespace is a compile-time constant, already set when
     * they initialize.
     */
    public static final String MoveTo = OntologyLanguageTagSelector.selectLanguageForTag(RobotActionOwlURL + "MoveTo");
    public static String MoveTo(){return MoveTo;}
    public static final String Movement = OntologyLanguageTagSelector.selectLanguageForTag(RobotActionOwlURL + "Movement");
    public static String Movement(){return Movement;}
}
