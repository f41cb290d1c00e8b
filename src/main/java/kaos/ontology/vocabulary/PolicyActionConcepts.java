package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Holds the term IRIs of the PolicyAction ontology, each selected once when the class
 * initializes.
 */
public final class PolicyActionConcepts {
    /**
     * This is a literal, so it is set before the terms built from it. The trailing '#' makes
     * namespace plus local name a complete IRI.
     */
    private static final String PolicyActionOwlURL = "http://ontology.ihmc.us/PolicyAction.owl#";

    /**
     * Calls the selector anew on each call, whereas the constants keep their value from
     * initialization.
     */
    public static String PolicyActionOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL);}

    /**
     * Class terms: namespace plus local name, then selection.
     */
    public static final String DisclosePolicyAction = OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL + "DisclosePolicyAction");
    /**
     * The stored value is returned, so repeated calls always give the same string, unlike
     * PolicyActionOwlURL().
     */
    public static String DisclosePolicyAction(){return DisclosePolicyAction;}
    public static final String GrantAuthorizationAction = OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL + "GrantAuthorizationAction");
    public static String GrantAuthorizationAction(){return GrantAuthorizationAction;}

    /**
     * Property terms, built the same way.
     */
    public static final String involvedPolicy = OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL + "involvedPolicy");
    /**
     * Term fields are not compile-time constants. Callers read them at run time rather than
     * copying them into their own class.
     */
    public static String involvedPolicy(){return involvedPolicy;}
    public static final String onAction = OntologyLanguageTagSelector.selectLanguageForTag(PolicyActionOwlURL + "onAction");
    public static String onAction(){return onAction;}
}
