/*
 * Supplies the Actor ontology's class and property IRIs as static strings. Each is built by
 * appending a local name to the namespace and passing the result once through
 * OntologyLanguageTagSelector.selectLanguageForTag when the class initializes. Each getter returns
 * that stored value.
 */
package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Holds the term IRIs of the core Actor ontology, each selected once when the class
 * initializes.
 */
public final class ActorConcepts {
    /**
     * This is a compile-time constant, so it is set before the term fields below that concatenate
     * it, whatever their declaration order.
     */
    private static final String ActorOwlURL = "http://ontology.ihmc.us/Actor.owl#";

    /**
     * Unlike the term getters, this one runs the selection on every call instead of returning a
     * stored result, and it selects the bare namespace ending in '#'.
     */
    public static String ActorOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(ActorOwlURL);}

    /**
     * Class terms: namespace plus local name, then selection.
     */
    public static final String Actor = OntologyLanguageTagSelector.selectLanguageForTag(ActorOwlURL + "Actor");
    public static String Actor(){return Actor;}
    public static final String Agent = OntologyLanguageTagSelector.selectLanguageForTag(ActorOwlURL + "Agent");
    public static String Agent(){return Agent;}
    public static final String Human = OntologyLanguageTagSelector.selectLanguageForTag(ActorOwlURL + "Human");
    public static String Human(){return Human;}
    public static final String Robot = OntologyLanguageTagSelector.selectLanguageForTag(ActorOwlURL + "Robot");
    public static String Robot(){return Robot;}
    public static final String Guard = OntologyLanguageTagSelector.selectLanguageForTag(ActorOwlURL + "Guard");
    public static String Guard(){return Guard;}
    public static final String DomainManager = OntologyLanguageTagSelector.selectLanguageForTag(ActorOwlURL + "DomainManager");
    public static String DomainManager(){return DomainManager;}
    public static final String SoftwareActor = OntologyLanguageTagSelector.selectLanguageForTag(ActorOwlURL + "SoftwareActor");
    public static String SoftwareActor(){return SoftwareActor;}

    /**
     * Property terms, built the same way.
     */
    public static final String isGuarded = OntologyLanguageTagSelector.selectLanguageForTag(ActorOwlURL + "isGuarded");
    public static String isGuarded(){return isGuarded;}
}
