/*
 * Builds identifiers for named individuals from one base namespace, but unlike
 * EntityInstancesConcepts it stores none of them: each method concatenates the base with a local
 * name and passes it through selectLanguageForTag every time it is called. Its base string is the
 * same as that class's, so Email() here is built from the same input as
 * EntityInstancesConcepts.Email; whether the two outputs are equal depends on the selector
 * returning the same result at both times.
 */
package kaos.notification.ontologies;

import kaos.ontology.util.OntologyLanguageTagSelector;

public class NotificationEntityInstances {
	
	/**
	 * Every method below reads this base; its final '#' is the separator, since local names are
	 * appended without one.
	 */
	private static final String EntityInstancesOwlURL =
			"http://ontology.ihmc.us/Notification/Names/EntityInstances.owl#";
	private static final String notificationEntityInstancesDamlURL =
		"http://ontology.institute.example/Notification/"
		+ "Names/EntityInstances.daml#";

	/**
	 * No result is kept, so each call repeats the concatenation and the selector call.
	 */
	public static String Email() {
		return OntologyLanguageTagSelector
		.selectLanguageForTag(EntityInstancesOwlURL + "Email"); }
	
	public static String InstantMessage() {
		return OntologyLanguageTagSelector
		.selectLanguageForTag(EntityInstancesOwlURL + "InstantMessage"); }
	
	public static String TextPager() {
		return OntologyLanguageTagSelector
		.selectLanguageForTag(EntityInstancesOwlURL + 
				"TextPager"); }
	
	public static String Present() {
		return OntologyLanguageTagSelector
		.selectLanguageForTag(EntityInstancesOwlURL + 
				"Present"); }
	
	public static String RemotelyPresent() {
		return OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL + 
				"RemotelyPresent"); }

	
	public static String Accessible() {
		return OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL + 
				"Accessible"); }
	
	public static String OnCall() {
		return OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL + 
				"OnCall"); }
	
	public static String Immediate() {
		return OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL +
				"Immediate"); }
	
	public static String Deferred() {
		return OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL +
				"Deferred"); }
	
	public static String Archive() {
		return OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL +
				"Archive"); }
	
	public static String ShiftToPrimary() {
		return OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL +
				"ShiftToPrimary"); }
	
	public static String ShiftToSecondary() {
		return OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL +
				"ShiftToSecondary"); }
	
	public static String NoShift() {
		return OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL +
				"NoShift"); }

	/**
	 * The three severity methods prefix their own names with severity, yet append only the bare
	 * local names Critical, Warning and Advisory, matching the fields of those names in
	 * EntityInstancesConcepts.
	 */
	public static String severityCritical() {
		return OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL +
				"Critical"); }
	public static String severityWarning() {
		return OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL +
				"Warning"); }
	public static String severityAdvisory() {
		return OntologyLanguageTagSelector.selectLanguageForTag(EntityInstancesOwlURL +
				"Advisory"); }
	
}
