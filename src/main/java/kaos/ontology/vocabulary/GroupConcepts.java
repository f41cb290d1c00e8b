/*
 * Supplies the Group ontology's class IRIs (Group, Domain) and its membership and subdomain
 * property IRIs. Each is computed once at class initialization by passing namespace plus local
 * name through OntologyLanguageTagSelector.selectLanguageForTag and is returned unchanged by its
 * getter of the same name.
 */
package kaos.ontology.vocabulary;

import kaos.ontology.util.OntologyLanguageTagSelector;

/**
 * Holds the term IRIs of the Group ontology, each selected once when the class
 * initializes.
 */
public final class GroupConcepts {
    private static final String GroupOwlURL = "http://ontology.ihmc.us/Group.owl#";

    /**
     * Runs the selection on each call, whereas every term below is selected once during class
     * initialization and then only read.
     */
    public static String GroupOwlURL(){return OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL);}

    /**
     * Class terms: namespace plus local name, then selection.
     */
    public static final String Group = OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL + "Group");
    public static String Group(){return Group;}
    public static final String Domain = OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL + "Domain");
    public static String Domain(){return Domain;}

    /**
     * Property terms, built the same way.
     */
    public static final String isMemberOf = OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL + "isMemberOf");
    public static String isMemberOf(){return isMemberOf;}
    /**
     * Each term pairs a public static final field with a getter of the same name, so a new term
     * needs both, built from GroupOwlURL the same way.
     */
    public static final String isDomainMemberOf = OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL + "isDomainMemberOf");
    public static String isDomainMemberOf(){return isDomainMemberOf;}
    public static final String isSubDomainOf = OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL + "isSubDomainOf");
    public static String isSubDomainOf(){return isSubDomainOf;}
    public static final String hasSubDomain = OntologyLanguageTagSelector.selectLanguageForTag(GroupOwlURL + "hasSubDomain");
    public static String hasSubDomain(){return hasSubDomain;}
}
