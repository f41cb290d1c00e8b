/*
 * Builds the identifiers for a set of named individuals by appending a local name to one fixed
 * base namespace and passing the result through OntologyLanguageTagSelector.selectLanguageForTag.
 * Each identifier is computed once, when the class is initialized, and kept in a public static
 * final field; the matching no-argument method just returns that stored value. Only the namespace
 * method calls the selector again on every call, so its result is the one value here computed at
 * call time rather than at class load.
 */
package kaos.notification.ontologies;

import kaos.ontology.util.OntologyLanguageTagSelector;

public final class EntityInstancesConcepts {

	/**
	 * Kept private and raw; callers get the selector-processed form through the method below, and
	 * each constant below concatenates its local name directly onto this string, so the separator
	 * before every local name is this literal's final '#'.
	 */
	private static final String EntityInstancesOwlURL = "http://ontology.ihmc.us/Notification/Names/EntityInstances.owl#";
	public static String EntityInstancesOwlURL() {
		return OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL);
	}
	/**
	 * Static fields initialize in textual order, but this base is a compile-time constant and so
	 * is already set when these fields are computed; NotificationEntityInstances builds the same
	 * strings from the same base, but on each call instead of caching them.
	 */
	public static final String OnCall = OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL+ "OnCall");
	public static final String Present = OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL+ "Present");
	public static final String ShiftToPrimary = OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL+ "ShiftToPrimary");
	public static final String Critical = OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL+ "Critical");
	public static final String RemotelyPresent = OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL+ "RemotelyPresent");
	public static final String Speech = OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL+ "Speech");
	public static final String Email = OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL+ "Email");
	public static final String TextPager = OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL+ "TextPager");
	public static final String Advisory = OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL+ "Advisory");
	public static final String ShiftToSecondary = OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL+ "ShiftToSecondary");
	public static final String Deferred = OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL+ "Deferred");
	public static final String Accessible = OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL+ "Accessible");
	public static final String Archive = OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL+ "Archive");
	public static final String Immediate = OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL+ "Immediate");
	public static final String NoShift = OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL+ "NoShift");
	public static final String InstantMessage = OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL+ "InstantMessage");
	public static final String Warning = OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL+ "Warning");
	/**
	 * Each accessor returns its cached final field and does nothing else, so calling OnCall() and
	 * reading OnCall give the same string.
	 */
	public static String OnCall() {
		return OnCall;
	}
	public static String Present() {
		return Present;
	}
	public static String ShiftToPrimary() {
		return ShiftToPrimary;
	}
	public static String Critical() {
		return Critical;
	}
	public static String RemotelyPresent() {
		return RemotelyPresent;
	}
	public static String Speech() {
		return Speech;
	}
	public static String Email() {
		return Email;
	}
	public static String TextPager() {
		return TextPager;
	}
	public static String Advisory() {
		return Advisory;
	}
	public static String ShiftToSecondary() {
		return ShiftToSecondary;
	}
	public static String Deferred() {
		return Deferred;
	}
	public static String Accessible() {
		return Accessible;
	}
	public static String Archive() {
		return Archive;
	}
	public static String Immediate() {
		return Immediate;
	}
	public static String NoShift() {
		return NoShift;
	}
	public static String InstantMessage() {
		return InstantMessage;
	}
	public static String Warning() {
		return Warning;
	}
}
