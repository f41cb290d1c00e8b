/*
 * Supplies the Policy ontology's IRIs: the four modality classes, the classes relating a policy's
 * timing to a reference action, and the policy properties. Each is selected once at class
 * initialization through OntologyLanguageTagSelector.selectLanguageForTag. PolicyConflictHandler
 * matches policies in a loaded policy set by these exact strings. It looks up individuals typed
 * with a modality term and reads controls and hasPriority from them.
 */
package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Holds the term IRIs of the core Policy ontology, each selected once when the class
 * initializes.
 */
public final class PolicyConcepts {
    private static final String PolicyOwlURL = "http://ontology.ihmc.us/Policy.owl#";

    /**
     * Repeats the selection on every call rather than returning a value stored at initialization.
     */
    public static String PolicyOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL);}

    /**
     * Class terms: namespace plus local name, then selection.
     */
    public static final String PosAuthorizationPolicy = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "PosAuthorizationPolicy");
    public static String PosAuthorizationPolicy(){return PosAuthorizationPolicy;}
    /**
     * areModalitiesOpposite pairs this term with PosAuthorizationPolicy, and NegObligationPolicy
     * with PosObligationPolicy, using String.equals. Each modality term must therefore be exactly
     * the string readPolicies stores as a policy's modality.
     */
    public static final String NegAuthorizationPolicy = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "NegAuthorizationPolicy");
    public static String NegAuthorizationPolicy(){return NegAuthorizationPolicy;}
    public static final String PosObligationPolicy = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "PosObligationPolicy");
    public static String PosObligationPolicy(){return PosObligationPolicy;}
    public static final String NegObligationPolicy = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "NegObligationPolicy");
    public static String NegObligationPolicy(){return NegObligationPolicy;}
    public static final String StartAfterRefActionEnd = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "StartAfterRefActionEnd");
    public static String StartAfterRefActionEnd(){return StartAfterRefActionEnd;}
    public static final String StartBeforeRefActionEnd = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "StartBeforeRefActionEnd");
    public static String StartBeforeRefActionEnd(){return StartBeforeRefActionEnd;}
    public static final String StartBeforeRefActionStart = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "StartBeforeRefActionStart");
    public static String StartBeforeRefActionStart(){return StartBeforeRefActionStart;}
    public static final String FinishBeforeRefActionEnd = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "FinishBeforeRefActionEnd");
    public static String FinishBeforeRefActionEnd(){return FinishBeforeRefActionEnd;}
    public static final String FinishBeforeRefActionStart = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "FinishBeforeRefActionStart");
    public static String FinishBeforeRefActionStart(){return FinishBeforeRefActionStart;}

    /**
     * Property terms, built the same way.
     */
    public static final String controls = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "controls");
    /**
     * readPolicies takes one controls value of each policy as its action class. A policy without
     * one keeps a null class, which actionClassesOverlap treats as overlapping nothing.
     */
    public static String controls(){return controls;}
    public static final String trigger = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "trigger");
    public static String trigger(){return trigger;}
    public static final String requiresConditions = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "requiresConditions");
    public static String requiresConditions(){return requiresConditions;}
    /**
     * readPolicies parses the trimmed lexical form of this value as an int, so " 10 " gives
     * priority 10. A missing or non-numeric value leaves 0, and deconflictPolicies sorts policies
     * highest first on it.
     */
    public static final String hasPriority = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasPriority");
    public static String hasPriority(){return hasPriority;}
    public static final String hasSiteOfEnforcement = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasSiteOfEnforcement");
    public static String hasSiteOfEnforcement(){return hasSiteOfEnforcement;}
    public static final String hasObligationConstraint = OntologyLanguageTagSelector.selectLanguageForTag(PolicyOwlURL + "hasObligationConstraint");
    public static String hasObligationConstraint(){return hasObligationConstraint;}
}
