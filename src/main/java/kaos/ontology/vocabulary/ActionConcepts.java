package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Holds the term IRIs of the core Action ontology, each selected once when the class
 * initializes.
 */
public final class ActionConcepts {
    /**
     * Private raw namespace, ending in '#', that every term below is appended to.
     */
    private static final String ActionOwlURL = "http://ontology.ihmc.us/Action.owl#";

    /**
     * Unlike the term getters, this one runs the selection on every call instead of returning a
     * stored value; the result is the same string.
     */
    public static String ActionOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL);}

    /**
     * Class terms: namespace plus local name, then selection.
     */
    public static final String Action = OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "Action");
    /**
     * Java lets a field and a method share a name, so callers can use either Action or Action().
     */
    public static String Action(){return Action;}
    public static final String CommunicationAction = OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "CommunicationAction");
    public static String CommunicationAction(){return CommunicationAction;}
    public static final String MobilityAction = OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "MobilityAction");
    public static String MobilityAction(){return MobilityAction;}
    public static final String MonitorAction = OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "MonitorAction");
    public static String MonitorAction(){return MonitorAction;}
    /**
     * Target is a class in the Action namespace, so its IRI is ActionOwlURL plus "Target".
     */
    public static final String Target = OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "Target");
    public static String Target(){return Target;}

    /**
     * Property terms, built the same way.
     */
    public static final String performedBy = OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "performedBy");
    public static String performedBy(){return performedBy;}
    public static final String hasDestination = OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "hasDestination");
    public static String hasDestination(){return hasDestination;}
    public static final String hasDataContext = OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "hasDataContext");
    public static String hasDataContext(){return hasDataContext;}
    public static final String hasObjectContext = OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "hasObjectContext");
    public static String hasObjectContext(){return hasObjectContext;}
    public static final String movingTo = OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "movingTo");
    public static String movingTo(){return movingTo;}
    public static final String hasBeginTime = OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "hasBeginTime");
    public static String hasBeginTime(){return hasBeginTime;}
    public static final String carriesMessage = OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "carriesMessage");
    public static String carriesMessage(){return carriesMessage;}
    public static final String hasPartner = OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "hasPartner");
    public static String hasPartner(){return hasPartner;}
    /**
     * Each new term needs both a constant and a getter written the same way, since the getters
     * only return the constants.
     */
    public static final String performedOn = OntologyLanguageTagSelector.selectLanguageForTag(ActionOwlURL + "performedOn");
    public static String performedOn(){return performedOn;}
}
