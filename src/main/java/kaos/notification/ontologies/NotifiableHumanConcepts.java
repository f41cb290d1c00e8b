/*
 * Supplies three property identifiers under one namespace, each built once at class initialization
 * by appending a local name to the base and passing it through selectLanguageForTag; the methods
 * return those cached values, while the namespace method goes through the selector again on each
 * call.
 */
package kaos.notification.ontologies;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class NotifiableHumanConcepts {

	private static final String NotifiableHumanOwlURL = "http://ontology.ihmc.us/Notification/NotifiableHuman.owl#";
	public static String NotifiableHumanOwlURL() {
		return OntologyLanguageTagSelector.selectLanguageForTag(NotifiableHumanOwlURL);
	}
	public static final String hasInstantMessageAddress = OntologyLanguageTagSelector.selectLanguageForTag(NotifiableHumanOwlURL+ "hasInstantMessageAddress");
	public static final String hasTextPagerAddress = OntologyLanguageTagSelector.selectLanguageForTag(NotifiableHumanOwlURL+ "hasTextPagerAddress");
	public static final String hasEmailAddress = OntologyLanguageTagSelector.selectLanguageForTag(NotifiableHumanOwlURL+ "hasEmailAddress");
	public static String hasInstantMessageAddress() {
		return hasInstantMessageAddress;
	}
	public static String hasTextPagerAddress() {
		return hasTextPagerAddress;
	}
	public static String hasEmailAddress() {
		return hasEmailAddress;
	}
}
