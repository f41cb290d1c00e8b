/*
 * Defines the identifier of one action class and of the properties that describe it, each formed
 * as base namespace plus local name and passed once through selectLanguageForTag during class
 * initialization. The fields hold the results and the same-named methods return them unchanged;
 * only the namespace method calls the selector at call time.
 */
package kaos.notification.ontologies;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class NotificationActionConcepts {

	/**
	 * The trailing '#' in this literal separates namespace from local name in every identifier
	 * below, since the local names are appended without a separator of their own.
	 */
	private static final String NotificationActionOwlURL = "http://ontology.ihmc.us/Notification/NotificationAction.owl#";
	public static String NotificationActionOwlURL() {
		return OntologyLanguageTagSelector.selectLanguageForTag(NotificationActionOwlURL);
	}
	/**
	 * Declaration order among these fields does not matter, because each depends only on the
	 * compile-time constant base and not on another field, so a getter placed between them is
	 * harmless.
	 */
	public static final String NotificationAction = OntologyLanguageTagSelector.selectLanguageForTag(NotificationActionOwlURL+ "NotificationAction");
	public static String NotificationAction() {
		return NotificationAction;
	}
	/**
	 * Property identifiers follow the same pattern; adding one means adding both the field and a
	 * getter that returns it.
	 */
	public static final String hasLatency = OntologyLanguageTagSelector.selectLanguageForTag(NotificationActionOwlURL+ "hasLatency");
	public static final String hasNotificationMode = OntologyLanguageTagSelector.selectLanguageForTag(NotificationActionOwlURL+ "hasNotificationMode");
	public static final String hasSeverity = OntologyLanguageTagSelector.selectLanguageForTag(NotificationActionOwlURL+ "hasSeverity");
	public static final String hasRecipientPresenceRestriction = OntologyLanguageTagSelector.selectLanguageForTag(NotificationActionOwlURL+ "hasRecipientPresenceRestriction");
	public static final String hasTriggerAction = OntologyLanguageTagSelector.selectLanguageForTag(NotificationActionOwlURL+ "hasTriggerAction");
	public static final String hasFocusOfAttention = OntologyLanguageTagSelector.selectLanguageForTag(NotificationActionOwlURL+ "hasFocusOfAttention");
	public static final String hasRecipientRestriction = OntologyLanguageTagSelector.selectLanguageForTag(NotificationActionOwlURL+ "hasRecipientRestriction");
	public static String hasLatency() {
		return hasLatency;
	}
	public static String hasNotificationMode() {
		return hasNotificationMode;
	}
	public static String hasSeverity() {
		return hasSeverity;
	}
	public static String hasRecipientPresenceRestriction() {
		return hasRecipientPresenceRestriction;
	}
	public static String hasTriggerAction() {
		return hasTriggerAction;
	}
	public static String hasFocusOfAttention() {
		return hasFocusOfAttention;
	}
	public static String hasRecipientRestriction() {
		return hasRecipientRestriction;
	}
}
